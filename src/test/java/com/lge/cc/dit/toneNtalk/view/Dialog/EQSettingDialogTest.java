package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.widget.LinearLayout;
import android.widget.RadioButton;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GAIA frames: FF 01 00 len 00 0A command(2) payload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class EQSettingDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void pickAfterTheHeadsetsEqIsSentToIt() throws Exception {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        // Byte counts taken before each step let sentSince see only frames written after that
        // point, so earlier traffic cannot satisfy a wait.
        int opened = headset.received().length;
        EQSettingDialog dialog = Robolectric.buildActivity(EQSettingDialog.class).setup().get();
        LinearLayout list = dialog.findViewById(R.id.ll_radio_button_list);
        // asks the headset for its EQ, and keeps the list off until it answers
        await("get EQ", () -> sentSince(headset, opened).contains("FF 01 00 00 00 0A 02 94"));
        assertFalse(list.getChildAt(0).isEnabled());

        // Reply with length 2, command 82 94 (the request's command with its top bit set) and
        // payload 00 03, which must end with row 2 checked.
        headset.send(bytes(0xFF, 1, 0, 2, 0x00, 0x0A, 0x82, 0x94, 0, 3));
        await("EQ shown", () -> ((RadioButton) list.getChildAt(2).findViewById(R.id.rb_radio_button_item)).isChecked());
        assertTrue(list.getChildAt(0).isEnabled());

        int sent = headset.received().length;
        list.getChildAt(0).performClick();
        // Picking row 0 must send command 02 14 with the single payload byte 01, and the dialog
        // then closes.
        await("set EQ", () -> sentSince(headset, sent).contains("FF 01 00 01 00 0A 02 14 01"));
        assertTrue(dialog.isFinishing());
    }
}
