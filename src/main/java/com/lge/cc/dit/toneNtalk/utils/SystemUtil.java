/*
 * Static helpers that answer questions about the device and this package, each working only from
 * the Context passed in. They cover copying an asset into a directory, language and package-name
 * checks, whether the app appears among enabled accessibility services or notification listeners,
 * whether the SIM or network country is Korea, and whether a package is the default SMS app. They
 * also check whether a package is installed, whether the screen is on, and read the version name.
 * No state is shared between calls.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.lge.cc.dit.toneNtalk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class SystemUtil {

    /**
     * The asset name is also the output file name. For example, dir "/x" and filename "a.txt" copy
     * asset "a.txt" to "/x/a.txt". Any existing target is deleted first. Returns false if mkdirs,
     * delete or createNewFile fails or an IOException occurs.
     */
    public static boolean copyFile(Context context, String dir, String filename) {
        String target = dir + "/" + filename;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return false;
            }
        }
        File file = new File(target);
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        boolean result = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getResources().getAssets().open(filename);
            byte[] buffer = new byte[1024];
            result = file.createNewFile();
            // This return still runs the finally block, which closes the opened asset stream.
            if (!result) return false;
            out = new FileOutputStream(file);
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Reached only after the whole asset was written; an IOException sets result back to
            // false in the catch block, so a partly written file reports false.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Both streams are closed independently; close failures are only printed and do not
            // change result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Exact match of this app's package name against every entry of the string array; the loop
     * continues after a match.
     */
    public static boolean isChinesePackage(Context context) {
        boolean isChinesePackage = false;
        for (String packageName : context.getResources().getStringArray(R.array.package_names_chinese)) {
            if (context.getPackageName().equals(packageName)) {
                isChinesePackage = true;
            }
        }
        return isChinesePackage;
    }

    public static boolean isChineseSystemLanguage(Context context) {
        // Only the language is compared, so both zh_CN and zh_TW locales count as Chinese.
        Locale sysLoc = context.getResources().getConfiguration().locale;
        if (sysLoc.getLanguage().equals(Locale.CHINESE.getLanguage())) return true;
        else return false;
    }

    /**
     * Notification listeners are consulted only when the accessibility check is false.
     */
    public static boolean isContainInAccessibilityOrNotificationListeners(Context context) {
        if (isContainedInAccessibility(context)) {
            return true;
        } else if (isContainedInNotificationListeners(context)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isContainedInAccessibility(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServiceInfoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        // Substring search over the list's text form, so a match means the package name appears
        // anywhere in any enabled service's description.
        return accessibilityServiceInfoList.toString().contains(context.getPackageName());
    }

    public static boolean isContainedInNotificationListeners(Context context) {
        // The setting lists the enabled listener component names in one string, and the check
        // below is a substring match on it.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        Logging.d("dana_test_log - isContainedInNotificationListeners - enabledListeners : " + enabledListeners);
        // A null or empty setting means no listeners are enabled.
        if (TextUtils.isEmpty(enabledListeners)) return false;
        return enabledListeners.contains(context.getPackageName());
    }

    public static boolean isCountryKorea(Context context) {
        boolean isKr = false;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service means the country is treated as not Korea.
        if (manager == null) return false;
        // Either the SIM country or the network country being "kr" is enough; both are lowercased
        // before comparing.
        String countryIso = manager.getSimCountryIso().toLowerCase();
        String countryIso2 = manager.getNetworkCountryIso().toLowerCase();
        if (countryIso.equals("kr") || countryIso2.equals("kr")) {
            isKr = true;
        }
        return isKr;
    }

    public static boolean isDefaultSmsApp(Context context, String packName) {
        // Before KitKat there is no system query, so this fixed package name is assumed to be the
        // default.
        String defaultAppPackageName = "com.android.mms";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultAppPackageName = Telephony.Sms.getDefaultSmsPackage(context);
        }
        Logging.d("defaultAppPackageName=" + defaultAppPackageName);
        // Kakao Talk is never treated as the default SMS app
        if (TextUtils.equals(defaultAppPackageName, "com.kakao.talk")) {
            return false;
        }
        return TextUtils.equals(defaultAppPackageName, packName);
    }

    /**
     * The package name and the configured array are handed to StringUtil.indexOfAny, and its
     * answer is returned unchanged.
     */
    public static boolean isForOldVersionTTS(Context context) {
        String[] oldMTalkTtsCountry = context.getResources().getStringArray(R.array.old_mtalk_tts_country);
        return StringUtil.indexOfAny(context.getPackageName(), oldMTalkTtsCountry);
    }

    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the lookup matters: NameNotFoundException means not installed, and the returned
            // info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public static String versionName(Context context) {
        // The fallback is returned only when looking up this app's own package throws.
        String versionName = "0.0.1";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
