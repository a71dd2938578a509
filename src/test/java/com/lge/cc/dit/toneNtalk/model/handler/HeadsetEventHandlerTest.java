/*
 * Checks how HeadsetEventHandler reacts to indication frames from a Lorvevel-linked headset. setUp
 * queues a last message to read back and registers a listener that records battery levels. Key
 * frames replay that message and open FindMyPhoneActivity. During an off-hook call the same keys
 * do nothing, while a battery report still arrives. A second headset connecting over A2DP moves
 * the single link to BesModule.
 */
package com.lge.cc.dit.toneNtalk.model.handler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BesModule;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LorvevelModule;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.FindMyPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Device shadow is added here alongside the Adapter shadow the other tests use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Device.class})
public class HeadsetEventHandlerTest {

    // Pushed into the TTS queue in setUp; the replay key must speak this exact text.
    private static final String LAST_MESSAGE = "Message from Ann. Lunch?";

    private Application app;
    private LinkTestEnv.Link headset;
    // Filled by BatteryListener with each reported level.
    private final List<Integer> batteryLevels = new ArrayList<>();

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        FeatureTestEnv.useSystemTts(app);
        headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS1110", "00:11:22:33:44:55"));
        FeatureTestEnv.startService(app);
        FeatureTestEnv.await("the headset link", () -> ConnectionManager.getInstance(app).CustomIsConnect());
        // The listener is registered before any frame is sent, so no battery report can arrive
        // unseen.
        Presenter.getInstance(app).registerOnHeadsetInfoListener(new BatteryListener());
        PreferenceHelper.instance(app).pushTTSQueue("SMS/MMS", LAST_MESSAGE);
    }

    /** The headset reports an event: an indication frame of the Lorvevel link. */
    private void indication(int op, int... payload) {
        // The header carries the event id as its second byte and the payload length as its fourth;
        // the payload follows in a second write.
        headset.write(0x83, op, 0, payload.length, 0);
        headset.write(payload);
    }

    @Test
    public void headsetKeysReplayTheLastMessageAndRingThePhone() {
        indication(0x41, 0);
        FeatureTestEnv.await("the replayed message", () -> FeatureTestEnv.spoken().contains(LAST_MESSAGE));

        // getNextStartedActivity consumes entries, so the lambda polls until it finds
        // FindMyPhoneActivity.
        indication(0x45);
        FeatureTestEnv.await("find my phone", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(FindMyPhoneActivity.class.getName());
        });
    }

    @Test
    public void headsetKeysAreIgnoredDuringACallWhileReportsStillArrive() {
        // An off-hook call state is in force before any key frame is sent.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        indication(0x41, 0);
        indication(0x45);
        // The battery frame is sent last, so waiting for its level gives the two key frames before
        // it time to be handled.
        indication(0x01, 80);
        FeatureTestEnv.await("the battery report", () -> batteryLevels.contains(80));
        // Five more seconds of main-looper time let any delayed speech or activity start show up
        // before the negative checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(FeatureTestEnv.spoken().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anotherVendorsHeadsetTakesOverTheOnlyLink() {
        // A second headset is linked and announced as connected over A2DP.
        LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS-AL5", "00:11:22:33:44:66"));
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_CONNECTED));

        // The link moves to BesModule, and Lorvevel must then be disconnected, so only one module
        // holds it.
        FeatureTestEnv.await("the new headset's link", () -> BesModule.getInstance(app).isConnected());
        assertFalse(LorvevelModule.getInstance(app).isConnected());
        // the app lets go of the headset, so its command timer does not run on into later tests
        ConnectionManager.getInstance(app).CustomDisconnect();
        FeatureTestEnv.await("the link let go", () -> !BesModule.getInstance(app).isConnected());
    }

    // Only the level is recorded; the battery argument and every other callback are ignored.
    private class BatteryListener implements OnBluetoothHeadsetStatusInfoListener {
        @Override
        public void onBluetoothHeadsetBatteryLevel(int battery, int level) {
            batteryLevels.add(level);
        }

        @Override
        public void onCallerNameStatus(boolean enable) {
        }

        @Override
        public void onVibrationNotificationCount(int count) {
        }

        @Override
        public void onVoiceCommandStatus(boolean status) {
        }

        @Override
        public void onBluetoothHeadsetEQSetting(int level) {
        }

        @Override
        public void onBluetoothHeadsetVolumeLevel(int current, int max) {
        }
    }
}
