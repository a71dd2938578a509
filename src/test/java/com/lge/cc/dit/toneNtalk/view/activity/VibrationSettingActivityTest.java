/*
 * Tests the vibration notification settings screen. setUp grants notification access, turns the
 * notification and vibration services on, stores messenger count 2 and builds the activity, so
 * every test starts with vibration on and a known count. One test checks the count summary and
 * where the count row and app rows lead. The other test toggles vibration off through the row and
 * back on through the switch, reading the result from preferences each time.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.VibrationCountSettingDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VibrationSettingActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;
    private VibrationSettingActivity activity;

    @Before
    public void setUp() {
        // The helper from NotificationSettingActivityTest is reused so this screen sees the same
        // notification access.
        NotificationSettingActivityTest.allowNotificationAccess(env.app);
        prefs = PreferenceHelper.instance(env.app);
        prefs.putIsNotificationServiceOn(true);
        prefs.putIsVibrateServiceOn(true);
        // Stored count 2 is shown as entry 1 of vibration_count, which the first test asserts.
        prefs.putVibrateMessenger(2);
        activity = Robolectric.buildActivity(VibrationSettingActivity.class).setup().get();
    }

    @Test
    public void showsTheStoredCountAndOpensTheCountAndAppChoices() {
        assertEquals(env.app.getResources().getStringArray(R.array.vibration_count)[1],
                ((TextView) activity.findViewById(R.id.tv_vibration_count_summary)).getText().toString());

        activity.findViewById(R.id.item_vibraion_notification_count).performClick();
        assertEquals(VibrationCountSettingDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.item_vibraion_notification_app_setting).performClick();
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsNotificationActivity.class.getName(), apps.getComponent().getClassName());
        // The default passed is true, so this passes only when the screen puts false explicitly,
        // selecting the vibration variant of the app list.
        assertFalse(apps.getBooleanExtra("is_read_service_settings", true));
    }

    @Test
    public void theRowAndTheSwitchTurnVibrationOffAndOn() {
        // Starting from on, a row click turns vibration off and the label changes to switch_off.
        activity.findViewById(R.id.item_vibraion_notification).performClick();
        assertFalse(prefs.isVibrateServiceOn());
        assertEquals(activity.getString(R.string.switch_off),
                ((TextView) activity.findViewById(R.id.tv_vibration_notification)).getText().toString());

        // The switch reverses the row's change, showing that both controls act on the same
        // preference.
        activity.findViewById(R.id.sc_vibration_onoff).performClick();
        assertTrue(prefs.isVibrateServiceOn());
    }
}
