/*
 * Checks the retry button of SharemeTimeoutDialog. When the opening intent carries a share-me
 * mode, OK sends a request frame to the connected headset, starts SharemeActivity again in that
 * mode with the waiting text, and finishes with RESULT_OK. Without a mode, OK only finishes.
 * Frames are compared as hex text of the bytes the headset received after a count taken before the
 * click.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.SharemeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GAIA frames: FF 01 00 len 00 0A command(2) payload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class SharemeTimeoutDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // A null mode leaves the extra out entirely, which is the case the second test needs.
    private SharemeTimeoutDialog open(Integer mode) {
        // as SharemeActivity reports a timeout
        Intent intent = new Intent(mEnv.app, SharemeTimeoutDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_title), "Could not connect")
                .putExtra(mEnv.app.getString(R.string.dialog_summary), "Try again?");
        if (mode != null) {
            intent.putExtra(mEnv.app.getString(R.string.action_share_me_mode), mode);
        }
        return Robolectric.buildActivity(SharemeTimeoutDialog.class, intent).setup().get();
    }

    @Test
    public void retryAsksTheHeadsetAgainInTheSameMode() {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        SharemeTimeoutDialog dialog = open(1);
        // Bytes the headset had before the click, so sentSince only sees frames the retry caused.
        int sent = headset.received().length;

        // The expected frame has length byte 00, so command 40 B9 goes out with no payload.
        dialog.findViewById(R.id.btn_ok).performClick();
        // receive a share: the slave request
        await("share request", () -> sentSince(headset, sent)
                .contains("FF 01 00 00 00 0A 40 B9"));
        // The retry opens the next screen itself, so it is read from the dialog's started
        // activities.
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SharemeActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of reading 0.
        assertEquals(1, next.getIntExtra(mEnv.app.getString(R.string.action_share_me_mode), -1));
        // the same waiting text as the first try (ShareMeDialog)
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_find_headset_receive_share),
                next.getStringExtra(mEnv.app.getString(R.string.dialog_summary)));
        // RESULT_OK is set even though the dialog also starts the next activity.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutAModeRetryOnlyCloses() {
        SharemeTimeoutDialog dialog = open(null);
        dialog.findViewById(R.id.btn_ok).performClick();
        // A null here means no activity was started at all.
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(dialog.isFinishing());
    }
}
