/*
 * Checks the notification posted once a headset connects. It must be ongoing, and tapping it must
 * open MainActivity with an action and a boolean extra that are both named by MAIN_NOTIFICATION.
 * posted() looks the notification up by its id in the notification manager's shadow.
 */
package com.lge.cc.dit.toneNtalk.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's main notification, which NotificationViewManager shows while a headset is connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class MainNotificationHelperTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    private Notification posted() {
        NotificationManager manager = (NotificationManager) mEnv.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null while nothing is posted under this id.
        return shadowOf(manager).getNotification(R.id.noti_main_id);
    }

    @Test
    public void ongoingWhileConnectedAndOpensTheHomeScreen() {
        // Connecting through the test environment is what leads the service to post the
        // notification.
        mEnv.connect(StandInHeadset.GAIA);
        // shown once the service sees the headset, before its vendor link is up
        assertNotNull(posted());
        Notification notification = posted();
        // With FLAG_ONGOING_EVENT set, the user can't swipe the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // getSavedIntent returns the intent wrapped in the tap PendingIntent, so its target can be
        // checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(MainNotificationHelper.MAIN_NOTIFICATION, tap.getAction());
        assertTrue(tap.getBooleanExtra(MainNotificationHelper.MAIN_NOTIFICATION, false));
    }
}
