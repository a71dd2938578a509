/*
 * Checks VoiceLanguageSettingDialog against a GAIA headset. Opening it sends two requests: the
 * answer to the first fills the list from the non-North-America language array with rows disabled,
 * and the answer to the second checks the current language and enables the rows. A tapped row is
 * sent back as a frame with command 02 12, and the dialog finishes with RESULT_OK.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.bytes;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GAIA frames: FF 01 00 len 00 0A command(2) payload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VoiceLanguageSettingDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();


    @Test
    public void headsetsLanguagesAreListedAndAPickIsSent() throws Exception {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        // Mark taken before the activity is built, because both requests go out during setup.
        int sent = headset.received().length;
        VoiceLanguageSettingDialog dialog = Robolectric.buildActivity(VoiceLanguageSettingDialog.class).setup().get();
        ViewGroup rows = dialog.findViewById(R.id.ll_radio_button_list);

        // asks for the headset's language set (module id) and its current language
        await("language request", () -> sentSince(headset, sent).contains("FF 01 00 00 00 0A 03 03")
                && sentSince(headset, sent).contains("FF 01 00 00 00 0A 02 92"));
        // Length byte 07 matches the seven payload bytes after command 83 03; with this payload
        // the list comes from the non-North-America array.
        headset.send(bytes(0xFF, 1, 0, 7, 0x00, 0x0A, 0x83, 0x03, 0, 0, 0, 0, 1, 0, 1));
        String[] languages = mEnv.app.getResources().getStringArray(R.array.more_language_list_non_north_america);
        // Rows are compared by count with that array.
        await("languages listed", () -> rows.getChildCount() == languages.length);
        assertEquals(languages[0], ((TextView) rows.getChildAt(0).findViewById(R.id.tv_radio_button_item)).getText().toString());
        // Rows stay disabled until the current language is known.
        assertFalse(rows.getChildAt(0).isEnabled());

        // The two-byte payload 00 02 marks row 2 as the current language.
        headset.send(bytes(0xFF, 1, 0, 2, 0x00, 0x0A, 0x82, 0x92, 0, 2));
        await("current language", () -> ((RadioButton) rows.getChildAt(2).findViewById(R.id.rb_radio_button_item)).isChecked());
        // The second answer is what enables the rows.
        assertTrue(rows.getChildAt(0).isEnabled());

        // A new mark, so only the frame sent by the pick is searched.
        int picked = headset.received().length;
        rows.getChildAt(0).performClick();
        // Picking row 0 sends command 02 12 with length 01 and the single payload byte 00.
        await("language set", () -> sentSince(headset, picked).contains("FF 01 00 01 00 0A 02 12 00"));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
