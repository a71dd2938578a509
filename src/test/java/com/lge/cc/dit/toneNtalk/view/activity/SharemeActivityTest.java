/*
 * Opens the Share-Me waiting screen with a summary text and a mode, then calls its listener
 * methods directly, as the presenter would. A connection changes the text, disables cancel, and
 * opens the success dialog after a delay. A timeout opens the timeout dialog with the current
 * mode. While the screen waits, the back key is ignored and only the cancel button closes it.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.Dialog.SharemeSuccessDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.SharemeTimeoutDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The presenter reports Share-Me's outcome to the waiting screen through its listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class SharemeActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    // Both extra keys are string resources, so they are resolved through the app context; mode 0
    // and 1 pick which timeout message appears.
    private SharemeActivity open(int mode) {
        Intent intent = new Intent(env.app, SharemeActivity.class)
                .putExtra(env.app.getString(R.string.dialog_summary), "Connecting")
                .putExtra(env.app.getString(R.string.action_share_me_mode), mode);
        return Robolectric.buildActivity(SharemeActivity.class, intent).setup().get();
    }

    @Test
    public void aConnectionIsShownThenTheSuccessDialogFollows() {
        SharemeActivity activity = open(0);
        TextView text = activity.findViewById(R.id.tv_text);
        assertEquals("Connecting", text.getText().toString());

        activity.onSharemeStatusChange(true);
        assertEquals(activity.getString(R.string.tone_n_talk_ios_shareme_connect_other_headset), text.getText().toString());
        // Cancel is disabled once connected, so the user cannot leave during the delay before the
        // success dialog.
        assertFalse(activity.findViewById(R.id.btn_cancel).isEnabled());
        // Nothing has started at 1400 ms, but after a further 100 ms (1500 ms in all) the success
        // dialog has started, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharemeSuccessDialog.class.getName(), success.getComponent().getClassName());
        assertEquals(activity.getString(R.string.tone_n_talk_ios_shareme_noti_connected),
                success.getStringExtra(activity.getString(R.string.dialog_summary)));
        // The waiting screen closes itself when it hands over to the success dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTimeoutOffersTheOtherModeAndCancelCloses() {
        SharemeActivity activity = open(1);
        activity.onSharemeTimeout();
        Intent timeout = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharemeTimeoutDialog.class.getName(), timeout.getComponent().getClassName());
        assertEquals(activity.getString(R.string.tone_n_talk_ios_noti_change_shareme_mode_slave),
                timeout.getStringExtra(activity.getString(R.string.dialog_summary)));
        // The dialog receives the mode that timed out, 1 here; the default of -1 would show that
        // the extra was missing.
        assertEquals(1, timeout.getIntExtra(activity.getString(R.string.action_share_me_mode), -1));
        assertTrue(activity.isFinishing());

        SharemeActivity waiting = open(0);
        waiting.onBackPressed();
        // Back is ignored while waiting; only the cancel button below finishes the screen.
        assertFalse(waiting.isFinishing());
        waiting.findViewById(R.id.btn_cancel).performClick();
        assertTrue(waiting.isFinishing());
    }
}
