/*
 * Stand-in for the Realtek SDK's SettingsPref: the BBPro module's settings in
 * SharedPreferences (not the vendor's code). RtkBbpro.initialize must run first.
 */
package com.realsil.sdk.bbpro.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsPref {
    private static final String FILE = "rtk_bbpro_settings";
    private static SettingsPref sInstance;

    private final SharedPreferences preferences;

    private SettingsPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsPref(context);
        }
    }

    public static synchronized SettingsPref getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("RtkBbpro.initialize has not been called");
        }
        return sInstance;
    }

    public int getCurrentLanuage() {
        return preferences.getInt("current_language", 0);
    }

    public void setCurrentLanuage(byte language) {
        preferences.edit().putInt("current_language", language).apply();
    }

    public void setSupportedLanuage(byte languageMask) {
        preferences.edit().putInt("supported_language", languageMask).apply();
    }

    public String getCurrentDspEqData() {
        return preferences.getString("current_dsp_eq", null);
    }

    public void setCurrentDspEqData(String data) {
        preferences.edit().putString("current_dsp_eq", data).apply();
    }

    public String getDefaultDspEqData() {
        return preferences.getString("default_dsp_eq", null);
    }

    public void setDefaultDspEqData(String data) {
        preferences.edit().putString("default_dsp_eq", data).apply();
    }

    public int getDefaultDspSampleRate() {
        return preferences.getInt("default_dsp_sample_rate", 0);
    }

    public void setDefaultDspSampleRate(byte sampleRate) {
        preferences.edit().putInt("default_dsp_sample_rate", sampleRate).apply();
    }

    public void setCurrentEqIndex(int index) {
        preferences.edit().putInt("current_eq_index", index).apply();
    }

    public void setSupportedEqIndex(int index) {
        preferences.edit().putInt("supported_eq_index", index).apply();
    }

    public void setMotoVibratorModeOnTime(int onTime) {
        preferences.edit().putInt("vibrator_on_time", onTime).apply();
    }

    public void setMotoVibratorModeOffTime(int offTime) {
        preferences.edit().putInt("vibrator_off_time", offTime).apply();
    }

    public void setMotoVibratorModeOnCount(int onCount) {
        preferences.edit().putInt("vibrator_on_count", onCount).apply();
    }

    public void setVibratorEnabled(boolean enabled) {
        preferences.edit().putBoolean("vibrator_enabled", enabled).apply();
    }
}
