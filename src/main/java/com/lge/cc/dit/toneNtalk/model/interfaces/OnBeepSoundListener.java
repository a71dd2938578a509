/*
 * Callback signalling that a beep sound has finished playing.
 */
package com.lge.cc.dit.toneNtalk.model.interfaces;

public interface OnBeepSoundListener {

    void onFinishBeepSound();
}
