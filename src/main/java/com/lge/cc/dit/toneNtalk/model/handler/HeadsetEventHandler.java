/*
 * Runs as an Android service, both bound and started, that gathers headset events from three
 * sources: system broadcasts for the Bluetooth adapter, A2DP and phone state; telephony call-state
 * callbacks; and custom SPP events delivered through OnCustomEventListener. It routes them to the
 * feature managers (recording, speed dial, caller ID, voice prompts, share-me, firmware updates)
 * and to listeners that bound clients register. onCreate builds the managers, registers receivers
 * and RxBus subscriptions, and asks DeviceInfoManager for the current connection. The connection
 * results handled by the service and by gpsListener refresh the notification view, reconcile the
 * custom SPP connection and notify OnStatusChangedListeners. Custom events are dispatched by the
 * chipset type that ConnectionManager reports, and only after a fresh connection check answers
 * "connected". onDestroy unregisters every receiver and listener and emits on the terminate
 * subject, which ends the Rx subscriptions.
 */
package com.lge.cc.dit.toneNtalk.model.handler;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gaia.link.protocol.core.GaiaTypes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.LorvevelFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.BesFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.Foreground;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.TNTApp;
import com.lge.cc.dit.toneNtalk.model.feature.CallerID;
import com.lge.cc.dit.toneNtalk.model.feature.FindLocationManager;
import com.lge.cc.dit.toneNtalk.model.feature.FindMyPhoneManager;
import com.lge.cc.dit.toneNtalk.model.feature.NotificationViewManager;
import com.lge.cc.dit.toneNtalk.model.feature.SharemeManager;
import com.lge.cc.dit.toneNtalk.model.feature.SpeedDialManager;
import com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification.NotificationManager;
import com.lge.cc.dit.toneNtalk.model.feature.VoicePromptManager;
import com.lge.cc.dit.toneNtalk.model.feature.VoiceRecordManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnActivityTrackerListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnNotificationSettingChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingTimerListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSharemeListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnVoiceDialListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.model.manager.StateManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BesModule;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.rx.AutoUnsubscribable;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.SystemUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

/**
 * Implements the connection-check callback itself, used on create and for most adapter state
 * changes. It also implements OnCustomEventListener, so the managers that receive it through
 * setEventListener can report custom events and state changes directly. AutoUnsubscribable
 * supplies the terminate observable.
 */
public class HeadsetEventHandler extends Service implements OnCheckBluetoothHeadsetConnectionStatusListener, OnCustomEventListener, AutoUnsubscribable {
    /**
     * checkRecording compares these against PreferenceHelper.getFFButtonMode. Only
     * MODE_CURRENT_TIME is tested explicitly, so any other stored value, including
     * MODE_VOICE_MEMO, takes the recording branch when the features allow it.
     */
    public static final int MODE_VOICE_MEMO = 0;
    public static final int MODE_CURRENT_TIME = 1;
    /**
     * Per-connection call-state listener. It is created and registered when a connection check
     * reports state 1, and unregistered and nulled on any other state and in onDestroy. The
     * service-wide ringing handler can also replace it.
     */
    HeadsetEventHandlerPhoneListener mPhoneListener;
    private StateManager mStateManager = null;
    private ConnectionManager mConnectionManager = null;
    private DeviceInfoManager mDeviceInfoManager = null;
    private VoiceRecordManager mVoiceRecordManager = null;
    private SharemeManager mSharemeManager = null;
    private SpeedDialManager mSpeedDialManager = null;
    private VoicePromptManager mVoicePromptManager = null;
    private CallerID mCallerID = null;
    /**
     * Created while the service is being constructed, so it posts to that thread. It only carries
     * the delayed retries mInitTTS and mInitPresenter, and onDestroy removes both.
     */
    private Handler mHandler = new Handler();
    /**
     * onBind returns this same binder to every client. Clients reach the public methods below
     * through getServerInstance.
     */
    private IBinder mBinder = new ServiceBinder();
    private NotificationViewManager mNotificationViewManager = null;
    private NotificationManager mNotificationManager = null;
    /**
     * Filled by setOnStatusChangedListener, which skips duplicates, and by onBind. onCreate clears
     * it, and headsetConnectionChangedEvent walks it in insertion order.
     */
    private ArrayList<OnStatusChangedListener> mConnectionStatusChangedListenerList = new ArrayList();
    /**
     * Single listener for battery, volume, EQ, caller-name, voice-command and vibration reports
     * from every chipset path. While it is null those reports are dropped, and besControl and
     * RtkControl return before doing anything else.
     */
    private OnBluetoothHeadsetStatusInfoListener mHeadsetInfoListener = null;
    private OnSharemeListener mSharemeListenerToPresenter = null;
    private OnActivityTrackerListener mActivityTrackerListener = null;
    private OnNotificationSettingChangedListener mNotificationChangedListener = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;
    private OnVoiceDialListener voiceDialListener = null;
    /**
     * Keeps all subscriptions so they can be disposed together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Terminate signal for the takeUntil chains set up in onCreate; onDestroy emits TRUE on it.
     * Because a BehaviorSubject replays its latest value, a chain that subscribes after
     * destruction ends at once.
     */
    private BehaviorSubject<Boolean> behaviorSubject = BehaviorSubject.create();
    /**
     * Retries initTTS one second later. Since initTTS posts this again whenever TTS is still
     * speaking, the retry repeats until speech has stopped.
     */
    private Runnable mInitTTS = new Runnable() {
        @Override
        public void run() {
            initTTS();
        }
    };
    /**
     * Retries reInitPresenter. reInitPresenter reposts this every second until Presenter.reInit
     * returns true.
     */
    private Runnable mInitPresenter = new Runnable() {
        @Override
        public void run() {
            reInitPresenter();
        }
    };
    /**
     * Service-wide call-state listener, registered in registReceiverFilters for the service's
     * whole lifetime. Only CALL_STATE_RINGING is handled; idle and off-hook callbacks do nothing.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Logs only whether the number is empty, never the number itself.
            Logging.d("incomingNumber: " + TextUtils.isEmpty(incomingNumber) + " received");
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    // Halts any notification readout first, then ends an active recording, then
                    // hands the number to CallerID.
                    TTS.getInstance(getApplicationContext()).stopFromNotificationBar();
                    Logging.d("CallState=RINGING Incoming Call: " + TextUtils.isEmpty(incomingNumber));

                    if (mStateManager.isRecording()) stopRecording();

                    if (!TextUtils.isEmpty(incomingNumber)) {
                        mCallerID.setIncomingNumber(incomingNumber);
                    } else {
                        // When the callback arrives without a number, the field is overwritten
                        // with a fresh HeadsetEventHandlerPhoneListener and registered. That
                        // listener's own ringing callback stores the number only while a custom
                        // SPP connection is up.
                        mPhoneListener = null;
                        mPhoneListener = new HeadsetEventHandlerPhoneListener();
                        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                        Logging.d("Reinit Telephony Listener");
                    }
                    break;
            }
        }

    };
    /**
     * Connection-check callback used for A2DP state changes and for an adapter that is turning
     * off. Unlike onCheckHeadsetConnectionState it stops any recording and may save a location,
     * and it leaves mPhoneListener untouched.
     */
    private OnCheckBluetoothHeadsetConnectionStatusListener gpsListener = new OnCheckBluetoothHeadsetConnectionStatusListener() {
        @Override
        public void onCheckHeadsetConnectionState(int profile, int state, boolean hasDevice, String address, String name) {
            Logging.d();

            if (mStateManager.isRecording()) {
                stopRecording();
            }

            // 0: disconnected
            if (state == 0) {
                // A location is stored only when the last tone classification is TWS_TONE or
                // EARBUD_TONE. For other models the manager is built but never used.
                FindLocationManager findLocationManager = new FindLocationManager(getApplicationContext());

                if (PreferenceHelper.instance(getApplicationContext()).getLatestTone() == FeatureListUtil.eModelClassification.TWS_TONE
                        || PreferenceHelper.instance(getApplicationContext()).getLatestTone() == FeatureListUtil.eModelClassification.EARBUD_TONE) {
                    findLocationManager.setCurrentLocationInfo();
                }
            }

            // The notification is refreshed first and the custom connection reconciled next.
            // Status listeners are told last, so they see the connection state after
            // manageCustomConnection has run.
            setNotificationView();
            manageCustomConnection(state, address, name, hasDevice);
            headsetConnectionChangedEvent();
        }
    };
    /**
     * Handles phone-state, A2DP connection-state and adapter-state broadcasts.
     * ACTION_LOCALE_CHANGED is registered but matches no branch, so for it only the final
     * setNotificationView runs.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                try {
                    // Starts empty because the extras may be missing. getString may also return
                    // null; TextUtils.isEmpty treats null and "" alike, so neither reaches
                    // CallerID.
                    String number = "";
                    if (intent.getExtras() != null) {
                        number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    }
                    Logging.d("String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);" + TextUtils.isEmpty(number) + "!!!");

                    if (!TextUtils.isEmpty(number)) {
                        mCallerID.setIncomingNumber(number);
                    }

                    // While the phone is off-hook, the outgoing-call notification posted under
                    // SpeedDialManager.OUTGOING_CALL_ID is cancelled. In ringing or idle states it
                    // stays. Any exception in this branch is only printed.
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                        manager.cancel(SpeedDialManager.OUTGOING_CALL_ID);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to STATE_DISCONNECTED, so it also stops TTS.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                if (state == BluetoothA2dp.STATE_CONNECTED) {
                    Logging.d("BluetoothA2dp.STATE_CONNECTED");
                } else if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                    Logging.d("BluetoothA2dp.STATE_DISCONNECTED");
                    TTS.getInstance(getApplicationContext()).stopFromNotificationBar();
                }
                // Every A2DP change, whatever the state, re-queries the connection with
                // gpsListener.
                mDeviceInfoManager.isHeadsetConnected(getApplicationContext(), gpsListener);

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields ERROR, which matches neither named state but still
                // reaches the connection check in the else branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // While the radio is turning off, gpsListener handles the result, so recording
                // stops and a location may be saved. Every other adapter state, including turning
                // on, goes to the service's own callback.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Logging.d("BluetoothAdapter.STATE_OFF");
                    mDeviceInfoManager.isHeadsetConnected(getApplicationContext(), gpsListener);
                    TTS.getInstance(getApplicationContext()).stopFromNotificationBar();
                } else {
                    if (state == BluetoothAdapter.STATE_OFF) {
                        // Once the adapter is fully off, the custom SPP link is torn down
                        // explicitly before the connection check runs.
                        ConnectionManager.getInstance(getApplicationContext()).CustomDisconnect();
                        TTS.getInstance(getApplicationContext()).stopFromNotificationBar();
                    } else if (state == BluetoothAdapter.STATE_ON) {
                        Logging.d("BluetoothAdapter.STATE_ON");
                    }
                    // Routes the result to onCheckHeadsetConnectionState, which also registers or
                    // drops mPhoneListener.
                    mDeviceInfoManager.isHeadsetConnected(getApplicationContext(), HeadsetEventHandler.this);
                }
            }

            // Runs after every broadcast this receiver gets, including phone-state and locale
            // changes.
            setNotificationView();
        }
    };
    /**
     * Relays share-me status and timeout from SharemeManager to the presenter-side listener;
     * events are dropped while none is registered.
     */
    private OnSharemeListener mSharemeListenerFromSharemeManager = new OnSharemeListener() {
        @Override
        public void onSharemeStatusChange(boolean is) {
            if (mSharemeListenerToPresenter != null) {
                mSharemeListenerToPresenter.onSharemeStatusChange(is);
            }
        }

        @Override
        public void onSharemeTimeout() {
            if (mSharemeListenerToPresenter != null) {
                mSharemeListenerToPresenter.onSharemeTimeout();
            }
        }
    };

    /**
     * Lorvevel Command Control
     * <p>Lorvevel 칩셋 action 수신시 Handling
     *
     * @param strCommand action
     * @param args       action에 따른 인자 값
     */
    private void LorvevelCommandControl(final String strCommand, String... args) {
        // A non-numeric or missing args[0] in any branch throws inside this try. The event is then
        // logged as an args error and ignored, and later events are unaffected.
        try {

            Logging.d("strCommand: " + strCommand + ", args: " + TextUtils.join(" ", args));
            Log.e("strCommand ", strCommand);
            Log.e("args ", TextUtils.join(" ", args));

            // Branches are matched in order against localized action strings fetched on each call,
            // so only the first equal command runs.
            if (strCommand.equals(getString(R.string.lorvevel_action_get_battery_master))) {
                int battery = Integer.parseInt(args[0]);

                if (mHeadsetInfoListener != null) {
                    // On Lorvevel TWS the master battery is the left earbud. On any other Lorvevel
                    // headset it is reported as the single classic battery.
                    mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(DeviceInfoManager.getInstance(getApplicationContext()).isLorvevelTWS() ? ClassificationCodeUtil.sLEFT_BATTERY : ClassificationCodeUtil.sCLASSIC_BATTERY, battery);
                }

                // The battery check for firmware updates runs whether or not a headset info
                // listener is registered.
                LorvevelFirmwareUpdateManager.getInstance().checkBattery(battery);
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_battery_slave))) {
                if (mHeadsetInfoListener != null) {
                    // The slave value is parsed and reported only when a listener exists, and it
                    // is always reported as the right earbud.
                    int battery = Integer.parseInt(args[0]);
                    mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(ClassificationCodeUtil.sRIGHT_BATTERY, battery);
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_volume))) {
                if (mHeadsetInfoListener != null) {
                    int volume = Integer.parseInt(args[0]);

                    // scale the headset volume to a 0~15 range
                    volume = (int) (volume / 8.5);
                    // Worked example: a raw value of 100 gives 100 / 8.5 = 11.76, which the int
                    // cast truncates to 11, reported against a maximum of 15.
                    mHeadsetInfoListener.onBluetoothHeadsetVolumeLevel(volume, 15);
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_voice_prompt))) {
                if (mHeadsetInfoListener != null) {
                    // The language-set id passed here is 2 for Lorvevel TWS and 16 otherwise. It is
                    // only requested while a headset info listener is registered.
                    mVoicePromptManager.getLanguageSet(DeviceInfoManager.getInstance(getApplicationContext()).isLorvevelTWS() ? 2 : 16);
                    // args[0] is parsed and passed as the current language number, right after the
                    // language set is requested.
                    mVoicePromptManager.getCurrentVoiceLanguage(Integer.parseInt(args[0]));
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_incomming_call))) {
                // Starts the caller-ID readout only if it is not already speaking, so a repeated
                // incoming-call event does not restart it.
                if (!mCallerID.isSpeakCallerID()) {
                    mCallerID.speakCallerID();
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_caller_id_success))) {
                // Success, fail and stop drive CallerID's step-by-step sending. Success and fail
                // pass the parsed args[0] back unchanged.
                mCallerID.sendNext(Integer.parseInt(args[0]));
            } else if (strCommand.equals(getString(R.string.lorvevel_action_caller_id_fail))) {
                mCallerID.sendAgain(Integer.parseInt(args[0]));
            } else if (strCommand.equals(getString(R.string.lorvevel_action_caller_id_stop))) {
                mCallerID.sendStop();
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_eq_mode))) {
                if (mHeadsetInfoListener != null) {
                    mHeadsetInfoListener.onBluetoothHeadsetEQSetting(Integer.parseInt(args[0]));
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_caller_name_status))) {
                if (mHeadsetInfoListener != null) {
                    // Any non-zero value means enabled, so "0" gives false and "1" or "2" gives
                    // true.
                    mHeadsetInfoListener.onCallerNameStatus(Integer.parseInt(args[0]) != 0);
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_voice_command_status))) {

                if (mHeadsetInfoListener != null) {
                    mHeadsetInfoListener.onVoiceCommandStatus(Integer.parseInt(args[0]) != 0);
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_vibration_count))) {
                if (mHeadsetInfoListener != null) {
                    mHeadsetInfoListener.onVibrationNotificationCount(Integer.parseInt(args[0]));
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_prev))) {
                // Button actions are ignored while StateManager reports a call.
                if (!mStateManager.isCall()) {
                    prevButtonButtonCommand();
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_next))) {
                if (!mStateManager.isCall()) {
                    nextButtonCommand(strCommand);
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_speed_dial))) {
                if (!mStateManager.isCall()) {
                    speedDialButtonCommand();
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_find_phone))) {
                if (!mStateManager.isCall()) {
                    ffRewButtonCommand();
                }
            } else if (strCommand.equals(getString(R.string.lorvevel_action_get_fw_version))) {
                Logging.d("get fw version");

                if (!mStateManager.isCall()) {

                    // The version string is handed over unparsed and only outside a call. The
                    // response to getFwVersion, requested in onStateChanged, arrives here.
                    LorvevelFirmwareUpdateManager.getInstance().firmwareUpdate(args[0]);
                }
            } else {
                // Unknown commands are only logged.
                Logging.d(strCommand + "?????");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logging.d(strCommand + "args Error!!");
        }
    }

    /**
     * Gaia Command Control
     * <p>Csr(Gaia) 칩셋 action 수신시 Handling
     *
     * @param strCommand action
     * @param args       action에 따른 인자 값
     */
    private void GaiaCommandControl(String strCommand, String... args) {

        Logging.d("strCommand:" + strCommand);

        // During a call, every command goes to checkRecording, which acts only on the next action,
        // and speed-dial mode is cancelled. Nothing else is dispatched.
        if (!mStateManager.isCall()) {

            if (getString(R.string.action_speed_dial).equals(strCommand)) {
                speedDialButtonCommand();
            } else if (getString(R.string.action_next).equals(strCommand)) {
                nextButtonCommand(strCommand);
            } else if (getString(R.string.action_prev).equals(strCommand)) {
                prevButtonButtonCommand();
            } else if (getString(R.string.action_vol_ffrew).equals(strCommand)) {
                ffRewButtonCommand();
            } else if (getString(R.string.action_get_voice_dial).equals(strCommand)) {
                // Voice-dial get and set forward args[0] as a raw string. A missing argument would
                // throw here, since this method has no catch.
                if (voiceDialListener != null) {
                    voiceDialListener.onGetVoiceDial(args[0]);
                }
            } else if (getString(R.string.action_set_voice_dial).equals(strCommand)) {
                if (voiceDialListener != null) {
                    voiceDialListener.onSetVoiceDial(args[0]);
                }
            }
        } else {
            checkRecording(strCommand);
            mSpeedDialManager.cancelSpeedDialMode();
        }
    }

    /**
     * Starts find-my-phone only when the connected device supports FINE_MY_PHONE; otherwise the
     * button does nothing.
     */
    private void ffRewButtonCommand() {
        if (mDeviceInfoManager.isSupportFeature(FeatureListUtil.eToneSettingList.FINE_MY_PHONE)) {
            FindMyPhoneManager findMyPhoneManager = FindMyPhoneManager.getInstance(getApplicationContext());
            findMyPhoneManager.startFindMyPhone();
        }
    }

    /**
     * In speed-dial mode this moves to the next entry. Otherwise, unless StateManager reports
     * music together with a call, it toggles recording or reads the time.
     */
    private void nextButtonCommand(String strCommand) {
        if (mStateManager.isSpeedDialMode()) {
            mSpeedDialManager.next();
        } else if (!mStateManager.isMusicAndCall()) {
            checkRecording(strCommand);
        }
    }

    private void checkRecording(String strCommand) {
        // Only the next action (Gaia or Lorvevel form) toggles recording or reads the time. Any
        // other command does nothing here, including one passed in from the in-call path.
        if (getString(R.string.action_next).equals(strCommand) || getString(R.string.lorvevel_action_next).equals(strCommand)) {

            // The speed-dial check is repeated here because the in-call path in GaiaCommandControl
            // reaches this method without going through nextButtonCommand.
            if (!mStateManager.isSpeedDialMode()) {
                Logging.d("PreferenceHelper.instance(getApplicationContext()).getFFButtonMode(): " + PreferenceHelper.instance(getApplicationContext()).getFFButtonMode());
                // Recording is chosen when the FF mode is not MODE_CURRENT_TIME and both
                // VOICE_MEMO_VIEW and RECORDING_FROM_HEADSET are supported. Example: mode 0
                // without RECORDING_FROM_HEADSET falls through to the time readout, as mode 1
                // does.
                if (PreferenceHelper.instance(getApplicationContext()).getFFButtonMode() != MODE_CURRENT_TIME && mDeviceInfoManager.isSupportFeature(FeatureListUtil.eMainList.VOICE_MEMO_VIEW) && mDeviceInfoManager.isSupportFeature(FeatureListUtil.eMainList.RECORDING_FROM_HEADSET)) {

                    // Toggles: an active recording stops, a ready state starts a new one, and
                    // otherwise a retry-later toast is shown.
                    if (mStateManager.isRecording()) {
                        stopRecording();
                    } else if (mStateManager.readyToRecording()) {
                        startRecording();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.tone_n_talk_ios_cannot_record_retry_later), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // The time is read only when not in music-plus-call state and
                    // READ_CURRENT_TIME is supported; otherwise the press is silent.
                    if (!mStateManager.isMusicAndCall()) {
                        if (mDeviceInfoManager.isSupportFeature(FeatureListUtil.eMainList.READ_CURRENT_TIME)) {
                            TTS.getInstance(getApplicationContext()).speakCurrentTime();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors nextButtonCommand: in speed-dial mode it moves to the previous entry, otherwise it
     * reads the stored message.
     */
    private void prevButtonButtonCommand() {
        if (mStateManager.isSpeedDialMode()) {
            mSpeedDialManager.prev();
        } else if (!mStateManager.isMusicAndCall()) {
            if (mDeviceInfoManager.isSupportFeature(FeatureListUtil.eMainList.READ_LATEST_MESSAGE)) {
                // An empty or null result from popLastTTSMsg is replaced by the no_saved_sns_msg
                // string, so the readout always has text to speak.
                String lastMessage = PreferenceHelper.instance(getApplicationContext()).popLastTTSMsg();
                if (TextUtils.isEmpty(lastMessage)) {
                    lastMessage = getString(R.string.no_saved_sns_msg);
                }

                NotificationManager.getInstance(getApplicationContext()).speakLastMessage(lastMessage);
            }
        }
    }

    /**
     * Headset Info Control
     * <p>Headset 정보 관련 action 수신시 Handling
     *
     * @param strCommand action
     * @param args       action에 따른 인자 값
     */
    private void HeadsetInfoControl(String strCommand, String... args) {
        // str stays empty when no arguments came. This method runs for every CSR event alongside
        // the other three control methods, and commands it does not match pass through untouched.
        String str = "";

        if (args.length > 0) {
            str = args[0];
        }

        if (getString(R.string.GET_VOLUME).equals(strCommand)) {
            if (mHeadsetInfoListener != null) {
                // Reported as-is against a maximum of 15, with none of the scaling the Lorvevel
                // path applies.
                mHeadsetInfoListener.onBluetoothHeadsetVolumeLevel(Integer.parseInt(str), 15);
            }
        } else if (getString(R.string.GET_EQ).equals(strCommand)) {
            if (mHeadsetInfoListener != null) {
                mHeadsetInfoListener.onBluetoothHeadsetEQSetting(Integer.parseInt(str));
            }
        } else if (getString(R.string.GET_BATTERY).equals(strCommand)) {
            if (mHeadsetInfoListener != null) {
                Logging.d("Battery Level: " + str);
                // CSR batteries are always reported as the single classic battery.
                mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(ClassificationCodeUtil.sCLASSIC_BATTERY, Integer.parseInt(str));
            }
        }
    }

    private void RtkControl(String strCommand, String... args) {

        // Called for SPP_RTK events only.
        Logging.d("strCommand: " + strCommand + ", str: " + TextUtils.join(" ", args));

        // args[0] is read before the command is matched, so events without arguments are
        // ignored here.
        if (mHeadsetInfoListener != null && strCommand != null && args.length > 0) {
            String str = args[0];

            if (getString(R.string.GET_EQ).equals(strCommand)) {
                // The EQ value is reported exactly as received.
                mHeadsetInfoListener.onBluetoothHeadsetEQSetting(Integer.parseInt(str));
                Logging.d("Send EqSetting");

            } else if (getString(R.string.GET_BATTERY).equals(strCommand)) {
                if (mHeadsetInfoListener != null) {
                    Logging.d("Battery Level: " + str);
                    int battery = Integer.parseInt(str);
                    mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(ClassificationCodeUtil.sCLASSIC_BATTERY, battery);

                    // The parsed level feeds both the listener and the firmware-update battery
                    // check.
                    RealtekFirmwareUpdateManager.getInstance().checkBattery(battery);
                }
            } else if (strCommand.equals(getString(R.string.rtk_action_get_fw_version))) {
                Logging.d("get fw version: ");

                if (!mStateManager.isCall()) {

                    Logging.d("version: " + args[0]);
                    RealtekFirmwareUpdateManager.getInstance().firmwareUpdate(args[0]);
                }
            }
        }
    }

    /**
     * Share Me Command Control
     * <p>Share me 관련 action 수신시 Handling
     *
     * @param strCommand action
     * @param args       action에 따른 인자 값
     */
    private void SharemeCommandControl(String strCommand, String... args) {
        // Both connected and disconnected cancel the share-me timer before telling the presenter,
        // with true and false respectively.
        if (getString(R.string.action_share_me_connected).equals(strCommand)) {
            mSharemeManager.cancelSharemeTimer();
            if (mSharemeListenerToPresenter != null) {
                mSharemeListenerToPresenter.onSharemeStatusChange(true);
            }
        } else if (getString(R.string.action_share_me_disconnected).equals(strCommand)) {
            mSharemeManager.cancelSharemeTimer();
            if (mSharemeListenerToPresenter != null) {
                mSharemeListenerToPresenter.onSharemeStatusChange(false);
            }
        }
    }

    /**
     * VoicePrompt Command Control
     * <p>VoicePrompt 관련 action 수신시 Handling
     *
     * @param strCommand action
     * @param args       action에 따른 인자 값
     */
    private void VoicePromptControl(String strCommand, String... args) {
        // args[0] carries the Gaia ack status and args[1] the value. On anything other than
        // SUCCESS, nothing is requested from VoicePromptManager.
        String status = "";
        int currentLangNum = 0;
        int moduleId = 1;

        if (args.length > 0) {
            status = args[0];
        }

        if (getString(R.string.GET_MODULE_ID).equals(strCommand)) {
            if (status.equals(GaiaTypes.AckStatus.SUCCESS.toString())) {
                // Parsed as decimal, then logged in hex; for example 16 is logged as
                // moduleId=0x10.
                moduleId = Integer.valueOf(args[1]);
                mVoicePromptManager.getLanguageSet(moduleId);
                Logging.d("moduleId=0x" + Integer.toHexString(moduleId));
            }
        } else if (getString(R.string.GET_CURRENT_LANGUAGE).equals(strCommand)) {
            if (status.equals(GaiaTypes.AckStatus.SUCCESS.toString())) {
                currentLangNum = Integer.valueOf(args[1]);
                mVoicePromptManager.getCurrentVoiceLanguage(currentLangNum);
                Logging.d("currentLangNum=" + currentLangNum);

            }
        } else if (getString(R.string.SET_LANGUAGE).equals(strCommand)) {
            if (status.equals(GaiaTypes.AckStatus.SUCCESS.toString())) {
                // After a successful language change, -1 is passed in place of a language number.
                mVoicePromptManager.getCurrentVoiceLanguage(-1);
            }
        } else if (getString(R.string.CHANGE_LANGUAGE).equals(strCommand)) {

        }
    }

    private void besControl(String strCommand, String... args) {
        Logging.d("besControl - strCommand : " + strCommand + ", args : " + TextUtils.join(" ", args));

        // Returning here also skips the firmware battery and version checks below whenever no
        // headset info listener is registered.
        if (strCommand == null || mHeadsetInfoListener == null) {
            Logging.e("strCommand or mHeadsetInfoListener is null - return");
            return;
        }

        if (getString(R.string.GET_BATTERY).equals(strCommand)) {
            // For earbuds, args[0] is the left value and args[1] the right, each times ten.
            // Otherwise args[1] times ten is the classic battery. Example: "8" and "6" give left
            // 80 and right 60.
            if (DeviceInfoManager.getInstance(getApplicationContext()).isBesEarbuds()) {
                mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(ClassificationCodeUtil.sLEFT_BATTERY, Integer.parseInt(args[0]) * 10);
                mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(ClassificationCodeUtil.sRIGHT_BATTERY, Integer.parseInt(args[1]) * 10);
            } else {
                mHeadsetInfoListener.onBluetoothHeadsetBatteryLevel(ClassificationCodeUtil.sCLASSIC_BATTERY, Integer.parseInt(args[1]) * 10);
            }

            // Always uses args[0] times ten, so in the example above checkBattery receives 80 in
            // both the earbud and the classic case.
            BesFirmwareUpdateManager.getInstance().checkBattery(Integer.parseInt(args[0]) * 10);
        } else if (getString(R.string.GET_VOLUME).equals(strCommand)) {
            // Parsed as hexadecimal, so "0a" gives 10 and "1f" gives 31. If getMaxVolume returned
            // 15, 31 would be clamped to 15.
            int volume = Integer.parseInt(args[0], 16);
            Logging.d("volume: " + volume);
            int maxVolume = BesModule.getInstance(getApplicationContext()).getMaxVolume();

            // A raw 0x01 is reported as 0; every other value passes through unless it exceeds the
            // maximum.
            if (volume == 0x01) {
                volume = 0;
            } else if (volume > maxVolume) {
                volume = maxVolume;
            }

            mHeadsetInfoListener.onBluetoothHeadsetVolumeLevel(volume, maxVolume);
        } else if (getString(R.string.GET_EQ).equals(strCommand)) {
            // The reported EQ is one more than the received index, so "0" becomes 1.
            mHeadsetInfoListener.onBluetoothHeadsetEQSetting(Integer.parseInt(args[0]) + 1);
        } else if (strCommand.equals(getString(R.string.bes_action_get_fw_version))) {
            Logging.d("get fw version: ");

            if (!mStateManager.isCall()) {

                Logging.d("version: " + args[0]);
                BesFirmwareUpdateManager.getInstance().firmwareUpdate(args[0]);
            }
        }
    }

    /**
     * Notification Parse
     *
     * @param context context
     * @param intent  수신한 intent
     */
    private void onNotificationParse(Context context, Intent intent) {

        // onStartCommand forwards its intent here, and a null intent is ignored.
        if (intent == null) {
            return;
        }

        String strData = intent.getAction();

        if (getString(R.string.action_notification_service_change).equals(strData)) {
            boolean isContained;

            // Below API 18 membership is checked among accessibility services; from API 18 on,
            // among notification listeners.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isContained = SystemUtil.isContainedInAccessibility(getApplicationContext());
            } else {
                isContained = SystemUtil.isContainedInNotificationListeners(getApplicationContext());
            }

            if (isContained) {
                // The stored flag is flipped rather than set, so each such intent toggles it, but
                // only while the app is listed. The settings listener is told in either case.
                PreferenceHelper.instance(getApplicationContext()).putIsNotificationServiceOn(!PreferenceHelper.instance(getApplicationContext()).isNotificationServiceOn());
                setNotificationView();
            }

            notificationSettingChanged();
        } else if (getString(R.string.action_voice_memo_status_changed).equals(strData)) {
            // Starts a recording only when none is running and the connected model supports
            // VOICE_MEMO_VIEW.
            if (!mStateManager.isRecording() && isRecordingSupportHeadset()) {
                startRecording();
            }
        } else if (getString(R.string.action_find_tone).equals(strData)) {
            // find tone 은 별도 처리 없음
        } else if (getString(R.string.action_notification_stop_recording).equals(strData)) {
            // Stop and TTS-stop actions are executed without any state check.
            stopRecording();
        } else if (getString(R.string.action_notification_stop_read_tts).equals(strData)) {
            TTS.getInstance(getApplicationContext()).stopFromNotificationBar();
        }
    }

    /**
     * True only when a non-empty connected device name and a connected model are both known, and
     * that model supports VOICE_MEMO_VIEW; otherwise false.
     */
    public boolean isRecordingSupportHeadset() {
        if (DeviceInfoManager.getInstance(getApplicationContext()).getConnectedDeviceName() != null && !DeviceInfoManager.getInstance(getApplicationContext()).getConnectedDeviceName().isEmpty() && DeviceInfoManager.getInstance(getApplicationContext()).getConnectedModel() != null) {
            return DeviceInfoManager.getInstance(getApplicationContext()).getConnectedModel().isSupportFeature(FeatureListUtil.eMainList.VOICE_MEMO_VIEW);
        } else {
            return false;
        }
    }

    /**
     * Calls each registered status listener in insertion order.
     */
    private void headsetConnectionChangedEvent() {
        for (OnStatusChangedListener l : mConnectionStatusChangedListenerList) {
            l.onHeadsetConnectionStatusChanged();
        }
    }

    /**
     * Three cases. If state is not 1 and a custom link exists, it is closed. If connected with a
     * name, address and device, the link is kept when it already matches the name, and otherwise
     * replaced. Anything else closes any link. Example: connected to "B", event names "A", so
     * disconnect, then CustomConnect to "A".
     */
    private void manageCustomConnection(int state, String address, String name, boolean hasDevice) {
        // 1: connected
        if (state != 1 && mConnectionManager.CustomIsConnect()) {
            mConnectionManager.CustomDisconnect();
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) && hasDevice) {
            if (mConnectionManager.CustomIsConnect()) {
                if (mConnectionManager.CustomIsConnect(name)) {
                    return;
                } else {
                    // A link to a different device is closed with disconnect(), not
                    // CustomDisconnect, before the new one opens.
                    mConnectionManager.disconnect();
                }
            }

            mConnectionManager.CustomConnect(address, name);

        } else if (mConnectionManager.CustomIsConnect()) {
            mConnectionManager.CustomDisconnect();
        }
    }

    /**
     * Called once from onCreate. The receiver it registers is removed in onDestroy.
     */
    private void registReceiverFilters() {
        //신호감지를 위해 등록
        android.telephony.TelephonyManager telephonyManager;
        telephonyManager = (android.telephony.TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The service-wide listener stays registered for its whole lifetime. It is
        // unregistered in onDestroy.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        //Bluetooth event & GPS location 을 위해 register
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED); //Bluetooth A2DP 접속 상태 감지
        mIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Phone-state broadcasts arrive here in addition to the telephony callbacks, so an
        // incoming number can reach CallerID through both paths.
        mIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    private void notificationSettingChanged() {
        if (mNotificationChangedListener != null) {
            mNotificationChangedListener.onNotificationSettingChanged();
        }
    }

    /**
     * Only SPP_BES acts, and only while BesModule is connected; the other chipset types do
     * nothing. Triggered by the RxBus subscription in onCreate.
     */
    private void disableVoiceNotification() {
        switch (mConnectionManager.getChipsetType()) {
            case SPP_CSR:
                break;
            case SPP_LORVEVEL:
                break;
            case SPP_BES:
                if (BesModule.getInstance(getApplicationContext()).isConnected()) {
                    BesModule.getInstance(getApplicationContext()).disableVoiceNotification();
                }

                break;
            case SPP_RTK:
                break;
        }
    }

    /**
     * Counterpart of disableVoiceNotification, with the same chipset and connection conditions.
     */
    private void enableVoiceNotification() {
        switch (mConnectionManager.getChipsetType()) {
            case SPP_CSR:
                break;
            case SPP_LORVEVEL:
                break;
            case SPP_BES:
                if (BesModule.getInstance(getApplicationContext()).isConnected()) {
                    BesModule.getInstance(getApplicationContext()).enableVoiceNotification();
                }

                break;
            case SPP_RTK:
                break;
        }
    }

    private void speedDialButtonCommand() {
        // Builds the manager if the field is null, reusing mStateManager.
        if (mSpeedDialManager == null) {
            mSpeedDialManager = new SpeedDialManager(getApplicationContext(), mStateManager);
        }

        // A press in speed-dial mode selects the current entry. Otherwise it starts speed-dial
        // mode unless a recording is running.
        if (mStateManager.isSpeedDialMode()) {
            mSpeedDialManager.selectSpeedDial();
        } else if (!isRecording()) {
            mSpeedDialManager.startSpeedDialMode();
        } else {
            Logging.d("Now Recording. Speed Dial Mode is not started");
        }
    }

    /**
     * The managers are built before receivers are registered and before the first connection
     * check, because those callbacks use mStateManager, mConnectionManager, mDeviceInfoManager and
     * mCallerID.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Analytics collection is switched off as soon as the instance is obtained.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);

        mStateManager = new StateManager(getApplicationContext());
        // StateManager and ConnectionManager both get this service as their event listener, which
        // is how onStateChanged and onReceiveCustomBluetoothEvent are reached.
        mStateManager.setEventListener(this);
        mConnectionManager = ConnectionManager.getInstance(getApplicationContext());
        mConnectionManager.setEventListener(this);
        mDeviceInfoManager = DeviceInfoManager.getInstance(getApplicationContext());
        mSpeedDialManager = new SpeedDialManager(getApplicationContext(), mStateManager);
        mVoiceRecordManager = new VoiceRecordManager(getApplicationContext(), mStateManager);
        mCallerID = new CallerID(getApplicationContext());
        mNotificationManager = NotificationManager.getInstance(getApplicationContext());
        mSharemeManager = new SharemeManager(getApplicationContext());
        mSharemeManager.setOnSharemeListener(mSharemeListenerFromSharemeManager);
        mVoicePromptManager = new VoicePromptManager(getApplicationContext());

        reInitPresenter();

        registReceiverFilters();

        // The first connection result goes to onCheckHeadsetConnectionState, which sets up
        // mPhoneListener and the custom link.
        mDeviceInfoManager.isHeadsetConnected(getApplicationContext(), this);

        PreferenceHelper.instance(getApplicationContext()).setDefaultApp();

        // The list starts empty for this instance; onBind and bound clients fill it.
        mConnectionStatusChangedListenerList.clear();

        initTTS();

        // Enable / Disable Voice Notification
        RxBus.getInstance().asObservable()
                .takeUntil(getTerminateObservable())
                .filter(RxEvent.REQUEST_ENABLE_VOICE_NOTIFICATION.asFilter())
                .subscribe((Consumer<Object>) event -> enableVoiceNotification());

        RxBus.getInstance().asObservable()
                .takeUntil(getTerminateObservable())
                .filter(RxEvent.REQUEST_DISABLE_VOICE_NOTIFICATION.asFilter())
                .subscribe((Consumer<Object>) event -> disableVoiceNotification());

        RxBus.getInstance().asObservable()
                .takeUntil(getTerminateObservable())
                .filter(RxEvent.RESPONSE_STOP_VOICE_NOTIFICATION.asFilter())
                .subscribe((Consumer<Object>) event -> TTS.getInstance(getApplicationContext()).stopFromNotificationBar());
    }

    /**
     * Teardown order: the receiver, then both phone listeners, then the pending retries so they
     * cannot run after destruction, and finally the Rx terminate signal before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mPhoneListener != null) {
            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
        mHandler.removeCallbacks(mInitTTS);
        mHandler.removeCallbacks(mInitPresenter);
        subscriptions.dispose();
        // Completes the takeUntil chains from onCreate.
        behaviorSubject.onNext(Boolean.TRUE);
        super.onDestroy();
    }

    @Override
    public Observable getTerminateObservable() {
        return behaviorSubject;
    }

    /**
     * Ensures the NotificationViewManager exists, then wires the recording timer, recording status
     * and connection status to it before returning the shared binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        setNotificationView();
        mVoiceRecordManager.setOnRecordingTimerListener(mNotificationViewManager.getRecordingTimerListener());
        mVoiceRecordManager.setOnRecordingStatusChangedListener(mNotificationViewManager.getRecordingStatusChangedListener());
        mConnectionStatusChangedListenerList.add(mNotificationViewManager.getStatusChangedListener());
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Logging.d("onRebind Service");
    }

    /**
     * Marks the presenter unbound and re-initialises it. Returning true asks the system to call
     * onRebind for later binds, so the wiring in onBind is not repeated then.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logging.d("onUnbind Service");
        Presenter.setServiceBounded(false);
        reInitPresenter();
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intent actions are handled before deferring to the default return value.
        onNotificationParse(this, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lazily creates the NotificationViewManager shared with hideNotification and onBind, then
     * refreshes the notification.
     */
    public void setNotificationView() {
        Logging.d("jordan_test_log - setNotificationView - mNotificationViewManager : " + mNotificationViewManager);
        if (mNotificationViewManager == null) {
            Logging.d("jordan_test_log - setNotificationView - new NotificationViewManager");
            mNotificationViewManager = new NotificationViewManager(getApplicationContext(), this);
        }

        mNotificationViewManager.setNotificationView();
    }

    public void initTTS() {
        // Reinitialises TTS only when it is silent; while it is speaking, the retry runnable is
        // posted for one second later.
        if (!TTS.getInstance(getApplicationContext()).isSpeaking()) {
            TTS.reInitTTS(getApplicationContext());
        } else {
            mHandler.postDelayed(mInitTTS, 1000);
        }
    }

    /**
     * Uses the same lazily created NotificationViewManager as setNotificationView.
     */
    public void hideNotification() {
        if (mNotificationViewManager == null) {
            mNotificationViewManager = new NotificationViewManager(getApplicationContext(), this);
        }

        mNotificationViewManager.hideNotification();
    }

    @Override
    public void onReceiveCustomBluetoothEvent(final String ID, final String... args) {
        Logging.d();

        mDeviceInfoManager.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {

            @Override
            public void onCheckHeadsetConnectionState(int profile, int state, boolean hasDevice, String address, String name) {

                Logging.d("onCheckHeadsetConnectionState");

                // 1: connected
                if (state == 1) {
                    switch (mConnectionManager.getChipsetType()) {
                        // CSR events go through the activity-tracker handling and then all four
                        // control methods in turn; each acts only on its own command strings.
                        case SPP_CSR:
                            if (mActivityTrackerListener != null) {
                                if ("com.lge.tone_n_talk.pedo_status".equals(ID)) {
                                    // Only exact TRUE or FALSE strings change the activity status;
                                    // any other value is ignored.
                                    if (getString(R.string.TRUE).equals(args[0])) {
                                        mActivityTrackerListener.onActivityStatus(true);
                                    } else if (getString(R.string.FALSE).equals(args[0])) {
                                        mActivityTrackerListener.onActivityStatus(false);
                                    }
                                } else if (getString(R.string.activity_pedometer).equals(ID)) {
                                    mActivityTrackerListener.onPedometerDataUpdate();
                                }
                            }

                            SharemeCommandControl(ID, args);
                            GaiaCommandControl(ID, args);
                            HeadsetInfoControl(ID, args);
                            VoicePromptControl(ID, args);
                            break;
                        case SPP_LORVEVEL:
                            LorvevelCommandControl(ID, args);
                            break;
                        case SPP_RTK:
                            RtkControl(ID, args);
                            break;
                        case SPP_BES:
                            besControl(ID, args);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onStateChanged(OnCustomEventListener.CUSTOM_STATE s) {
        Logging.d("CUSTOM_STATE: " + s);

        switch (s) {
            case CONNECTED:
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked when the delayed runnable runs, not at connection time; nothing
                        // happens while the app is in the foreground.
                        if (Foreground.get(TNTApp.instance().context()).isBackground()) {
                            // Managers are tried in order: Lorvevel, then Realtek only if its
                            // check-update flag is false, then Bes. The first eligible one decides
                            // the outcome.
                            if (LorvevelFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                                // An applied OTA is reported via firmwareUpdated and ends the
                                // handling; a set check-update preference also ends it.
                                if (LorvevelFirmwareUpdateManager.getInstance().isApplyOTA) {
                                    LorvevelFirmwareUpdateManager.getInstance().firmwareUpdated();
                                    return;
                                } else {

                                    if (PreferenceHelper.instance(TNTApp.instance().context()).isLorvevelCheckUpdate()) {
                                        return;
                                    }

                                    LorvevelFirmwareUpdateManager.getInstance().sendAvailableFirmwareUpdate();
                                }
                            } else if (RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate() && PreferenceHelper.instance(getApplicationContext()).isRealtekCheckUpdate() == false) {

                                // On the Realtek path, missing core runtime permissions stop the
                                // handling before any update offer.
                                if (RuntimePermissionUtil.hasAllCorePermissions(TNTApp.instance().context()) == false) {
                                    Logging.d("not grant permission");
                                    return;
                                }

                                RealtekFirmwareUpdateManager.getInstance().sendAvailableFirmwareUpdate();
                            } else if (BesFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                                if (BesFirmwareUpdateManager.getInstance().isApplyOTA) {
                                    BesFirmwareUpdateManager.getInstance().firmwareUpdated();
                                    return;
                                } else {

                                    if (PreferenceHelper.instance(TNTApp.instance().context()).isBesCheckUpdate()) {
                                        return;
                                    }

                                    BesFirmwareUpdateManager.getInstance().sendAvailableFirmwareUpdate();
                                }
                            }
                            else {
                                // With no eligible manager, the firmware version is not requested.
                                return;
                            }

                            // Reached only after sendAvailableFirmwareUpdate on one of the three
                            // paths. The version reply returns through the chipset control
                            // methods, which call firmwareUpdate.
                            mConnectionManager.getFwVersion();
                        }
                    }
                }, 2000);
                break;
            case DISCONNECTED:
                // Only the first manager whose canUseFirmwareUpdate is true is told about the
                // disconnect.
                if (LorvevelFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                    LorvevelFirmwareUpdateManager.getInstance().disconnected();
                } else if (RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                    RealtekFirmwareUpdateManager.getInstance().disconnected();
                    Logging.d("DISCONNECTED: ----------HeadSetEventHandler-------------------- ");
                } else if (BesFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                    BesFirmwareUpdateManager.getInstance().disconnected();
                }
                break;

        }
    }

    public int getCurrentRecordingDuration() {
        // Returns 0 when no record manager exists.
        if (mVoiceRecordManager != null) {
            return mVoiceRecordManager.getCurrentRecordingDuration();
        } else {
            return 0;
        }
    }

    public String getRecordingFileName() {
        return mVoiceRecordManager.getRecordingFileName();
    }

    public void requestSharemeConnectCancel() {
        mSharemeManager.requestSharemeConnectCancel();
    }

    public void requestSharemeConnectMaster() {
        mSharemeManager.requestSharemeConnectMaster();
    }

    public void requestSharemeConnectSlave() {
        mSharemeManager.requestSharemeConnectSlave();
    }

    public void requestSharemeDisconnect() {
        mSharemeManager.requestSharemeDisconnect();
    }

    public void releaseSharemeListener() {
        // Clearing the field makes later share-me status and timeout events drop silently.
        mSharemeListenerToPresenter = null;
    }

    public void releaseBatteryLevelListener() {
        // Clears the one headset info listener, so every chipset report is dropped until a new one
        // is set.
        mHeadsetInfoListener = null;
    }

    public void releaseOnActivityTrackerListener() {
        mActivityTrackerListener = null;
    }

    public void releaseOnStatusChangedListener(OnStatusChangedListener l) {
        mConnectionStatusChangedListenerList.remove(l);
    }

    public void setOnRecordingStatusChangedListener(OnRecordingStatusChangedListener l) {
        mVoiceRecordManager.setOnRecordingStatusChangedListener(l);
    }

    public void releaseOnRecordingStatusChangedListener(OnRecordingStatusChangedListener l) {
        mVoiceRecordManager.releaseOnRecordingStatusChangedListener(l);
    }

    public void setOnRecordingTimerListener(OnRecordingTimerListener l) {
        mVoiceRecordManager.setOnRecordingTimerListener(l);
    }

    public void releaseOnRecordingTimerListener(OnRecordingTimerListener l) {
        mVoiceRecordManager.releaseOnRecordingTimerListener(l);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener l) {
        // indexOf compares with equals, so a listener already present is not added again.
        if (mConnectionStatusChangedListenerList.indexOf(l) < 0) {
            mConnectionStatusChangedListenerList.add(l);
        }
    }

    public void setOnBatteryLevelListener(OnBluetoothHeadsetStatusInfoListener l) {
        // Replaces any previous listener; only one receives headset info at a time.
        mHeadsetInfoListener = l;
    }

    public void setOnSharemeListener(OnSharemeListener l) {
        mSharemeListenerToPresenter = l;
    }

    public void setOnActivityTrackerListener(OnActivityTrackerListener l) {
        mActivityTrackerListener = l;
    }

    public void setOnNotificationSettingChangedListener(OnNotificationSettingChangedListener l) {
        mNotificationChangedListener = l;
    }

    public void releaseNotificationSettingListener() {
        mNotificationChangedListener = null;
    }

    public void setOnVoiceDialListener(OnVoiceDialListener voiceDialListener) {
        this.voiceDialListener = voiceDialListener;
    }

    public void removeOnVoiceDialListener() {
        this.voiceDialListener = null;
    }

    public void cancelSpeedDialMode() {
        // Only resets StateManager to normal. SpeedDialManager.cancelSpeedDialMode is not called
        // here, unlike on the in-call Gaia path.
        if (mStateManager != null && mStateManager.isSpeedDialMode()) {
            mStateManager.setStateNormal();
        }
    }

    public boolean isSpeedDialMode() {
        return mStateManager == null ? false : mStateManager.isSpeedDialMode();
    }

    public boolean startRecording() {
        // Refuses to start while SharemeManager is finding, and returns the record manager's start
        // result otherwise.
        if (mVoiceRecordManager != null && !mSharemeManager.isFinding()) {
            return mVoiceRecordManager.start();
        }
        return false;
    }

    public void stopRecording() {
        if (mVoiceRecordManager != null) {
            mVoiceRecordManager.stop();
        }
    }

    public void cancelRecording() {
        if (mVoiceRecordManager != null) {
            mVoiceRecordManager.cancelRecording();
        }
    }

    public void recordingFail() {
        if (mVoiceRecordManager != null) {
            mVoiceRecordManager.failToRecording();
        }
    }

    public boolean isRecording() {
        // Reads the state from StateManager, not from VoiceRecordManager.
        return mStateManager.isRecording();
    }

    private void reInitPresenter() {
        // If reInit fails, mInitPresenter retries one second later, and it keeps retrying until
        // reInit succeeds or onDestroy removes it.
        if (!Presenter.reInit(this)) {
            mHandler.postDelayed(mInitPresenter, 1000);
        }
    }

    @Override
    public void onCheckHeadsetConnectionState(int profile, int state, boolean hasDevice, String address, String name) {
        Logging.d();
        // Unlike gpsListener, this path neither stops recording nor stores a location.
        setNotificationView();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 1: connected
        if (state != 1) {
            if (mPhoneListener != null) {
                Logging.d("telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);");
                telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
                mPhoneListener = null;
            }
        } else {
            Logging.d("telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);");
            // Connected: a new call listener is created and registered for call-state changes.
            mPhoneListener = new HeadsetEventHandlerPhoneListener();
            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        manageCustomConnection(state, address, name, hasDevice);
        headsetConnectionChangedEvent();
    }

    public VoicePromptManager getVoicePromptManager() {
        return mVoicePromptManager;
    }

    /**
     * Stores the ringing number only while a custom SPP link is up and the number is non-empty.
     * TTS and recording are handled by the service-wide listener instead.
     */
    private class HeadsetEventHandlerPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            //when headphone connected
            Logging.d("onCallStateChanged state:" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Logging.d("incomingNumber: " + TextUtils.isEmpty(incomingNumber) + " received");
                    if (mConnectionManager.CustomIsConnect() && !TextUtils.isEmpty(incomingNumber)) {
                        mCallerID.setIncomingNumber(incomingNumber);
                    }
                    break;
            }
        }
    }

    /**
     * Local binder: getServerInstance hands bound clients in the same process this service object
     * so they can call it directly.
     */
    public class ServiceBinder extends Binder {

        public HeadsetEventHandler getServerInstance() {
            return HeadsetEventHandler.this;
        }
    }
}
