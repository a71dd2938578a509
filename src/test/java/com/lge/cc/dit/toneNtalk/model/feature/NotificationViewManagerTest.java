/*
 * Checks when HeadsetEventHandler keeps its main notification in the foreground. Starting the
 * service shows it. An A2DP disconnect broadcast stops the foreground state, and a connect
 * broadcast restores it. With the headset still connected, turning off the widget-panel preference
 * and asking Presenter to refresh the view stops it again. Each change is followed by running the
 * main looper, so the receivers and handlers finish before the assertion reads the shadow's state.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class NotificationViewManagerTest {

    /**
     * Assigned at the start of the test before a2dpChanged uses it.
     */
    private Application app;

    /**
     * Broadcasts a connection-state change carrying only the new state, then drains the main
     * looper so receivers have run before the caller asserts.
     */
    private void a2dpChanged(int state) {
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainNotificationShowsOnlyWhileAHeadsetIsConnectedAndTheWidgetIsWanted() {
        app = FeatureTestEnv.setUp();
        BluetoothDevice device = LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        HeadsetEventHandler service = FeatureTestEnv.startService(app);
        ShadowService shadow = shadowOf(service);
        // The service enters the foreground as soon as it starts, using the main notification id.
        assertEquals(R.id.noti_main_id, shadow.getLastForegroundNotificationId());
        assertFalse(shadow.isForegroundStopped());

        // The A2DP device list is set before each broadcast: empty here and holding the headset
        // below. What the app looks up then agrees with the reported state.
        LinkTestEnv.a2dp();
        a2dpChanged(BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadow.isForegroundStopped());

        LinkTestEnv.a2dp(device);
        a2dpChanged(BluetoothProfile.STATE_CONNECTED);
        assertFalse(shadow.isForegroundStopped());

        // The headset stays connected; only the preference changes, and setNotificationView must
        // re-read it for the notification to go.
        PreferenceHelper.instance(app).putDisplayWidgetPanel(false);
        Presenter.getInstance(app).setNotificationView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.isForegroundStopped());
    }
}
