/*
 * Static string helpers for device names and display text: spacing characters out, inserting a
 * hyphen after "HBS", trimming a path to a file name, and normalizing a device name to an
 * upper-case base before matching it against target names.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.R;

/**
 * the common class for using string util
 */

public class StringUtil {
    
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    
    public static String digitByDigit(String data) {
        StringBuffer buffResult = new StringBuffer();
        // Each character is followed by one space, the last one included: "123" becomes "1 2 3 ".
        // A null argument throws.
        for (int i = 0; i < data.length(); i++) {
            buffResult.append(data.charAt(i));
            buffResult.append(" ");
        }
        return buffResult.toString();
    }
    
    /**
     * check to add -(hyphen) between HBS+(digit) , ex) HBS6 -> HBS-6
     * 
     * @param deviceName
     * @return String
     */
    public static String addHyphen(String deviceName) {
        if (deviceName.isEmpty())
            return "";
        
        // Every "HBS" is replaced only when no "HBS-" is present yet: "HBS6" becomes "HBS-6", and
        // "HBS-6" stays as it is. A null name throws at isEmpty.
        return !deviceName.contains("HBS-") ? deviceName.replace("HBS", "HBS-") : deviceName;
    }
    
    public static String getFileName(Context context, String filePath) {
        String resultString = filePath;
        int lastIndex = resultString.lastIndexOf("/");
        // Without a slash the path is returned as is, and the extension string is not removed.
        // With a slash, the text after the last one loses every occurrence of the
        // R.string.file_extension value.
        if (lastIndex >= 0) {
            resultString = resultString.substring(lastIndex + 1, resultString.length()).replace(
                context.getString(R.string.file_extension), "");
        }
        
        return resultString;
    }

    public static boolean indexOfAny(String deviceName, String[] targets) {
        String findDevice = makeDeviceName(deviceName);
        if (TextUtils.isEmpty(findDevice))
            return false;
        
        if (targets != null && targets.length > 0) {
            for (String name : targets) {
                // findDevice is upper case, so targets must also be upper case to match. The first
                // target found as a substring returns true, and a null or empty targets array
                // gives false.
                if (findDevice.contains(name))
                    return true;
            }
        }
        
        return false;
    }
    
    public static String makeDeviceName(String deviceName) {
        if (TextUtils.isEmpty(deviceName))
            return deviceName;
        
        String modify = deviceName;
        
        // check the index of '_' text.
        if (deviceName.toUpperCase().contains("_")) {
            // Keeps only the text before the first underscore, in upper case: "hbs_abc" becomes
            // "HBS".
            modify = deviceName.substring(0, deviceName.indexOf("_")).toUpperCase();
        }
        
        // check the index of 'Master' text.
        if (deviceName.toUpperCase().contains("MASTER")) {
            // MASTER is looked for in the original name, but removed from the already-cut value:
            // "abcMaster_x" becomes "ABCMASTER" and then "ABC".
            modify = modify.toUpperCase().replace("MASTER", "");
        }
        
        return modify.toUpperCase();
    }
    
    public static boolean isNumeric(String number) {
        try {
            // Integer.parseInt accepts a leading sign. Values beyond int range, empty text and
            // null all throw NumberFormatException and give false.
            Integer.parseInt(number);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Validate text string
     *
     * @return boolean
     */
    public static boolean checkString( String name ) {
        // Text made only of whitespace still counts as valid.
        return name != null && !name.isEmpty();
    }
}
