/*
 * Callback reporting whether recording is running.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnRecordingStatusChangedListener {

    void onRecordingStatusChanged(boolean running);
}
