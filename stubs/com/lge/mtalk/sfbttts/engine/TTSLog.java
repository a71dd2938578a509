// Stand-in for the TTS app SDK's engine.TTSLog (not the vendor's code): debug and error logging
// through android.util.Log.
package com.lge.mtalk.sfbttts.engine;

import android.util.Log;

public class TTSLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
