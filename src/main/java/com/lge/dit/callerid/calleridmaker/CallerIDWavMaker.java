/*
 * Hands source and destination paths to a native routine from the CallerID library, which returns
 * its result as a string.
 */
package com.lge.dit.callerid.calleridmaker;

import android.content.Context;

public class CallerIDWavMaker {
    private String mLibCompress;

    static {
        try {
            System.loadLibrary("CallerID");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CallerIDWavMaker(Context context) {
        // The native call is also given the full path of libenc.so in the app's native library
        // directory.
        mLibCompress = context.getApplicationInfo().nativeLibraryDir + "/libenc.so";
    }

    public String compress(String srcPath, String desPath){
        return CallerIDWavMaker.compressFromJNI(mLibCompress, srcPath, desPath);
    }

    private static native String compressFromJNI(String libpath, String callerIDProtocolPath, String tarPath);
}
