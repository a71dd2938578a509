// Stand-in for the OTA SDK's InitExternalFlow (not the vendor's code): opens the external flash for
// writing; the headset replies with the start sector, sector count and region to write. Posts 1.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class InitExternalFlow extends OtaStep {
    public byte startSector;
    public byte sectorCount;
    public byte region;

    public InitExternalFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 1, 1);
    }

    @Override
    boolean run() {
        // reply: start sector, sector count, region
        byte[] reply = request(TransportConfig.OTA_INIT, (byte) 1);
        if (reply == null) return false;
        startSector = reply[0];
        sectorCount = reply[1];
        region = reply[2];
        return true;
    }
}
