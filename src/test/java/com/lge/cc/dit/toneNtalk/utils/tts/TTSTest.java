/*
 * Tests that the TTS singleton reads messages through the system engine set up by FeatureTestEnv.
 * Reading is asynchronous, so each check polls FeatureTestEnv.spoken() with await before it
 * compares the spoken list. The second test checks which audio focus hint is requested, depending
 * on the reduce-volume preference.
 */
package com.lge.cc.dit.toneNtalk.utils.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TTSTest {

    @Test
    public void messagesAreReadOneAfterAnotherAndDroppedWhileTtsIsUnusable() {
        Application app = FeatureTestEnv.setUp();
        FeatureTestEnv.useSystemTts(app);
        FeatureTestEnv.startService(app);
        TTS tts = TTS.getInstance(app);

        tts.speak("Message from Ann. Lunch?");
        // The empty string between the two messages produces no read-out, so exactly two entries
        // are expected, in call order.
        tts.speak("");
        tts.speak("Message from Bob. Call me");
        FeatureTestEnv.await("both messages", () -> FeatureTestEnv.spoken().size() == 2);
        assertEquals(Arrays.asList("Message from Ann. Lunch?", "Message from Bob. Call me"), FeatureTestEnv.spoken());

        // While the TTS status is off the third message is dropped, not queued; after it is turned
        // back on, index 2 holds the next message.
        PreferenceHelper.instance(app).putTTSStatus(false);
        tts.speak("Message from Cy. Hi");
        PreferenceHelper.instance(app).putTTSStatus(true);
        tts.speak("Message from Dee. Bye");
        FeatureTestEnv.await("the next read-out", () -> FeatureTestEnv.spoken().size() == 3);
        assertEquals("Message from Dee. Bye", FeatureTestEnv.spoken().get(2));
    }

    @Test
    public void musicIsLoweredWhenTheUserAsksForThatAndPausedOtherwise() {
        Application app = FeatureTestEnv.setUp();
        FeatureTestEnv.useSystemTts(app);
        FeatureTestEnv.startService(app);
        TTS tts = TTS.getInstance(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        PreferenceHelper.instance(app).putReduceVolumeWhenMusicPlaying(true);
        tts.speak("Message from Ann. Lunch?");
        // The focus request is checked right after speak() returns, before any waiting. With the
        // preference on, the hint is the ducking one.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        FeatureTestEnv.await("the first read-out", () -> FeatureTestEnv.spoken().size() == 1);

        // With the preference off, the plain transient hint is requested, so other audio pauses
        // instead of getting quieter.
        PreferenceHelper.instance(app).putReduceVolumeWhenMusicPlaying(false);
        tts.speak("Message from Bob. Call me");
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
    }
}
