/*
 * Checks the step goal screen. setUp saves a goal of 10000 and builds GoalActivity. Each test
 * drags its RulerDrawView with synthetic touch events, then reads the saved goal from
 * PreferenceHelper and the shown goal from tv_step. Drag distances are given in ruler marks
 * converted to pixels, so the expected values do not depend on the screen density.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.CustomView.RulerDrawView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class GoalActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;
    private GoalActivity activity;
    private RulerDrawView ruler;
    /** Screen distance between two neighbouring marks of the ruler (20 dp). */
    private float mark;

    @Before
    public void setUp() {
        prefs = PreferenceHelper.instance(env.app);
        prefs.putPedoGoal(10000);
        activity = Robolectric.buildActivity(GoalActivity.class).setup().get();
        ruler = activity.findViewById(R.id.rulerview);
        // Converts 20 dp to pixels; at density 1.5, for example, one mark is 30 pixels.
        mark = 20 * activity.getResources().getDisplayMetrics().density;
    }

    /** Drags the ruler by dx pixels; a drag to the left brings larger values to the centre. */
    private void drag(float dx) {
        // All three events share one down time, so they form a single gesture. It is a down at the
        // centre, a move by dx 50 ms later, and an up at the same point 100 ms after the down.
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f;
        // y = 10 keeps the touch inside the view's height; metaState 0 means no modifier keys.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // Runs whatever the up event posted to the main looper before the goal is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownGoal() {
        return ((TextView) activity.findViewById(R.id.tv_step)).getText().toString();
    }

    @Test
    public void draggingTheRulerSavesAndShowsTheNewGoal() {
        assertEquals("10000", shownGoal());

        // 2.6 marks of 500 steps land between marks and snap to the nearer one.
        drag(-2.6f * mark);
        assertEquals(11500, prefs.getPedoGoal());
        assertEquals("11500", shownGoal());
    }

    @Test
    public void goalStaysBetween3000And30000() {
        // 200 marks to the right would be 100000 steps below the goal, far past the lower end, so
        // the goal stops at 3000.
        drag(200 * mark);
        assertEquals(3000, prefs.getPedoGoal());
        assertEquals("3000", shownGoal());

        // Starting from 3000, 200 marks to the left would add 100000 steps, so the goal stops at
        // the upper end.
        drag(-200 * mark);
        assertEquals(30000, prefs.getPedoGoal());
        assertEquals("30000", shownGoal());
    }
}
