// Stand-in for the OTA SDK's ReadBootcodeFlow (not the vendor's code): reads the downloaded
// bootcode file and loads it into the headset, which runs it for the later steps; posts 13 or 14.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class ReadBootcodeFlow extends OtaStep {
    public ReadBootcodeFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 13, 14);
    }

    @Override
    boolean run() {
        return sendFile(OtaController.bootcodeFileName, TransportConfig.OTA_BOOTCODE, false);
    }
}
