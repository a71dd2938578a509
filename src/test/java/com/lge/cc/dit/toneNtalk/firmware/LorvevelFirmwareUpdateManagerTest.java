package com.lge.cc.dit.toneNtalk.firmware;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Lorvevel firmware update as the app runs it, with the app's headset service started as at
 * boot and a Lorvevel headset switched on. The headset's link frames: kind, opcode (2 bytes LE),
 * length (2 bytes LE), payload; settings go out as kind 01 and values come back as 83.
 */
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
@RunWith(RobolectricTestRunner.class)
public class LorvevelFirmwareUpdateManagerTest {

    private Application app;
    private FirmwareServer server;
    private StandInHeadset headset;
    /** How far the app's frames to the headset have been read. */
    private int read;

    @Before
    public void setUp() throws IOException {
        app = LinkTestEnv.setUp();
        StandInHeadset.Services.forget();
        server = new FirmwareServer();
        server.answerCheck("<RESPONSE><RESULT_CD>900</RESULT_CD><MSG>OK</MSG>"
                + "<CDN_URL>http://cdn.example/fw/lorvevel.zip</CDN_URL><IMAGE_SIZE>2048</IMAGE_SIZE>"
                + "<IMAGE_VER>1.2.4</IMAGE_VER><REQ_ID>P020_7</REQ_ID></RESPONSE>");
        app.startService(new Intent(app, HeadsetEventHandler.class));
        headset = StandInHeadset.connect(StandInHeadset.LORVEVEL);
        await("vendor link", BTManager::isConnectedBTCustom);
    }

    @After
    public void tearDown() {
        LorvevelFirmwareUpdateManager.getInstance().clear();
        server.close();
    }

    /** The app's next frame to the headset: {kind, opcode, payload...}. */
    private int[] nextFrame() {
        await("a frame from the app", () -> headset.received().length >= read + 5
                && headset.received().length >= read + 5 + length(headset.received(), read));
        byte[] all = headset.received();
        int length = length(all, read);
        int[] frame = new int[2 + length];
        frame[0] = all[read] & 0xFF;
        frame[1] = (all[read + 1] & 0xFF) | (all[read + 2] & 0xFF) << 8;
        for (int i = 0; i < length; i++) {
            frame[2 + i] = all[read + 5 + i] & 0xFF;
        }
        read += 5 + length;
        return frame;
    }

    private static int length(byte[] all, int at) {
        return (all[at + 3] & 0xFF) | (all[at + 4] & 0xFF) << 8;
    }

    /** Skips the app's other requests until the settings request with this opcode. */
    private void awaitRequest(int op) {
        while (true) {
            int[] frame = nextFrame();
            if (frame[0] == 0x01 && frame[1] == op) {
                return;
            }
        }
    }

    private void send(int kind, int op, byte... payload) throws IOException {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) kind;
        frame[1] = (byte) op;
        frame[2] = (byte) (op >> 8);
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        headset.send(frame);
    }

    private String lastNotification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void versionAskedAfterConnectingInTheBackgroundIsCheckedAndAnUpdateAnnounced() throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Checking for a software update for LG HBS830.", lastNotification());
        awaitRequest(0x06);
        send(0x83, 0x06, "1.2.3.4".getBytes(StandardCharsets.US_ASCII));

        await("update notification", () -> lastNotification().equals("LG HBS830 has a software update available."));
        String check = FirmwareServer.decodedBody(server.requests.get(0));
        assertTrue(check, check.contains("<MODEL_NM>LG HBS-830_3</MODEL_NM>"));
        assertTrue(check, check.contains("<IMAGE_VER>1.2.3</IMAGE_VER>"));
    }
}
