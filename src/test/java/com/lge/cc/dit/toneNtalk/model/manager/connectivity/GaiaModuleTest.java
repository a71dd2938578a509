package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A CSR headset on the GAIA link: GaiaLink frame FF 01 00 len vendor(2) command(2) payload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class GaiaModuleTest {

    private Application app;
    private LinkTestEnv.Link headset;
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();
    private ConnectionManager connection;

    @Before
    public void connectHeadset() {
        app = LinkTestEnv.setUp();
        headset = LinkTestEnv.connect(app, LinkTestEnv.a2dpHeadset("LG HBS920", "00:11:22:33:44:55"), events);
        connection = ConnectionManager.getInstance(app);
        // on connecting the app registers for user actions, asks the pedometer status and the battery
        assertEquals("FF 01 00 01 00 0A 40 01 00", hex(headset.read(9)));
        assertEquals("FF 01 00 00 00 0A 60 00", hex(headset.read(8)));
        assertEquals("FF 01 00 00 00 0A 03 02", hex(headset.read(8)));
    }

    @After
    public void dropLink() {
        headset.drop();
        await("link down", () -> events.has("DISCONNECTED"));
    }

    @Test
    public void batteryAnswerAndSpeedDialKeyReachTheApp() {
        // battery ack: status 0, 3650 mV
        headset.write(0xFF, 1, 0, 3, 0x00, 0x0A, 0x83, 0x02, 0, 0x0E, 0x42);
        // The battery answer carries the command 0302 with its top bit set, as 8302. 0x0E42 is
        // 3650 mV, which is reported as 50.
        await("battery", () -> events.has(app.getString(R.string.GET_BATTERY) + " 50"));

        // user action notification: event USER_ACTION, action 0x60C0 (speed dial key)
        headset.write(0xFF, 1, 0, 3, 0x00, 0x0A, 0x40, 0x03, 0, 0x60, 0xC0);
        await("speed dial", () -> events.has(app.getString(R.string.action_speed_dial)));
        // the app acknowledges the notification with its type
        assertEquals("FF 01 00 02 00 0A C0 03 00 00", hex(headset.read(10)));

        connection.setVolume(7);
        // The volume command carries 7 three times, so the length is 03.
        assertEquals("FF 01 00 03 00 0A 01 03 07 07 07", hex(headset.read(11)));
    }

    @Test
    public void repliesAreReadFromTheirOwnFields() {
        // The five frames arrive back to back, so the app has to split them by their length bytes.
        headset.write(0xFF, 1, 0, 4, 0x00, 0x0A, 0x81, 0x83, 0, 1, 2, 9);   // volume: 4th byte
        headset.write(0xFF, 1, 0, 2, 0x00, 0x0A, 0x82, 0x94, 0, 3);         // EQ: 2nd byte
        // 0x0BB8 is 3000 mV, which is reported as 0.
        headset.write(0xFF, 1, 0, 3, 0x00, 0x0A, 0x83, 0x02, 0, 0x0B, 0xB8); // 3000 mV: below empty
        // Status 1 marks a failed read. No battery event follows, even though 0x1068 is 4200 mV.
        headset.write(0xFF, 1, 0, 3, 0x00, 0x0A, 0x83, 0x02, 1, 0x10, 0x68); // failed battery read
        headset.write(0xFF, 1, 0, 2, 0x00, 0x0A, 0x82, 0xAD, 0, 1);         // voice dial: disabled
        // Frames are handled in order, so waiting on the last frame's event covers the earlier
        // ones too.
        await("voice dial", () -> events.has(app.getString(R.string.action_get_voice_dial) + " 1"));
        assertEquals(LinkTestEnv.list("CONNECTED",
                app.getString(R.string.GET_VOLUME) + " 9",
                app.getString(R.string.GET_EQ) + " 3",
                app.getString(R.string.GET_BATTERY) + " 0",
                app.getString(R.string.action_get_voice_dial) + " 1"), events.snapshot());

        // the headset's voice dial flag is inverted: enabling sends 0
        connection.setVoiceDial(true);
        assertEquals("FF 01 00 01 00 0A 02 2D 00", hex(headset.read(9)));
    }

    @Test
    public void commandsOfOtherChipsAreNotSentToACsrHeadset() {
        connection.setVibrationCount(3);
        connection.setCallerID(true);
        connection.getVoiceCommandStatus();
        // the pedometer interval is CSR's own: 5 s in the foreground
        connection.setPedoPeriodForground();
        // Only this frame is written: 0x0005 goes out as 00 05 with length 02. The other three
        // calls write nothing to a CSR headset.
        assertEquals("FF 01 00 02 00 0A 60 01 00 05", hex(headset.read(10)));
        assertEquals(0, headset.available());
    }

    @Test
    public void droppedLinkIsReportedAndEndsTheCustomConnection() {
        headset.drop();
        await("disconnected", () -> events.has("DISCONNECTED"));
        assertFalse(connection.CustomIsConnect());
        // After the drop, a battery request writes nothing to the link.
        connection.getBatteryLevel();
        assertEquals(0, headset.available());
    }
}
