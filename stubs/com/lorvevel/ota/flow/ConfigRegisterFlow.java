// Stand-in for the OTA SDK's ConfigRegisterFlow (not the vendor's code): sets the flash
// configuration register of the chosen flash for writing; posts 2.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;

public class ConfigRegisterFlow extends OtaStep {
    public ConfigRegisterFlow(Context context, Handler handler, OtaTransport transport) {
        super(context, handler, transport, 2, 2);
    }

    @Override
    boolean run() {
        return request(TransportConfig.OTA_CONFIG_REGISTER, OtaController.state.target) != null;
    }
}
