/*
 * Callback with empty default handlers for errors, aborts and ready packets.
 */
package com.realsil.sdk.bbpro.tts;

public class TtsCallback {


    public void onError(int error) {

    }

    public void onAbort() {

    }

    public void onPacketReady(byte[] packet) {

    }
}
