/*
 * Decides whether the app holds the runtime permissions it needs, and starts the permission
 * request screen when it does not. Below API 23 the has, demand and request checks all return
 * true. getCorePermissions picks the permission list, adding two health provider permissions when
 * HealthUtil reports support. hasAllCorePermissions checks that list but skips location and
 * record-audio entries, which count as optional, and requestCorePermissions uses the same check to
 * decide whether to launch RequestPermissionsActivity. The other helpers list the ungranted
 * permissions or their group labels.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.RequestPermissionsActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;

/**
 * the class for checking and requesting runtime permissions
 */

public class RuntimePermissionUtil {

    @TargetApi(23)
    public static boolean demandContactPermission(final Activity activity) {
        // Gives the same answer as hasContactPermissions: true below API 23, otherwise true only
        // when READ_CONTACTS is granted.
        if (!supportsRuntimePermission()) {
            return true;
        } else {
            if (hasContactPermissions(activity)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @TargetApi(23)
    public static boolean requestCorePermissions(Activity activity) {
        if (!supportsRuntimePermission()) {
            return true;
        }
        // The result is taken before the loop and returned unchanged, so the preference updates
        // below do not affect it.
        boolean hasAllPermissions = RuntimePermissionUtil.hasAllCorePermissions(activity);
        Logging.d("has all runtime permissions = " + hasAllPermissions);

        for (String permission : RuntimePermissionUtil.getCorePermissions(activity)) {
            boolean isGranted = activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
            Logging.d(permission + " is granted = " + isGranted);
            // For each permission that is granted, and for every location or record-audio
            // permission whatever its state, the stored user-deny flag is cleared. Denied
            // mandatory permissions keep whatever flag they had.
            if (isGranted || permission.toLowerCase(Locale.ROOT).contains("location")
                    || permission.toLowerCase(Locale.ROOT).contains("record_audio")) {
                PreferenceHelper.instance(activity).setUserDenyFixedPermission(permission,
                        false);
            }
        }

        // Launches the request screen only when a mandatory permission is missing. The method
        // still returns false in that case, so callers see the state from before the request.
        if (!hasAllPermissions) {
            new ActivityStarter(activity, RequestPermissionsActivity.class,
                    7).start();
        }
        return hasAllPermissions;
    }

    public static boolean verifyRequestGranted(int[] grantResults) {
        // An empty results array returns true, because no entry fails.
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean supportsRuntimePermission() {
        // True from API 23 onward, the level after LOLLIPOP_MR1 (22).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @TargetApi(23)
    private static ArrayList<String> getNoGrantPermissions(Activity activity, String[] permissions) {
        // Keeps the order of the input array. An empty list means every given permission is
        // granted.
        ArrayList<String> noGrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                noGrantedPermissions.add(permission);
            }
        }
        return noGrantedPermissions;
    }

    @TargetApi(23)
    public static boolean hasAllCorePermissions(Activity activity) {
        if (!supportsRuntimePermission()) {
            return true;
        }
        for (String permission : RuntimePermissionUtil.getCorePermissions(activity)) {
            // location and audio recording are optional
            if (permission.toLowerCase(Locale.ROOT).contains("location")
                    || permission.toLowerCase(Locale.ROOT).contains("record_audio")) {
                continue;
            }

            // Stops at the first mandatory permission that is not granted.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rule as the Activity overload, for callers that have only a Context.
     */
    public static boolean hasAllCorePermissions(Context context) {
        if (!supportsRuntimePermission()) {
            return true;
        }
        for (String permission : RuntimePermissionUtil.getCorePermissions(context)) {
            if (permission.toLowerCase(Locale.ROOT).contains("location")
                    || permission.toLowerCase(Locale.ROOT).contains("record_audio")) {
                continue;
            }

            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @TargetApi(23)
    public static boolean hasContactPermissions(Activity activity) {
        if (!supportsRuntimePermission()) {
            return true;
        }
        for (String permission : CONTACTS_GROUP_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String[] getCorePermissions(Context context) {
        if (context != null) {

            // Health support is checked on the application context. A null context skips the check
            // and falls back to the plain list.
            boolean result = HealthUtil.isSupportLGHealth(context.getApplicationContext());

            if (result) {
                Logging.d("getCorePermissions health : " + CORE_PERMISSIONS_FOR_HEALTH.length);
                // The health list holds the 11 core entries followed by the 2 health entries, 13
                // in all.
                return CORE_PERMISSIONS_FOR_HEALTH;
            }
        }

        Logging.d("getCorePermissions :" + CORE_PERMISSIONS.length);
        return CORE_PERMISSIONS;
    }

    public static final String[] CONTACTS_GROUP_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Eleven permissions. hasAllCorePermissions ignores the record-audio entry and both location
     * entries, so eight are mandatory.
     */
    private static final String[] CORE_PERMISSIONS = new String[]{
            Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final static String[] HEALTH_PERMISSIONS = new String[]{
            "com.lge.lifetracker.provider.HealthDataProvider.READ_HEALTHPROVIDER",
            "com.lge.lifetracker.provider.HealthDataProvider.WRITE_HEALTHPROVIDER"
    };

    /**
     * Refers to the same array object as CORE_PERMISSIONS, not a copy.
     */
    private final static String[] CORE_PERMISSIONS_FOR_CHINESE = RuntimePermissionUtil.CORE_PERMISSIONS;
    // core permissions followed by the health provider permissions
    private final static String[] CORE_PERMISSIONS_FOR_HEALTH =
            ArrayUtils.addAll(CORE_PERMISSIONS_FOR_CHINESE, HEALTH_PERMISSIONS);

    /**
     * Maps each ungranted permission to the label of its permission group. The TreeSet sorts the
     * labels and keeps a single copy when several permissions resolve to the same label.
     */
    public static Set<String> getNoGrantedPermissionGroups(Activity activity, String[] permissions) {
        ArrayList<String> noGrantedPermissions = getNoGrantPermissions(activity, permissions);
        Set<String> noGrantedGroupPermissions = new TreeSet<>();
        for (String perm : noGrantedPermissions) {
            try {
                CharSequence permissionGroupName = getPermissionGroupName(activity, perm);
                noGrantedGroupPermissions.add((String) permissionGroupName);
            } catch (Exception e) {
                Logging.d("getNoGrantedPermissionGroups Exception  " + e);
            }
        }
        return noGrantedGroupPermissions;
    }

    /**
     * Returns every core permission not yet granted, in list order, including the optional
     * location and record-audio ones. The result is an empty array when all are granted.
     */
    public static String[] filterOutRequestPermissions(Activity activity) {
        String[] devicePermissionList = getCorePermissions(activity);
        ArrayList<String> noGrantedPermissions = getNoGrantPermissions(activity, devicePermissionList);

        String[] perList = new String[noGrantedPermissions.size()];
        noGrantedPermissions.toArray(perList);

        return perList;
    }

    private static CharSequence getPermissionGroupName(Context context, String perm) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Resolves the permission's group, then returns that group's display label.
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(perm, 128);
            PermissionGroupInfo permissionGroupInfo = packageManager.getPermissionGroupInfo(
                    permissionInfo.group, 128);
            return permissionGroupInfo.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown permission or group name surfaces as IllegalArgumentException, which
            // getNoGrantedPermissionGroups catches.
            throw new IllegalArgumentException(e);
        }
    }
}
