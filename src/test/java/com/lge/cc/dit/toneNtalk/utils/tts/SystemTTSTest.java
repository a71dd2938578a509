/*
 * Drives the system text-to-speech wrapper through repeated engine start failures using
 * Robolectric's TextToSpeech shadow. Each failure goes to the newest engine's init listener. The
 * test expects each failed engine to be shut down and replaced, with read-out staying on for four
 * failures. On the fifth, read-out and the stored TTS status go off, and a rebuild on another
 * thread makes fresh engines.
 */
package com.lge.cc.dit.toneNtalk.utils.tts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SystemTTSTest {

    /** The engine behind the newest TextToSpeech failed to start. */
    private static void engineFails() {
        // Only the most recently built engine is failed, so each call hits the retry made by the
        // previous failure.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
    }

    @Test
    public void engineIsRetriedFourTimesAndThenReadOutIsSwitchedOffAndTtsRebuilt() throws InterruptedException {
        Application app = FeatureTestEnv.setUp();
        FeatureTestEnv.useSystemTts(app);
        FeatureTestEnv.startService(app);
        PreferenceHelper prefs = PreferenceHelper.instance(app);
        SystemTTS.instance(app);

        // Each attempt is fetched before failing it, because the failure produces the next engine
        // and the shutdown check must look at the old one.
        for (int i = 0; i < 4; i++) {
            TextToSpeech attempt = ShadowTextToSpeech.getLastTextToSpeechInstance();
            engineFails();
            assertTrue(shadowOf(attempt).isShutdown());
            assertTrue(prefs.isReadServiceOn());
        }
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        engineFails();
        assertFalse(prefs.isReadServiceOn());
        assertFalse(prefs.getTTSStatus());
        // the rebuild runs on a thread of its own and makes a new engine (then another)
        FeatureTestEnv.await("the rebuilt TTS", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != last);
        // The short sleep gives the rebuild thread time to make its second engine before the test
        // ends.
        Thread.sleep(100);
    }
}
