/*
 * Builds the read-aloud notification: a plain ongoing notification with a title and a Stop action
 * that sends the stop-reading action to HeadsetEventHandler. It posts through NotificationManager
 * rather than a foreground service, so it works from any Context, and hide() simply cancels its
 * id. showNotification() rebuilds the notification on every call and stays silent by not posting
 * while the presenter reports recording or a call is in progress.
 */
package com.lge.cc.dit.toneNtalk.view.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.TNTApp;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil;

public class TTSNotificationHelper extends BaseNotificationHelper {
    //===================================================================
    //---- [ Constants ] -------------------------------------------------
    //-------------------------------------------------------------------
    private static final int NOTIFICATION_ID = R.id.noti_tts_id;
    private static final String CHANNEL_ID = "kr.mintech.btreader.tts";

    public TTSNotificationHelper(Context context) {
        super(context);
        Intent stopIntent = new Intent(mContext, HeadsetEventHandler.class);
        stopIntent.setAction(mContext.getString(R.string.action_notification_stop_read_tts));
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier copy of this stop intent
        // each time a helper is created.
        PendingIntent stopPendingIntent =
                PendingIntent.getService(mContext, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Action stopAction = new NotificationCompat.Action(R.drawable.ic_menu_stop,
                mContext.getString(R.string.stop),
                stopPendingIntent);
        Resources res = mContext.getResources();

        mNotificationBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle(res.getString(R.string.tone_n_talk_ios_reading_notifcation))
                .setSmallIcon(R.drawable.ic_noti_tone)
                .setOngoing(true)
                .setShowWhen(false)
                .setContent(mRemoteView)
                .setDefaults(0)
                .addAction(stopAction)
                .setSound(null)
                .setVibrate(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is missing, with default importance and no
            // lights, vibration, badge or sound; an existing channel keeps the settings it already
            // has.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = TNTApp.instance().context().getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            mNotificationBuilder.setChannelId(CHANNEL_ID);
        }


        mNotification = mNotificationBuilder.build();
        mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
    }

    //==[ Public Methods ]================================================
    @Override
    public void hide() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Each call rebuilds from the builder and adds the no-clear and ongoing flags again, because
     * flags set on an earlier built object do not carry over to the new one that build() returns.
     */
    public void showNotification() {
        mNotificationBuilder.setContent(mRemoteView);
        mNotification = mNotificationBuilder.build();
        mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // Stay silent while recording or during a call
        if (!(mPresenter.isRecording())) {
            // When either check blocks posting, a notification already on screen stays as it was,
            // since nothing is cancelled here.
            if (!(DeviceStatusCheckUtil.getInstance(mContext).isCall())) {
                // notify() with the fixed id replaces any earlier copy, so repeated calls update a
                // single notification.
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }
        }
    }
}
