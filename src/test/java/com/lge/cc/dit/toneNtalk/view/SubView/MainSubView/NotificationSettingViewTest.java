/*
 * Checks that the notification setting entry is hidden without a headset and, once a headset is
 * connected, is shown and starts NotificationSettingActivity for a result. Two home screens are
 * opened: the first before connecting and the second after mEnv.connect has waited for the vendor
 * link, so the second is built with the headset already up.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.view.View;

import com.lge.cc.dit.toneNtalk.view.activity.NotificationSettingActivity;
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

import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class NotificationSettingViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void connectedEntryOpensTheNotificationSettings() {
        // This first home screen serves only the hidden check and is not used again.
        assertEquals(View.GONE, subView(mEnv.openMain(), NotificationSettingView.class).getVisibility());

        mEnv.connect(StandInHeadset.GAIA);
        MainActivity main = mEnv.openMain();
        NotificationSettingView view = subView(main, NotificationSettingView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.findViewById(R.id.item_notification_setting).performClick();
        // The entry starts its screen with startActivityForResult, so the intent and request code
        // come from the for-result queue, not getNextStartedActivity.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NotificationSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        // The request code is pinned at 3.
        assertEquals(3, next.requestCode);
    }
}
