/*
 * Stand-in for the Realtek SDK's TtsResult: the outcome of a TTS synthesis (not the vendor's
 * code); filename names the .aac file in the voice cache on success.
 */
package com.realsil.sdk.bbpro.tts;

public class TtsResult {
    public int code;
    public String message;
    public String filename;

    public TtsResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TtsResult{code=" + code + ", message=" + message + ", filename=" + filename + "}";
    }
}
