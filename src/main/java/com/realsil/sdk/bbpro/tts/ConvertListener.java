/*
 * Relays a PCM-to-AAC conversion outcome to a BaseTtsEngine: failure reports code 4, and success
 * reports code 0 with the engine's current fileName rather than srcPath.
 */
package com.realsil.sdk.bbpro.tts;

import com.realsil.sdk.bbpro.tts.codec.AudioCodec;
import com.realsil.sdk.core.logger.ZLogger;

class ConvertListener implements AudioCodec.OnAudioConvertListener {
    /**
     * Must be assigned before conversion finishes, or both handlers throw.
     */
    BaseTtsEngine engine;

    @Override
    public void onError() {
        ZLogger.w("pcm to aac error");

        engine.notifyTtsResult(new TtsResult(4, "convert pcm to aac error"));
    }

    @Override
    public void onSuccess(String srcPath) {
        ZLogger.i("pcm to aac completed");

        TtsResult result = new TtsResult(0, "convert pcm to aac success");
        result.filename = engine.fileName;

        engine.notifyTtsResult(result);
    }
}
