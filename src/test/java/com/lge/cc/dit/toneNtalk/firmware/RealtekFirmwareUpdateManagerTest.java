package com.lge.cc.dit.toneNtalk.firmware;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekHeadset;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.UpdateServer;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 item 8: the Realtek headset's version, as the headset service passes it on, checked with the server. */
// the system lists the running services in a plain ArrayList (the Realtek SDK casts it)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Running.class})
@RunWith(RobolectricTestRunner.class)
public class RealtekFirmwareUpdateManagerTest {

    private Application app;
    private UpdateServer server;
    private RealtekHeadset headset;

    @Before
    public void setUp() throws IOException {
        app = LinkTestEnv.setUp();
        server = new UpdateServer();
        headset = new RealtekHeadset(app, "LG HBS-SL5", new LinkTestEnv.Events());
    }

    @After
    public void tearDown() {
        RealtekFirmwareUpdateManager.getInstance().clear();
        headset.disconnect();
        server.close();
    }

    private String lastNotification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void headsetVersionIsCheckedWithTheServerAndAnUpdateAnnounced() throws IOException {
        server.hold("LG HBS-SL5", "1.0.4", Files.createTempFile("realtek", ".zip"));

        RealtekFirmwareUpdateManager.getInstance().firmwareUpdate("1.0.3.2");

        await("update notification", () -> lastNotification().endsWith("has a software update available."));
        String check = server.requests.get(0);
        assertTrue(check, check.contains("<MODEL_NM>LG HBS-SL5_3</MODEL_NM>"));
        assertTrue(check, check.contains("<IMAGE_VER>1.0.3</IMAGE_VER>"));
        assertEquals("LG HBS-SL5 has a software update available.", lastNotification());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        List<Intent> opens = Arrays.asList(shadowOf(shown.contentIntent).getSavedIntents());
        assertEquals(MainActivity.class.getName(), opens.get(1).getComponent().getClassName());
        assertTrue(opens.get(1).getBooleanExtra(NotificationUtil.NOTIFICATION_UPDATE, false));

        // tapping it opens the home screen with the update offer
        Robolectric.buildActivity(MainActivity.class, opens.get(1)).setup();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("LG HBS-SL5 " + app.getString(R.string.tone_n_talk_software_update),
                shadowOf(offer).getTitle().toString());
    }

    @Test
    public void serverErrorIsToldAndTheNextAutomaticCheckWaitsAWeek() throws InterruptedException {
        // the server holds no firmware for this model

        RealtekFirmwareUpdateManager.getInstance().firmwareUpdate("1.0.3.2");
        await("error notification", () -> lastNotification().equals("LG HBS-SL5 No firmware for LG HBS-SL5"));

        RealtekFirmwareUpdateManager.getInstance().firmwareUpdate("1.0.3.2");
        await("second version event handled", () -> true);
        Thread.sleep(300);   // time enough for a request, had one been sent
        assertEquals(1, server.requests.size());
    }
}
