/*
 * Tests the tone settings screen, whose rows are built under ll_notification_setting from values
 * stored through PreferenceHelper. Each test writes preferences first and then builds the
 * activity, so its first layout reflects them. row() finds a row by its title text and summary()
 * reads that row's summary text. The first test checks that each summary matches the stored mode
 * and that each click starts the matching screen. The second test stores values the screen cannot
 * show and checks that both the summary and the stored preference come back as a supported choice.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.Dialog.VoiceLanguageSettingDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ToneSettingActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    // Both fields are filled in setUp from the rule's application before any test runs.
    private Application app;
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        app = env.app;
        prefs = PreferenceHelper.instance(app);
    }

    // Linear scan of the direct children comparing each list_item_title text; the first match
    // wins, and a missing title fails the test with that title in the message.
    private static View row(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Every child is assumed to hold a list_item_title TextView; a child without one fails
            // here instead of being skipped.
            if (title.equals(((TextView) row.findViewById(R.id.list_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(R.id.list_item_summary)).getText().toString();
    }

    @Test
    public void rowsShowTheCurrentSettingsAndOpenTheirScreens() {
        prefs.putFFButtonMode(FFButtonSettingActivity.MODE_CURRENT_TIME);
        prefs.putRewindButtonMode(FFButtonSettingActivity.MODE_VOICE_MEMO);
        // The favourite-call value comes from an integer resource, so the test follows whatever
        // number the resources assign.
        prefs.putSpeedDialMode(app.getResources().getInteger(R.integer.speed_dial_favorite_call));
        ToneSettingActivity activity = Robolectric.buildActivity(ToneSettingActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.ll_notification_setting);
        String[] buttonModes = app.getResources().getStringArray(R.array.ff_button_setting);
        ShadowActivity screen = shadowOf(activity);

        View call = row(rows, app.getString(R.string.tone_n_talk_ios_setting_call_btn));
        // A stored favourite-call mode is shown as entry 1 of the speed_dial_mode array.
        assertEquals(app.getResources().getStringArray(R.array.speed_dial_mode)[1], summary(call));
        call.performClick();
        assertEquals(SpeedDialActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        View ff = row(rows, app.getString(R.string.fast_forward));
        // MODE_CURRENT_TIME is shown as entry 1 of ff_button_setting and MODE_VOICE_MEMO as entry
        // 0, as the two assertions pin down.
        assertEquals(buttonModes[1], summary(ff));
        ff.performClick();
        assertEquals(FFButtonSettingActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        View rewind = row(rows, app.getString(R.string.fast_rewind));
        assertEquals(buttonModes[0], summary(rewind));
        rewind.performClick();
        assertEquals(RewindButtonSettingActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        row(rows, app.getString(R.string.tone_n_talk_ios_vp_language)).performClick();
        // The language choice is the only one opened for a result, with request code 13.
        ShadowActivity.IntentForResult language = screen.getNextStartedActivityForResult();
        assertEquals(VoiceLanguageSettingDialog.class.getName(), language.intent.getComponent().getClassName());
        assertEquals(13, language.requestCode);
    }

    @Test
    public void storedValuesTheScreenCannotShowAreCorrectedAndSaved() {
        // A button mode past the choices, and voice dial on a headset without it.
        prefs.putFFButtonMode(5);
        prefs.putSpeedDialMode(app.getResources().getInteger(R.integer.speed_dial_voice_dial));
        ToneSettingActivity activity = Robolectric.buildActivity(ToneSettingActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.ll_notification_setting);

        // Mode 5 has no entry, so the screen shows entry 1 and writes 1 back, which the next
        // assertion reads from preferences.
        assertEquals(app.getResources().getStringArray(R.array.ff_button_setting)[1],
                summary(row(rows, app.getString(R.string.fast_forward))));
        assertEquals(1, prefs.getFFButtonMode());
        // On this headset voice dial is replaced by mode 2, shown as entry 2 of speed_dial_mode
        // and stored as 2.
        assertEquals(app.getResources().getStringArray(R.array.speed_dial_mode)[2],
                summary(row(rows, app.getString(R.string.tone_n_talk_ios_setting_call_btn))));
        assertEquals(2, prefs.speedDialMode());
    }
}
