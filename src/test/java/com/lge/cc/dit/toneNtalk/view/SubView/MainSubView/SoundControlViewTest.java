/*
 * Tests the home screen's sound control: the volume bar and the EQ button. These exchange frames
 * with the headset in the format the class comment gives. The volume test notes how many bytes the
 * headset has received before each step and uses sentSince to read only what the app wrote after
 * that point, so earlier traffic cannot satisfy a check. It then answers the volume request and
 * checks the bar on its 15-step scale, and a key press sends the changed volume back.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lge.cc.dit.toneNtalk.view.Dialog.EQSettingDialog;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.bytes;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.sentSince;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Lorvevel frames: kind op(2, LE) length(2, LE) data; 01 command, 83 indication. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class SoundControlViewTest {

    // A model name that the connected tests expect to show the sound control.
    private static final String HBS1110 = "LG HBS1110";

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void barShowsTheHeadsetsVolumeAndSendsTheUsersChange() throws Exception {
        StandInHeadset headset = mEnv.connect(HBS1110);
        // Bytes already received while connecting; the volume request must appear after this
        // offset.
        int opened = headset.received().length;
        SoundControlView view = subView(mEnv.openMain(), SoundControlView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        SeekBar bar = view.findViewById(R.id.seekBar);

        // asks the volume; the headset reports 85 of its 127 steps: 10 of 15
        await("volume asked", () -> sentSince(headset, opened).contains("01 08 00 00 00"));
        // The answer reuses the operation byte of the request above, sent as the indication kind.
        headset.send(bytes(0x83, 0x08, 0, 1, 0, 84));
        await("volume shown", () -> bar.getProgress() == 10);
        // The bar keeps its own 15-step range whatever the headset's scale, so its progress is the
        // converted value.
        assertEquals(15, bar.getMax());

        int moved = headset.received().length;
        // A DPAD_RIGHT key on a SeekBar moves it by its key increment, which for a max of 15
        // rounds to 1, so progress goes from 10 to 11.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // 11 of 15 is 93 (0x5D) of 127
        await("volume set", () -> sentSince(headset, moved).contains("01 09 00 01 00 5D"));
    }

    @Test
    public void eqButtonOpensTheEqChoice() {
        mEnv.connect(HBS1110);
        MainActivity main = mEnv.openMain();
        subView(main, SoundControlView.class).findViewById(R.id.btn_eq).performClick();
        // The EQ button opens EQSettingDialog as an activity, so it shows up as the next started
        // intent.
        assertEquals(EQSettingDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenWithoutAHeadset() {
        SoundControlView view = subView(mEnv.openMain(), SoundControlView.class);
        // With no headset ever connected, the view stays GONE.
        assertEquals(View.GONE, view.getVisibility());
    }
}
