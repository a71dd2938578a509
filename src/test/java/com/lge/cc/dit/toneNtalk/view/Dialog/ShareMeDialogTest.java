package com.lge.cc.dit.toneNtalk.view.Dialog;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GAIA frames: FF 01 00 len 00 0A command(2) payload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ShareMeDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void shareMineAsksTheHeadsetAndWaitsForAPartner() {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        // as the main screen's ShareMe link opens it (request 18)
        ShareMeDialog dialog = Robolectric.buildActivity(ShareMeDialog.class).setup().get();
        // Taking the count before the click keeps frames sent while connecting from matching.
        int sent = headset.received().length;

        dialog.findViewById(R.id.rl_share_my_music).performClick();
        // await polls because the frame may be written after performClick() returns.
        await("share request", () -> sentSince(headset, sent)
                .contains("FF 01 00 00 00 0A 40 B8"));
        // Sharing also opens SharemeActivity in mode 0 with the find-headset-share text as its
        // summary.
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SharemeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(mEnv.app.getString(R.string.action_share_me_mode), -1));
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_find_headset_share),
                next.getStringExtra(mEnv.app.getString(R.string.dialog_summary)));
        // The share path finishes with result 0 and the stop path with 2, so the caller can tell
        // them apart.
        assertEquals(0, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void endingTheShareAsksTheHeadsetToStop() {
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        ShareMeDialog dialog = Robolectric.buildActivity(ShareMeDialog.class).setup().get();
        int sent = headset.received().length;

        dialog.findViewById(R.id.rl_share_finish).performClick();
        await("end of sharing", () -> sentSince(headset, sent)
                .contains("FF 01 00 00 00 0A 40 BA"));
        assertEquals(2, shadowOf(dialog).getResultCode());
    }
}
