/*
 * Sends a fixed seven-byte reset command over the OTA transport, logs it in hex, then posts code 9
 * to the handler it was given.
 */
package com.lorvevel.ota.flow;

import android.os.Handler;
import android.os.Message;

import com.lorvevel.sdk.core.link.OtaTransport;
import com.lorvevel.sdk.core.util.HexUtil;
import com.device.ota.sdk.util.log.Logger;

public class ResetFlow {

    private Handler handler;
    private OtaTransport transport;

    public ResetFlow(Handler handler, OtaTransport transport) {
        this.handler = handler;
        this.transport = transport;
    }

    /**
     * Builds a new array on each call, so a caller can change it without affecting later commands.
     */
    public byte[] buildResetCommand() {
        byte[] data = new byte[7];
        data[0] = 2;
        data[1] = 0;
        data[2] = 15;
        data[3] = 2;
        data[4] = 0;
        data[5] = 24;
        data[6] = 4;
        return data;
    }

    public void sendReset() {
        byte[] resetCommand = buildResetCommand();

        OtaTransport otaTransport = transport;

        // The send comes before the log and the message, so the handler only hears of the reset
        // after send returns.
        otaTransport.send(resetCommand);
        Logger.log("APPLY SEND: " + HexUtil.toHexString(resetCommand, resetCommand.length).concat(" ") + "\n");
        // 9: reset sent, reported to the controller's handler
        Message msg = handler.obtainMessage(9);
        msg.sendToTarget();
    }
}
