/*
 * Holds the state shared by the app's notification helpers: an application context, the optional
 * owning service, the notification manager, the presenter singleton and a pending intent that
 * opens the start screen. Both constructors end in init(), so a subclass can rely on mPresenter,
 * mNotificationManager and mOpenAppIntent being set before its own constructor body runs. Each
 * subclass then fills in the remote view, builder and notification, and decides how hide() removes
 * them.
 */
package com.lge.cc.dit.toneNtalk.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.view.activity.StartActivity;

public abstract class BaseNotificationHelper {
    //===================================================================
    //---- [ Values ] ----------------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    protected Context mContext;
    /**
     * Only the Service constructor sets this, so it stays null for helpers built from a plain
     * Context; subclasses that call startForeground or stopForeground depend on being built from a
     * Service.
     */
    protected Service mService = null;
    protected RemoteViews mRemoteView;
    protected NotificationCompat.Builder mNotificationBuilder;
    protected Notification mNotification;
    protected NotificationManager mNotificationManager = null;
    protected Presenter mPresenter = null;
    protected PendingIntent mOpenAppIntent = null;
    //===================================================================
    //---- [ Constructor ] -----------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    public BaseNotificationHelper(Context context) {
        // The application context is kept rather than the caller's, so a helper built from an
        // activity does not keep that activity referenced through mContext.
        mContext = context.getApplicationContext();
        init();
    }


    public BaseNotificationHelper(Service service) {
        mService = service;
        mContext = mService.getApplicationContext();
        init();
    }


    //===================================================================
    //---- [ Public Methods ] --------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    protected abstract void hide();

    //===================================================================
    //---- [ Private Methods ] -------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    private void init() {
        mPresenter = Presenter.getInstance(mContext);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(mContext, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the current time in milliseconds cast to int, which keeps only its
        // low 32 bits. Each helper therefore usually gets its own pending intent, and
        // FLAG_UPDATE_CURRENT only takes effect when two helpers end up with the same code.
        mOpenAppIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
