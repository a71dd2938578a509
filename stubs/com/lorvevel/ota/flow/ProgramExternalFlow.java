// Stand-in for the OTA SDK's ProgramExternalFlow (not the vendor's code): writes the image file the
// controller selected into external flash, posting progress (20) per percent; posts 6 or 7.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class ProgramExternalFlow extends OtaStep {
    public ProgramExternalFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 6, 7);
    }

    @Override
    boolean run() {
        return sendFile(OtaController.state.filePath, TransportConfig.OTA_PROGRAM, true);
    }
}
