/*
 * Turns an incoming SMS broadcast intent into speech text and queues it. getMessage decodes the
 * PDUs in the intent extras, normalizes the sender to digits and passes it to makeSMSTTSMsg, which
 * fills a string resource with the display name or number. The result is pushed to the preference
 * helper's TTS queue under the key "SMS/MMS".
 */
package com.lge.cc.dit.toneNtalk.model.feature.VoiceNotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SMSMessageManager {

    /**
     * Returns "" without queuing when toggleAppStop is false, extras are missing or there are no
     * pdus.
     */
    public static String getMessage(Context context, Intent intent) {
        PreferenceHelper preferenceHelper = PreferenceHelper.instance(context);
        if(!preferenceHelper.toggleAppStop()) return "";

        String ttsMessage;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return "";

        final Object[] pudsObj = (Object[]) extras.get("pdus");

        if (pudsObj == null)
            return "";

        String defaultSmsPackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        if(!TextUtils.isEmpty(defaultSmsPackage)){
        }

        List<String> msg_body = new ArrayList<>();
        String phone_number = "";
        SmsMessage message;

        // Each PDU adds its body segment in order; the sender is overwritten on every pass, so the
        // last PDU's address is used.
        for (int i = 0; i < pudsObj.length; i++) {
            message = SmsMessage.createFromPdu((byte[]) pudsObj[i]);
            phone_number = message.getDisplayOriginatingAddress();
            msg_body.add(message.getDisplayMessageBody());
        }

        // Keeps only the text before the first semicolon, then strips every non-digit: "+1 (555)
        // 010-2000;x" becomes "15550102000".
        if (!TextUtils.isEmpty(phone_number) && phone_number.contains(";")) {
            phone_number = phone_number.split(";")[0];
        }
        String senderNum = (!TextUtils.isEmpty(phone_number)) ? phone_number.trim().replaceAll("[^0-9]","") : phone_number;

        // Segments are joined with single spaces; with zero PDUs the body is empty and the
        // nameless template is used.
        ttsMessage = makeSMSTTSMsg(context, senderNum, TextUtils.join(" ", msg_body));

        Logging.i("sms comming!");
        preferenceHelper.pushTTSQueue("SMS/MMS", ttsMessage);

        return ttsMessage;
    }

    /**
     * Unlike the MMS path, the body is not truncated.
     */
    private static String makeSMSTTSMsg(Context context, String sender, String msg) {

        String senderName = null;

        if (!TextUtils.isEmpty(sender)) {
            senderName = AddressUtil.displayName(context, sender);
        }

        String ttsMsg = !TextUtils.isEmpty(senderName) ?
                context.getString(R.string.msg_read_sms_with_name).replace("$name", senderName) :
                        !TextUtils.isEmpty(sender) ? context.getString(R.string.msg_read_sms_with_name).replace("$name", sender):
                                context.getString(R.string.msg_read_sms);

        return ttsMsg.replace("$msg", msg);
    }
}
