// Stand-in for the OTA SDK's UnlockFlow (not the vendor's code): removes the write protection of
// the region init chose; posts 3.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class UnlockFlow extends OtaStep {
    public UnlockFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 3, 3);
    }

    @Override
    boolean run() {
        return request(TransportConfig.OTA_UNLOCK, OtaController.state.region) != null;
    }
}
