/*
 * Keeps a foreground-service notification showing the connected headset's name. It is built once
 * in the constructor and rebuilt whenever a battery level arrives or show() finds the headset
 * connected. The constructor sets up the remote view, registers this object with the presenter for
 * headset info callbacks, prepares a low-importance channel on Android O and later, and then calls
 * showNotification() at once. showNotification() reads the display-widget-panel preference on
 * every call. When that preference is off, the service leaves the foreground state instead of
 * posting, so a change to the preference takes effect on the next update.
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
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

public class MainNotificationHelper extends BaseNotificationHelper implements OnBluetoothHeadsetStatusInfoListener {
    //===================================================================
    //---- [ Constants ] -------------------------------------------------
    //-------------------------------------------------------------------
    private static final int NOTIFICATION_ID = R.id.noti_main_id;
    private static final String CHANNEL_ID = "kr.mintech.btreader.main";
    private static final int BATTEY_LEVEL_NONE = -1;

    /**
     * Used both as the action of the MainActivity intent and as the key of a true boolean extra on
     * it.
     */
    public static final String MAIN_NOTIFICATION = "MAIN_NO" + "MAIN" + "TIFICATION";

    //===================================================================
    //---- [ Values ] ----------------------------------------------------
    //-------------------------------------------------------------------
    private int[] mBatteryLevel = {BATTEY_LEVEL_NONE, BATTEY_LEVEL_NONE, BATTEY_LEVEL_NONE};
    private Intent mNotificationAlarmIntent = null;
    private PendingIntent mNotificationAlarmPendingIntent = null;
    private Intent mNotificationVoiceMemoIntent = null;
    private PendingIntent mNotificationVoiceMemoPendingIntent = null;

    //===================================================================
    //---- [ Constructor ] -----------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    public MainNotificationHelper(Service service) {
        super(service);
        mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_main);
        mRemoteView.setTextViewText(R.id.noti_main_title, DeviceInfoManager.getInstance(mContext).getConnectedDeviceName());
        mRemoteView.setTextViewText(R.id.noti_main_text, mContext.getString(R.string.connect_headset));
        mPresenter.registerOnHeadsetInfoListener(this);
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(MAIN_NOTIFICATION);

        intent.putExtra(MAIN_NOTIFICATION, true);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent and
        // replaces it, so only the newest copy can fire.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mNotificationBuilder = new NotificationCompat.Builder(mContext)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.ic_noti_tone)
                .setCustomContentView(mRemoteView)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(null);

        // Channels exist only from Android O on. A missing channel is created with low importance
        // and no lights, vibration, badge or sound, while an existing one is fetched and those
        // settings are applied to the returned object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = mContext.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
            }
            mNotificationBuilder.setChannelId(CHANNEL_ID);
        }

        mNotification = mNotificationBuilder.build();
        mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Posting from the constructor means that, as soon as the helper exists, the notification
        // either appears or the service leaves the foreground, depending on the preference.
        showNotification();
    }

    //===================================================================
    //---- [ Public Methods ] --------------------------------------------
    //-------------------------------------------------------------------
    //-------------------------------------------------------------------
    public void show() {
        // The connection result comes back through this listener. The notification is posted only
        // when the reported state equals 1, and any other state leaves the current notification
        // unchanged.
        mPresenter.isHeadsetConnected(mContext, new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int transport, int state, boolean isAliveConnect, String btAddress, String btName) {
                if (state == 1) {
                    showNotification();
                }
            }
        });
    }


    //===================================================================
    //---- [ Private Methods ] -------------------------------------------
    //-------------------------------------------------------------------
    private void showNotification() {
        // When the panel preference is off, hide() leaves the foreground state and removes the
        // notification, and nothing is rebuilt.
        if (!(PreferenceHelper.instance(mContext).getDisplayWidgetPanel())) {
            hide();
            return;
        }

        // The title is read again from DeviceInfoManager on each call, so a change of connected
        // device shows on the next rebuild.
        mRemoteView.setTextViewText(R.id.noti_main_title, DeviceInfoManager.getInstance(mContext).getConnectedDeviceName());
        mNotificationBuilder.setCustomContentView(mRemoteView);

        mNotification = mNotificationBuilder.build();
        // startForeground with the same id replaces the notification already posted, so repeated
        // calls update it in place.
        mService.startForeground(NOTIFICATION_ID, mNotification);
        Logging.d("kris_test_log - MainNotificationHelper - startForeground");
    }


    @Override
    public void hide() {
        // Passing true removes the notification as well as leaving the foreground state.
        mService.stopForeground(true);
    }

    //===================================================================
    //---- [ Listeners ] -------------------------------------------------
    //-------------------------------------------------------------------
    @Override
    public void onVoiceCommandStatus(boolean isEnable) {

    }

    @Override
    public void onCallerNameStatus(boolean isEnable) {

    }

    @Override
    public void onBluetoothHeadsetBatteryLevel(int mode, int batteryLevel) {
        // A left or right reading clears the classic slot, and a classic reading clears both the
        // left and right slots, so only one kind of headset battery is held at a time. For
        // example, if left and right hold 80 and 70 and a classic reading of 90 arrives, the array
        // ends with classic at 90 and both sides at -1.
        if (ClassificationCodeUtil.sLEFT_BATTERY == mode || ClassificationCodeUtil.sRIGHT_BATTERY == mode) {
            mBatteryLevel[ClassificationCodeUtil.sCLASSIC_BATTERY] = BATTEY_LEVEL_NONE;
        } else if (ClassificationCodeUtil.sCLASSIC_BATTERY == mode) {
            mBatteryLevel[ClassificationCodeUtil.sLEFT_BATTERY] = BATTEY_LEVEL_NONE;
            mBatteryLevel[ClassificationCodeUtil.sRIGHT_BATTERY] = BATTEY_LEVEL_NONE;
        }
        mBatteryLevel[mode] = batteryLevel;
        // Every battery update leads to a rebuild and repost, or to a hide if the preference is
        // off.
        showNotification();
    }

    @Override
    public void onBluetoothHeadsetVolumeLevel(int targetDevice, int volumeLevel) {

    }

    @Override
    public void onVibrationNotificationCount(int count) {

    }

    @Override
    public void onBluetoothHeadsetEQSetting(int eqMode) {

    }


}
