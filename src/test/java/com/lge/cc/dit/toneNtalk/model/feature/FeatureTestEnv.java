package com.lge.cc.dit.toneNtalk.model.feature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification.NotificationManager;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.utils.BeepSoundUtil;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test setup for the feature, service, receiver and utils tests: LinkTestEnv's singleton resets
 * (its headsets are used directly), plus the feature singletons it does not know of; the app's
 * headset service; and the system TTS engine the app reads out with, whose spoken text
 * Robolectric's TextToSpeech shadow keeps.
 */
public final class FeatureTestEnv {

    private FeatureTestEnv() {
    }

    public static Application setUp() {
        // LinkTestEnv's resets come first; the lines after it reset only the singletons it does
        // not know of.
        Application app = LinkTestEnv.setUp();
        set(NotificationManager.class, "sInstance", null);
        set(NotificationManager.class, "sPrevPackageName", "");
        NotificationManager.messageReceivedTime = 0;
        set(FindMyPhoneManager.class, "sInstance", null);
        set(GoogleFitManager.class, "sInstance", null);
        set(FileManager.class, "sInstance", null);
        set(BeepSoundUtil.class, "sSoundPool", null);
        set(RxBus.class, "instance", newInstance(RxBus.class));
        return app;
    }

    /**
     * A TTS engine installed and chosen in the app, with read-out switched on, as after the user's
     * first-run setup; the service started afterwards reads out with it.
     */
    public static void useSystemTts(Application app) {
        // Must run before startService, since the service picks up the engine and the read-out
        // switch when it starts.
        StandInHeadset.Speech.installEngine();
        PreferenceHelper prefs = PreferenceHelper.instance(app);
        prefs.putIsUseSystemTTS(true);
        prefs.putIsNotificationServiceOn(true);
    }

    /** The engine behind the newest TextToSpeech finished binding. */
    public static void engineReady() {
        // Does nothing if no TextToSpeech has been created yet.
        if (ShadowTextToSpeech.getLastTextToSpeechInstance() != null) {
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                    .onInit(TextToSpeech.SUCCESS);
        }
    }

    /**
     * The app's headset service, started as at boot; binding to it (as the Presenter does) hands
     * out its binder, as Android does for a running service of the app.
     */
    public static HeadsetEventHandler startService(Application app) {
        ServiceController<HeadsetEventHandler> controller = Robolectric.buildService(HeadsetEventHandler.class);
        HeadsetEventHandler service = controller.get();
        Intent intent = new Intent(app, HeadsetEventHandler.class);
        // Registered before create, so a bind made while the service starts receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, HeadsetEventHandler.class), service.new ServiceBinder());
        controller.create();
        // create does not bind, so onBind is called as Android would on the first bind.
        service.onBind(intent);
        // Runs after create, since only a TextToSpeech that already exists can be told its engine
        // is ready.
        engineReady();
        return service;
    }

    public static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /**
     * Runs the main looper, its clock 100 ms on for every few real milliseconds (so the app's
     * delays pass while link and worker threads run), until the condition holds; fails after 5 s.
     */
    public static void await(String what, BooleanSupplier condition) {
        // The limit is 5 s of real time. At least 5 ms of sleep per round caps it near 1000
        // rounds, i.e. up to about 100 s of looper time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time passes here so link and worker threads can make progress between
                // rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            // Opened with setAccessible so constructors that are not public can be used too.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(c.getName(), e);
        }
    }

    private static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // A null target because only static fields are set.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }
}
