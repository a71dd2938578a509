/*
 * Runs an LG HBS830 headset's vendor link against the test's end of its SPP socket. Each test
 * reads the exact bytes the app writes, writes headset frames back, and then waits for the events
 * the app reports. Because setUp goes through LinkTestEnv.connect, every events list starts with
 * CONNECTED. tearDown drops the link and waits for DISCONNECTED, so each test ends with the link
 * down. Indications (83) report values, while responses (81) carry a status byte that decides
 * whether the app follows up.
 */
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

/**
 * A Lorvevel headset on its SPP link. Frame: kind, opcode (2 bytes LE), length (2 bytes LE),
 * payload; the app sends kind 01, the headset answers 81 (status first) or indicates 83.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class LorvevelModuleTest {

    private Application app;
    private LinkTestEnv.Link headset;
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();
    /**
     * Fetched after connect, so this is the same instance whose listener is events.
     */
    private ConnectionManager connection;

    @Before
    public void connectHeadset() {
        app = LinkTestEnv.setUp();
        headset = LinkTestEnv.connect(app, LinkTestEnv.a2dpHeadset("LG HBS830", "00:11:22:33:44:55"), events);
        connection = ConnectionManager.getInstance(app);
    }

    @After
    public void dropLink() {
        headset.drop();
        await("link down", () -> events.has("DISCONNECTED"));
    }

    /**
     * Builds an event string the way Events records it: the resource text, then each argument
     * after a single space.
     */
    private String action(int id, String... args) {
        StringBuilder sb = new StringBuilder(app.getString(id));
        for (String a : args) {
            sb.append(' ').append(a);
        }
        return sb.toString();
    }

    @Test
    public void batteryAndFavoriteCallKeyReachTheApp() {
        connection.getBatteryLevel();
        // Two queries with empty payloads, opcode 01 then 02, are read as one 10-byte block: 01 01
        // 00 00 00 and 01 02 00 00 00.
        assertEquals("01 01 00 00 00 01 02 00 00 00", hex(headset.read(10)));
        // An indication with opcode 01 and one payload byte, 80, reports the master battery;
        // opcode 02 reports the slave.
        headset.write(0x83, 0x01, 0, 1, 0, 80);
        headset.write(0x83, 0x02, 0, 1, 0, 70);
        await("batteries", () -> events.has(action(R.string.lorvevel_action_get_battery_slave, "70")));
        // The assertion fixes the report order as well as the values: master, then slave.
        assertEquals(LinkTestEnv.list("CONNECTED", action(R.string.lorvevel_action_get_battery_master, "80"),
                action(R.string.lorvevel_action_get_battery_slave, "70")), events.snapshot());

        // Opcode 42 with an empty payload is the favorite-call key press.
        headset.write(0x83, 0x42, 0, 0, 0);
        await("favorite call key", () -> events.has(action(R.string.lorvevel_action_speed_dial)));

        connection.getFwVersion();
        assertEquals("01 06 00 00 00", hex(headset.read(5)));
        // The five payload bytes are reported as the text "1.2.3".
        headset.write(0x83, 0x06, 0, 5, 0, '1', '.', '2', '.', '3');
        await("version", () -> events.has(action(R.string.lorvevel_action_get_fw_version, "1.2.3")));
    }

    @Test
    public void volumeIsScaledAndItsEchoSwallowedWhileEqZeroIsNotReported() {
        connection.setVolume(10);
        // Volume 10 goes out as one payload byte, 0x55.
        assertEquals("01 09 00 01 00 55", hex(headset.read(6)));
        // This echo carries the value the app just sent and produces no event, as the final list
        // shows.
        headset.write(0x83, 0x08, 0, 1, 0, 0x55);   // the echo of the app's own change
        // A headset value of 4 is reported to the app as volume 5.
        headset.write(0x83, 0x08, 0, 1, 0, 4);      // the user turns the volume on the headset
        // An EQ indication whose first payload byte is 0 produces no event; the next one, with 2,
        // is reported.
        headset.write(0x83, 0x0A, 0, 5, 0, 0, 0, 4, 4, 1);  // no EQ index
        headset.write(0x83, 0x0A, 0, 5, 0, 2, 0, 4, 4, 1);
        await("EQ", () -> events.has(action(R.string.lorvevel_action_get_eq_mode, "2")));
        assertEquals(LinkTestEnv.list("CONNECTED", action(R.string.lorvevel_action_get_volume, "5"),
                action(R.string.lorvevel_action_get_eq_mode, "2")), events.snapshot());

        // a 15 level volume is capped at the headset's top step
        connection.setVolume(16);
        // Volume 16 is capped at 0x7F.
        assertEquals("01 09 00 01 00 7F", hex(headset.read(6)));
    }

    @Test
    public void vibrationCountIsReadBackAfterTheHeadsetTakesIt() {
        connection.setVibrationCount(3);
        // The write carries opcode 16 with the count, 3, as its payload.
        assertEquals("01 16 00 01 00 03", hex(headset.read(6)));
        // A response with status 0 makes the app read the count back with opcode 17.
        headset.write(0x81, 0x16, 0, 1, 0, 0);
        assertEquals("01 17 00 00 00", hex(headset.read(5)));
        // The indication answering that read is what reports the count.
        headset.write(0x83, 0x17, 0, 1, 0, 3);
        await("count", () -> events.has(action(R.string.lorvevel_action_get_vibration_count, "3")));

        // a refused write is not read back
        connection.setVibrationCount(9);
        headset.read(6);
        // Status 1 is a refusal: no opcode 17 read follows.
        headset.write(0x81, 0x16, 0, 1, 0, 1);
        headset.write(0x83, 0x01, 0, 1, 0, 60);
        // The battery event shows that the app has handled the frames after the refusal; with
        // nothing left to read, no read-back was sent.
        await("battery after the refusal", () -> events.has(action(R.string.lorvevel_action_get_battery_master, "60")));
        assertEquals(0, headset.available());
    }

    @Test
    public void callerNamePacketsAreAnsweredThroughTheApp() {
        // Payload 0 on opcode 1D marks an incoming call.
        headset.write(0x83, 0x1D, 0, 1, 0, 0);          // incoming call
        // Responses on 1D give a status and then the packet number: status 0 becomes
        // caller_id_success 4, and status 1 becomes caller_id_fail 5.
        headset.write(0x81, 0x1D, 0, 2, 0, 0, 4);       // packet 4 taken
        headset.write(0x81, 0x1D, 0, 2, 0, 1, 5);       // packet 5 refused
        // Payload 2 on the indication stops the caller name sending.
        headset.write(0x83, 0x1D, 0, 1, 0, 2);          // stop
        await("stop", () -> events.has(action(R.string.lorvevel_action_caller_id_stop)));
        assertEquals(LinkTestEnv.list("CONNECTED", action(R.string.lorvevel_action_incomming_call),
                action(R.string.lorvevel_action_caller_id_success, "4"),
                action(R.string.lorvevel_action_caller_id_fail, "5"),
                action(R.string.lorvevel_action_caller_id_stop)), events.snapshot());
    }

    @Test
    public void droppedLinkIsReportedAndTheLinkReleased() {
        headset.drop();
        await("disconnected", () -> events.has("DISCONNECTED"));
        // After DISCONNECTED the custom connection is reported as closed.
        assertFalse(connection.CustomIsConnect());
    }
}
