/*
 * Records the arrival time of an incoming MMS in NotificationManager and then has it read the
 * message, using the application context both for the singleton and for the read.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification.NotificationManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;

public class MMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.d("dev_test_log - MMSReceiver - onReceive");
        NotificationManager.messageReceivedTime = System.currentTimeMillis();
        NotificationManager.getInstance(context.getApplicationContext()).ReadMMS(context.getApplicationContext());
    }
}
