/*
 * Callback for pedometer data updates and activity tracking status.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnActivityTrackerListener {

    void onPedometerDataUpdate();
    void onActivityStatus(boolean isDelay);
}
