/*
 * Checks the home screen's connect button. With Bluetooth off and no headset, the button is
 * visible, and a click turns the adapter on and starts the system Bluetooth settings for a result.
 * With a GAIA headset connected, the button is GONE.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.view.View;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowActivity;

import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ConnectButtonViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void withNothingConnectedItTurnsBluetoothOnAndOpensItsSettings() {
        // The adapter is turned off first, so enabling it on click can be observed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = mEnv.openMain();
        ConnectButtonView view = subView(main, ConnectButtonView.class);
        assertEquals(View.VISIBLE, view.getVisibility());

        // One click both enables the adapter and opens the settings.
        view.findViewById(R.id.btn_connect).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The result request is read from the main activity, not the view, and is expected with
        // request code 16.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next.intent.getAction());
        assertEquals(16, next.requestCode);
    }

    @Test
    public void hiddenWhileAHeadsetIsConnected() {
        mEnv.connect(StandInHeadset.GAIA);
        // Visibility is read straight after opening, with no wait.
        assertEquals(View.GONE, subView(mEnv.openMain(), ConnectButtonView.class).getVisibility());
    }
}
