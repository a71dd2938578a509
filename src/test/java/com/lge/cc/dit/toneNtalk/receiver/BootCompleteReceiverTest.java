/*
 * Checks that the boot broadcast starts HeadsetEventHandler, that the start is requested again on
 * a timer while the service is not listed as running, and that the requests stop once the
 * ActivityManager lists it.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    @Test
    public void afterBootTheHeadsetServiceIsStartedAgainUntilItRuns() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the start off the queue, so each later check sees only
        // starts made since the previous one.
        assertEquals(HeadsetEventHandler.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After 1.5 s of looper time a second start has been requested, because the service is
        // still not among the running ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HeadsetEventHandler.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, HeadsetEventHandler.class);
        // Listing the service as running ends the retries: five more seconds pass without a new
        // start.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
