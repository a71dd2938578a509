/*
 * Runs the whole Lorvevel update with the app's service started. A sticky battery broadcast
 * reports 90 out of 100, and UpdateServer holds firmware 1.0.1. Once the headset connects, the app
 * asks the server, posts a notice, and the notice's intent opens MainActivity with the offer
 * dialog. Accepting the offer flashes the image; the test then checks the headset's version, its
 * flashed bytes and the logs the server received.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import standin.UpdateServer;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Lorvevel firmware update as the app runs it, with the app's headset service started as at
 * boot, a Lorvevel headset switched on and the stand-in update server holding a newer firmware.
 */
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
@RunWith(RobolectricTestRunner.class)
public class LorvevelFirmwareUpdateManagerTest {

    private Application app;
    private UpdateServer server;
    private Path zip;

    @Before
    public void setUp() throws IOException {
        app = LinkTestEnv.setUp();
        StandInHeadset.Services.forget();
        server = new UpdateServer();
        zip = StandInHeadset.firmwareZip(StandInHeadset.LORVEVEL, "1.0.1");
        server.hold("LG HBS-830", "1.0.1", zip);
        // Sticky, so a receiver registered later by the service still gets level 90 of scale 100
        // at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.startService(new Intent(app, HeadsetEventHandler.class));
    }

    @After
    public void tearDown() {
        // The manager is a singleton, so its state is cleared before the next test.
        LorvevelFirmwareUpdateManager.getInstance().clear();
        server.close();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String lastNotification() {
        List<Notification> shown = notifications();
        // Returns an empty string when nothing was posted, so await conditions can call equals
        // without an index error.
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when no dialog exists or it was dismissed, so contains and equals checks
        // keep failing until one shows.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void updateAnnouncedInTheBackgroundIsAppliedFromTheOfferAndTheHeadsetComesBackUpdated() throws Exception {
        StandInHeadset headset = StandInHeadset.connect(StandInHeadset.LORVEVEL, StandInHeadset.FIRMWARE);
        await("vendor link", BTManager::isConnectedBTCustom);
        // Moves the main looper's clock 2 s on so delayed work posted after the link comes up can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("update notification", () -> lastNotification().equals("LG HBS830 has a software update available."));
        // The first request is the version check; it must carry the model name and the headset's
        // current image version 1.0.0.
        String check = server.requests.get(0);
        assertTrue(check, check.contains("<MODEL_NM>LG HBS-830_0</MODEL_NM>") && check.contains("<IMAGE_VER>1.0.0</IMAGE_VER>"));

        // tapping the notification opens the home screen with the offer, which stays past its 2 s check
        Intent open = shadowOf(notifications().get(notifications().size() - 1).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertTrue(dialog(), dialog().contains("Version: 1.0.1"));
        long shown = System.currentTimeMillis();
        // Waits over 3 s of real time, past the main screen's own check, and the offer must still
        // be showing.
        runUntil("the main screen's check", () -> System.currentTimeMillis() - shown > 3000);
        assertTrue(dialog(), dialog().contains("Version: 1.0.1"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the update's end", () -> dialog().equals("LG HBS830 was updated successfully."));
        assertEquals("1.0.1.1", headset.firmware());
        // The flashed bytes must equal the image packed in the archive the server held.
        assertArrayEquals(StandInHeadset.firmwareImage(zip), headset.flashed());
        // Two download logs arrive, and the second must report SUCCESS.
        assertEquals(2, server.downloadLogs.size());
        assertTrue(server.downloadLogs.get(1), server.downloadLogs.get(1).contains("<DEVICE_DW_RESULT>SUCCESS</DEVICE_DW_RESULT>"));
        assertEquals(false, LorvevelFirmwareUpdateManager.getInstance().isUpdating());
    }
}
