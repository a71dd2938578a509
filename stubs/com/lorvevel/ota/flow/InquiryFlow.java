// Stand-in for the OTA SDK's InquiryFlow (not the vendor's code): asks the headset which flash (0
// internal, 1 external) takes the update; posts 0 either way.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class InquiryFlow extends OtaStep {
    public byte target;

    public InquiryFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 0, 0);
    }

    @Override
    boolean run() {
        byte[] reply = request(TransportConfig.OTA_INQUIRY);
        if (reply == null) return false;
        target = reply[0];
        return true;
    }
}
