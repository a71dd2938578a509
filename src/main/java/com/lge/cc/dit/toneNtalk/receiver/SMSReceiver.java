/*
 * Records the arrival time of an incoming SMS in NotificationManager, then hands the message on by
 * passing the receiver's context and the raw intent to ReadSMS.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification.NotificationManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;

public class SMSReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {

        Logging.d("dev_test_log - SMSReceiver - onReceive");
        NotificationManager.messageReceivedTime = System.currentTimeMillis();
        NotificationManager.getInstance(context.getApplicationContext()).ReadSMS(context, intent);

    }

}
