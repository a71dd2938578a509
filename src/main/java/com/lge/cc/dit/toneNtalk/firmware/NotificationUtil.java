/*
 * Posts this app's status-bar notifications and keeps one progress notification that can be
 * updated later. send builds a PendingIntent and picks the message or progress ID. It then calls
 * sendNotificationO on API 26 and up, or sendNotificationLollipop below it. Only the progress
 * branch of either method saves its builder in a static field. progress later rebuilds from
 * whichever builder is saved and reposts it under the same ID, so it does nothing until a send
 * with progress true has run. The cancel methods clear those fields before removing notifications,
 * after which progress again does nothing.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

public class NotificationUtil {

	private static final String CHANNEL_ID = "kr.mintech.btreader";
    private static final String PROGRESS_CHANNEL_ID = "kr.mintech.btreader.progress";
    public static final String NOTIFICATION_UPDATE = "update available notification";

    /**
     * Posting under an ID replaces whatever is already shown under it, so there is at most one
     * message notification and one progress notification at a time; send chooses between the two
     * IDs.
     */
    private static final int NOTIFICATION_ID = 12733738;
	private static final int PROGRESS_NOTIFICATION_ID = 12733739;

    /**
     * Set only by sendNotificationO, while progressBuilder is set only by
     * sendNotificationLollipop; SDK_INT is fixed on a device, so only one of the two is ever
     * filled there.
     */
    private static Notification.Builder progressNotification;
	private static NotificationCompat.Builder progressBuilder;
	
    /**
     * Drops both saved builders first so a later progress call cannot repost the bar, then removes
     * every notification this app has posted.
     */
    public static void cancelAll() {
        progressBuilder = null;
        progressNotification = null;

        NotificationManagerCompat.from(TNTApp.instance().context()).cancelAll();
    }
	
	public static void cancelMessageNotification() {
		NotificationManagerCompat.from(TNTApp.instance().context()).cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Like cancelAll, but removes only the progress notification and leaves a message notification
	 * on screen.
	 */
	public static void cancelProgressNotification() {
        progressBuilder = null;
        progressNotification = null;

        NotificationManagerCompat.from(TNTApp.instance().context()).cancel(PROGRESS_NOTIFICATION_ID);
	}

    public static void progress(int progress, boolean indeterminate) {
        progress(null, progress, indeterminate);
    }

    /**
     * The maximum is fixed at 100, so progress is a percentage: 45 draws the bar 45% full, while
     * indeterminate true shows a moving bar and the value is not drawn. A null message keeps the
     * previous text. Sound and vibration are cleared on every update so reposting does not alert
     * again. If neither builder is saved, nothing is posted.
     */
    public static void progress(String message, int progress, boolean indeterminate) {
        Notification notification = null;

        if (progressBuilder != null) {
            if (message != null) {
                progressBuilder.setContentText(message);
            }
            progressBuilder.setProgress(100, progress, indeterminate);
            progressBuilder.setVibrate(null);
            progressBuilder.setSound(null);
            progressBuilder.setOngoing(true);

            notification = progressBuilder.build();
        }

        if (progressNotification != null) {
            if (message != null) {
                progressNotification.setContentText(message);
            }
            progressNotification.setProgress(100, progress, indeterminate);
            progressNotification.setVibrate(null);
            progressNotification.setSound(null);
            progressNotification.setOngoing(true);

            notification = progressNotification.build();
        }

        // Posts through the manager that matches the path which saved the builder: the compat
        // manager for the pre-26 builder and the framework service for the API 26 one.
        if (progressBuilder != null) {
            NotificationManagerCompat.from(TNTApp.instance().context()).notify(PROGRESS_NOTIFICATION_ID, notification);
        } else if (progressNotification != null){
            NotificationManager notificationManager = (NotificationManager) TNTApp.instance().context().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PROGRESS_NOTIFICATION_ID, notification);
        }
    }

	public static void send(Intent intent, String body) {
		send(intent, TNTApp.instance().context().getString(R.string.app_name), body, false);
	}

	public static void send(Intent intent, String body, boolean progress) {
		send(intent, TNTApp.instance().context().getString(R.string.app_name), body, progress);
	}

	public static void send(@Nullable Intent intent, String title, String body, boolean progress) {
		PendingIntent pendingIntent;

		if (intent == null) {
			pendingIntent = PendingIntent.getActivity(
					TNTApp.instance().context(),
					0,
					new Intent(TNTApp.instance().context(), MainActivity.class),
					PendingIntent.FLAG_CANCEL_CURRENT
			);
		} else {
			// Tapping starts MainActivity with the given intent on top of it, so Back from the
			// target returns to MainActivity; FLAG_CANCEL_CURRENT cancels any existing matching
			// PendingIntent instead of reusing it.
			pendingIntent = PendingIntent.getActivities(
					TNTApp.instance().context(),
					0,
					new Intent[]{
							new Intent(TNTApp.instance().context(), MainActivity.class),
							intent},
					PendingIntent.FLAG_CANCEL_CURRENT
			);
        }
		
		int notiId = (progress) ? PROGRESS_NOTIFICATION_ID : NOTIFICATION_ID;
		
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendNotificationO(pendingIntent, title, body, notiId);
        } else {
            sendNotificationLollipop(pendingIntent, title, body, notiId);
         }
	}
	
	/**
	 * On the pre-26 path, message notifications close on tap and use the default sound, vibration
	 * and lights; the progress branch below overrides these.
	 */
	private static void sendNotificationLollipop(PendingIntent pendingIntent, String title, String body, int notiId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(TNTApp.instance().context())
        		.setContentTitle(title)
				.setContentText(body)
        		.setSmallIcon(R.drawable.ic_noti_tone)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(body));  // 이 style을 사용해야 Newline 문자열까지 정상 출력됨.

		// The progress variant starts at 0 of 100 and stays until cancelled, because it is ongoing
		// and does not auto-cancel. It is saved in progressBuilder so that progress() can update
		// it.
		if (notiId == PROGRESS_NOTIFICATION_ID) {
			builder.setProgress(100, 0, false)
					.setAutoCancel(false)
					.setDefaults(0) // api 26 이하에서는 Progress 알림 생성 시 자동으로 알림음 및 진동이 나옴. 그래서 이를 방지하기위해 set.
					.setVibrate(null)
					.setSound(null)
					.setOngoing(true);

			progressBuilder = builder;
		} else {
			// 일반적인 음성메모 수신 알림 음 설정
			builder.setDefaults(Notification.DEFAULT_ALL);
		}

		NotificationManagerCompat.from(TNTApp.instance().context())
				.notify(notiId, builder.build());
	}

	/**
	 * From API 26 sound and vibration belong to the channel, so the channel for this kind is
	 * created on first use before the notification is built against its ID.
	 */
	@TargetApi(26)
	private static void sendNotificationO(PendingIntent pendingIntent, String title, String body, int notiId) {
		NotificationManager notificationManager = (NotificationManager) TNTApp.instance().context().getSystemService(Context.NOTIFICATION_SERVICE);

        boolean message = (notiId == NOTIFICATION_ID);
        String channelID = message ? CHANNEL_ID : PROGRESS_CHANNEL_ID;
		NotificationChannel _channel = notificationManager.getNotificationChannel(channelID);

		if (_channel == null) {
            CharSequence name = TNTApp.instance().context().getString(R.string.app_name);
            // Messages get default importance with lights, vibration and badge on; progress gets
            // low importance with all three off. Sound is cleared on both channels.
            final NotificationChannel channel = new NotificationChannel(channelID, name, (message) ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
			channel.enableLights(message);
            channel.setLightColor(Color.RED);
            channel.enableVibration(message);
            channel.setShowBadge(message);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
		} else {
			NotificationChannel _c = notificationManager.getNotificationChannel(channelID);
            _c.setImportance((message) ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            _c.enableVibration(message);
            _c.setSound(null, null);
		}

		Notification.Builder builder = new Notification.Builder(TNTApp.instance().context(), channelID)
				.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(R.drawable.ic_noti_tone)
				.setChannelId(channelID)
				.setAutoCancel(true)
                .setContentIntent(pendingIntent);
		
		// Applies the same progress settings as the pre-26 path, but the builder is saved in
		// progressNotification instead.
		if (notiId == PROGRESS_NOTIFICATION_ID) {
			builder.setProgress(100, 0, false)
					.setAutoCancel(false)
					.setVibrate(null)
					.setSound(null)
					.setOngoing(true);

			progressNotification = builder;
		}

		notificationManager.notify(notiId, builder.build());
	}
}
