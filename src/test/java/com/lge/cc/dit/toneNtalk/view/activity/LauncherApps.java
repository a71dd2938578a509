/*
 * Registers an app with Robolectric's package manager shadow so that a query for ACTION_MAIN with
 * CATEGORY_LAUNCHER lists it. Each call adds one entry with the given package and label, and the
 * activity name is the package with ".Main" appended.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import static org.robolectric.Shadows.shadowOf;

/** Apps installed on the phone with a launcher entry, as the launcher query lists them. */
final class LauncherApps {

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private LauncherApps() {
    }

    static void install(Application app, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is returned as the label as it stands, with no resource lookup.
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }
}
