/*
 * Checks the find-my-phone screen. Opening it raises the music stream to its maximum while it
 * rings. Ending it, by the stop button or by a one-minute timeout on the main looper, lets
 * onDestroy stop FmpPlayerImp and put the earlier volume of 3 back. setUp sets that starting
 * volume before building the screen and waits for the player's thread to raise it; each test then
 * finishes through destroyed.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer.FmpPlayerImp;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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

    private ActivityController<FindMyPhoneActivity> controller;
    private FindMyPhoneActivity activity;
    private AudioManager audio;

    @Before
    public void setUp() throws InterruptedException {
        audio = (AudioManager) env.app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 3 is the value destroyed expects to see restored; flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        controller = Robolectric.buildActivity(FindMyPhoneActivity.class).setup();
        activity = controller.get();
        // the ring starts on the player's own thread, at full volume
        for (int i = 0; i < 200 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) {
            Thread.sleep(10);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Android ends the finishing screen; its onDestroy stops the ring and puts the volume back. */
    private void destroyed() {
        assertTrue(activity.isFinishing());
        // Under Robolectric, finish only marks the activity as finishing, so the controller drives
        // pause, stop and destroy itself.
        controller.pause().stop().destroy();
        assertFalse(FmpPlayerImp.isPlay());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stopEndsTheRinging() {
        Button stop = activity.findViewById(R.id.btn_cancel);
        assertEquals(activity.getString(R.string.stop), stop.getText().toString());
        stop.performClick();
        destroyed();
    }

    @Test
    public void theRingingEndsByItselfAfterAMinute() {
        // 59 seconds of looper time must not end the screen; the next second reaches 60 and must,
        // which fixes the timeout at one minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        destroyed();
    }
}
