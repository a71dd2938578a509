/*
 * Checks VibrationCountSettingDialog in both places the vibration count can live. Opened with -1
 * and no headset, it reads and writes the count through PreferenceHelper. With a Lorvevel headset
 * connected, it asks the headset, builds its list only from the answer, and sends the picked count
 * back. In both tests a row index is the count minus one, and the dialog finishes after a pick.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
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

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.bytes;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lorvevel frames: kind op(2, LE) length(2, LE) data; 01 command, 83 indication. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VibrationCountSettingDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // The container that holds one child for each count choice.
    private static ViewGroup rows(VibrationCountSettingDialog dialog) {
        return dialog.findViewById(R.id.ll_radio_button_list);
    }

    // Reads the radio button inside a row; it throws if that row has not been added yet.
    private static boolean checked(VibrationCountSettingDialog dialog, int row) {
        return ((RadioButton) rows(dialog).getChildAt(row).findViewById(R.id.rb_radio_button_item)).isChecked();
    }


    private VibrationCountSettingDialog open(int countFromHeadset) {
        // as VibrationSettingActivity opens it with the count the headset reported (-1: none yet)
        Intent intent = new Intent(mEnv.app, VibrationCountSettingDialog.class)
                .putExtra(mEnv.app.getString(R.string.vibration_count_from_headset), countFromHeadset);
        return Robolectric.buildActivity(VibrationCountSettingDialog.class, intent).setup().get();
    }

    @Test
    public void withoutHeadsetSupportTheCountIsStoredInTheApp() {
        // A stored count of 3 should check row 2.
        PreferenceHelper.instance(mEnv.app).putVibrateMessenger(3);
        VibrationCountSettingDialog dialog = open(-1);
        assertTrue(checked(dialog, 2));

        // Tapping row 0 stores count 1.
        rows(dialog).getChildAt(0).performClick();
        assertEquals(1, PreferenceHelper.instance(mEnv.app).vibrateMessenger());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aHeadsetKeepingTheCountIsAskedAndSet() throws Exception {
        StandInHeadset headset = mEnv.connect(StandInHeadset.LORVEVEL);
        // Mark taken before the dialog opens, because its query goes out during setup.
        int sent = headset.received().length;
        VibrationCountSettingDialog dialog = open(-1);
        // no count known yet: the headset is asked, and its answer fills the list
        await("count asked", () -> sentSince(headset, sent).contains("01 17 00 00 00"));
        // The query is kind 01, op 0x0017 little-endian (17 00), length 0 (00 00); the list stays
        // empty until it is answered.
        assertEquals(0, rows(dialog).getChildCount());
        // Kind 83 for the same op 0x0017 with length 1 and data 02: count 2, so row 1 is checked
        // among three rows.
        headset.send(bytes(0x83, 0x17, 0, 1, 0, 2));
        await("list shown", () -> rows(dialog).getChildCount() == 3 && checked(dialog, 1));

        // A new mark, so only the frame sent by the pick is searched.
        int picked = headset.received().length;
        rows(dialog).getChildAt(2).performClick();
        // Row 2 means count 3, sent as op 0x0016 with the single data byte 03.
        await("count set", () -> sentSince(headset, picked).contains("01 16 00 01 00 03"));
        assertTrue(dialog.isFinishing());
    }
}
