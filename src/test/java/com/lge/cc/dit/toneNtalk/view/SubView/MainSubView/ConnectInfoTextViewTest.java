/*
 * Robolectric tests of the home screen's connection status line as headsets connect through
 * StandInHeadset. Each test opens MainActivity through the ViewTestEnv rule, connects a headset by
 * name, then polls with await until the line or the next started activity shows the result. The
 * three cases cover a supported model, an unsupported one that also starts a dialog, and a model
 * whose home screen gives way to an install guide.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Intent;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.Dialog.NotSupportedHeadsetDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;
import com.lge.cc.dit.toneNtalk.view.activity.ToneNTalkFreeInstallGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ConnectInfoTextViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Reads the tv_connect_info text of the ConnectInfoTextView child; subView returns null when
    // that child is missing, and the call on it then throws NullPointerException.
    private static String status(MainActivity main) {
        return ((TextView) subView(main, ConnectInfoTextView.class).findViewById(R.id.tv_connect_info)).getText().toString();
    }

    @Test
    public void statusLineFollowsTheHeadset() {
        MainActivity main = mEnv.openMain();
        // With no headset connected, the line shows the connect prompt string.
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_connect_headset), status(main));

        StandInHeadset.connect(StandInHeadset.GAIA);
        // The status line changes after the connection reaches the app, not during connect, so the
        // test polls; the expected text carries the headset's model name.
        await("connected line", () -> status(main).equals("Connected to LG HBS1120"));
    }

    @Test
    public void anUnsupportedHeadsetIsToldOnTheLineAndInADialog() {
        MainActivity main = mEnv.openMain();
        StandInHeadset.connect("Galaxy Buds");
        String notSupported = mEnv.app.getString(R.string.tone_n_talk_ios_not_support);
        await("unsupported line", () -> status(main).equals(notSupported));
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is read once
        // and kept in a local.
        Intent dialog = shadowOf(main).getNextStartedActivity();
        assertEquals(NotSupportedHeadsetDialog.class.getName(), dialog.getComponent().getClassName());
        // The dialog's extras are keyed by resource strings rather than literals, so the test
        // looks up the keys the same way.
        assertEquals(notSupported, dialog.getStringExtra(mEnv.app.getString(R.string.dialog_summary)));
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_unsupported_model),
                dialog.getStringExtra(mEnv.app.getString(R.string.dialog_title)));
    }

    @Test
    public void earbudsOfTheFreeAppGoToItsInstallGuide() {
        MainActivity main = mEnv.openMain();
        StandInHeadset.connect("LG HBS-FN6");
        // MainActivity finishes itself for this model, so the test waits for isFinishing before it
        // reads the started intent.
        await("home screen left", main::isFinishing);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(ToneNTalkFreeInstallGuideActivity.class.getName(),
                guide.getComponent().getClassName());
        // The connected device's name is passed on under the literal key extra_device_name.
        assertEquals("LG HBS-FN6", guide.getStringExtra("extra_device_name"));
    }
}
