/*
 * Callback signalling that headset connection status has changed.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnStatusChangedListener {

    void onHeadsetConnectionStatusChanged();

}
