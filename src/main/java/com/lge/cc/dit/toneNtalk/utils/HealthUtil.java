/*
 * Small helpers for health data: packing a number into two bytes, turning milliseconds into whole
 * seconds, and checking that a specific health app at a minimum version is installed on KitKat or
 * later.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.ByteBuffer;

public class HealthUtil {

    public static final String ACTION_PEDO_STATUS = "com.lge.tone_n_talk.pedo_status";

    /**
     * Writes the long big-endian into 8 bytes and keeps the last two, which are the low 16 bits,
     * high byte first. For example, 300 (0x012C) gives {0x01, 0x2C}. Values of 65536 and up lose
     * their upper bits, and -1 gives {0xFF, 0xFF}.
     */
    public static byte[] covertTo2Bytes(long values) {

        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        byteBuffer.putLong(values);
        byte[] array = byteBuffer.array();

        byte[] tmp = new byte[2];
        tmp[0] = array[6];
        tmp[1] = array[7];

        return tmp;
    }

    /**
     * Truncates to whole seconds but returns 1 for any input below 1000, including 0 and
     * negatives: 999 gives 1, 1999 gives 1 and 2500 gives 2.
     */
    public static long covertToSecond(long ms) {

        if(ms < 1000) {
            return 1;
        }

        return (ms / 1000);
    }

    /**
     * getPackageInfo throws when the package is not installed, and the catch turns that into
     * false. A true result needs both the minimum versionCode and API 19 or later.
     */
    public static boolean isSupportLGHealth(Context context) {

        boolean mIsLGLifetracker = false;
        try {

            PackageManager  packageManager = context.getPackageManager();
            PackageInfo     packageInfo = packageManager.getPackageInfo("com.lge.lifetracker", PackageManager.GET_ACTIVITIES);
            int             versionCode = packageInfo.versionCode;
            if(versionCode >= 2141031010 && Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {

                mIsLGLifetracker = true;
            }

        } catch(Exception e) {}

        Logging.i("HealthUtil", " support LG Health ? : " + mIsLGLifetracker);
        return mIsLGLifetracker;
    }
}
