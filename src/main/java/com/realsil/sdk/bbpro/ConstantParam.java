/*
 * Shared constants: connection type flags and storage paths for logs and voice files, resolved
 * once when the class loads.
 */
package com.realsil.sdk.bbpro;

import android.os.Environment;

public class ConstantParam {

    public static final int TYPE_NONE = 0;
    /**
     * 1 << 0
     */
    public static final int TYPE_BR_EDR = 1;
    /**
     * 1 << 1
     */
    public static final int TYPE_BLE = 1 << 1;
    public static final String PACKAGE_NAME = "com.realsil.bbpro";
    /**
     * getBaseDir runs during class initialization. If external storage is unmounted at that
     * moment, these paths stay under the app's data directory for the life of the process.
     */
    public static final String LOG_SAVE_CACHE = getBaseDir() + "saveLog/";
    public static final String VOICE_FILE_SAVE_CACHE = getBaseDir() + "saveVoiceFile/";
    public static final String OTA_IMAGES_PATH = "BBPro/ota/";

    private static String getBaseDir() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/BBPro/";
        } else {
            return "/data/data/" + PACKAGE_NAME + "/" + "BBPro/";
        }
    }
}
