/*
 * Abstract base for an engine that turns a caller's name or number into a cached AAC voice prompt
 * and reports the outcome through a TtsEngineCallback. initialize must run first, because it sets
 * the preferences and the cache directory. synthesize(src, lan) then picks a language suffix and a
 * spoken transcript. It reuses a cached file younger than 60 days by reporting code 0 with its
 * name, and otherwise passes the transcript to the one-argument synthesize that subclasses
 * override. Playback control is left to subclasses.
 */
package com.realsil.sdk.bbpro.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.realsil.sdk.bbpro.ConstantParam;
import com.realsil.sdk.bbpro.tts.utils.TtsUtils;
import com.realsil.sdk.core.logger.ZLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class BaseTtsEngine {
    public static final byte LANGUAGE_FIT_SYSTEM = 0x00;
    public static final byte LANGUAGE_EN = 0x01;
    public static final byte LANGUAGE_ZH = 0x02;
    public static final byte LANGUAGE_FRANCH = 0x03;
    public static final byte LANGUAGE_PORTUGUESE = 0x04;

    protected Context context;

    protected TtsEngineCallback callback;

    protected String cacheDirectory;
    /**
     * Set by synthesize(String, byte) before the one-argument synthesize runs, and read by
     * ConvertListener when reporting, so it always names the most recent request.
     */
    protected String fileName = null;
    protected SharedPreferences preferences;

    protected boolean speaking = false;

    /**
     * synthesize depends on cacheDirectory being set here.
     */
    public void initialize(Context context) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        cacheDirectory = ConstantParam.VOICE_FILE_SAVE_CACHE;
    }

    public void setTtsEngineCallback(TtsEngineCallback callback) {
        this.callback = callback;
    }

    /**
     * With no callback registered the result is silently dropped.
     */
    public void notifyTtsResult(TtsResult result) {
        if (callback != null) {
            callback.onTtsResult(result);
        }
    }


    /**
     * Receives the composed transcript rather than the raw src, and does nothing here, so
     * subclasses override it to produce the audio.
     */
    public void synthesize(String content) {

    }

    public void synthesize(String src, byte lan) {

        ZLogger.v(true, String.format("lan is: 0x%02X %s", lan, src));

        String transcript = null;

        // Language 0x00 follows the system locale for both the file suffix and the transcript.
        if (lan == 0x00) {
            Locale locale = Locale.getDefault();

            if (locale != null) {
                if (Locale.CHINESE.equals(locale) || Locale.SIMPLIFIED_CHINESE.equals(locale) ||
                        Locale.TRADITIONAL_CHINESE.equals(locale)) {

                    fileName = TtsUtils.stringFilter(src) + "_zh";
                    transcript = src + "给您来电";
                } else {
                    fileName = TtsUtils.stringFilter(src) + "_en";
                }

            } else {
                fileName = TtsUtils.stringFilter(src) + "_en";
            }
            // Chinese locales already set the transcript, so only the English or null-locale paths
            // reach this.
            if (transcript == null) {
                transcript = TtsUtils.numberToEnglish(src) + " is calling you";
            }
        } else {
            // Only 0x02 (LANGUAGE_ZH) selects Chinese; any other value, including 0x03 and 0x04,
            // gets the English suffix and transcript.
            if (lan == 0x02) {

                fileName = TtsUtils.stringFilter(src) + "_zh";
                transcript = src + "给您来电";
            } else {
                fileName = TtsUtils.stringFilter(src) + "_en";
                transcript = TtsUtils.numberToEnglish(src) + " is calling you";
            }
        }

        TtsUtils.createFileDir(cacheDirectory);
        // For example, src "10086" with lan 0x01 looks for the filtered src plus "_en.aac" inside
        // the cache directory.
        File file = new File(cacheDirectory, fileName + ".aac");
        if (file.exists()) {
            ZLogger.v(fileName + ".aac already is exist");
            // cached files older than 60 days are synthesized again
            Calendar time = Calendar.getInstance();
            time.add(Calendar.DAY_OF_MONTH, -60);
            time.set(Calendar.HOUR, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);

            // A file modified before the cutoff is deleted and execution falls through to
            // synthesis; a newer one is reported with code 0 and nothing is synthesized.
            if (new Date(file.lastModified()).before(time.getTime())) {
                ZLogger.w(String.format("文件已经过期"));

                file.delete();
            } else {
                TtsResult result = new TtsResult(0, "语音文件已经存在");
                result.filename = fileName;
                notifyTtsResult(result);
                return;
            }
        } else {
            ZLogger.d(fileName + ".aac not exist");
        }

        synthesize(transcript);
    }

    public abstract void speak(String text);

    public abstract void stop();

    public abstract void resume();

    public abstract void pause();

    public abstract void release();


    /**
     * Default handler is empty, so callers override only what they need.
     */
    public static abstract class TtsEngineCallback {

        public void onTtsResult(TtsResult result) {

        }
    }
}
