/*
 * Checks that Foreground counts started activities: the app stays in front while any screen is
 * started and goes to the background only when the last one stops. On coming back it cancels a
 * notice posted through NotificationUtil while in the background. A listener records each switch,
 * so the test can assert that every switch is reported exactly once.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.OpenSourceLicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Test
    public void appIsInFrontWhileAScreenIsStartedAndComingBackClearsTheMessageNotice() {
        Application app = FeatureTestEnv.setUp();
        FeatureTestEnv.startService(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Foreground foreground = Foreground.get(app);
        List<String> changes = new ArrayList<>();
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                changes.add("foreground");
            }

            @Override
            public void onBecameBackground() {
                changes.add("background");
            }
        });
        ActivityController<OpenSourceLicenseActivity> screen = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup();
        ActivityController<OpenSourceLicenseActivity> next = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup();
        // Both screens started; the second setup must not report a second "foreground".
        assertTrue(foreground.isForeground());

        next.pause().stop();
        // One screen is still started, so no switch happens.
        assertTrue(foreground.isForeground());
        screen.pause().stop();
        assertTrue(foreground.isBackground());
        NotificationUtil.send(null, "An update is available");
        // One notice is posted while in the background.
        assertEquals(1, shadowOf(notifications).size());

        screen.restart().resume();
        assertTrue(foreground.isForeground());
        // Coming back to the front cancels that notice.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("[foreground, background, foreground]", changes.toString());
    }
}
