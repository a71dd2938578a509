package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class MultiHeadsetConnectAlertDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    private MultiHeadsetConnectAlertDialog open() {
        Intent intent = new Intent(mEnv.app, MultiHeadsetConnectAlertDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_summary), "Several headsets are connected.");
        return Robolectric.buildActivity(MultiHeadsetConnectAlertDialog.class, intent).setup().get();
    }

    @Test
    public void settingsTurnsBluetoothOnAndOpensItsSettings() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MultiHeadsetConnectAlertDialog dialog = open();
        Button settings = dialog.findViewById(R.id.btn_cancel);
        assertEquals(mEnv.app.getString(R.string.setting), settings.getText().toString());

        settings.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next.getAction());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void closesOnceOneHeadsetIsLeft() {
        MultiHeadsetConnectAlertDialog dialog = open();
        assertFalse(dialog.isFinishing());
        // the headset the user keeps connects (the system's broadcasts reach the app's service)
        StandInHeadset.connect(StandInHeadset.GAIA);
        await("dialog closed", dialog::isFinishing);
    }
}
