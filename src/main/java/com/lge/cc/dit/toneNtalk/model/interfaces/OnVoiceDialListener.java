/*
 * Callbacks carrying status strings for setting and getting voice dial.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnVoiceDialListener {

    void onSetVoiceDial(String status);
    void onGetVoiceDial(String status);


}
