/*
 * Notification listener service for API 18 and later that forwards every posted status-bar
 * notification to the app's NotificationManager singleton and ignores removals. The remaining
 * callbacks only log around the platform defaults.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification.NotificationManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;

@TargetApi(18)
public class VoiceNotificationServiceAfterJBMR2 extends NotificationListenerService{
    /**
     * The app's own NotificationManager, not the platform one; it is fetched lazily on the first
     * posted notification and reused afterwards.
     */
    private NotificationManager mNotificationManager = null;

    @Override
    public void onListenerConnected() {
        Logging.d("onListenerConnected()");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManager.getInstance(getApplicationContext());
        }
        mNotificationManager.setNotificationMessageAfterJBMR2(getApplicationContext(), sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The superclass binder is what lets the system deliver notifications, so it must be
        // returned unchanged.
        IBinder b = super.onBind(intent);
        Logging.d("VoiceNotificationServiceAfterJBMR2 onBind");
        return b;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean b = super.onUnbind(intent);
        Logging.d("VoiceNotificationServiceAfterJBMR2 unBind");
        return b;
    }
}
