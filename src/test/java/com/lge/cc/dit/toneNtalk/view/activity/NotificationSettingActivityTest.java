/*
 * Checks the notification settings screen against the system notification access setting and three
 * PreferenceHelper flags (notification service, read service, vibrate service). Without access,
 * the screen starts AccessibilitySettingDialog for result. An OK from that guide leads to the
 * system notification listener settings, and a CANCELED turns all three flags off. When access is
 * granted in the system settings and the screen comes back, the notification flag is on and the
 * voice switch is enabled. With access already granted, no guide opens, the switches save on click
 * and the rows open the voice and vibration screens. Each test sets its flags before open, so the
 * screen reads them when it is created.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.AccessibilitySettingDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class NotificationSettingActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;
    private ActivityController<NotificationSettingActivity> controller;
    private NotificationSettingActivity activity;

    @Before
    public void setUp() {
        prefs = PreferenceHelper.instance(env.app);
    }

    /** The user lets the app read notifications in the system settings. */
    static void allowNotificationAccess(android.app.Application app) {
        // The secure setting lists enabled listeners as flattened package/class component names.
        // Putting the app's listener there makes the screen see notification access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.lge.cc.dit.toneNtalk.NotificationListener");
    }

    // Builds and resumes a fresh screen; any preferences must already be set before this call.
    private void open() {
        controller = Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        activity = controller.get();
    }

    // Takes the next activity started for result and checks it is the guide dialog with the
    // accessibility path as its summary. It fails if nothing was started.
    private ShadowActivity.IntentForResult guide() {
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccessibilitySettingDialog.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.tone_n_talk_ios_setting_path_accessibility),
                guide.intent.getStringExtra(activity.getString(R.string.dialog_summary)));
        return guide;
    }

    // The intent_isdialog extra set to true marks a result as coming from the guide dialog; the
    // tests attach it to both OK and CANCELED results.
    private Intent fromDialog() {
        return new Intent().putExtra(activity.getString(R.string.intent_isdialog), true);
    }

    @Test
    public void withoutNotificationAccessTheGuideLeadsToTheSystemSettingAndBack() {
        prefs.putIsNotificationServiceOn(false);
        open();
        // With the flag off and no access, the voice switch is disabled.
        assertFalse(activity.findViewById(R.id.setting_voice_onoff).isEnabled());

        shadowOf(activity).receiveResult(guide().intent, Activity.RESULT_OK, fromDialog());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());

        allowNotificationAccess(env.app);
        // Stopping before the result and restarting after it mirrors leaving for the system
        // settings and coming back, so the screen's return path runs after access was granted.
        controller.pause().stop();
        // The system settings return CANCELED, yet the flag ends up on, so the granted access
        // decides the outcome rather than the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();

        assertTrue(prefs.isNotificationServiceOn());
        assertTrue(activity.findViewById(R.id.setting_voice_onoff).isEnabled());
    }

    @Test
    public void decliningTheGuideTurnsTheNotificationsOff() {
        prefs.putIsNotificationServiceOn(true);
        prefs.putIsReadServiceOn(true);
        prefs.putIsVibrateServiceOn(true);
        open();

        // Cancelling the guide with the dialog marker clears all three flags that were set to true
        // above.
        shadowOf(activity).receiveResult(guide().intent, Activity.RESULT_CANCELED, fromDialog());

        assertFalse(prefs.isNotificationServiceOn());
        assertFalse(prefs.isReadServiceOn());
        assertFalse(prefs.isVibrateServiceOn());
    }

    @Test
    public void withAccessTheSwitchesSaveAndTheRowsOpenTheirScreens() {
        allowNotificationAccess(env.app);
        prefs.putIsNotificationServiceOn(true);
        prefs.putIsReadServiceOn(false);
        prefs.putIsVibrateServiceOn(false);
        open();
        // With access granted and the flag on, opening starts nothing, so the guide is not shown.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each switch click turns its saved flag from false to true.
        activity.findViewById(R.id.setting_voice_onoff).performClick();
        assertTrue(prefs.isReadServiceOn());
        activity.findViewById(R.id.setting_vibration_onoff).performClick();
        assertTrue(prefs.isVibrateServiceOn());

        activity.findViewById(R.id.voice_notificaion_layout).performClick();
        assertEquals(VoiceSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call takes its intent off the queue, so each check sees only
        // the latest row click.
        activity.findViewById(R.id.vibraion_notification_layout).performClick();
        assertEquals(VibrationSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
