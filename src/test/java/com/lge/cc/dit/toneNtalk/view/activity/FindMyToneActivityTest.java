/*
 * Checks the find-my-tone screen with a BES headset connected through ViewTestEnv. With no battery
 * level reported, the bud icons show the lowest charge drawable and blink. The left beep button
 * sends a command that the headset receives and switches its own text between stop and start while
 * the right button stays at start. Clicks pass through ButterKnife's debouncing listener, so setUp
 * switches it on and the test idles the main looper between clicks.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class FindMyToneActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Before
    public void setUp() {
        // ButterKnife ignores clicks until the main looper has run after the last one
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @Test
    public void lowBudsBlinkAndEachBeepButtonTogglesItsBeep() throws Exception {
        StandInHeadset headset = env.connect(StandInHeadset.BES);
        FindMyToneActivity activity = Robolectric.buildActivity(FindMyToneActivity.class).setup().get();

        // no battery level reported yet, so both buds show the lowest level, blinking
        ImageView left = activity.findViewById(R.id.left_battery);
        assertEquals(R.drawable.ic_battery_charging_04, shadowOf(left.getDrawable()).getCreatedFromResId());
        // The visibility is recorded before the wait so a change can be detected afterwards.
        int shown = left.getVisibility();
        // the blink runs on RxJava's clock, every half second
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(shown, left.getVisibility());

        Button leftBeep = activity.findViewById(R.id.left_beep_start_stop);
        // Counts the bytes the headset has received so far; the await below polls until that count
        // grows.
        int before = headset.received().length;
        leftBeep.performClick();
        assertEquals(activity.getString(R.string.stop), leftBeep.getText().toString());
        LinkTestEnv.await("the beep command at the headset", () -> headset.received().length > before);

        // Idling re-enables the debouncer. Without it, the second click would be ignored and the
        // text would stay at stop.
        shadowOf(Looper.getMainLooper()).idle();
        leftBeep.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.start), leftBeep.getText().toString());
        // The right button was never pressed, so it still reads start.
        assertEquals(activity.getString(R.string.start),
                ((Button) activity.findViewById(R.id.right_beep_start_stop)).getText().toString());
    }
}
