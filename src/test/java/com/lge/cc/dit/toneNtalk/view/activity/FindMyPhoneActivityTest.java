package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer.FmpPlayerImp;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class FindMyPhoneActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private FindMyPhoneActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        AudioManager audio = (AudioManager) env.app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        activity = Robolectric.buildActivity(FindMyPhoneActivity.class).setup().get();
        // the ring starts on the player's own thread, at full volume
        for (int i = 0; i < 200 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) {
            Thread.sleep(10);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @After
    public void tearDown() {
        // Ends the player's thread and drops the shared player, as onDestroy's stop() does (its
        // closing of the ring tone file needs java.io opened to Robolectric on this JVM).
        ReflectionHelpers.setStaticField(FmpPlayerImp.class, "sIsPlay", false);
        ReflectionHelpers.setStaticField(FmpPlayerImp.class, "sPlayer", null);
        ReflectionHelpers.setStaticField(FmpPlayerImp.class, "sFmwMainActivity", null);
    }

    @Test
    public void stopEndsTheRinging() {
        Button stop = activity.findViewById(R.id.btn_cancel);
        assertEquals(activity.getString(R.string.stop), stop.getText().toString());
        stop.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRingingEndsByItselfAfterAMinute() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
