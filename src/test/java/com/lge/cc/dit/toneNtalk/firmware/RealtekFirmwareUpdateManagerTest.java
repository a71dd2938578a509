package com.lge.cc.dit.toneNtalk.firmware;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;

import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekHeadset;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.realsil.sdk.dfu.c.f_2;
import com.realsil.sdk.dfu.utils.d_2;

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
import java.util.List;

import standin.UpdateServer;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Realtek firmware update: the headset's version, as the app reads it over GATT, checked with
 * the server; and server errors.
 */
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
    }

    @After
    public void tearDown() {
        // Both the manager singleton and the headset are reset here, so the next test starts with
        // no update and no link.
        RealtekFirmwareUpdateManager.getInstance().clear();
        if (headset != null) {
            // Only the server-error test sets this field; the GATT test keeps its headset in a
            // local.
            headset.disconnect();
        }
        server.close();
    }

    private String lastNotification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    private static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * With the app's headset service started as at boot and a Realtek headset switched on, the main
     * screen checks the version the app read over GATT, offers the newer firmware, and the DFU
     * sends it to the headset, which comes back on it.
     */
    @Test
    @Config(shadows = {StandInHeadset.Services.class, StandInHeadset.Gatt.class})
    public void mainScreenOffersTheNewerFirmwareWhichTheHeadsetTakesOverGatt() throws Exception {
        Path zip = StandInHeadset.firmwareZip(StandInHeadset.REALTEK, "1.0.4");
        server.hold("LG HBS-SL5", "1.0.4", zip);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Called before the service starts, as the Lorvevel test does.
        StandInHeadset.Services.forget();
        app.startService(new Intent(app, HeadsetEventHandler.class));
        StandInHeadset standIn = StandInHeadset.connect(StandInHeadset.REALTEK, StandInHeadset.REALTEK_FIRMWARE);
        // The main screen checks the version read over GATT, so it opens only after that
        // information is there.
        runUntil("the headset's DFU information", () -> RealtekFirmwareUpdateManager.getInstance().getOtaDeviceInfo() != null);

        Robolectric.buildActivity(MainActivity.class).setup();
        runUntil("the offer", () -> dialog().contains("Version: 1.0.4"));
        String check = server.requests.get(0);
        // The request carries the headset's version in two-digit parts, 01.00.00, while the offer
        // shows 1.0.4.
        assertTrue(check, check.contains("<MODEL_NM>LG HBS-SL5_00</MODEL_NM>") && check.contains("<IMAGE_VER>01.00.00</IMAGE_VER>"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the update's end", () -> dialog().equals("LG HBS-SL5 was updated successfully."));
        assertArrayEquals(StandInHeadset.firmwareImage(zip), standIn.flashed());
        assertFalse(RealtekFirmwareUpdateManager.getInstance().isUpdating());
        // the app reads the headset again, which now runs the new image
        runUntil("the headset read again", () -> d_2.a(app).e() == d_2.STATE_CONNECTED);
        f_2 info = RealtekFirmwareUpdateManager.getInstance().getOtaDeviceInfo();
        // After the update the version reads 01.00.04, in the same two-digit form as in the check
        // request.
        assertEquals("01.00.04", RealtekFirmwareUpdateManager.getInstance().convertFwVersion(info.b().get(0).c()));
    }

    @Test
    public void serverErrorIsToldAndTheNextAutomaticCheckWaitsAWeek() throws InterruptedException {
        // Stored in the field so tearDown disconnects it.
        headset = new RealtekHeadset(app, "LG HBS-SL5", new LinkTestEnv.Events());
        // the server holds no firmware for this model

        RealtekFirmwareUpdateManager.getInstance().firmwareUpdate("1.0.3.2");
        // The notice is the model name followed by the error text.
        await("error notification", () -> lastNotification().equals("LG HBS-SL5 No firmware for LG HBS-SL5"));

        RealtekFirmwareUpdateManager.getInstance().firmwareUpdate("1.0.3.2");
        await("second version event handled", () -> true);
        // A second call within the week must send nothing, so the request count stays at 1.
        Thread.sleep(300);   // time enough for a request, had one been sent
        assertEquals(1, server.requests.size());
    }
}
