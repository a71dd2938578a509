/*
 * Checks the headset picture and battery icon in the home screen's ConnectInfoImageView. A
 * connected GAIA headset shows its connected picture, and a battery answer from the headset
 * selects the battery drawable by voltage. A low reading also makes the icon blink on a timer.
 * With nothing connected, the picture follows the kind saved by putLatestTone and the battery icon
 * is hidden. Drawables are identified by the resource id Robolectric records when it creates them.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.bytes;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** GAIA battery answer: FF 01 00 03 00 0A 83 02 status millivolts(2). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ConnectInfoImageViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Returns 0 when no drawable is set; Android resource ids are never 0, so a missing image
    // never matches an expected drawable.
    private static int picture(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // Looks the image up inside the subview found on the main activity.
    private ImageView image(MainActivity main, int id) {
        return subView(main, ConnectInfoImageView.class).findViewById(id);
    }

    @Test
    public void showsTheConnectedHeadsetAndItsBattery() throws Exception {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        MainActivity main = mEnv.openMain();
        // The connected picture is set as soon as the screen opens, before any battery answer.
        assertEquals(R.drawable.img_toneandtalk_home_connected_classic, picture(image(main, R.id.iv_connect_tone)));

        // 3650 mV: half full
        headset.send(bytes(0xFF, 1, 0, 3, 0x00, 0x0A, 0x83, 0x02, 0, 0x0E, 0x42));
        // The payload 00 0E 42 is status 0 and millivolts 0x0E42 = 3650.
        ImageView battery = image(main, R.id.iv_battery_left);
        // await keeps polling, because the answer may be handled after send returns.
        await("battery shown", () -> battery.getVisibility() == View.VISIBLE
                && picture(battery) == R.drawable.friends_battery_charging_02);
    }

    @Test
    public void aNearlyEmptyBatteryBlinks() throws Exception {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        MainActivity main = mEnv.openMain();
        // Millivolts 0x0BB8 = 3000, below the 3650 above, selects charging_04.
        headset.send(bytes(0xFF, 1, 0, 3, 0x00, 0x0A, 0x83, 0x02, 0, 0x0B, 0xB8));
        ImageView battery = image(main, R.id.iv_battery_left);
        await("low battery", () -> picture(battery) == R.drawable.friends_battery_charging_04);

        // Records the current phase, since the blink may be in either state when the check starts.
        int shown = battery.getVisibility();
        // Each 500 ms of looper time flips visibility between VISIBLE and INVISIBLE, and the
        // second step brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shown == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, battery.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shown, battery.getVisibility());
    }

    @Test
    public void disconnectedPictureIsTheLastHeadsetsKind() {
        // TWS_TONE is saved as the latest headset kind, with no headset connected.
        PreferenceHelper.instance(mEnv.app).putLatestTone(FeatureListUtil.eModelClassification.TWS_TONE);
        MainActivity main = mEnv.openMain();
        assertEquals(R.drawable.img_toneandtalk_home_disconnected_tws, picture(image(main, R.id.iv_connect_tone)));
        // With nothing connected, the battery icon is GONE rather than INVISIBLE.
        assertEquals(View.GONE, image(main, R.id.iv_battery_left).getVisibility());
    }
}
