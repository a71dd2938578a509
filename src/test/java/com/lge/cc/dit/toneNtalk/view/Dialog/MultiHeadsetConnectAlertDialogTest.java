/*
 * Brings up the home screen with two headsets on A2DP, so its status line reports that only one
 * can be used and the screen starts the multi-headset alert. The alert is then built from that
 * captured intent. One test presses the settings button with Bluetooth off. The other leaves a
 * single headset connected and waits for the alert to close on its own.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoTextView;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class MultiHeadsetConnectAlertDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    /** Two LG headsets are connected; the home screen's status line opens the dialog. */
    private MultiHeadsetConnectAlertDialog open() {
        // The second device is named StandInHeadset.LORVEVEL so it is taken as a headset alongside
        // the GAIA one.
        BluetoothDevice second = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:18:6B:4E:21:7D");
        shadowOf(second).setName(StandInHeadset.LORVEVEL);
        // Both devices are reported on A2DP before MainActivity opens, so the screen starts with
        // two connected.
        LinkTestEnv.a2dp(StandInHeadset.connect(StandInHeadset.GAIA).device, second);
        MainActivity main = mEnv.openMain();
        String onlyOne = mEnv.app.getString(R.string.tone_n_talk_ios_only_one_use);
        TextView status = subView(main, ConnectInfoTextView.class).findViewById(R.id.tv_connect_info);
        // The status text is polled because the connection state reaches the screen after setup
        // returns.
        await("only one line", () -> status.getText().toString().equals(onlyOne));
        // The alert must be the main screen's next started activity, and building it from that
        // same intent keeps the summary extra checked below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiHeadsetConnectAlertDialog.class.getName(), intent.getComponent().getClassName());
        MultiHeadsetConnectAlertDialog dialog = Robolectric.buildActivity(MultiHeadsetConnectAlertDialog.class, intent).setup().get();
        assertEquals(onlyOne, ((TextView) dialog.findViewById(R.id.tv_dialog_summary)).getText().toString());
        return dialog;
    }

    @Test
    public void settingsTurnsBluetoothOnAndOpensItsSettings() {
        MultiHeadsetConnectAlertDialog dialog = open();
        // Bluetooth is switched off after the dialog opens, so the click can be seen to turn it
        // back on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The btn_cancel view carries the settings label and is the button that opens Bluetooth
        // settings.
        Button settings = dialog.findViewById(R.id.btn_cancel);
        assertEquals(mEnv.app.getString(R.string.setting), settings.getText().toString());

        settings.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next.getAction());
        // Although settings are opened, the dialog finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void closesOnceOneHeadsetIsLeft() {
        MultiHeadsetConnectAlertDialog dialog = open();
        assertFalse(dialog.isFinishing());
        // the second headset is switched off: only the first is left on A2DP, and the system's
        // broadcasts reach the app's service
        StandInHeadset.connect(StandInHeadset.GAIA);
        // The close follows the system broadcasts rather than the call itself, so the test polls
        // isFinishing.
        await("dialog closed", dialog::isFinishing);
    }
}
