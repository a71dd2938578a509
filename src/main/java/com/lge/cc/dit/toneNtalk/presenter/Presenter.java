/*
 * Acts as a single process-wide front end between screens and a bound HeadsetEventHandler service,
 * plus the DeviceInfoManager, ConnectionManager and DataBaseManager singletons. getInstance
 * creates the one Presenter, which binds the service only if it is already running. Later calls
 * attempt a rebind whenever no handler is held. Once connected, the service is given this
 * instance's own listener objects, and each of them fans its events out to the matching static
 * list that callers fill through the register methods. Service-backed methods check that a handler
 * is held and otherwise return a default or do nothing, while device, command and pedometer calls
 * go straight to the managers with the stored application context.
 */
package com.lge.cc.dit.toneNtalk.presenter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.feature.VoicePromptManager;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnActivityTrackerListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnNotificationSettingChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingTimerListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSharemeListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceDialListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceLanguageSettingListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.util.ArrayList;

public class Presenter {
	/**
	 * Set true only in onServiceConnected or setServiceBounded(true), and false in
	 * onServiceDisconnected or setServiceBounded(false). rebindService and unbindService read it
	 * to decide whether to act.
	 */
	private static boolean sHeadsetHandlerBounded  = false;
	/**
	 * True from the moment bindService is requested until onServiceConnected runs. It blocks a
	 * second bind request, and reInit refuses to proceed while it is set. onServiceDisconnected
	 * does not reset it.
	 */
	private static boolean sHeadsetHandlerBounding = false;
	/**
	 * Always holds an application context, never the caller's activity, so the long-lived
	 * singleton does not pin an activity.
	 */
	private static Context sContext;
	/**
	 * Created once by getInstance and never reset here, so every screen shares the same instance
	 * and the same static listener lists.
	 */
	private static Presenter sInstance;
	
	/**
	 * Interface to listen the headset connection status change.
	 */
	private static ArrayList<OnStatusChangedListener> sConnectionStatusChangedListenerList = new ArrayList<OnStatusChangedListener>();
	
	/**Interface to listen the recording status change.**/
	private static ArrayList<OnRecordingStatusChangedListener> sRecordingStatusChangedListenerArrayList = new ArrayList<OnRecordingStatusChangedListener>();
	
	/**Interface to listen the recording timer.**/
	private static ArrayList<OnRecordingTimerListener> sRecordingTimerListenerArrayList = new ArrayList<OnRecordingTimerListener>();

	/**
	 * Like the lists above, this one is static. Register methods add a listener only if no equal
	 * entry is present. Unregister removes the first equal entry. The constructor empties every
	 * list when it gets past the running-service check.
	 */
	private static ArrayList<OnBluetoothHeadsetStatusInfoListener> sHeadsetStatusInfoListenerArrayList = new ArrayList<OnBluetoothHeadsetStatusInfoListener>();

	private static ArrayList<OnActivityTrackerListener> sActivityTrackerListenerArrayList = new ArrayList<OnActivityTrackerListener>();

	private static ArrayList<OnNotificationSettingChangedListener> sNotificationSettingListenerArrayList = new ArrayList<OnNotificationSettingChangedListener>();

	private static ArrayList<OnSharemeListener> sSharemeListenerArrayList = new ArrayList<OnSharemeListener>();

	/**
	 * Headset service, Handler
	 */
	private static HeadsetEventHandler 							sHeadsetHandler;
	/**
	 * A new connection object is created for each bind request. The object passed to bindService
	 * must be the same one later handed to unbindService.
	 */
	private static ServiceConnection 							sHeadsetServiceConnection;
	private VoicePromptManager mVoicePromptManager = null;
	/**
	 * Created on the thread that constructs the Presenter and bound to that thread's looper, so
	 * initTTS retries run on that thread.
	 */
	private Handler							mHandler = new Handler();

	/**
	 * The seven instance listeners below are handed to the service in onServiceConnected. Each
	 * only forwards to the static list of its kind, so registered screens never talk to the
	 * service directly.
	 */
	private OnRecordingTimerListener 							mRecordingTimerListener 		 		= new OnRecordingTimerListener() {
		
		@Override
		public void onRecordingTimer(boolean idle, String duration) {
			onRecordingTimerListener(idle, duration);
		}
	};

	private OnRecordingStatusChangedListener					mRecordingStatusChangedListener 		= new OnRecordingStatusChangedListener() {
		
		@Override
		public void onRecordingStatusChanged(boolean idle) {
			recordingStatusChanged(idle);
		}
	};

	/**Interface to listen the headset connection status change**/
	private OnStatusChangedListener								mStatusChangedListener 					= new OnStatusChangedListener() {
		
		@Override
		public void onHeadsetConnectionStatusChanged() {
			headsetConnectionChangedEvent();
		}
	};
	
	/**
	 * Forwards in registration order with no null check or exception handling, so a listener that
	 * throws stops delivery to the ones after it.
	 */
	private OnSharemeListener mSharemeListener = new OnSharemeListener() {
		
		@Override
		public void onSharemeStatusChange(boolean on) {
			for(OnSharemeListener listener : sSharemeListenerArrayList){
				listener.onSharemeStatusChange(on);
			}
		}

		@Override
		public void onSharemeTimeout() {
			for(OnSharemeListener listener : sSharemeListenerArrayList){
				listener.onSharemeTimeout();
			}
		}
	};

	/**
	 * Relays all six headset status callbacks (battery, EQ, volume, caller name, vibration count,
	 * voice command) unchanged to every registered status-info listener.
	 */
	private OnBluetoothHeadsetStatusInfoListener mBatteryLevelListener = new OnBluetoothHeadsetStatusInfoListener() {
		@Override
		public void onBluetoothHeadsetBatteryLevel(int posNum, int posMax) {
			for(OnBluetoothHeadsetStatusInfoListener listener : sHeadsetStatusInfoListenerArrayList){
				listener.onBluetoothHeadsetBatteryLevel(posNum, posMax);
			}
		}

		@Override
		public void onBluetoothHeadsetEQSetting(int posNum) {
			for(OnBluetoothHeadsetStatusInfoListener listener : sHeadsetStatusInfoListenerArrayList){
				listener.onBluetoothHeadsetEQSetting(posNum);
			}
		}

		@Override
		public void onBluetoothHeadsetVolumeLevel(int posNum, int posMax) {
			for(OnBluetoothHeadsetStatusInfoListener listener : sHeadsetStatusInfoListenerArrayList){
				listener.onBluetoothHeadsetVolumeLevel(posNum, posMax);
			}
		}

		@Override
		public void onCallerNameStatus(boolean on) {
			for(OnBluetoothHeadsetStatusInfoListener listener : sHeadsetStatusInfoListenerArrayList){
				listener.onCallerNameStatus(on);
			}
		}

		@Override
		public void onVibrationNotificationCount(int count) {
			for(OnBluetoothHeadsetStatusInfoListener listener : sHeadsetStatusInfoListenerArrayList){
				listener.onVibrationNotificationCount(count);
			}
		}

		@Override
		public void onVoiceCommandStatus(boolean on) {
			for(OnBluetoothHeadsetStatusInfoListener listener : sHeadsetStatusInfoListenerArrayList){
				listener.onVoiceCommandStatus(on);
			}
		}
	};

	/**
	 * Relays activity state changes and pedometer updates to every registered activity tracker
	 * listener.
	 */
	private OnActivityTrackerListener mActivityTrackerListener = new OnActivityTrackerListener() {
		@Override
		public void onActivityStatus(boolean state) {
			for(OnActivityTrackerListener listener : sActivityTrackerListenerArrayList){
				listener.onActivityStatus(state);
			}
		}

		@Override
		public void onPedometerDataUpdate() {
			for(OnActivityTrackerListener listener : sActivityTrackerListenerArrayList){
				listener.onPedometerDataUpdate();
			}
		}
	};

	/**
	 * Relays notification setting changes to every registered notification listener.
	 */
	private OnNotificationSettingChangedListener mNotificationSettingChangedListener = new OnNotificationSettingChangedListener() {
		@Override
		public void onNotificationSettingChanged() {
			for(OnNotificationSettingChangedListener listener : sNotificationSettingListenerArrayList){
				listener.onNotificationSettingChanged();
			}
		}
	};

	/************************************************
	 * 
	 * Constructor
	 * 
	*************************************************/
	private Presenter(Context context) {
		// Stored before the service check so that the manager-delegating methods have a context
		// even when no bind happens.
		sContext = context.getApplicationContext();
		// When the service is not running, the constructor returns without binding and without
		// clearing the lists. Later getInstance calls then reach rebindService, which binds with
		// BIND_AUTO_CREATE and does not repeat this check.
		if(isMyServiceRunning(context, HeadsetEventHandler.class)==false) {
			return;
		}
		Intent intent = new Intent(sContext, HeadsetEventHandler.class);
		// Skips a duplicate bind request while one is still pending.
		if(!sHeadsetHandlerBounding) {
			createheadsetServiceConnection();
            // BIND_AUTO_CREATE lets the system create the service if it is not running. The bind
            // result is not checked, so the bounding flag is set even if the request was refused.
            sContext.getApplicationContext().bindService(intent, sHeadsetServiceConnection, Context.BIND_AUTO_CREATE);
            sHeadsetHandlerBounding = true;
		}
		// Clears listeners left in the static lists from earlier use. This runs even when a bind
		// was already pending.
		sConnectionStatusChangedListenerList.clear();
		sRecordingStatusChangedListenerArrayList.clear();
		sRecordingTimerListenerArrayList.clear();
		sHeadsetStatusInfoListenerArrayList.clear();
		sActivityTrackerListenerArrayList.clear();
		sNotificationSettingListenerArrayList.clear();
        sSharemeListenerArrayList.clear();
	}
	/***********************************************
	 * 
	 * Private Methods
	 * 
	************************************************/
	private void createheadsetServiceConnection(){
		// Any previous connection object is only replaced here, not unbound.
		if (null != sHeadsetServiceConnection) {
			sHeadsetServiceConnection = null;
		}
		sHeadsetServiceConnection = new ServiceConnection(){

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Runs on the main thread once binding completes. It marks the service bound, ends
				// the pending state and caches the handler, then hands over all seven relay
				// listeners so events begin flowing to the static lists.
				sHeadsetHandlerBounded = true;
				Logging.d("mHeadsetHandlerBounded: " + sHeadsetHandlerBounded);
				sHeadsetHandlerBounding = false;
				// The cast only succeeds for the in-process binder type that HeadsetEventHandler
				// returns. Any other binder throws ClassCastException.
				sHeadsetHandler = ((HeadsetEventHandler.ServiceBinder)binder).getServerInstance();
				Logging.d("Create mHeadsetHandler instance");
				sHeadsetHandler.setOnRecordingTimerListener(mRecordingTimerListener);
				sHeadsetHandler.setOnRecordingStatusChangedListener(mRecordingStatusChangedListener);
				sHeadsetHandler.setOnStatusChangedListener(mStatusChangedListener);
				sHeadsetHandler.setOnBatteryLevelListener(mBatteryLevelListener);
				sHeadsetHandler.setOnActivityTrackerListener(mActivityTrackerListener);
				sHeadsetHandler.setOnNotificationSettingChangedListener(mNotificationSettingChangedListener);
				sHeadsetHandler.setOnSharemeListener(mSharemeListener);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Drops the handler so every service-backed method falls back to its default. The
				// bounding flag is left as it is.
				sHeadsetHandlerBounded = false;
				Logging.d("mHeadsetHandlerBounded: " + sHeadsetHandlerBounded);
				sHeadsetHandler = null;
				Logging.d("mHeadsetHandler = null ");
			}
		};
	}
	
	private Context getContext(){
		return sContext;
	}
	
	/**
	 * @param context
	 * @return {@link Presenter}
	 */
	public static synchronized Presenter getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new Presenter(context);
		} else {
			sInstance.rebindService(context);
		}
		return sInstance;
	}

	/**
	 * Lazily cached the first time a handler is bound. The cached manager is kept even after the
	 * service disconnects.
	 */
	private VoicePromptManager getVoicePromptManager(){
		if(mVoicePromptManager == null && isBindHeadsetEventHandlerOn())
			mVoicePromptManager = sHeadsetHandler.getVoicePromptManager();

		return mVoicePromptManager;
	}

	/**
	 * Every service-backed method gates on this, so "bound" here means only that a handler
	 * reference is held.
	 */
	private boolean isBindHeadsetEventHandlerOn(){
		if(sHeadsetHandler == null) {
			Logging.d("Headset Event Handler is not bind!!");
			return false;
		}
		return true;
	}

	/**
	 * Compares each running service's component class name with the given class's fully qualified
	 * name. For example, any entry whose class name equals HeadsetEventHandler's returns true.
	 */
	private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A null result counts as not running. The list is then fetched a second time for the
		// loop.
		if(manager.getRunningServices(Integer.MAX_VALUE) == null) return false;
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Returns false without doing anything while a bind is pending. Otherwise it refreshes the
	 * context and goes through getInstance, which constructs or rebinds. Since getInstance returns
	 * either the existing or a newly built instance, the null branch is not reached by the shown
	 * code.
	 */
	public static boolean reInit(Context context){
		Logging.d("reInit Presenter!");
		if(sHeadsetHandlerBounding) return false;
		sContext = context.getApplicationContext();
		Presenter presenter = getInstance(context);
		if(presenter==null){
			Logging.d("getInstance == return false");
			return false;
		}
		
		return true;
	}
	
	private void rebindService(Context context){
		// Rebinds when either the handler is missing or the bound flag is false. Both conditions
		// are logged separately to show which one triggered it.
		if(sHeadsetHandler==null||!sHeadsetHandlerBounded) {
			if(sHeadsetHandler == null) {
				Logging.d("mHeadsetHandler == null");
			}
			if(!sHeadsetHandlerBounded){
				Logging.d("mHeadsetHandlerBounded= " + sHeadsetHandlerBounded);
			}
			sContext = context.getApplicationContext();
			try {
				Intent intent = new Intent(sContext, HeadsetEventHandler.class);
				// While an earlier request is still pending, only logs, so at most one bind is
				// outstanding.
				if(!sHeadsetHandlerBounding) {
					createheadsetServiceConnection();
					sContext.bindService(intent, sHeadsetServiceConnection, Context.BIND_AUTO_CREATE);
					sHeadsetHandlerBounding = true;
					Logging.d("RebindService");
				} else {
					Logging.d("mHeadsetHandlerBounding = true");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(sContext == null) {
			Logging.e("rebind fail to context null!!");
		}
	}
	
	/**
	 * Lets code outside this class sync the bound state. Passing false also drops the handler,
	 * which makes service-backed calls return their defaults.
	 */
	public static void setServiceBounded(boolean bound){
		sHeadsetHandlerBounded = bound;
		if(!sHeadsetHandlerBounded) {
			sHeadsetHandler = null;
			Logging.d("mHeadsetHandler = null ");
		}
		Logging.d("mHeadsetHandlerBounded: " + sHeadsetHandlerBounded);
	}
	/***********************************************
	 * 
	 * Public Methods
	 * 
	************************************************/
	/**
	 * Initializes TTS, retrying every 2 seconds until the headset service is bound.
	 */
	public void initTTS() {
		// There is no retry limit, and each call starts its own chain. Calling twice before
		// binding therefore schedules two retries every 2000 ms until the handler appears.
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.initTTS();
		else
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initTTS();
				}
			}, 2000);
	}

	public boolean isConnected(){
		// Treats both a null and an empty device name as not connected. For example, "" gives
		// false.
		return DeviceInfoManager.getInstance(sContext).getConnectedDeviceName()!=null&&!DeviceInfoManager.getInstance(sContext).getConnectedDeviceName().isEmpty();
	}

	public String getConnectedDeviceName(){
		return DeviceInfoManager.getInstance(sContext).getConnectedDeviceName();
	}

	/**
	 * Returns an empty string instead of null when no model is known.
	 */
	public String getModelName(){
		BaseModel model = DeviceInfoManager.getInstance(sContext).getConnectedModel();
		if (model==null){
			return "";
		}
		else
		{
			return model.getModelName();
		}

	}

	/**
	 * Falls back to UNKNOWN_TONE when no connected model is known.
	 */
	public FeatureListUtil.eModelClassification getConnectedModelClassification(){
		if(DeviceInfoManager.getInstance(sContext).getConnectedModel()==null)
		{
			return FeatureListUtil.eModelClassification.UNKNOWN_TONE;
		}
		else
		{
			return DeviceInfoManager.getInstance(sContext).getConnectedModel().getModelClassification();
		}
	}

	/**
	 * Uses the same null-model fallback as the classification lookup, here in the user guide enum.
	 */
	public FeatureListUtil.eUserGuide getConnectedModelUserGuide(){
		if(DeviceInfoManager.getInstance(sContext).getConnectedModel()==null)
		{
			return FeatureListUtil.eUserGuide.UNKNOWN_TONE;
		}
		else
		{
			return DeviceInfoManager.getInstance(sContext).getConnectedModel().getModelUserGuide();
		}
	}

	public FeatureListUtil.eTypeClassification getModelPuiType() {
		return DeviceInfoManager.getInstance(sContext).getModelPuiType();
	}

	/**
	 * Without a connected model, returns the app's default EQ labels from the given context's
	 * resources. Otherwise the model supplies its own labels.
	 */
	public String[] getEQString(Context context){
		if(DeviceInfoManager.getInstance(sContext).getConnectedModel()==null)
		{
			return context.getResources().getStringArray(R.array.eq_setting_array);
		}
		else
		{
			return  DeviceInfoManager.getInstance(sContext).getConnectedModel().getEQStringArray(context);
		}
	}

	/**
	 * This and the following recording queries return false, an empty string or 0 when no handler
	 * is held. These values cannot be told apart from real idle results.
	 */
	public boolean isSpeedDialMode(){
		if(isBindHeadsetEventHandlerOn())
			return sHeadsetHandler.isSpeedDialMode();
		return false;
	}

	public boolean isRecording(){
		if(isBindHeadsetEventHandlerOn())
			return sHeadsetHandler.isRecording();
		return false;
	}

	public String getRecordingFileName(){
		if(isBindHeadsetEventHandlerOn())
			return sHeadsetHandler.getRecordingFileName();
		return "";
	}

	public int getCurrentRecordingDuration() {
		if(isBindHeadsetEventHandlerOn())
			return sHeadsetHandler.getCurrentRecordingDuration();
		return 0;
	}

	/**
	 * Requires both a non-empty device name and a known model. A model that is known while the
	 * name is empty still gives false.
	 */
	public boolean isSupportFeature(Enum feature){
		if(DeviceInfoManager.getInstance(sContext).getConnectedDeviceName()!=null&&!DeviceInfoManager.getInstance(sContext).getConnectedDeviceName().isEmpty())
		{
			BaseModel bm = DeviceInfoManager.getInstance(sContext).getConnectedModel();
			if(bm!=null)
			{
				return bm.isSupportFeature(feature);
			}
		}
		return false;
	}

	/**
	 * Applies the same two checks as isSupportFeature, fixed to the VOICE_MEMO_VIEW feature.
	 */
	public boolean isRecordingSupportHeadset(){
		if(DeviceInfoManager.getInstance(sContext).getConnectedDeviceName()!=null
				&&!DeviceInfoManager.getInstance(sContext).getConnectedDeviceName().isEmpty())
		{
			if(DeviceInfoManager.getInstance(sContext).getConnectedModel()!=null)
			{
				return DeviceInfoManager.getInstance(sContext).getConnectedModel()
						.isSupportFeature(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
			}
		}
		return false;
	}

	/**
	 * Returns false both when the service is not bound and when the handler reports a failed
	 * start.
	 */
	public boolean startRecording() {
		if(isBindHeadsetEventHandlerOn())
			return sHeadsetHandler.startRecording();
		return false;
	}
	
	public void stopRecording(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.stopRecording();
	}

	public void CustomDisconnect(){
		ConnectionManager.getInstance(sContext).CustomDisconnect();
	}

	public void disconnect(){
		DeviceInfoManager.getInstance(sContext).disconnect();
	}

	/**
	 * Wraps the caller's listener and forwards the result unchanged. The given listener is
	 * dereferenced when the result arrives, so it must not be null.
	 */
	public void isHeadsetConnected(Context context,final OnCheckBluetoothHeadsetConnectionStatusListener listener){
		DeviceInfoManager.getInstance(sContext).isHeadsetConnected(context,new OnCheckBluetoothHeadsetConnectionStatusListener() {
			@Override
			public void onCheckHeadsetConnectionState(int state, int preState, boolean result, String name,
					String address) {
				listener.onCheckHeadsetConnectionState(state, preState, result, name, address);
			}
		});
	}

	/**
	 * This and the similar get/set methods below return nothing. They only pass the request to
	 * ConnectionManager.
	 */
	public void getHeadsetBatteryLevel(){
		ConnectionManager.getInstance(sContext.getApplicationContext()).getBatteryLevel();
	}

	public void getEQ(){
		ConnectionManager.getInstance(sContext.getApplicationContext()).getEQ();
	}

	public void setEQ(int eqmode){
		ConnectionManager.getInstance(sContext.getApplicationContext()).setEQ(eqmode);
	}

	public void getVolume(){
		ConnectionManager.getInstance(sContext.getApplicationContext()).getVolume();
	}

	public void setVolume(int duration){
		ConnectionManager.getInstance(sContext.getApplicationContext()).setVolume(duration);
	}

	/**
	 * The listener goes straight to the handler and is not kept here. If no handler is held, it is
	 * dropped and must be set again after binding.
	 */
	public void setOnVoiceDialListener(OnVoiceDialListener listener){
		if(sHeadsetHandler != null) sHeadsetHandler.setOnVoiceDialListener(listener);
	}

	public void removeOnVoiceDialListener(){
		if(sHeadsetHandler != null) sHeadsetHandler.removeOnVoiceDialListener();
	}

	public void getCallerNameStatus(){
		ConnectionManager.getInstance(sContext).getCallerNameStatus();
	}

	public void setCallerID(boolean on){
		ConnectionManager.getInstance(sContext.getApplicationContext()).setCallerID(on);
	}

	public void getVoiceCommandStatus(){
		ConnectionManager.getInstance(sContext).getVoiceCommandStatus();
	}

	public void setVoiceCommand(boolean on){
		ConnectionManager.getInstance(sContext.getApplicationContext()).setVoiceCommand(on);
	}

	public void getVibrationNotifCounter(){
		ConnectionManager.getInstance(sContext).getVibrationNotifCounter();
	}

	public void setVibrationCount(int on){
		ConnectionManager.getInstance(sContext).setVibrationCount(on);
	}

	public void getFwVersion(){
		ConnectionManager.getInstance(sContext.getApplicationContext()).getFwVersion();
	}

	public void setPedoPeriodForground(){
		ConnectionManager.getInstance(sContext).setPedoPeriodForground();
	}

	public void setPedoPeriodBackground(){
		ConnectionManager.getInstance(sContext).setPedoPeriodBackground();
	}

	public void requestPedoStatus(){
		ConnectionManager.getInstance(sContext).getPEDOStatus();
	}

	public void setPedoDuration(long duration){
		ConnectionManager.getInstance(sContext).setPedoDuration(duration);
	}

	public void insertRandom(){
		DataBaseManager.getInstance(sContext).insertRandom();
	}

	public void resetPedoData(){
		DataBaseManager.getInstance(sContext).resetPedoData();
	}

	public Cursor getAllPedoData(){
		return DataBaseManager.getInstance(sContext).getAllActivityColumns();
	}

	/**
	 * The day count is passed through unchanged, and the manager's result is narrowed to int by
	 * the cast.
	 */
	public int getActivityDuration(int days){
		return (int) DataBaseManager.getInstance(sContext).getActivityDuration(days);
	}
	
	public long getPedoDuration() {
		return DataBaseManager.getInstance(sContext).getActivityDurationToday();
	}

	public int getActivityStep(int days){
		return DataBaseManager.getInstance(sContext).getActivityStep(days);
	}
	
	public int getPedoStep() {
		return DataBaseManager.getInstance(sContext).getActivityStepToday();
	}
	
	/**
	 * This and the following handler commands do nothing when no handler is held.
	 */
	public void cancelRecording(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.cancelRecording();
	}

	public void cancelSpeedDialMode(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.cancelSpeedDialMode();
	}

	public void recordingFail(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.recordingFail();
	}

	public void setNotificationView(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.setNotificationView();
	}

	public void hideNotificationView(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.hideNotification();
	}

	/**
	 * Voice language calls reach the voice prompt manager only after a handler has been bound.
	 * Before that, register and unregister silently do nothing.
	 */
	public void registerOnVoiceLanguageSettingListener(OnVoiceLanguageSettingListener listener){
		if(getVoicePromptManager()!=null)
			getVoicePromptManager().registerOnVoiceLanguageSettingListener(listener);
	}

	public void unRegisterOnVoiceLanguageSettingListener(OnVoiceLanguageSettingListener listener){
		if(getVoicePromptManager()!=null)
			getVoicePromptManager().unRegisterOnVoiceLanguageSettingListener(listener);
	}

	/**
	 * Returns a new empty list, not null, when no voice prompt manager is available, so callers
	 * can iterate without a check.
	 */
	public ArrayList<String> getLanguageSet(int type){
		if(getVoicePromptManager()!=null)
		{
			return getVoicePromptManager().getLanguageSetStatic(type);
		}
		else
		{
			return new ArrayList<>();
		}
	}

	public void requestVoiceLanguage(){
		if(getVoicePromptManager()!=null)
			getVoicePromptManager().requestVoiceLanguage();
		else
			Logging.d("getVoicePromptManager() = null");
	}

	public void setVoiceLanguage(int index){
		if(getVoicePromptManager()!=null)
			getVoicePromptManager().requestSetCurrentLanguage(index);
		else
			Logging.d("getVoicePromptManager() = null");
	}

	/**
	 * Share commands are dropped silently when no handler is held. The caller gets no signal that
	 * nothing was sent.
	 */
	public void requestSharemeConnectMaster(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.requestSharemeConnectMaster();
	}

	public void requestSharemeConnectSlave(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.requestSharemeConnectSlave();
	}

	public void requestSharemeConnectCancel(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.requestSharemeConnectCancel();
	}

	public void requestSharemeConnectDisconnect(){
		if(isBindHeadsetEventHandlerOn())
			sHeadsetHandler.requestSharemeDisconnect();
	}

	/**
	 * Mode 0 gives the main UI feature list and mode 1 gives the tone setting list. Any other
	 * mode, for example 2, or a missing model yields a new empty list.
	 */
	public ArrayList getModelFeatureList(int mode){
		BaseModel model = DeviceInfoManager.getInstance(sContext).getConnectedModel();
		if(model!=null){
			switch(mode){
				case 0: //MainUI view
					return model.getMainUIFeatureList();
				case 1: //Tone
				{
					return model.getToneSettingList();
				}
				default:
					return new ArrayList();
			}
		}
		return new ArrayList();
	}
	/**********************************************************
	 * Headset Connection Event
	 *********************************************************/

	public void headsetConnectionChangedEvent(){
		// Unlike the other fan-outs, this one skips null entries and catches each listener's
		// exception. A failing screen therefore does not block delivery to the rest.
		for(OnStatusChangedListener listener : sConnectionStatusChangedListenerList){
			if(listener != null){
				try{
					listener.onHeadsetConnectionStatusChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called by the timer relay for every service tick and passes the idle flag and duration text
	 * through unchanged.
	 */
	public void onRecordingTimerListener(boolean status, String duration){
		for(OnRecordingTimerListener listener : sRecordingTimerListenerArrayList){
				listener.onRecordingTimer(status, duration);
		}
	}

	/**
	 * Called by the status relay. A listener that throws stops delivery to those registered after
	 * it.
	 */
	public void recordingStatusChanged(boolean status){
		for(OnRecordingStatusChangedListener listener : sRecordingStatusChangedListenerArrayList){
			listener.onRecordingStatusChanged(status);
		}
	}

	public void unRegisterOnRecordingTimerListener(OnRecordingTimerListener listener){
		sRecordingTimerListenerArrayList.remove(listener);
	}
	
	public void registerOnRecordingTimerListener(OnRecordingTimerListener listener){
		// indexOf compares with equals, so registering the same listener twice leaves one entry
		// and it is notified once.
		if(sRecordingTimerListenerArrayList.indexOf(listener)<0){
			sRecordingTimerListenerArrayList.add(listener);
		}
	}
	
	public void unRegisterOnRecordingStatusChangedListener(OnRecordingStatusChangedListener listener){
		sRecordingStatusChangedListenerArrayList.remove(listener);
	}
	
	public void registerOnRecordingStatusChangedListener(OnRecordingStatusChangedListener listener){
		if(sRecordingStatusChangedListenerArrayList.indexOf(listener)<0){
			sRecordingStatusChangedListenerArrayList.add(listener);
		}
	}

	/**
	 * Unbinds only when the bound flag is set, then discards the connection object. The bound flag
	 * and handler reference are left unchanged here.
	 */
	public void unbindService(){
		Logging.d("unbind Service");
		if(sContext == null) {
			Logging.d("mContext == null");
			return;
		}
		if(sHeadsetHandlerBounded) {
			try {
				// Must receive the same connection object given to bindService. An exception here
				// is printed, and the connection reference is then kept.
				sContext.unbindService(sHeadsetServiceConnection);
				sHeadsetServiceConnection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logging.d("unbind Service mHeadsetServiceConnection");
		}
	}
	/**************************************************
	 * Unregister Interface listener
	 **************************************************/
	public void unRegisterOnStatusChangedListener(OnStatusChangedListener listener){
		sConnectionStatusChangedListenerList.remove(listener);
	}

	/**************************************************
	 * Register Interface listener
	 **************************************************/
	public void registerOnStatusChangedListener(OnStatusChangedListener listener){
		// Duplicates are ignored, so each listener is called once per connection change however
		// often it registers.
		if(sConnectionStatusChangedListenerList.indexOf(listener)<0){
			sConnectionStatusChangedListenerList.add(listener);
		}
	}

	public void unRegisterOnHeadsetInfoListener(OnBluetoothHeadsetStatusInfoListener listener){
		sHeadsetStatusInfoListenerArrayList.remove(listener);
	}

	public void registerOnHeadsetInfoListener(OnBluetoothHeadsetStatusInfoListener listener){
		// Listeners registered here receive every headset status callback relayed from the
		// service.
		if(sHeadsetStatusInfoListenerArrayList.indexOf(listener)<0){
			sHeadsetStatusInfoListenerArrayList.add(listener);
		}
	}

	public void registerOnActivityTrackerListener(OnActivityTrackerListener listener){
		// Listeners registered here receive activity state and pedometer update events.
		if(sActivityTrackerListenerArrayList.indexOf(listener)<0){
			sActivityTrackerListenerArrayList.add(listener);
		}
	}

	public void unRegisterOnActivityTrackerListener(OnActivityTrackerListener listener){
		sActivityTrackerListenerArrayList.remove(listener);
	}

	public void unRegisterOnNotificationSettingChangedListener(OnNotificationSettingChangedListener listener){
		sNotificationSettingListenerArrayList.remove(listener);
	}

	public void registerOnNotificationSettingListener(OnNotificationSettingChangedListener listener){
		// Listeners registered here are told whenever the notification settings change.
		if(sNotificationSettingListenerArrayList.indexOf(listener)<0){
			sNotificationSettingListenerArrayList.add(listener);
		}
	}

	public void registerOnSharemeListener(OnSharemeListener listener){
		// Listeners registered here receive share status changes and timeouts.
		if(sSharemeListenerArrayList.indexOf(listener)<0){
			sSharemeListenerArrayList.add(listener);
		}
	}

	public void unRegisterOnSharemeListener(OnSharemeListener listener){
		sSharemeListenerArrayList.remove(listener);
	}
}
