/*
 * Tests that AppsNotificationActivity lists launcher apps sorted by name without regard to case.
 * installApps registers three launcher ResolveInfo entries with mixed-case labels in the shadow
 * package manager. The test opens the screen for the reading variant, waits until three rows exist
 * and reads each row's app name.
 */
package com.lge.cc.dit.toneNtalk.view.adapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.AppsNotificationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app list of AppsNotificationActivity (which apps are read out). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class AppsNotificationListAdapterTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    /** Launcher apps installed on the phone. */
    @Before
    public void installApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        // The labels are given out of order and in mixed case, so both the sorting and the case
        // handling show in the result.
        for (String label : new String[]{"Zeta Chat", "alpha mail", "Messages"}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.applicationInfo = new ApplicationInfo();
            // Package names come from the label with spaces removed and lower-cased, for example
            // "Zeta Chat" becomes com.example.zetachat; the activity is that package plus ".Main".
            app.activityInfo.packageName = app.activityInfo.applicationInfo.packageName = "com.example." + label.replace(" ", "").toLowerCase();
            app.activityInfo.name = app.activityInfo.packageName + ".Main";
            // nonLocalizedLabel supplies the label directly, so no resources are needed to load
            // it.
            app.nonLocalizedLabel = label;
            shadowOf(mEnv.app.getPackageManager()).addResolveInfoForIntent(launcher, app);
        }
    }

    // getChildAt indexes the child views on screen, so a row number equals a list position only
    // while the first position is shown.
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_app_name)).getText().toString();
    }

    @Test
    public void appsAreListedByNameWhateverTheirCase() {
        Intent intent = new Intent(mEnv.app, AppsNotificationActivity.class).putExtra("is_read_service_settings", true);
        AppsNotificationActivity screen = Robolectric.buildActivity(AppsNotificationActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_noti_app);
        // The list fills after setup, so the test polls for three rows before reading them.
        await("apps listed", () -> list.getChildCount() == 3);
        // A case-sensitive order would put "Messages" and "Zeta Chat" before "alpha mail"; this
        // order shows that case is ignored.
        assertEquals("alpha mail", name(list, 0));
        assertEquals("Messages", name(list, 1));
        assertEquals("Zeta Chat", name(list, 2));
    }
}
