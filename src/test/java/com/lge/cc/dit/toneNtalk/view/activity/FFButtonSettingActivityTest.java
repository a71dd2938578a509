/*
 * Checks the fast-forward and rewind button setting screens under Robolectric. setUp stores
 * MODE_VOICE_MEMO for both buttons before any screen is built, so each test starts with that
 * option checked. Each test then finds rows by their label text, clicks one and reads the saved
 * modes back from PreferenceHelper. A mode constant is used directly as an index into the
 * ff_button_setting string array, so it must be a valid position in that array.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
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

/**
 * The fast-forward and rewind button screens share one layout and list; each saves its own button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class FFButtonSettingActivityTest {

    // The rule's app is where the preferences are written and what the screens read them from.
    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        prefs = PreferenceHelper.instance(env.app);
        // Both modes are set before the activity exists, so the screen reads them when it is first
        // set up.
        prefs.putFFButtonMode(FFButtonSettingActivity.MODE_VOICE_MEMO);
        prefs.putRewindButtonMode(FFButtonSettingActivity.MODE_VOICE_MEMO);
    }

    // Matches a row to a mode through its label: MODE_CURRENT_TIME selects
    // modes[MODE_CURRENT_TIME], and the row whose tv_radio_button_item shows that text is
    // returned. Rows without that text view are skipped. If nothing matches, the test fails here
    // instead of getting null.
    private View option(Activity activity, int index) {
        String[] modes = activity.getResources().getStringArray(R.array.ff_button_setting);
        ViewGroup list = activity.findViewById(R.id.ll_ff_btn_setting_item_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_radio_button_item);
            // contentEquals compares against whatever CharSequence the TextView holds, which need
            // not be a String.
            if (text != null && modes[index].contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + modes[index]);
    }

    private static boolean checked(View option) {
        // The checked state sits on the row's radio button, while the tests click the row itself.
        return ((RadioButton) option.findViewById(R.id.rb_radio_button_item)).isChecked();
    }

    @Test
    public void pickingAnotherOptionSavesItAndCloses() {
        FFButtonSettingActivity activity = Robolectric.buildActivity(FFButtonSettingActivity.class).setup().get();
        View memo = option(activity, FFButtonSettingActivity.MODE_VOICE_MEMO);
        View time = option(activity, FFButtonSettingActivity.MODE_CURRENT_TIME);
        assertTrue(checked(memo));
        assertFalse(checked(time));

        // The option already chosen changes nothing.
        memo.performClick();
        // The screen is not finishing, which shows that a click on the row already checked did not
        // end it.
        assertFalse(activity.isFinishing());

        time.performClick();
        assertTrue(checked(time));
        assertFalse(checked(memo));
        // The new mode is in the preference by the time the screen starts finishing.
        assertEquals(FFButtonSettingActivity.MODE_CURRENT_TIME, prefs.getFFButtonMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewindScreenSavesTheRewindButtonOnly() {
        RewindButtonSettingActivity activity = Robolectric.buildActivity(RewindButtonSettingActivity.class).setup().get();
        // The rewind screen reuses the same layout but puts its own notice in the info view.
        assertEquals(activity.getString(R.string.tone_n_talk_ios_notice_previous_hotkey_record),
                ((TextView) activity.findViewById(R.id.tv_ff_button_setting_info)).getText().toString());
        assertTrue(checked(option(activity, FFButtonSettingActivity.MODE_VOICE_MEMO)));

        option(activity, FFButtonSettingActivity.MODE_CURRENT_TIME).performClick();

        assertEquals(FFButtonSettingActivity.MODE_CURRENT_TIME, prefs.getRewindButtonMode());
        // The fast-forward mode still holds the value from setUp, so the rewind screen writes only
        // its own preference.
        assertEquals(FFButtonSettingActivity.MODE_VOICE_MEMO, prefs.getFFButtonMode());
        assertTrue(activity.isFinishing());
    }
}
