/*
 * Stores the message handler and OTA transport it is constructed with in two private fields.
 */
package com.lorvevel.ota.flow;

import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;

public class ApplyFlow {
    private Handler handler;
    private OtaTransport transport;

    public ApplyFlow(Handler handler, OtaTransport transport) {
        this.handler = handler;
        this.transport = transport;
    }
}
