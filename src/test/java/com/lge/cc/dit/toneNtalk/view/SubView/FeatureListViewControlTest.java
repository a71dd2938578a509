/*
 * Checks how the home screen's ll_main_view is filled from the feature list. With a GAIA headset
 * connected, the children appear in a fixed class order, FeatureListViewControl.getChildView finds
 * a child by its eMainList entry, and that child's tag is the entry's ordinal. A second test
 * switches the JVM default locale to Korean to show that a call center view is placed right after
 * the user guide.
 */
package com.lge.cc.dit.toneNtalk.view.SubView;

import android.view.View;
import android.view.ViewGroup;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.CallCenterInfoView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectButtonView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoImageView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ConnectInfoTextView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.NotificationSettingView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.SoundControlView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.ToneSettingView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.UserGuideView;
import com.lge.cc.dit.toneNtalk.view.SubView.MainSubView.VoiceRecordView;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class FeatureListViewControlTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Collects the runtime class of each child in order, so one list equality checks both order
    // and kinds.
    private static List<Class<?>> children(ViewGroup group) {
        List<Class<?>> classes = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            classes.add(group.getChildAt(i).getClass());
        }
        return classes;
    }

    @Test
    public void homeScreenGetsTheModelsViewsInFeatureOrder() {
        mEnv.connect(StandInHeadset.GAIA);
        ViewGroup views = mEnv.openMain().findViewById(R.id.ll_main_view);
        // The exact list also fixes the count, so no CallCenterInfoView appears under the locale
        // the test runs in.
        assertEquals(Arrays.asList(ConnectInfoImageView.class, ConnectInfoTextView.class, ConnectButtonView.class,
                SoundControlView.class, NotificationSettingView.class, ToneSettingView.class, VoiceRecordView.class,
                UserGuideView.class), children(views));
        View sound = FeatureListViewControl.getChildView(views, FeatureListUtil.eMainList.SOUND_CONTROL_VIEW);
        assertEquals(SoundControlView.class, sound.getClass());
        // The lookup key is the ordinal stored as the view's tag.
        assertEquals(FeatureListUtil.eMainList.SOUND_CONTROL_VIEW.ordinal(), sound.getTag());
    }

    @Test
    public void inKoreanTheCallCenterFollowsTheUserGuide() {
        Locale locale = Locale.getDefault();
        // Locale.setDefault is process-wide, so the old value is restored in finally to keep later
        // tests on their usual locale.
        Locale.setDefault(Locale.KOREA);
        try {
            mEnv.connect(StandInHeadset.GAIA);
            List<Class<?>> classes = children(mEnv.openMain().findViewById(R.id.ll_main_view));
            // If UserGuideView were absent, indexOf gives -1, the check reads index 0, and it
            // still fails.
            assertEquals(CallCenterInfoView.class, classes.get(classes.indexOf(UserGuideView.class) + 1));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
