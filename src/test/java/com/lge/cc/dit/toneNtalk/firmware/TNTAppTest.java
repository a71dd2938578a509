/*
 * Checks that the app's uncaught-exception handler writes a crash log under ToneAndTalk/crash_logs
 * on external storage and then hands the same throwable on to the handler that was the default
 * before it. A recording handler is installed before the test's application exists, so the app's
 * handler finds it as the one to pass on to.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TNTAppTest {

    private static final List<Throwable> passedOn = new ArrayList<>();

    /** Stands for the platform's handler, which the app's handler must hand the crash on to. */
    @BeforeClass
    public static void platformHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @AfterClass
    public static void dropHandler() {
        // Reset so that later test classes do not record into passedOn.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashOnAnyThreadIsWrittenToTheCrashLogAndPassedOn() throws Exception {
        IllegalStateException crash = new IllegalStateException("headset link broke");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // The uncaught handler runs on the dying thread before it ends, so after join the log and
        // the hand-on are done.
        worker.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "ToneAndTalk/crash_logs").listFiles();
        assertEquals(1, logs.length);
        // One log, named like crash_log_12345.txt.
        assertTrue(logs[0].getName().matches("crash_log_\\d+\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: headset link broke"));
        assertEquals(1, passedOn.size());
        // The same object is passed on, not a wrapper.
        assertEquals(crash, passedOn.get(0));
    }
}
