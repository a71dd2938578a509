/*
 * Draws the goal screen's ruler onto a bitmap-backed canvas and reads back, through Robolectric's
 * canvas shadow, every text it drew. The labels must run from 3000 to 30000 in steps of 500, in
 * drawing order.
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.GoalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The labelled scale under GoalActivity's step picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class RulerViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void labelsEvery500StepsFrom3000To30000() {
        RulerView ruler = Robolectric.buildActivity(GoalActivity.class).setup().get().findViewById(R.id.ruler);
        // The bitmap takes the ruler's size after setup laid it out, and draw records each text
        // call on the canvas shadow.
        Canvas canvas = new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888));
        ruler.draw(canvas);

        ShadowCanvas drawn = shadowOf(canvas);
        // There are (30000 - 3000) / 500 = 54 gaps plus the first label, giving 55. Label i is
        // 3000 + 500 * i, so i = 54 gives 30000.
        assertEquals(55, drawn.getTextHistoryCount());
        for (int i = 0; i < 55; i++) {
            assertEquals(String.valueOf(3000 + 500 * i), drawn.getDrawnTextEvent(i).text);
        }
    }
}
