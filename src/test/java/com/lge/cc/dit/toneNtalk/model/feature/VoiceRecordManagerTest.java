/*
 * Checks voice memos started and stopped by the headset's record key. setUp registers ample
 * external storage and marks the headset connected on both A2DP and the HEADSET profile. It then
 * links it over Lorvevel and starts the service. One test records, stops, and finds the memo file
 * and its database row. The other refuses recording first for a low battery and then for low free
 * storage, with a toast each time.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class VoiceRecordManagerTest {

    private Application app;
    private LinkTestEnv.Link headset;
    private HeadsetEventHandler service;

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        // Ample free space by default, so only the refusal test, which overwrites these stats,
        // hits the storage limit.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        BluetoothDevice device = LinkTestEnv.a2dpHeadset("LG HBS1110", "00:11:22:33:44:55");
        // The device is registered as connected on the HEADSET profile as well as A2DP.
        BluetoothHeadset hands = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(hands).addConnectedDevice(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, hands);
        headset = LinkTestEnv.link(device);
        service = FeatureTestEnv.startService(app);
        FeatureTestEnv.await("the headset link", () -> ConnectionManager.getInstance(app).CustomIsConnect());
    }

    /** The headset's record key: its time-alert indication on the Lorvevel link. */
    private void pressRecordKey() {
        // A one-byte payload of 0 follows the header, whose fourth byte is the length 1.
        headset.write(0x83, 0x40, 0, 1, 0, 0);
    }

    @Test
    public void recordKeyRecordsOverTheHeadsetMicUntilPressedAgainAndListsTheMemo() {
        pressRecordKey();
        Presenter presenter = Presenter.getInstance(app);
        // The first memo's name ends in "#01.3gp". The name is only checked once recording has
        // begun, so the test polls for it.
        FeatureTestEnv.await("recording", () -> presenter.getRecordingFileName().endsWith("#01.3gp"));
        String file = presenter.getRecordingFileName();
        assertTrue(new File(file).exists());
        // While recording, the foreground notification switches to the record notification id.
        assertEquals(R.id.noti_record_id, shadowOf(service).getLastForegroundNotificationId());

        // The second press stops the recording; the wait ends once Presenter no longer reports
        // recording.
        pressRecordKey();
        FeatureTestEnv.await("the memo saved", () -> !presenter.isRecording());
        Cursor memos = DataBaseManager.getInstance(app).getAllColumns();
        // Exactly one memo row, whose name column holds the same full path as the recording file.
        assertEquals(1, memos.getCount());
        memos.moveToFirst();
        assertEquals(file, memos.getString(memos.getColumnIndex("name")));
        memos.close();
    }

    @Test
    public void recordingIsRefusedOnAlmostEmptyBatteryOrFullStorage() {
        // A battery level of 5 must be refused with the battery toast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        pressRecordKey();
        FeatureTestEnv.await("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.tone_n_talk_ios_cannot_record_battery), ShadowToast.getTextOfLatestToast());

        // The battery goes back to 50 so that storage is the only reason left for the second
        // refusal.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
        pressRecordKey();
        // Waiting for a count of 2 tells the second toast apart from the first, which is still the
        // latest until then.
        FeatureTestEnv.await("the refusal", () -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough storage space"));
        // The looper is drained before checking, so a recording started late would have shown up.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Presenter.getInstance(app).isRecording());
    }
}
