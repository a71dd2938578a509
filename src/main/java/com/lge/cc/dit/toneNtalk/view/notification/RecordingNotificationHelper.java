/*
 * Shows the voice-recording foreground notification, with a running duration, a stop button and a
 * tap target that opens the recording screen. The constructor registers this object for recording
 * timer ticks and builds the notification without posting it. show() posts it only while the
 * presenter reports recording in progress, and otherwise hides it. Each running tick rewrites the
 * duration text and reposts, while a tick that reports the timer stopped resets the text to zero
 * and leaves the foreground state. The visibility flag is static, so isShow() gives the same
 * answer for every instance.
 */
package com.lge.cc.dit.toneNtalk.view.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingTimerListener;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.view.activity.VoiceRecordActivity;

public class RecordingNotificationHelper extends BaseNotificationHelper
        implements OnRecordingTimerListener {
    //===================================================================
    //---- [ Constants ] -------------------------------------------------
    //-------------------------------------------------------------------
    private static final int NOTIFICATION_ID = R.id.noti_record_id;
    private static final String CHANNEL_ID = "kr.mintech.btreader.recording";

    //===================================================================
    //---- [ Values ] ----------------------------------------------------
    //-------------------------------------------------------------------
    private static boolean sIsShow = false;

    //===================================================================
    //---- [ Constructor ] -----------------------------------------------
    //-------------------------------------------------------------------
    public RecordingNotificationHelper(Service service) {
        super(service);
        mPresenter.registerOnRecordingTimerListener(this);
        // Tapping the record image sends the stop-recording action to HeadsetEventHandler as a
        // service start, while tapping the rest of the notification opens VoiceRecordActivity.
        Intent intent = new Intent(mContext, HeadsetEventHandler.class);
        intent.setAction(mContext.getString(R.string.action_notification_stop_recording));
        // Both pending intents use request code 0 with FLAG_CANCEL_CURRENT. They target different
        // components, so neither cancels the other, but creating a new helper replaces the earlier
        // copies.
        PendingIntent stopPendingIntent =
                PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent intent2 = new Intent(mContext, VoiceRecordActivity.class);
        PendingIntent detailPendingIntent =
                PendingIntent.getActivity(mContext, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_recording);
        mRemoteView.setOnClickPendingIntent(R.id.noti_record_image, stopPendingIntent);
        mRemoteView.setTextViewText(R.id.noti_record_title, mContext.getString(R.string.tone_n_talk_ios_recording_voice_memo));
        // The duration starts as the text for zero and is overwritten by each running timer tick.
        mRemoteView.setTextViewText(R.id.noti_record_text, DateFormatter.getDurationTimeFormat(0));

        mNotificationBuilder = new android.support.v4.app.NotificationCompat.Builder(mContext)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.ic_noti_recording)
                .setOngoing(true)
                .setCustomBigContentView(mRemoteView)
                .setContentIntent(detailPendingIntent)
                .setDefaults(0)
                .setStyle(new NotificationCompat.DecoratedMediaCustomViewStyle())
                .setSound(null)
                .setVibrate(null);
        // Unlike the main notification, an existing channel is left as it is. Only a missing
        // channel is created, here with default importance and no lights, vibration, badge or
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = mContext.getString(R.string.app_name);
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
        // The notification is built here but not posted; show() or the first running timer tick
        // puts it on screen.
        mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
    }

    //===================================================================
    //---- [ Override Methods ] ------------------------------------------
    //-------------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable {
        // The timer listener is removed only when the garbage collector finalizes this object.
        super.finalize();
        mPresenter.unRegisterOnRecordingTimerListener(this);
    }

    //===================================================================
    //---- [ Public Methods ] --------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    public void show() {
        showNotification();
    }

    @Override
    public void hide() {
        // setDuration() reposts the notification with the zero duration before
        // stopForeground(true) removes it, so the text starts from zero the next time it appears.
        setDuration(DateFormatter.getDurationTimeFormat(0));
        mService.stopForeground(true);
        sIsShow = false;
    }

    //===================================================================
    //---- [ Private Methods ] -------------------------------------------
    //-------------------------------------------------------------------
    private void showNotification() {
        // This check runs on every show. When the presenter reports no recording, hide() runs
        // instead, so calling show() while idle also resets the duration and leaves the foreground
        // state.
        if (!mPresenter.isRecording()) {
            Logging.d("Recording Notification --> Now Normal");
            hide();
        } else {
            Logging.d("Recording Notification --> Recording");
            // The remote view is set here as the normal content view, alongside the big content
            // view set in the constructor, and the silent settings are applied again before
            // building.
            mNotificationBuilder.setCustomContentView(mRemoteView);
            mNotificationBuilder
                    .setDefaults(0)
                    .setSound(null)
                    .setVibrate(null);
            mNotification = mNotificationBuilder.build();
            mService.startForeground(NOTIFICATION_ID, mNotification);
            sIsShow = true;
        }
    }

    //===================================================================
    //---- [ Setter Methods ] --------------------------------------------
    //-------------------------------------------------------------------
    private void setDuration(String duration) {
        // Updates the duration text, then reposts mNotification under the same id without calling
        // build() first. This also brings the service into the foreground if it was not there
        // already.
        mRemoteView.setTextViewText(R.id.noti_record_text, duration);
        mService.startForeground(NOTIFICATION_ID, mNotification);
    }


    //===================================================================
    //---- [ Getter Methods ] --------------------------------------------
    //-------------------------------------------------------------------
    public boolean isShow() {
        return sIsShow;
    }

    //===================================================================
    //---- [ Listeners ] -------------------------------------------------
    //-------------------------------------------------------------------
    @Override
    public void onRecordingTimer(boolean isRunning, String time) {
        Logging.d("Recording:" + isRunning + " time:" + time);
        // A tick with isRunning true writes the given time into the notification. A tick with
        // isRunning false is treated as the end of recording: the text is reset to zero and the
        // notification is removed, whatever time the tick carries.
        if (isRunning) {
            setDuration(time);
        } else {
            hide();
        }
    }

}
