/*
 * Tests the user guide pager: the caption follows the current page, and the download button opens
 * the manual link in a viewer.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class UserGuideActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Test
    public void pagesShowTheirCaptionsAndDownloadOpensTheManuals() {
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        TextView caption = activity.findViewById(R.id.tv_guide);
        // Page 0 shows the wait-button caption.
        assertEquals(activity.getString(R.string.tone_n_talk_ios_guide_tone_btn_wait), caption.getText().toString());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The page change is handled through queued main-looper work, so the looper is idled
        // before the caption is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tone_n_talk_ios_guide_tone_btn_music), caption.getText().toString());

        activity.findViewById(R.id.btn_download).performClick();
        Intent manuals = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manuals.getAction());
        // The check is startsWith, so anything the screen appends to the base link does not fail
        // it.
        assertTrue(manuals.getDataString().startsWith(activity.getString(R.string.user_guide_link_url)));
    }
}
