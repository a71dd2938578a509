/*
 * Drives ConnectionManager's headset check against Robolectric's Bluetooth shadows, with
 * StandInHeadset.Adapter holding the A2DP device list that LinkTestEnv sets. Each check appends
 * one line built from the callback's five values to checks, so assertions pick results by call
 * order. Meanwhile events records the link and SCO states sent to the listener set in setUp. The
 * tests cover which connected headset is chosen and given a vendor link, and starting SCO audio
 * through the headset profile proxy.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class BTManagerTest {

    private Application app;
    private ConnectionManager connection;
    /**
     * Holds one entry per check() call, in order, so the index in each assertion counts the checks
     * made so far in that test.
     */
    private final List<String> checks = new ArrayList<>();
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();

    @Before
    public void setUp() {
        // The singleton reset must come first, so that getInstance below builds a fresh
        // ConnectionManager for this Application.
        app = LinkTestEnv.setUp();
        connection = ConnectionManager.getInstance(app);
        connection.setEventListener(events);
    }

    private void check() {
        // Formats the result as "count lgCount custom name address"; a null name or address prints
        // as "null".
        connection.isHeadsetConnected(app, (count, lgCount, custom, name, address) ->
                checks.add(count + " " + lgCount + " " + custom + " " + name + " " + address));
    }

    @Test
    public void connectedLgHeadsetIsReportedAndItsVendorLinkOpened() {
        BluetoothDevice lg = LinkTestEnv.a2dpHeadset("LG HBS920", "00:11:22:33:44:55");
        // Taken before check() so the test holds the headset end of the RFCOMM socket that the
        // check's vendor link opens, as LinkTestEnv.connect also does.
        LinkTestEnv.Link headset = LinkTestEnv.link(lg);

        check();

        // One A2DP device, one of them LG, custom true, then the chosen headset's name and
        // address.
        assertEquals("1 1 true LG HBS920 00:11:22:33:44:55", checks.get(0));
        // another audio device listed after the headset leaves the choice with the headset
        LinkTestEnv.a2dp(lg, device("Car Kit", "00:11:22:33:44:99"));
        // a2dp replaces the profile's device list, so the check now sees both devices with the LG
        // headset first.
        check();
        assertEquals("2 1 true LG HBS920 00:11:22:33:44:55", checks.get(1));
        // HBS920 maps to SPP_CSR, the same as findChipVendor gives for "LG HBS920".
        assertEquals(BTCustomManager.CHIPSET_TYPE.SPP_CSR, connection.getChipsetType());
        await("vendor link", () -> events.has("CONNECTED"));
        assertTrue(connection.CustomIsConnect("00:11:22:33:44:55"));
        // Closing the headset's output ends the app's input stream, which the app reports as
        // DISCONNECTED.
        headset.drop();
        await("link down", () -> events.has("DISCONNECTED"));
    }

    @Test
    public void onlyASingleLgHeadsetGetsTheVendorLink() {
        // a speaker alone: reported by name, no LG headset, no address, no vendor link
        BluetoothDevice speaker = LinkTestEnv.a2dpHeadset("Car Kit", "00:00:00:00:00:01");
        check();
        // Trace: count 1, lgCount 0, custom false, the speaker's name, and address null.
        assertEquals("1 0 false Car Kit null", checks.get(0));

        // earbuds left to the other app are not taken as LG headsets
        shadowOf(speaker).setName("LG HBS-FN6");
        check();
        assertEquals("1 0 false LG HBS-FN6 null", checks.get(1));
        // The HBS-FN6 name counts as an earbud left to the other app, which is why the previous
        // check reported lgCount 0.
        assertTrue(BTManager.getInstance(app).isUseToneNTalkFreeAppWithEarbuds());

        // two LG headsets: the one chosen before is kept and no vendor link is opened
        BluetoothDevice first = device("LG HBS920", "00:11:22:33:44:55");
        BluetoothDevice second = device("LG HBS930", "00:11:22:33:44:66");
        LinkTestEnv.a2dp(first);
        // This check, at index 2, sees the first headset alone and chooses it.
        check();
        LinkTestEnv.Link headset = LinkTestEnv.link(first);
        await("vendor link", () -> events.has("CONNECTED"));
        LinkTestEnv.a2dp(first, second);
        check();
        // Index 3 is the check with both headsets listed: lgCount 2, with the earlier choice of
        // HBS920 kept.
        assertEquals("2 2 true LG HBS920 00:11:22:33:44:55", checks.get(3));
        // The no-argument CustomIsConnect reports false once two LG headsets are listed, even
        // though the first one had its link opened.
        assertFalse(connection.CustomIsConnect());
        headset.drop();

        // Bluetooth off: nothing is connected
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        check();
        // With the adapter disabled, all counts are zero and the name and address are null;
        // getConnectedDeviceName then gives an empty name.
        assertEquals("0 0 false null null", checks.get(4));
        assertEquals("", connection.getConnectedDeviceName());
    }

    @Test
    public void voiceRecognitionOpensScoAudio() {
        hfp(device("LG HBS920", "00:11:22:33:44:55"));

        // StartSco returns true at once, while SCO_CONNECTED only arrives later through the main
        // looper.
        assertTrue(connection.StartSco(events));
        await("SCO", () -> events.has("SCO_CONNECTED"));
    }

    @Test
    public void scoStartReportsAudioAlreadyUpAndFailsWithoutAHeadset() {
        hfp(device("LG HBS920", "00:11:22:33:44:55"));
        connection.StartSco(events);
        await("SCO", () -> events.has("SCO_CONNECTED"));
        // Cleared so the snapshot below holds only what the second start reports.
        events.received.clear();
        // a second start while audio is up answers at once, as no broadcast will follow
        assertTrue(connection.StartSco(events));
        assertEquals(LinkTestEnv.list("SCO_CONNECTED"), events.snapshot());
        connection.StopSco();

        events.received.clear();
        // A headset proxy with no connected device.
        hfp();
        connection.StartSco(events);
        // Without a headset, the failure is reported straight away, so no await is needed.
        assertEquals(LinkTestEnv.list("SCO_DISCONNECTED"), events.snapshot());
    }

    /**
     * Installs a new HEADSET profile proxy listing exactly the given devices, replacing any
     * earlier proxy.
     */
    private static void hfp(BluetoothDevice... devices) {
        BluetoothHeadset hfp = Shadow.newInstanceOf(BluetoothHeadset.class);
        for (BluetoothDevice d : devices) {
            shadowOf(hfp).addConnectedDevice(d);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, hfp);
    }

    /**
     * Names a remote device by address without putting it on A2DP or in the bonded set, unlike
     * LinkTestEnv.a2dpHeadset.
     */
    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

}
