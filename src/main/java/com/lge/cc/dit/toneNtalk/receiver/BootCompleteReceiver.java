/*
 * Starts HeadsetEventHandler when a broadcast arrives and keeps re-checking until it shows up
 * among the running services. onReceive stores the context and posts startService to a Handler.
 * startService logs, then asks isMyServiceRunning; if the service is absent it starts it (as a
 * foreground service on API 26 and later) and schedules itself again 1500 ms later. The chain ends
 * only once the service is reported running, and there is no retry limit.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BootCompleteReceiver extends BroadcastReceiver{
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the receiver.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onReceive and read by every later startService retry.
     */
    private Context mContext = null;
    DateTimeFormatter mFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Matches by fully qualified class name against the running-service list; a null list counts
     * as not running.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningServices(Integer.MAX_VALUE) == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void startService() {
        final DateTime currentTime = new DateTime(System.currentTimeMillis());
        Logging.d("<------------Start Service ToneAndTalk----------------->" + currentTime.toString(mFormatter));

        Logging.d("<------------Start Service ToneAndTalk----------------->" + currentTime.toString(mFormatter));

        // Keep retrying until the headset service is running
        if (!isMyServiceRunning(mContext, HeadsetEventHandler.class)) {
            if (Build.VERSION.SDK_INT >= 26){
                mContext.startForegroundService(new Intent(mContext, HeadsetEventHandler.class));
                mHandler.postDelayed(() -> {
                    startService();
                }, 1500);
            } else {
                mContext.startService(new Intent(mContext, HeadsetEventHandler.class));
                mHandler.postDelayed(() -> {
                    startService();
                }, 1500);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startService();
            }
        });
    }
}
