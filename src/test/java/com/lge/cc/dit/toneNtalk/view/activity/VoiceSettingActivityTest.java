/*
 * Tests the voice notification settings screen. setUp grants notification access, turns reading
 * on, stores a beep sound and the fast speed, installs two launcher apps and saves a read list
 * containing one installed and one absent package, then builds the activity. One test checks the
 * summaries and the screens each row opens. The other test toggles the switches and checks the
 * saved preferences. text() reads a TextView by id, and opened() clicks a row and returns the
 * class of the screen it started.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.AppsBean;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.AlarmSoundSettingDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.TTSSpeedSettingDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VoiceSettingActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;
    private VoiceSettingActivity activity;

    @Before
    public void setUp() {
        NotificationSettingActivityTest.allowNotificationAccess(env.app);
        prefs = PreferenceHelper.instance(env.app);
        prefs.putIsNotificationServiceOn(true);
        prefs.putIsReadServiceOn(true);
        // Sound number 3 is stored with the sound prefix and shown as entry 2 of beep_sound.
        prefs.putBeepSound(env.app.getString(R.string.sound_prefix) + 3);
        // The fast speed value is shown as entry 2 of tts_speed.
        prefs.putVoiceSpeed(env.app.getResources().getInteger(R.integer.speed_fast_value));
        LauncherApps.install(env.app, "com.alpha", "Alpha");
        LauncherApps.install(env.app, "com.beta", "Beta");
        ArrayList<AppsBean> read = new ArrayList<>();
        read.add(new AppsBean("true", "com.alpha"));
        // com.removed is not installed, so the selected-apps summary counts only com.alpha and
        // shows 1.
        read.add(new AppsBean("true", "com.removed"));
        prefs.putNotificationApps(true, read);
        activity = Robolectric.buildActivity(VoiceSettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Pops the intent the click started; if nothing was started, reading its component fails the
    // test.
    private String opened(int row) {
        activity.findViewById(row).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void showsTheChosenSoundSpeedAndInstalledAppsAndOpensTheirChoices() {
        assertEquals(env.app.getResources().getStringArray(R.array.beep_sound)[2], text(R.id.tv_beep_sound_summary));
        assertEquals(env.app.getResources().getStringArray(R.array.tts_speed)[2], text(R.id.tv_read_speed_summary));
        assertEquals(String.format(env.app.getString(R.string.tone_n_talk_ios_selected_apps_2), 1),
                text(R.id.tv_voice_app_summary));

        assertEquals(AlarmSoundSettingDialog.class.getName(), opened(R.id.item_voice_notificaion_sound_setting));
        assertEquals(TTSSpeedSettingDialog.class.getName(), opened(R.id.item_voice_notificaion_tts_speed));
        activity.findViewById(R.id.item_voice_notificaion_app_setting).performClick();
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsNotificationActivity.class.getName(), apps.getComponent().getClassName());
        // The default passed is false, so this passes only when the screen puts true explicitly,
        // selecting the reading variant of the app list.
        assertTrue(apps.getBooleanExtra("is_read_service_settings", false));
    }

    @Test
    public void switchesSaveTheReadingOptions() {
        // Starting from on, a row click turns reading off and the label changes to switch_off.
        activity.findViewById(R.id.item_voice_notificaion).performClick();
        assertFalse(prefs.isReadServiceOn());
        assertEquals(activity.getString(R.string.switch_off), text(R.id.tv_voice_notification));
        activity.findViewById(R.id.sc_voice_onoff).performClick();
        assertTrue(prefs.isReadServiceOn());

        // Each option is compared with its value read just before the click, so the test holds
        // whatever defaults the preferences have.
        boolean screenOff = prefs.isReadWhenDisplayOff();
        activity.findViewById(R.id.rl_screen_off).performClick();
        assertEquals(!screenOff, prefs.isReadWhenDisplayOff());
        boolean beepOnly = prefs.isBeepOnly();
        activity.findViewById(R.id.rl_sound_only).performClick();
        assertEquals(!beepOnly, prefs.isBeepOnly());
        boolean lowerMusic = prefs.isReduceVolumeWhenMusicPlaying();
        activity.findViewById(R.id.rl_root_layout).performClick();
        assertEquals(!lowerMusic, prefs.isReduceVolumeWhenMusicPlaying());
    }
}
