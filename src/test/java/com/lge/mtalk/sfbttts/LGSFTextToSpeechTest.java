/*
 * Checks the client for a remote text-to-speech service. Settings and text given before the
 * service is bound are sent once it connects, and later text goes straight through. The language
 * is read back as a Locale. A lost connection reports the utterance as failed and binds again, and
 * shutdown stops, unregisters and unbinds. The engine field answers the binding with an in-process
 * IRemoteService stub that logs every request in calls, listener logs the callbacks in heard, and
 * idle() runs the main looper so the binding and queued work happen.
 */
package com.lge.mtalk.sfbttts;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LGSFTextToSpeechTest {

    /**
     * The component name under which the service binding reports itself connected.
     */
    private static final ComponentName ENGINE = new ComponentName("com.lge.mtalk.sfbttts", "com.lge.mtalk.sfbttts.RemoteService");

    private Application app;
    /** What the LG TTS app was asked, in order, and what the app's listener heard. */
    private final List<String> calls = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback is logged as text, so a whole sequence can be compared with a list.
     */
    private final LGSFTextToSpeech.OnSpeakListener listener = new LGSFTextToSpeech.OnSpeakListener() {
        @Override
        public void onComplete(int id) {
            heard.add("complete " + id);
        }

        @Override
        public void onInit(int status) {
            heard.add("init " + status);
        }
    };

    /** The LG TTS app's service: it reports itself ready and each utterance done (id = its number). */
    private final IRemoteService.Stub engine = new IRemoteService.Stub() {
        // Kept from registration so that speak can report completion back to the client.
        private IRemoteServiceCallback callback;

        // Logs the request and reports SUCCESS, so every setting is accepted.
        private int call(String what) {
            calls.add(what);
            return LGSFTextToSpeech.SUCCESS;
        }

        // Readiness is reported straight away, which the listener logs as init 0.
        public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
            callback = cb;
            call("register");
            cb.initTTS(LGSFTextToSpeech.SUCCESS);
        }

        public void unregisterCallback(IRemoteServiceCallback cb) {
            call("unregister");
        }

        public int setLanguage(String lang, String country) {
            return call("language " + lang + "_" + country);
        }

        public int setSpeechRate(float rate) {
            return call("rate " + rate);
        }

        public int setPitch(float pitch) {
            return call("pitch " + pitch);
        }

        public int setVoiceActor(int voiceActor) {
            return call("voice " + voiceActor);
        }

        public int setVoiceEmotion(int emotion) {
            return call("emotion " + emotion);
        }

        public int setBluetoothState(int state) {
            return call("bluetooth " + state);
        }

        public int setStreamType(int streamType) {
            return call("stream " + streamType);
        }

        public int setApplication(int application) {
            return call("application " + application);
        }

        public int setSamplingRate(int samplingRate) {
            return call("sampling " + samplingRate);
        }

        // The completion id is the size of calls after this entry, which is the speak's position
        // in the log. In the first test it is fifth, giving complete 5.
        public int speak(String text) throws RemoteException {
            call("speak " + text);
            callback.completeTTS(calls.size());
            return LGSFTextToSpeech.SUCCESS;
        }

        public int stop() {
            return call("stop");
        }

        public int getApplication() {
            return 0;
        }

        // Read back through getLanguage at the end of the first test.
        public String getLanguage() {
            return "fr_CA";
        }

        public String getLanguageFromIndex(int index) {
            return "ko_KR";
        }

        public int getNumberOfAvailableLanguage() {
            return 2;
        }

        public int getPlayState() {
            return LGSFTextToSpeech.PLAYSTATE_PLAYING;
        }

        public int getSamplingRate() {
            return 0;
        }

        public float getSpeechRate() {
            return 1f;
        }

        public int getVoiceActor() {
            return 0;
        }
    };

    /**
     * Any bindService with this action and package connects to the stub under ENGINE.
     */
    @Before
    public void installEngine() {
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.lge.mtalk.sfbttts.IRemoteService").setPackage("com.lge.mtalk.sfbttts");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ENGINE, engine);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAndTextGivenBeforeTheEngineIsBoundAreSentOnceItIsThenSpoken() {
        // The constructor starts the binding, but nothing is connected until the looper runs.
        LGSFTextToSpeech tts = new LGSFTextToSpeech(app, listener);
        tts.setLanguage(Locale.UK);
        tts.setSpeechRate(LGSFTextToSpeech.SPEECH_RATE_FAST2);
        tts.setVoiceActor(LGSFTextToSpeech.VOICE_6_MAN_NORMAL);
        tts.speak("Call from Kim");
        idle();

        // (speaking while unbound binds again, which Robolectric answers with a second connection)
        assertEquals(Arrays.asList("register", "language en_GB", "rate 1.5", "voice 5", "speak Call from Kim"),
                calls.subList(0, 5));
        assertEquals(Arrays.asList("init 0", "complete 5"), heard.subList(0, 2));

        calls.clear();
        tts.speak("Message from Lee");
        idle();
        // Once bound, only the speak call goes out, and the settings are not sent again.
        assertEquals(Arrays.asList("speak Message from Lee"), calls);
        // the engine's language code is read back as a locale, Canadian French as French
        assertEquals(Locale.FRANCE, tts.getLanguage());
    }

    @Test
    public void engineDeathEndsTheUtteranceAndRebindsWhileShutdownLetsGo() {
        LGSFTextToSpeech tts = new LGSFTextToSpeech(app, listener);
        idle();
        // The first connection is kept so that its disconnect can be simulated and its unbinding
        // checked.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);

        connection.onServiceDisconnected(ENGINE);
        idle();
        // the pending utterance is ended, and the engine bound again
        assertEquals("complete " + LGSFTextToSpeech.ERROR_DISCONNECTED, heard.get(1));
        // The second register is the rebind.
        assertEquals(Arrays.asList("register", "register"), calls);

        tts.shutdown();
        idle();
        assertEquals(Arrays.asList("register", "register", "stop", "unregister"), calls);
        // Only the original connection is unbound.
        assertEquals(Arrays.asList(connection), shadowOf(app).getUnboundServiceConnections());
    }
}
