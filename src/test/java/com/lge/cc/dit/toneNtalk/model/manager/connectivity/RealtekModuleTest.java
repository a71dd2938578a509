/*
 * Connects a simulated Realtek headset through the SDK before each test and disconnects it after,
 * then checks what the app learns from it and what it sends to it. The headset answers battery and
 * EQ requests on its own thread, so each check waits with await on the events that the
 * ConnectionManager listener collects, or on the headset's log of received commands, rather than
 * asserting at once.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;

import com.lge.cc.dit.toneNtalk.StandInHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A Realtek headset through the SDK's service on its SPP link (see RealtekHeadset). */
// the system lists the running services in a plain ArrayList (the Realtek SDK casts it)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Running.class})
@RunWith(RobolectricTestRunner.class)
public class RealtekModuleTest {

    private Application app;
    private RealtekHeadset headset;
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();
    private ConnectionManager connection;

    @Before
    public void connectHeadset() {
        app = LinkTestEnv.setUp();
        // The constructor blocks until the listener has seen CONNECTED, so each test starts with
        // the link up.
        headset = new RealtekHeadset(app, "LG HBS-SL5", events);
        connection = ConnectionManager.getInstance(app);
    }

    @After
    public void tearDown() {
        headset.disconnect();
    }

    @Test
    public void batteryAndEqualizerOfTheConnectedHeadsetReachTheApp() {
        await("battery", () -> events.has(app.getString(R.string.GET_BATTERY) + " 80"));
        // EQ gain 8 is the treble setting, the app's third
        await("EQ", () -> events.has(app.getString(R.string.GET_EQ) + " 3"));
        assertTrue(connection.CustomIsConnect(RealtekHeadset.ADDRESS));
        assertEquals("LG HBS-SL5", BTCustomManager.getInstance(app).getName());
    }

    @Test
    public void equalizerChoiceGoesOutAsItsGainAndVibrationAsItsPattern() {
        await("EQ", () -> events.has(app.getString(R.string.GET_EQ) + " 3"));
        // Clearing drops the earlier GET_EQ 3 event, so the next wait can pass only on the new
        // reading.
        events.received.clear();

        connection.setEQ(1);   // bass
        await("EQ read back", () -> events.has(app.getString(R.string.GET_EQ) + " 1"));
        // EQ choice 1 reaches the headset as opcode 520 with parameter 2; the headset stores that
        // gain and returns it in its next EQ report, which the app turns back into choice 1.
        assertTrue(headset.received.contains("520 2"));

        connection.vibrate(3);
        await("vibration", () -> headset.received.contains("2820 50 0 50 0 3"));
    }
}
