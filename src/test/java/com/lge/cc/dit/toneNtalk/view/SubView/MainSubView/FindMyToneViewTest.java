/*
 * Checks that the FindMyTone entry on the home screen is hidden while no headset is connected,
 * appears once LG HBS-FL7 connects, and starts FindMyToneActivity when clicked.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.view.View;

import com.lge.cc.dit.toneNtalk.view.activity.FindMyToneActivity;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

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
public class FindMyToneViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void earbudsThatCanBeFoundGetTheEntry() {
        MainActivity main = mEnv.openMain();
        // Before any headset connects, the sub view exists but is GONE.
        assertEquals(View.GONE, subView(main, FindMyToneView.class).getVisibility());

        StandInHeadset.connect("LG HBS-FL7");
        // subView returns null when no child of that class is present, so the poll checks for null
        // before it reads the visibility.
        await("entry shown", () -> subView(main, FindMyToneView.class) != null
                && subView(main, FindMyToneView.class).getVisibility() == View.VISIBLE);
        subView(main, FindMyToneView.class).findViewById(R.id.item_find_my_tone).performClick();
        // The click is checked only through the intent MainActivity recorded; the new activity is
        // not run.
        assertEquals(FindMyToneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
