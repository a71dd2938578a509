/*
 * Checks that the user guide entry is visible on a home screen opened with no headset connected,
 * and that clicking it starts UserGuideActivity.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.view.View;

import com.lge.cc.dit.toneNtalk.view.activity.UserGuideActivity;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class UserGuideViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void entryOpensTheUserGuideEvenWithoutAHeadset() {
        MainActivity main = mEnv.openMain();
        UserGuideView view = subView(main, UserGuideView.class);
        // No connect call comes before this check, so the entry's visibility cannot depend on a
        // headset.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.findViewById(R.id.item_user_guide).performClick();
        // Only the target component is compared; the intent's extras go unchecked.
        assertEquals(UserGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
