/*
 * Checks that TTSSpeedSettingDialog lists one radio row for each entry of the tts_speed array,
 * checks the row that matches the stored voice speed, and stores a tapped row's position as the
 * new speed before finishing. Row index and stored value match: speed 1 checks row 1, and tapping
 * row 2 stores 2.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class TTSSpeedSettingDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void pickedSpeedIsStored() {
        // The speed is stored before the dialog is built, so the checked row reflects it.
        PreferenceHelper.instance(mEnv.app).putVoiceSpeed(1);
        // as VoiceSettingActivity opens it
        TTSSpeedSettingDialog dialog = Robolectric.buildActivity(TTSSpeedSettingDialog.class).setup().get();
        ViewGroup rows = dialog.findViewById(R.id.ll_radio_button_list);
        // One row for each string in the array.
        assertEquals(mEnv.app.getResources().getStringArray(R.array.tts_speed).length, rows.getChildCount());
        assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.rb_radio_button_item)).isChecked());

        // Clicking the row view itself, not its radio button, is enough to pick it.
        rows.getChildAt(2).performClick();
        assertEquals(2, PreferenceHelper.instance(mEnv.app).voiceSpeed());
        assertTrue(dialog.isFinishing());
    }
}
