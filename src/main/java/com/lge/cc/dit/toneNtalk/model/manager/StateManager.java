/*
 * Holds the app's feature state, such as normal, recording or speed dial, and combines it with
 * live device status from DeviceStatusCheckUtil. An active call or music playback takes precedence
 * over the stored state in every status query. Recording may start only when the device is
 * otherwise idle. setStateNormal leaves recording in place, so StopRecording is the way out of it.
 */
package com.lge.cc.dit.toneNtalk.model.manager;

import android.content.Context;

import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil;
import com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer.FmpPlayerImp;
import com.lge.cc.dit.toneNtalk.utils.Logging;

public class StateManager {

    /**
     * Starts as STATE_NORMAL and changes only through the setter methods here; live call and music
     * status are never written into it.
     */
    ClassificationCodeUtil.FEATURE_STATE mState = ClassificationCodeUtil.FEATURE_STATE.STATE_NORMAL;

    private Context mContext = null;
    private OnCustomEventListener mListener = null;
    private DeviceStatusCheckUtil mDeviceStatusCheckUtil = null;

    public StateManager(Context c) {
        mContext = c;
        mDeviceStatusCheckUtil = DeviceStatusCheckUtil.getInstance(mContext);
    }

    public void StartRecording() {
        Logging.d("Change to" + mState + " --> RECORDING");
        mState = ClassificationCodeUtil.FEATURE_STATE.STATE_RECORDING;
    }

    public void StopRecording() {
        Logging.d("Change to" + mState + " --> NORMAL_STOP_RECORDING");
        mState = ClassificationCodeUtil.FEATURE_STATE.STATE_NORMAL;
    }

    public boolean isCall() {
        return mDeviceStatusCheckUtil.isCall();
    }

    /**
     * Returns false during music or a call even when mState equals the requested state.
     */
    public boolean isCheckMode(ClassificationCodeUtil.FEATURE_STATE state) {
        if (isMusicPlaying()) {
            return false;
        }

        if (isCall()) {
            return false;
        }

        boolean result = (state == mState);
        return result;
    }

    public boolean isMusicAndCall() {
        if (isMusicPlaying()) return true;
        return isCall();
    }

    public boolean isMusicPlaying() {
        return mDeviceStatusCheckUtil.isMusicPlaying();
    }

    public boolean isRecording() {
        if (mState == ClassificationCodeUtil.FEATURE_STATE.STATE_RECORDING) {
            Logging.d("Now Recording...");
            return true;
        }
        return false;
    }

    public boolean isSpeedDialMode() {
        return mState == ClassificationCodeUtil.FEATURE_STATE.STATE_SPEED_DIAL;
    }

    /**
     * Priority is call, then music, then the stored state. For example, with mState at
     * STATE_RECORDING and music playing, this returns STATE_MUSIC_PLAYING.
     */
    public ClassificationCodeUtil.FEATURE_STATE onGetStatus() {
        if (isCall()) {
            return ClassificationCodeUtil.FEATURE_STATE.STATE_CALL;
        }

        if (isMusicPlaying()) {
            return ClassificationCodeUtil.FEATURE_STATE.STATE_MUSIC_PLAYING;
        }
        return mState;
    }

    /**
     * Assigns any state with no checks, overriding recording as well, unlike setStateNormal.
     */
    public void onSetStatus(ClassificationCodeUtil.FEATURE_STATE state) {
        mState = state;
    }

    /**
     * True only when there is no music, no call, FmpPlayerImp is not playing, and no recording is
     * already in progress.
     */
    public boolean readyToRecording() {
        if (isMusicAndCall()) return false;

        if (FmpPlayerImp.isPlay() == true) {
            return false;
        }

        return (mState != ClassificationCodeUtil.FEATURE_STATE.STATE_RECORDING);
    }

    public void setEventListener(OnCustomEventListener eventListener) {
        mListener = eventListener;
    }

    /**
     * Returns early while recording, so an active recording stays in place; StopRecording is the
     * call that ends it.
     */
    public void setStateNormal() {
        if (mState == ClassificationCodeUtil.FEATURE_STATE.STATE_RECORDING) {
            return;
        }
        Logging.d("Change to" + mState + " --> NORMAL");
        mState = ClassificationCodeUtil.FEATURE_STATE.STATE_NORMAL;
    }
}
