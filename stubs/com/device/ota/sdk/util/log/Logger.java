// Stand-in for the OTA SDK's Logger: writes the update log lines to logcat (not the vendor's code).
package com.device.ota.sdk.util.log;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("OtaLog", message);
    }
}
