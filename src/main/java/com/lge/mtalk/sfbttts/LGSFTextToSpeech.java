/*
 * Wraps a text-to-speech service in another package, reached over a bound AIDL interface, and
 * forwards speech, setting and query calls to it. Until the binder connects, most setters keep
 * their values in fields (some static) marked by flags or sentinel values. onServiceConnected then
 * replays those values in a fixed order and speaks any queued text last. Service callbacks are
 * posted to a Handler, which calls the OnSpeakListener's onInit or onComplete on the Handler's
 * thread. The constructor binds at once, a disconnect reports ERROR_DISCONNECTED and rebinds, and
 * shutdown stops speech, unregisters the callback and unbinds.
 */
package com.lge.mtalk.sfbttts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lge.mtalk.sfbttts.engine.TTSLog;

import java.util.HashMap;
import java.util.Locale;

public class LGSFTextToSpeech {
	//SDK exception return val
	public static final int ERROR = -1;
	public static final int SUCCESS = 0;

    /**
     * Handler message codes; arg1 carries the init status for INIT_MSG and the speech id or result
     * code for COMPLETE_MSG.
     */
    private static final int INIT_MSG = 2;
    private static final int COMPLETE_MSG = 3;

	/**
	 * Values getPlayState passes through from the service; the unbound fallback is ERROR (-1), so
	 * it never matches these.
	 */
	public static final int PLAYSTATE_STOPPED = 1;
	public static final int PLAYSTATE_PLAYING = 3;

	//markup language emotion
    public static final int EMOTION_NEU = 0;
    public static final int EMOTION_LOVE = 1;
    public static final int EMOTION_HAPPY = 2;
    public static final int EMOTION_SAD  = 3;
    public static final int EMOTION_ANGER = 4;

    //smartphone emotion
    public static final int EMOTION_RANDOM = 5;
    public static final int EMOTION_ESTIMATED = 6;	//user's emotion estimated

	//speech rate
	public static final float SPEECH_RATE_FAST1 = (float)1.25;
	/**
	 * FAST levels rise by 0.25 from 1.25 to 2.0 and SLOW levels fall by 0.125 from 0.875 to 0.5,
	 * around SPEECH_RATE_NORMAL at 1.0.
	 */
	public static final float SPEECH_RATE_FAST2 = (float)1.5;
	public static final float SPEECH_RATE_FAST3 = (float)1.75;
	public static final float SPEECH_RATE_FAST4 = (float)2.0;
	public static final float SPEECH_RATE_NORMAL = (float)1.0;
	public static final float SPEECH_RATE_SLOW1 = (float)0.875;
	public static final float SPEECH_RATE_SLOW2 = (float)0.75;
	public static final float SPEECH_RATE_SLOW3 = (float)0.625;
	public static final float SPEECH_RATE_SLOW4 = (float)0.5;

	//pitch
	public static final float SPEECH_PITCH_LOW3 = (float)0.7;
	/**
	 * Pitch levels step by 0.1 on either side of SPEECH_PITCH_NORMAL, from 0.7 up to 1.3.
	 */
	public static final float SPEECH_PITCH_LOW2 = (float)0.8;
	public static final float SPEECH_PITCH_LOW1 = (float)0.9;
	public static final float SPEECH_PITCH_NORMAL = (float)1.0;
	public static final float SPEECH_PITCH_HIGH1 = (float)1.1;
	public static final float SPEECH_PITCH_HIGH2 = (float)1.2;
	public static final float SPEECH_PITCH_HIGH3 = (float)1.3;

	//stream type
	public static final int STREAMTYPE_DEFAULT = AudioManager.STREAM_MUSIC;

	//voice
	public static final int VOICE_1_WOMAN_NORMAL = 0;
	public static final int VOICE_2_WOMAN_NORMAL = 1;
	public static final int VOICE_3_WOMAN_EMOTION = 2;
	public static final int VOICE_6_MAN_NORMAL = 5;
	/**
	 * Marks "no voice actor queued"; at -1 it cannot collide with the public voice IDs 0 to 5.
	 */
	private static final int VOICE_NONE = -1;

	//SamplingRate
	public static final int SPEECH_SAMPLING_RATE_16K = 0;
	public static final int SPEECH_SAMPLING_RATE_22K = 3;

	//Bluetooth state
	public static final int BLUETOOTH_NONE = 0;
	/**
	 * BLUETOOTH_NONE doubles as the "nothing queued" marker for m_BluetoothState, so queuing
	 * BLUETOOTH_NONE while unbound is never replayed.
	 */
	public static final int BLUETOOTH_SCO_ON = 1;
	public static final int BLUETOOTH_SCO_OFF = 2;

	//MC_SMARTPHONE
	public static final int MC_SMARTPHONE_DOWNLOAD_QVOICE_GAME = 10;
	public static final int MC_SMARTPHONE_PRELOAD_QVOICE_GLOBALMODEL = 11;
	public static final int MC_SMARTPHONE_PRELOAD_QVOICE_KORMODEL = 1;
	/**
	 * APPLICATION_NONE is both the "nothing queued" marker for mReadyApplication and the fallback
	 * result of getApplication.
	 */
	public static final int APPLICATION_NONE = 0;
	/**
	 * HYBRID is the "nothing queued" marker for mReadySamplingRate, so
	 * setSamplingRate(SPEECH_SAMPLING_RATE_HYBRID) while unbound is dropped on reconnect.
	 */
	public static final int SPEECH_SAMPLING_RATE_HYBRID = 4;
	/**
	 * ERROR_DISCONNECTED reaches the listener as the onComplete argument when the service
	 * connection drops.
	 */
	public static final int ERROR_DISCONNECTED = -101;
	public static final int ERROR_NATIVE_LIBRARY_LODING = -102;
	public static final int ERROR_OUT_OF_MEMORY = -103;
	public static final int ERROR_USE_MEMORY = -104;
	public static final int ERROR_AUDIO_TRACK = -105;
	public static final int ERROR_ANDROID_VERSION_IS_LOW = -106;

	/**
	 * Backs getString; codes that were never put here, such as ERROR_ANDROID_VERSION_IS_LOW, map
	 * to null.
	 */
	private static final HashMap<Integer , String> RETURN_MAPPINGS;
	static {
		RETURN_MAPPINGS = new HashMap<Integer, String>();
		RETURN_MAPPINGS.put(SUCCESS, 			"SUCCESS");
		RETURN_MAPPINGS.put(ERROR,				"ERROR");
        RETURN_MAPPINGS.put(ERROR_DISCONNECTED, "ERROR_DISCONNECTED");
        RETURN_MAPPINGS.put(ERROR_NATIVE_LIBRARY_LODING, "ERROR_NATIVE_LIBRARY_LODING");
        RETURN_MAPPINGS.put(ERROR_OUT_OF_MEMORY, "ERROR_OUT_OF_MEMORY");
        RETURN_MAPPINGS.put(ERROR_USE_MEMORY, "ERROR_USE_MEMORY");
        RETURN_MAPPINGS.put(ERROR_AUDIO_TRACK, "ERROR_AUDIO_TRACK");
        RETURN_MAPPINGS.put(PLAYSTATE_STOPPED, "PLAYSTATE_STOPPED");
        RETURN_MAPPINGS.put(PLAYSTATE_PLAYING, "PLAYSTATE_PLAYING");
	}

	/**
	 * Set in the constructor and cleared by shutdown; once it is null, neither speak nor
	 * onServiceDisconnected rebinds.
	 */
	Context m_Context = null;
	/**
	 * Action of the bind intent; every bind also pins the package with setPackage so only that
	 * package can answer.
	 */
	String strRemoteServiceName = "com.lge.mtalk.sfbttts.IRemoteService";

	/**
	 * These queued values are static, so they are shared by all instances: whichever instance's
	 * connection callback runs first replays and clears them.
	 */
	private static String mReadyText = null;
	private static int mReadyVoiceActor = VOICE_NONE;
	private static int mReadyApplication = APPLICATION_NONE;
	private static int mReadySamplingRate = SPEECH_SAMPLING_RATE_HYBRID;
	/**
	 * Latest language, rate and pitch requested while unbound; each is replayed only if its
	 * matching change flag below is set.
	 */
	private Locale m_Loc = new Locale("ko","KR");
	private float m_fSpeechRate = (float)1.0;
	private float m_fPitch = (float)1.0;

	private boolean m_LanguageChangeFlag = false;
	private boolean m_SpeechRateChangeFlag = false;
	private boolean m_PitchChangeFlag = false;
	private int m_BluetoothState = BLUETOOTH_NONE;
	/**
	 * Replayed only when it differs from STREAM_MUSIC, so queuing STREAMTYPE_DEFAULT while unbound
	 * has no effect.
	 */
	private int m_StreamType = STREAMTYPE_DEFAULT;

	OnSpeakListener onSpeakListener = null;

	/* IRemoteService Interface */
	IRemoteService mService = null;

	/**
	 * Runs when the bind completes; the service is usable only after mService is assigned here,
	 * and calls made earlier take the queued path.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			TTSLog.d("LGTTSBT", "[onServiceConnected] Success... then Call function(registerCallback)");
			mService = IRemoteService.Stub.asInterface(service);

			try {
			    // Registered before the replays so init and completion events from the queued
			    // speak below reach the handler.
			    mService.registerCallback(mCallback);

				// apply settings requested while the service was not yet connected
				if (m_LanguageChangeFlag == true){
					TTSLog.d("LGTTSBT","[onServiceConnected] set language :" + m_Loc.getLanguage());
	                // The flag is cleared before the remote call, so a RemoteException here drops
	                // the language change rather than keeping it queued.
	                m_LanguageChangeFlag = false;
					mService.setLanguage(m_Loc.getLanguage(), m_Loc.getCountry());
				}

				if (m_SpeechRateChangeFlag == true){
					TTSLog.d("LGTTSBT","[onServiceConnected] set SpeechRate :" + m_fSpeechRate);
					m_SpeechRateChangeFlag = false;
					mService.setSpeechRate(m_fSpeechRate);
				}

				if (m_PitchChangeFlag == true){
					TTSLog.d("LGTTSBT","[onServiceConnected] set Pitch :" + m_fPitch);
					m_PitchChangeFlag = false;
					mService.setPitch(m_fPitch);
				}

				// Here the sentinel is reset only after the call returns, so on a RemoteException
				// the voice actor stays queued for the next connection.
				if (mReadyVoiceActor != VOICE_NONE){
					TTSLog.d("LGTTSBT","[onServiceConnected] set VoiceActor :" + mReadyVoiceActor);
					mService.setVoiceActor(mReadyVoiceActor);
					mReadyVoiceActor = VOICE_NONE;
				}

				if (m_BluetoothState != BLUETOOTH_NONE){
					mService.setBluetoothState(m_BluetoothState);
					m_BluetoothState = BLUETOOTH_NONE;
				}

				if (m_StreamType != STREAMTYPE_DEFAULT){
					TTSLog.d("LGTTSBT","[onServiceConnected] set StreamType :" + m_StreamType);
					mService.setStreamType(m_StreamType);
					m_StreamType = STREAMTYPE_DEFAULT;
				}
				if (mReadyApplication != APPLICATION_NONE){
					TTSLog.d("LGTTSBT","[onServiceConnected] set Appplication :" + mReadyApplication);
					mService.setApplication(mReadyApplication);
					mReadyApplication = APPLICATION_NONE;
				}
				if (mReadySamplingRate != SPEECH_SAMPLING_RATE_HYBRID){
					TTSLog.d("LGTTSBT","[onServiceConnected] set SamplingRate :" + mReadySamplingRate);
					mService.setSamplingRate(mReadySamplingRate);
					mReadySamplingRate = SPEECH_SAMPLING_RATE_HYBRID;
				}

				// Queued text is spoken last so it uses every setting replayed above; speak stores
				// at most one pending string.
				if (mReadyText != null) {
					mService.speak(mReadyText);
					mReadyText = null;
				}

			} catch (RemoteException e) {
			    // Any RemoteException ends the replay, skipping every later step including the
			    // queued speak.
			    TTSLog.e("LGTTSBT", "[onServiceConnected] the service has crashed");
			}
		}

		// Clearing mService first sends later calls down the queued path; the disconnect is
		// reported through onComplete, and a rebind is requested unless shutdown already cleared
		// m_Context.
		public void onServiceDisconnected(ComponentName className) {
		    mService = null;

		    mHandler.sendMessage(mHandler.obtainMessage(COMPLETE_MSG, ERROR_DISCONNECTED, SUCCESS));
			TTSLog.e("LGTTSBT", "[onServiceDisconnected]");
			if (m_Context != null){
				Intent lgttsIntent = new Intent(strRemoteServiceName);
				lgttsIntent.setPackage("com.lge.mtalk.sfbttts");
				m_Context.bindService(lgttsIntent, mConnection, Context.BIND_AUTO_CREATE);
			}
		}
	};

	/**
	 * The service calls these methods from its side of the binder, not on the app's Handler
	 * thread, so each one only posts a message.
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

        public void completeTTS(int speechId) throws RemoteException {
            mHandler.sendMessage(mHandler.obtainMessage(COMPLETE_MSG, speechId, 0));
        };

        public void initTTS(int iStatus) throws RemoteException {
            mHandler.sendMessage(mHandler.obtainMessage(INIT_MSG, iStatus, 0));
        };
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * instances must be created on a thread with a Looper, and listener calls run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INIT_MSG:
                if (onSpeakListener != null) {
                    TTSLog.d("LGTTSBT","[Messgae] INIT_MSG");
                    onSpeakListener.onInit(msg.arg1);
                }
                break;
            case COMPLETE_MSG:
                if (onSpeakListener != null) {
                    TTSLog.d("LGTTSBT","[Messgae] COMPLETE_MSG");
                    onSpeakListener.onComplete(msg.arg1);
                }
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };

    /**
     * onComplete gets the service's speech id, ERROR_DISCONNECTED after a disconnect, or SUCCESS
     * from mute; onInit gets the service's init status.
     */
    public interface OnSpeakListener {
        public void onComplete(int QtoolsId);
        public void onInit(int status);
    }
	/**
	 * Set by the constructor and by speak's rebind path; shutdown unregisters and unbinds only
	 * while it is true.
	 */
	private boolean mIsBound;

	/**
	 * On a new instance both fields start null, so the null checks always pass; the bind completes
	 * asynchronously, so calls made right after construction are queued.
	 */
	public LGSFTextToSpeech(Context context, OnSpeakListener onSpeakListener) {
		if (this.onSpeakListener == null) {
			this.onSpeakListener = onSpeakListener;
		}

		if (this.m_Context == null) {
			m_Context = context;
		}

		Intent lgttsIntent = new Intent(strRemoteServiceName);
		lgttsIntent.setPackage("com.lge.mtalk.sfbttts");
		m_Context.bindService(lgttsIntent, mConnection, Context.BIND_AUTO_CREATE);
		TTSLog.d("LGTTSBT", " " + strRemoteServiceName + " : ");
		mIsBound = true;
	}

    /**
     * Maps "language_COUNTRY" strings to locales; en_CA becomes en_US, fr_CA becomes fr_FR, and
     * any unlisted string becomes en_US; a null string throws NullPointerException at compareTo.
     */
    private Locale ConvertStringtoLocale(String mystring){

    	if(mystring.compareTo("en_US") == 0)
    		return new Locale("en","US");
    	else if(mystring.compareTo("en_GB") == 0)
    		return new Locale("en","GB");
    	else if(mystring.compareTo("fr_FR") == 0)
    		return new Locale("fr","FR");
    	else if(mystring.compareTo("es_ES") == 0)
    		return new Locale("es","ES");
    	else if(mystring.compareTo("de_DE") == 0)
    		return new Locale("de","DE");
    	else if(mystring.compareTo("it_IT") == 0)
    		return new Locale("it","IT");
    	else if(mystring.compareTo("ko_KR") == 0)
    		return new Locale("ko","KR");
    	else if(mystring.compareTo("es_MX") == 0)
    		return new Locale("es","MX");
    	else if(mystring.compareTo("pt_PT") == 0)
    		return new Locale("pt","PT");
    	else if(mystring.compareTo("en_CA") == 0)
    		return new Locale("en","US");
    	else if(mystring.compareTo("fr_CA") == 0)
    		return new Locale("fr","FR");
    	else if(mystring.compareTo("zh_CN") == 0)
    		return new Locale("zh","CN");
    	else if(mystring.compareTo("ja_JP") == 0)
    		return new Locale("ja","JP");
    	else if(mystring.compareTo("pt_BR") == 0)
    		return new Locale("pt","BR");
    	else if(mystring.compareTo("ru_RU") == 0)
    		return new Locale("ru","RU");
    	else if(mystring.compareTo("zh_HK") == 0)
    		return new Locale("zh","HK");
    	else
    		return new Locale("en","US");
    }

	/**
	 * Example: getString(-101) gives "ERROR_DISCONNECTED", while an unmapped code gives null.
	 */
	public static String getString(int input){
		return RETURN_MAPPINGS.get(input);
	}

	/**
	 * Returns APPLICATION_NONE when unbound or on RemoteException; a value queued by
	 * setApplication is not reported.
	 */
	public int getApplication(){
        try {
        	if (mService != null) {
        		return mService.getApplication();
        	}
        	else{
        		TTSLog.e("LGTTSBT","[getApplication] can't get Application ID");
        	}
        } catch (RemoteException e) {
    		TTSLog.e("LGTTSBT","ERROR : getApplication");
    		e.printStackTrace();
        }
        return APPLICATION_NONE;
	}

	/**
	 * Returns null when unbound or on failure, not the locale queued in m_Loc.
	 */
	public Locale getLanguage(){
	    try {
	    	if (mService != null){
	    		return ConvertStringtoLocale(mService.getLanguage());
	    	}
	    	else{
	    		TTSLog.e("LGTTSBT","[getLanguage] can't get language");
	    	}
		} catch (RemoteException e) {
			TTSLog.e("LGTTSBT","ERROR : getLanguage");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when unbound; the index is passed to the service unchecked.
	 */
	public Locale getLanguageFromIndex(int idx){
		try {
            if (mService != null){
                return ConvertStringtoLocale(mService.getLanguageFromIndex(idx));
            }
            else{
            	TTSLog.e("LGTTSBT","[getLanguageFromIndex] mService is null");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : getLanguageFromIndex");
            e.printStackTrace();
        }
        return null;
	}

	/**
	 * Returns 0 when unbound, so a loop over indices below this count makes no
	 * getLanguageFromIndex calls.
	 */
	public int getNumberOfAvailableLanguage(){
		try {
			if (mService != null){
				return mService.getNumberOfAvailableLanguage();
			}
			else{
				TTSLog.e("LGTTSBT","[getNumberOfAvailableLanguage] mService is null");
			}
		} catch (RemoteException e) {
			TTSLog.e("LGTTSBT","ERROR : getNumberOfAvailableLanguage");
			e.printStackTrace();
		}
		return 0;
	}

	public int getPlayState(){
        try {
 	        if (mService != null){
 	        	return mService.getPlayState();
            }
            else{
   	        	TTSLog.e("LGTTSBT","[getPlayState] mService is null");
   	        }
         } catch (RemoteException e) {
           	TTSLog.e("LGTTSBT","ERROR : getPlayState");
            e.printStackTrace();
         }
       	 return ERROR;
	}

	/**
	 * Falls back to SUCCESS (0) when unbound or on RemoteException.
	 */
	public int getSamplingRate(){
	    try {
            if (mService != null){
                return mService.getSamplingRate();
            }
            else{
            	TTSLog.e("LGTTSBT","[getSamplingRate] can't get SamplingRate");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : getSamplingRate");
            e.printStackTrace();
        }
        return SUCCESS;
	}

	/**
	 * Falls back to 0.0, which lies below every defined rate level (lowest 0.5).
	 */
	public float getSpeechRate(){
        try {
            if (mService != null){
                return mService.getSpeechRate();
            }
            else{
            	TTSLog.e("LGTTSBT","[getSpeechRate] can't get SpeechRate");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : getSpeechRate");
            e.printStackTrace();
        }
        return (float)0.0;
	}

	/**
	 * Falls back to 0, the same value as VOICE_1_WOMAN_NORMAL.
	 */
	public int getVoiceActor(){
        try {
            if (mService != null){
                return mService.getVoiceActor();
            }
            else{
            	TTSLog.e("LGTTSBT","[getVoiceActor] can't get VoiceActor");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : getVoiceActor");
            e.printStackTrace();
        }
        return 0;
	}

	/**
	 * Makes no service call: it posts COMPLETE_MSG with SUCCESS after the delay, so mute(500)
	 * yields onComplete(0) about 500 ms later, and it always returns 0.
	 */
	public int mute(long lDelayms){
	    mHandler.sendMessageDelayed(mHandler.obtainMessage(COMPLETE_MSG, SUCCESS, 0) , lDelayms);
	    return 0;
	}

	/**
	 * Like the other queuing setters, it returns ERROR whether the value was queued while unbound
	 * or the remote call failed, so the result alone does not tell the two apart.
	 */
	public int setApplication(int nApplicationID){
        try {
            if (mService != null){
            	return mService.setApplication(nApplicationID);
            }
            else{
            	TTSLog.e("LGTTSBT","[setApplication] can't set Application");
            	mReadyApplication = nApplicationID;
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : setApplication");
            e.printStackTrace();
        }
        return ERROR;
	}

	/**
	 * Queued while unbound and replayed on connect, then reset to BLUETOOTH_NONE.
	 */
	public int setBluetoothState(int nState){
		try {
			if (mService != null){
				return mService.setBluetoothState(nState);
			}
			else{
				TTSLog.d("LGTTSBT","[setBluetoothState] will set SpeechRate when mService is connected!");
				m_BluetoothState = nState;
			}

		} catch (RemoteException e) {
			TTSLog.e("LGTTSBT","[setBluetoothState] RemoteException");
			e.printStackTrace();
		}
		return ERROR;
	}

	/**
	 * The service gets language and country separately, e.g. Locale("en","US") sends "en" and
	 * "US"; repeated calls while unbound keep only the last locale.
	 */
	public int setLanguage(Locale loc){
	    try {
			if (mService != null){

				return mService.setLanguage(loc.getLanguage(), loc.getCountry());
			}
			else{
				m_Loc = loc;
				m_LanguageChangeFlag = true;
				TTSLog.d("LGTTSBT","[setLanguage] will set language when mService is connected!");
			}
		} catch (RemoteException e) {
			TTSLog.e("LGTTSBT","[setLanguage] Exception Error");
			e.printStackTrace();
		}
		return ERROR;
	}

	/**
	 * While unbound, only the last pitch is kept and replayed on connect.
	 */
	public int setPitch(float fPitch){
		try {
			if (mService != null){
				return mService.setPitch(fPitch);
			}
			else{
				TTSLog.d("LGTTSBT","[setPitch] will set SpeechRate when mService is connected!");
				m_fPitch = fPitch;
				m_PitchChangeFlag = true;
			}

		} catch (RemoteException e) {
			TTSLog.e("LGTTSBT","[setPitch] RemoteException");
			e.printStackTrace();
		}
		return ERROR;
	}

	/**
	 * While unbound the rate is stored in the static field; HYBRID is treated as nothing queued.
	 */
	public int setSamplingRate(int nSamplingRate){
		try {
			if (mService != null){
				return mService.setSamplingRate(nSamplingRate);
			}
			else{
				TTSLog.e("LGTTSBT","[setSamplingRate] can't set samplingRate");
				mReadySamplingRate = nSamplingRate;
			}

         } catch (RemoteException e) {

           TTSLog.e("LGTTSBT","ERROR : setSamplingRate");
           e.printStackTrace();
         }

         return ERROR;
	}

	/**
	 * While unbound, only the last rate is kept and replayed on connect.
	 */
	public int setSpeechRate(float fSpeechRate){
        try {
            if (mService != null){
            	return mService.setSpeechRate(fSpeechRate);
            }
            else{
            	TTSLog.d("LGTTSBT","[setSpeechRate] will set SpeechRate when mService is connected!");
            	m_fSpeechRate = fSpeechRate;
            	m_SpeechRateChangeFlag = true;
            }

        } catch (RemoteException e) {
			TTSLog.e("LGTTSBT","[setSpeechRate] RemoteException");
			e.printStackTrace();
		}

		return ERROR;
	}

	/**
	 * While unbound, the stream type is stored and replayed only if it is not STREAM_MUSIC.
	 */
	public int setStreamType(int streamType ){
        try {
            if (mService != null){
            	return mService.setStreamType(streamType);
            }
            else{
            	TTSLog.d("LGTTSBT","[setStreamType] will set StreamType when mService is connected!");
            	m_StreamType = streamType;
            }
        } catch (RemoteException e) {
			TTSLog.e("LGTTSBT","[setStreamType] RemoteException");
			e.printStackTrace();
		}
        return ERROR;
	}

	/**
	 * The queued actor is static and replaced by each later call made before connecting.
	 */
	public int setVoiceActor(int nVoiceActorID){
        try {
            if (mService != null){
            	return mService.setVoiceActor(nVoiceActorID);
            }
            else{
            	TTSLog.e("LGTTSBT","[setVoicActor] can't set VoiceActor");
            	mReadyVoiceActor = nVoiceActorID;
            }
		} catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : setVoiceActor");
            e.printStackTrace();
		}
        return ERROR;
 	}

	/**
	 * Unlike the other setters, nothing is queued while unbound, so an emotion requested before
	 * connecting is lost.
	 */
	public int setVoiceEmotion(int nEmotioniD){
        try {
            if (mService != null){

            	return mService.setVoiceEmotion(nEmotioniD);
            }
            else{
            	TTSLog.e("LGTTSBT","[setVoiceEmotion] can't set VoiceEmotion");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : setVoiceEmotion");
            e.printStackTrace();
        }

		return ERROR;
	}

	/**
	 * stop runs first, while the binder can still be used; clearing the context and listener
	 * afterwards keeps speak and disconnect handling from rebinding and silences later messages.
	 */
	public void shutdown(){
		stop();

		if (mIsBound) {
			if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				}
				catch (RemoteException e){
					TTSLog.e("LGTTSBT","ERROR : shutdown");
				}
			}
			// Detach our existing connection.
			if (m_Context != null){
				// unbindService does not invoke onServiceDisconnected, so mService is left
				// unchanged here.
				m_Context.unbindService(mConnection);
				m_Context = null;
			}
			// Messages already in the handler queue, such as a delayed mute completion, find a
			// null listener and are dropped.
			onSpeakListener = null;
		    mIsBound = false;
	    }
	}

	/**
	 * When bound, null text returns ERROR without a service call; when unbound, the text replaces
	 * any queued one, so speak("a") then speak("b") before connecting speaks only "b", and ERROR
	 * is returned.
	 */
	public int speak(String speechText){
        try {
            if (mService != null){
            	if (speechText != null){
            		return mService.speak(speechText);
            	}
            }
            else{
            	TTSLog.d("LGTTSBT","[speak] mService is null => will speak After Connecting Bind");
        		if (m_Context != null){

				Intent lgttsIntent = new Intent(strRemoteServiceName);
				lgttsIntent.setPackage("com.lge.mtalk.sfbttts");
				m_Context.bindService(lgttsIntent, mConnection, Context.BIND_AUTO_CREATE);
				    }
        		// Set even when m_Context is null and no bind was requested.
        		mIsBound = true;
        		mReadyText = speechText;
            }
        } catch (RemoteException e) {
        	TTSLog.e("LGTTSBT","ERROR : speak");
        	e.printStackTrace();
        }
        return ERROR;
	}

	/**
	 * Returns the service's result when bound, otherwise ERROR; shutdown calls it before
	 * unbinding.
	 */
	public int stop(){
        try {
            if (mService != null){
            	return mService.stop();
            }
            else{
            	TTSLog.e("LGTTSBT","[stop] mService is null");
            }
        } catch (RemoteException e) {
            TTSLog.e("LGTTSBT","ERROR : stop");
            e.printStackTrace();
        }

        return ERROR;
	}
}
