package com.lge.cc.dit.toneNtalk.utils.tts;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
        // An empty text is skipped, so only two read-outs are expected.
        tts.speak("");
        tts.speak("Message from Bob. Call me");
        FeatureTestEnv.await("both messages", () -> FeatureTestEnv.spoken().size() == 2);
        assertEquals(Arrays.asList("Message from Ann. Lunch?", "Message from Bob. Call me"), FeatureTestEnv.spoken());

        // While the TTS status is off, a message is dropped, not queued. Once the status is back
        // on, only the next message is read, as the third.
        PreferenceHelper.instance(app).putTTSStatus(false);
        tts.speak("Message from Cy. Hi");
        PreferenceHelper.instance(app).putTTSStatus(true);
        tts.speak("Message from Dee. Bye");
        FeatureTestEnv.await("the next read-out", () -> FeatureTestEnv.spoken().size() == 3);
        assertEquals("Message from Dee. Bye", FeatureTestEnv.spoken().get(2));
    }
}
