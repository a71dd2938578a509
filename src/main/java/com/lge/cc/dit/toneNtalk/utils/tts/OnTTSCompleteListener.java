/*
 * Callback that both engines invoke when an utterance finishes; SystemTTS also invokes it on an
 * error.
 */
package com.lge.cc.dit.toneNtalk.utils.tts;

public interface OnTTSCompleteListener
{
    public void onCompleted();
}
