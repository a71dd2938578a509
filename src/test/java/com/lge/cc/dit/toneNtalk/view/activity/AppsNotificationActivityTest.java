/*
 * Tests the screen for choosing notification apps, opened with the is_read_service_settings extra.
 * Setup installs six launcher apps, saves Alpha checked and Beta unchecked, and runs AsyncTasks
 * inline so the list is ready once the main looper idles. The list leaves out Melon, Contacts and
 * the app itself, shows unsaved apps unchecked, and keeps edits in memory until Done. A spinner
 * filters the list by check state, and select-all covers only the rows shown. Back after a change
 * asks through CancelNotificationAppSelectedDialog and finishes only on RESULT_OK.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.AppsBean;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.CancelNotificationAppSelectedDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class AppsNotificationActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;
    private AppsNotificationActivity activity;

    @Before
    public void setUp() {
        prefs = PreferenceHelper.instance(env.app);
        // Six apps are installed, but only Alpha, Beta and Gamma ever appear in the list.
        LauncherApps.install(env.app, "com.alpha", "Alpha");
        LauncherApps.install(env.app, "com.beta", "Beta");
        LauncherApps.install(env.app, "com.gamma", "Gamma");
        LauncherApps.install(env.app, "com.iloen.melon", "Melon");
        LauncherApps.install(env.app, "com.android.contacts", "Contacts");
        LauncherApps.install(env.app, env.app.getPackageName(), "This app");
        ArrayList<AppsBean> saved = new ArrayList<>();
        saved.add(new AppsBean("true", "com.alpha"));
        saved.add(new AppsBean("false", "com.beta"));
        // The check state is stored as the strings "true" and "false", and saved() compares it the
        // same way.
        prefs.putNotificationApps(true, saved);
        // the app list loads in the background; here it runs at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent intent = new Intent(env.app, AppsNotificationActivity.class).putExtra("is_read_service_settings", true);
        activity = Robolectric.buildActivity(AppsNotificationActivity.class, intent).setup().get();
        // Idling the main looper delivers the loaded list to the ListView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The apps the list shows, by name, with their check marks. */
    private Map<String, Boolean> shown() {
        // Idles first so pending adapter updates reach the rows; the TreeMap sorts apps by name,
        // so toString gives a fixed order to compare.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_noti_app);
        Map<String, Boolean> apps = new TreeMap<>();
        // getChildCount counts only rows that are attached; all three shown apps fit, so every one
        // is read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            apps.put(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString(),
                    ((CheckBox) row.findViewById(R.id.cb_app_noti_selected)).isChecked());
        }
        return apps;
    }

    private void tap(String name) {
        ListView list = activity.findViewById(R.id.lv_noti_app);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_app_name)).getText())) {
                // Clicks the row's layout rather than its check box, as a user tapping the row
                // would.
                row.findViewById(R.id.rl_apps_notification_layout).performClick();
                return;
            }
        }
        // Fails the test when no attached row shows that name.
        throw new AssertionError("no app " + name);
    }

    // As the assertions below show, position 0 lists every app, 1 only checked ones and 2 only
    // unchecked ones.
    private void filter(int position) {
        ((Spinner) activity.findViewById(R.id.sp_select_app_status)).setSelection(position);
    }

    // Reads the persisted list back, keyed by package name, so it shows only what has been saved.
    private Map<String, String> saved() {
        Map<String, String> apps = new TreeMap<>();
        for (AppsBean app : prefs.getNotificationApps(true)) {
            apps.put(app.getPackageName(), app.getIsCheck());
        }
        return apps;
    }

    @Test
    public void listsTheLauncherAppsAndSavesTheCheckedOnesOnDone() {
        assertEquals("{Alpha=true, Beta=false, Gamma=false}", shown().toString());
        // The count is 1 because Alpha is the only saved app that is checked.
        assertEquals(String.format(activity.getString(R.string.tone_n_talk_ios_selected_apps_2), 1),
                ((TextView) activity.findViewById(R.id.tv_selected_count)).getText().toString());

        tap("Beta");
        // Each tap toggles a row: Beta goes from false to true, Alpha from true to false.
        tap("Alpha");
        assertEquals("{Alpha=false, Beta=true, Gamma=false}", shown().toString());
        // nothing is kept before Done
        assertEquals("true", saved().get("com.alpha"));

        activity.findViewById(R.id.btn_ok).performClick();
        // Gamma is saved as false though it was never touched, so Done writes every listed app.
        assertEquals("{com.alpha=false, com.beta=true, com.gamma=false}", saved().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterShowsCheckedOrUncheckedAppsAndSelectAllCoversOnlyThoseShown() {
        filter(1);
        assertEquals("{Alpha=true}", shown().toString());
        // With every shown row checked, select-all shows as checked.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_select_all)).isChecked());

        filter(2);
        assertEquals("{Beta=false, Gamma=false}", shown().toString());
        activity.findViewById(R.id.cb_select_all).performClick();
        // Select-all checks only Beta and Gamma, the rows shown under the unchecked filter.
        assertEquals("{Beta=true, Gamma=true}", shown().toString());

        filter(0);
        // All three apps are checked by now, so select-all is checked, and clicking it unchecks
        // every app.
        activity.findViewById(R.id.cb_select_all).performClick();
        assertEquals(Collections.singleton(false), new HashSet<>(shown().values()));
        filter(1);
        assertEquals("{}", shown().toString());
        // With no rows shown, select-all is disabled.
        assertFalse(activity.findViewById(R.id.cb_select_all).isEnabled());
    }

    @Test
    public void backAfterAChangeAsksBeforeLeavingWithoutSaving() {
        tap("Gamma");
        activity.onBackPressed();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CancelNotificationAppSelectedDialog.class.getName(), ask.intent.getComponent().getClassName());
        // RESULT_CANCELED keeps the screen open with the change still pending, so the second back
        // asks again.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // Leaving on RESULT_OK drops the tap that checked Gamma, and its stored value is false.
        assertEquals("false", saved().get("com.gamma"));
    }
}
