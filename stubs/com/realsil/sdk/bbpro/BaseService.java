/*
 * Stand-in for the Realtek SDK's BaseService: the foreground Service under BumblebeeService and
 * BumblebeeGuardService, holding the binder they hand out and their notification (not the
 * vendor's code).
 */
package com.realsil.sdk.bbpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public abstract class BaseService extends Service {
    protected IBinder mBinder;
    protected Context mContext;

    public abstract String getChannelId();

    public abstract String getChannelName();

    public abstract int getNotificationId();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The implicit service intent made explicit, when exactly one service in the package
     * answers it; null otherwise.
     */
    public Intent getExplicitIntent(Context context, Intent implicitIntent) {
        Intent query = new Intent(implicitIntent).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo info = services.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return explicitIntent;
    }

    /**
     * A plain "running" notification on this service's channel.
     */
    public Notification buildNotification(Context context) {
        return builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
    }

    /**
     * Builds the notification and puts this service in the foreground with it.
     */
    public void showNotification(String title, String text, PendingIntent pendingIntent, int smallIcon, int largeIcon) {
        Notification notification = builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
                .build();
        startForeground(getNotificationId(), notification);
    }

    private NotificationCompat.Builder builder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(getChannelId(), getChannelName(),
                    NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, getChannelId()).setOngoing(true);
    }
}
