// Stand-in for the OTA SDK's EraseInternalFlow (not the vendor's code): erases as many internal-
// flash sectors as the selected image needs, from init's start sector; posts 4 or 5.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class EraseInternalFlow extends OtaStep {
    public EraseInternalFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 4, 5);
    }

    @Override
    boolean run() {
        OtaController.FlashState s = OtaController.state;
        long size = file(s.filePath).length();
        if (size == 0) return false;
        int count = (int) ((size + SECTOR_SIZE - 1) / SECTOR_SIZE);
        // region, start sector, sector count (2 bytes LE)
        return request(TransportConfig.OTA_ERASE, s.region, s.startSector, (byte) count, (byte) (count >> 8)) != null;
    }
}
