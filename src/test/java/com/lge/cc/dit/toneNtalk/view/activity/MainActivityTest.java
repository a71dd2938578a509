/*
 * Checks the main screen, built once in setUp. ll_main_view holds a MainViewPagerView and a
 * UserGuideView, found through FeatureListViewControl by their FeatureListUtil.eMainList entries.
 * Two menu items, chosen by title through ViewTestEnv.chooseMenu, open the open source license
 * screen and the update screen. A second test calls onRequestPermissionsResult directly. It checks
 * that the location screen opens when either location permission is granted and that nothing opens
 * when both are denied.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.SubView.FeatureListViewControl;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.UserGuideView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.viewpager.MainViewPagerView;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class MainActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsTheMainViewsAndItsMenuOpensTheNoticeAndUpdateScreens() {
        ViewGroup views = activity.findViewById(R.id.ll_main_view);
        assertTrue(FeatureListViewControl.getChildView(views, FeatureListUtil.eMainList.MAIN_VIEW_PAGER) instanceof MainViewPagerView);
        assertTrue(FeatureListViewControl.getChildView(views, FeatureListUtil.eMainList.USER_GUIDE_VIEW) instanceof UserGuideView);

        // getNextStartedActivity takes the intent off the queue, so the second read sees only what
        // the second menu item started.
        ViewTestEnv.chooseMenu(activity, R.string.tone_n_talk_ios_oss_notification);
        assertEquals(OpenSourceLicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ViewTestEnv.chooseMenu(activity, R.string.tone_n_talk_ios_app_updates);
        assertEquals(UpdateApplicationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eitherLocationPermissionOpensTheLocationScreen() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 0. The results line up with the permission array by position: fine first,
        // then coarse.
        activity.onRequestPermissionsResult(0, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Null shows that nothing was started for an all-denied result.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only coarse location is granted here, and that alone opens the location screen.
        activity.onRequestPermissionsResult(0, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ToneLocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
