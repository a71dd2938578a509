/*
 * Callback reporting recording status with a time string.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnRecordingTimerListener {

    void onRecordingTimer(boolean running, String time);
}
