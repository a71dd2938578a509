/*
 * Tests the activity tracker page in the home screen's view pager for LG HBSA100. Today's steps
 * and active time are written to the database before connecting. The page first shows its disabled
 * layout and switches to the activity layout only after the headset sends the tracker status
 * frame. The second test follows the record and goal buttons to their screens by request code,
 * then feeds a goal result back through receiveResult and checks that the goal line is redrawn.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.GoalActivity;
import com.lge.cc.dit.toneNtalk.view.activity.HealthActivity;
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

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.bytes;
import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tracker page of HBS-A100's pager; GAIA pedometer status answer: FF 01 00 01 00 0A E0 00 on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ActivityTrackerFragmentViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Scans the ViewPager's attached children for the tracker page and fails the test with
    // AssertionError if none is attached; a ViewPager holds children only for pages it has
    // created.
    private static ActivityTrackerFragmentView tracker(MainActivity main) {
        ViewPager pages = subView(main, MainViewPagerView.class).findViewById(R.id.viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof ActivityTrackerFragmentView) {
                return (ActivityTrackerFragmentView) pages.getChildAt(i);
            }
        }
        throw new AssertionError("no tracker page");
    }

    // Text of the TextView with this id under the given view; a ClassCastException follows if the
    // id names another widget type.
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysActivityShowsOnceTheHeadsetsTrackerIsOn() throws Exception {
        // 15 * 60 * 1000L is 900,000 ms, which the page shows as 15 minutes; 1200 steps is under
        // the 10,000-step goal, so the count takes the below-goal colour.
        DataBaseManager.getInstance(mEnv.app).updateData(1200, 15 * 60 * 1000L);
        StandInHeadset headset = mEnv.connect("LG HBSA100");
        ActivityTrackerFragmentView view = tracker(mEnv.openMain());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_disable_activity_tracker).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_activity).getVisibility());

        // The frame is pushed from the headset side; the test waits for no request from the app
        // first.
        headset.send(bytes(0xFF, 1, 0, 1, 0x00, 0x0A, 0xE0, 0x00, 1));
        // The page changes layout only after the app handles the frame, so the test polls instead
        // of asserting at once.
        await("tracker on", () -> view.findViewById(R.id.rl_activity).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.rl_disable_activity_tracker).getVisibility());
        assertEquals("1200", text(view, R.id.tv_steps));
        assertEquals("15", text(view, R.id.tv_minute));
        // The test pins 0.8 as the page's distance for 1200 steps; it does not restate the
        // formula.
        assertEquals("0.8", text(view, R.id.tv_distance));
        assertEquals(mEnv.app.getColor(R.color.health_below_goal), ((TextView) view.findViewById(R.id.tv_steps)).getCurrentTextColor());
        // The goal line formats its number with a thousands separator, as with 8,000 below.
        assertEquals("Goal 10,000 steps", text(view, R.id.tv_goal));
    }

    @Test
    public void goalAndRecordButtonsOpenTheirScreensAndANewGoalIsShown() {
        mEnv.connect("LG HBSA100");
        MainActivity main = mEnv.openMain();
        ActivityTrackerFragmentView view = tracker(main);

        view.findViewById(R.id.btn_display_record).performClick();
        ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HealthActivity.class.getName(), record.intent.getComponent().getClassName());
        // The record screen is started for a result with request code 17, the goal screen below
        // with 14.
        assertEquals(17, record.requestCode);

        view.findViewById(R.id.btn_goal).performClick();
        ShadowActivity.IntentForResult goal = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoalActivity.class.getName(), goal.intent.getComponent().getClassName());
        assertEquals(14, goal.requestCode);
        // the goal screen stores the new goal and returns
        PreferenceHelper.instance(mEnv.app).putPedoGoal(8000);
        // The preference is written first, so when MainActivity handles the result it can read the
        // new goal.
        shadowOf(main).receiveResult(goal.intent, Activity.RESULT_OK, new Intent());
        // tracker is called again to find the page as it is after the result, instead of reusing
        // the earlier reference.
        assertEquals("Goal 8,000 steps", text(tracker(main), R.id.tv_goal));
    }
}
