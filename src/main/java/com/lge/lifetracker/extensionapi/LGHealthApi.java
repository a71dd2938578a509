/*
 * Gives a client app static entry points: check whether the LG Health package has a launch intent,
 * open it or fall back to its market details page, and send activity data or info requests. Data
 * and requests are packed as extras into a plain Intent, which startTransfer or startRequireInfo
 * re-target at the app's own LGHealthExtensionService subclass.
 */
package com.lge.lifetracker.extensionapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lge.lifetracker.extensionapi.data.ActivityData;
import com.lge.lifetracker.extensionapi.internal.ProtocolConstants;

public class LGHealthApi {
    public static final int VERSION = 1;
    /**
     * Package-private so the service can reject subscription components whose package differs from
     * this one.
     */
    static final String PACKAGE_NAME = "com.lge.lifetracker";

    public static boolean isInstalledLGHealth(Context context){
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(PACKAGE_NAME) != null;
    }

    public static boolean launchLGHealth(Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME);
        if (launchIntent!=null) {
            // NEW_TASK is needed because the context passed in may not be an Activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return  true;
        } else {
            return false;
        }
    }

    public static void launchOrDownloadLGHealth(Context context){
        if (launchLGHealth(context)) {
            return;
        }
        // Reached only when no launch intent exists; if no app handles market: URIs, startActivity
        // throws ActivityNotFoundException.
        Intent market_intent = new Intent(Intent.ACTION_VIEW);
        market_intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
        context.startActivity(market_intent);
    }

    public static void setActivity(Context context, ActivityData activityData){
        Intent intent = new Intent();
        intent.putExtra("com.lge.lifetracker.api.extra.DATA", activityData);
        LGHealthExtensionService.startTransfer(context, intent);
    }

    public static void updateDuration(Context context){
        Intent intent = new Intent();
        // The enum name travels as a string and is parsed back with valueOf in handleRequireInfo,
        // which answers DURATION_INFO with the type alone.
        intent.putExtra("com.lge.lifetracker.api.extra.TYPE", ProtocolConstants.RequireInfoType.DURATION_INFO.name());
        LGHealthExtensionService.startRequireInfo(context, intent);
    }

    public static void updateExtensionAppInfo(Context context){
        Intent intent = new Intent();
        intent.putExtra("com.lge.lifetracker.api.extra.TYPE", ProtocolConstants.RequireInfoType.EXTENSION_INFO.name());
        LGHealthExtensionService.startRequireInfo(context, intent);
    }
}
