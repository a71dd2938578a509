/*
 * Drives the Presenter through A2DP connection-state broadcasts while the headset service runs. It
 * checks that a screen registered twice is told of a change once, that isConnected matches the
 * devices given to the A2DP profile, and that a screen which has unregistered hears nothing more.
 */
package com.lge.cc.dit.toneNtalk.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class PresenterTest {

    private Application app;

    /**
     * Sends the broadcast and runs the main looper, so the receivers and the Presenter's callbacks
     * finish before the test asserts.
     */
    private void a2dpChanged(int state) {
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screensHearEachHeadsetChangeFromTheServiceOnceUntilTheyLeave() {
        app = FeatureTestEnv.setUp();
        BluetoothDevice device = LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);
        int[] changes = new int[1];
        OnStatusChangedListener screen = () -> changes[0]++;
        Presenter presenter = Presenter.getInstance(app);
        presenter.registerOnStatusChangedListener(screen);
        presenter.registerOnStatusChangedListener(screen);

        // isConnected is checked against the devices handed to LinkTestEnv.a2dp: none here, and
        // the headset further down.
        LinkTestEnv.a2dp();
        a2dpChanged(BluetoothProfile.STATE_DISCONNECTED);
        // The second registration of the same screen did not add a second call.
        assertEquals(1, changes[0]);
        assertEquals(false, presenter.isConnected());

        presenter.unRegisterOnStatusChangedListener(screen);
        LinkTestEnv.a2dp(device);
        a2dpChanged(BluetoothProfile.STATE_CONNECTED);
        // The count is still one after unregistering, although the connection state did change.
        assertEquals(1, changes[0]);
        assertEquals(true, presenter.isConnected());
    }
}
