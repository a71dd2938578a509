/*
 * Holds one process-wide instance with a Context and the audio and telephony system services, and
 * answers whether a call is active or music is playing. isCall treats a non-idle telephony state
 * as a call. It also treats an idle state as a call when the audio mode shows in-communication or
 * ringtone, which covers calls made through other apps.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class DeviceStatusCheckUtil {

    private Context mContext = null;
    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager = null;
    private static DeviceStatusCheckUtil sInstance;
	
	private DeviceStatusCheckUtil(Context context) {
		mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized DeviceStatusCheckUtil getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new DeviceStatusCheckUtil(context);
		}
		return sInstance;
	}
	
	/**
	 * Any exception while querying the services is printed and reported as "no call" (false).
	 */
	public boolean isCall() {
    	try {
        if(mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        int callState = mTelephonyManager.getCallState();
        if(callState != TelephonyManager.CALL_STATE_IDLE) {
            Logging.d("callState != TelephonyManager.CALL_STATE_IDLE");
            return true;
        }
        
        if(mAudioManager != null) {
        	int mMode = mAudioManager.getMode();
        	if(callState == TelephonyManager.CALL_STATE_IDLE 
        			&& (mMode == AudioManager.MODE_IN_COMMUNICATION || mMode == AudioManager.MODE_RINGTONE)) {
        		Logging.d("Phone scenario mAudioManager.getMode():" + mMode);
        		return true;
        	}
        }
        }catch(Exception e) {
        	e.printStackTrace();
        }
    
    	return false;
    }
    
    public boolean isMusicPlaying() {
    	if(mAudioManager.isMusicActive()) {
    		Logging.d("music activated");
    		return true;
    	} else {
    		Logging.d("music not activated");
    		return false;
    	}
    }
    
    /**
     * Takes audio focus on the music stream and abandons it straight away. Other players receive a
     * focus loss, and this object holds no focus afterwards.
     */
    public void requestAudioFocus() {
    	if(mAudioManager == null)
    		return;
    	
    	mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
    			AudioManager.AUDIOFOCUS_GAIN);
    	mAudioManager.abandonAudioFocus(null);
    }
}
