/*
 * Tests the pager that serves as the home screen for LG HBSA100. The pager is visible and the
 * standalone ConnectInfoImageView is hidden. Its adapter has two pages, the first holding its own
 * connection image and text views, and the indicator dots follow the current page.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoImageView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoTextView;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HBS-A100 is the model whose home screen is the pager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class MainViewPagerViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Reports which drawable resource the i-th indicator dot was created from, using Robolectric's
    // shadow of the ImageView's drawable.
    private static int dot(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headsetPageAndTrackerPageWithDotsThatFollow() {
        mEnv.connect("LG HBSA100");
        MainActivity main = mEnv.openMain();
        MainViewPagerView pager = subView(main, MainViewPagerView.class);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // the plain image and text views give way to the pager's own
        assertEquals(View.GONE, subView(main, ConnectInfoImageView.class).getVisibility());

        ViewPager pages = pager.findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // The child at index 0 is the first page; its ll_main layout holds the image view first
        // and the text view second.
        ViewGroup first = pages.getChildAt(0).findViewById(R.id.ll_main);
        assertTrue(first.getChildAt(0) instanceof ConnectInfoImageView);
        assertEquals(View.VISIBLE, first.getChildAt(0).getVisibility());
        assertTrue(first.getChildAt(1) instanceof ConnectInfoTextView);

        ViewGroup dots = pager.findViewById(R.id.ll_indicator);
        assertEquals(2, dots.getChildCount());
        // No idle or await follows, so the dots must change within setCurrentItem itself.
        pages.setCurrentItem(1);
        assertEquals(R.drawable.ic_page_view_off, dot(dots, 0));
        assertEquals(R.drawable.ic_page_view_on, dot(dots, 1));
    }
}
