// Stand-in for the OTA SDK's EraseExternalFlow (not the vendor's code): erases the external-flash
// sectors that init reported; posts 4 or 5.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class EraseExternalFlow extends OtaStep {
    public EraseExternalFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 4, 5);
    }

    @Override
    boolean run() {
        OtaController.FlashState s = OtaController.state;
        return request(TransportConfig.OTA_ERASE, s.region, s.startSector, s.sectorCount, (byte) 0) != null;
    }
}
