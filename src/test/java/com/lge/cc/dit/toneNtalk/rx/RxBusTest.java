/*
 * Checks that a stop request sent on RxBus from another thread stops the TTS read-out only once
 * the main looper runs, and that it has no effect after the headset service has been destroyed.
 */
package com.lge.cc.dit.toneNtalk.rx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class RxBusTest {

    /** As the BES link does: the headset asked to stop the read-out, reported from its thread. */
    private static void headsetStopsReadOut() throws InterruptedException {
        // The posting thread is joined before returning, so the message has been sent by then but
        // its handling still waits for the main looper.
        Thread link = new Thread(() -> RxBus.getInstance().sendEmptyMessage(RxEvent.RESPONSE_STOP_VOICE_NOTIFICATION));
        link.start();
        link.join();
    }

    @Test
    public void stopRequestFromALinkThreadStopsTheReadOutOnTheMainThreadWhileTheServiceLives() throws Exception {
        Application app = FeatureTestEnv.setUp();
        FeatureTestEnv.useSystemTts(app);
        LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        HeadsetEventHandler service = FeatureTestEnv.startService(app);
        TTS.getInstance(app).speakWithoutBeep("Message from Ann. Lunch?");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(engine.isStopped());

        headsetStopsReadOut();
        // Not yet stopped: the subscriber runs on the main thread, which has not idled.
        assertFalse(engine.isStopped());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isStopped());

        // After onDestroy the request is sent and the looper runs again, yet the engine stays
        // unstopped, so the destroyed service no longer handles it.
        service.onDestroy();
        TTS.getInstance(app).speakWithoutBeep("Message from Bob. Call me");
        headsetStopsReadOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.isStopped());
    }
}
