/*
 * Checks the tone-location screen's two states after its delayed map setup. A tone model is stored
 * as the latest headset, and the stored latitude and longitude decide which panel shows. open
 * builds the screen, lets the delay pass, and requires the loading text to be hidden before a test
 * reads the panels.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ToneLocationActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        prefs = PreferenceHelper.instance(env.app);
        // The screen is opened for a tone model, so the latest model is stored before each test.
        prefs.putLatestTone(FeatureListUtil.eModelClassification.TWS_TONE);
    }

    private ToneLocationActivity open() {
        ToneLocationActivity activity = Robolectric.buildActivity(ToneLocationActivity.class).setup().get();
        // the map is set up a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second idle runs anything the delayed setup itself posted.
        shadowOf(Looper.getMainLooper()).idle();
        // A hidden loading text shows that setup has finished, so the panel checks that follow are
        // reliable.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
        return activity;
    }

    @Test
    public void withoutAStoredLocationTheScreenSaysSo() {
        // Zero for both latitude and longitude counts as no stored location.
        prefs.putLatitude(0);
        prefs.putLongitude(0);
        ToneLocationActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_gps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_gps_info).getVisibility());
        assertEquals(activity.getString(R.string.tone_n_talk_ios_no_gps_info),
                ((TextView) activity.findViewById(R.id.tv_location_info)).getText().toString());
    }

    @Test
    public void aStoredLocationIsShownOnTheMap() {
        // Any nonzero pair is treated as a stored location and shown in the info panel.
        prefs.putLatitude(37.5665);
        prefs.putLongitude(126.9780);
        ToneLocationActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_gps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_gps_info).getVisibility());
    }
}
