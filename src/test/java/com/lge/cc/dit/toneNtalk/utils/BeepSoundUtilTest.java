/*
 * Checks the beep sequence of BeepSoundUtil with the third beep chosen in preferences: a silent
 * sound plays first, the chosen beep follows after a second of looper time, and the callback runs
 * half a second after that.
 */
package com.lge.cc.dit.toneNtalk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeepSoundUtilTest {

    @Test
    public void chosenBeepPlaysAfterTheSilenceThatWakesTheHeadsetAndThenTheReadOutGoesOn() throws Exception {
        Application app = FeatureTestEnv.setUp();
        PreferenceHelper.instance(app).putBeepSound(app.getString(R.string.sound_3_tag));
        int[] done = new int[1];

        BeepSoundUtil.beepAfterSlient(app, () -> done[0]++);
        // The SoundPool is read by reflection from the private static field sSoundPool, because
        // the test needs its shadow to signal that sounds have loaded.
        Field poolField = BeepSoundUtil.class.getDeclaredField("sSoundPool");
        poolField.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) poolField.get(null));
        // The shadow reports a load as finished only when told to here; the assert that follows
        // checks that the silence was then played.
        pool.notifyResourceLoaded(R.raw.slient, true);
        assertTrue(pool.wasResourcePlayed(R.raw.slient));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        pool.notifyResourceLoaded(R.raw.beep_sound_3, true);
        assertTrue(pool.wasResourcePlayed(R.raw.beep_sound_3));
        assertFalse(pool.wasResourcePlayed(R.raw.beep_sound_1));
        // The callback has not run yet when the beep plays.
        assertEquals(0, done[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, done[0]);
    }
}
