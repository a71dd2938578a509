/*
 * Stand-in for the Realtek SDK's AudioCodec: the end marker of an encoded voice file and the
 * listener of a PCM-to-AAC conversion (not the vendor's code).
 */
package com.realsil.sdk.bbpro.tts.codec;

public final class AudioCodec {
    /**
     * Two bytes that end the frames of a voice file; a frame length never reaches 0xFFFF.
     */
    public static final byte[] TAILER = {(byte) 0xFF, (byte) 0xFF};

    private AudioCodec() {
    }

    public interface OnAudioConvertListener {
        void onError();

        void onSuccess(String srcPath);
    }
}
