/*
 * Stand-in for the Realtek SDK's SppServerThread: listens on the SPP RFCOMM channel through the
 * platform's BluetoothAdapter and hands over the first socket a headset opens (not the vendor's
 * code).
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.realsil.sdk.bbpro.core.transportlayer.SppTransportLayer;
import com.realsil.sdk.core.logger.ZLogger;

import java.io.IOException;

public class SppServerThread extends Thread {
    private final SppServerThreadCallback callback;
    private final String serviceName;
    private volatile BluetoothServerSocket serverSocket;
    private volatile boolean stopped;

    public SppServerThread(Context context, SppServerThreadCallback callback) {
        super("spp-server");
        this.callback = callback;
        this.serviceName = context.getPackageName();
    }

    /**
     * A failure to listen ends the thread quietly; a failed accept is reported, so the owner can
     * listen again.
     */
    @Override
    public void run() {
        try {
            serverSocket = BluetoothAdapter.getDefaultAdapter()
                    .listenUsingRfcommWithServiceRecord(serviceName, SppTransportLayer.SPP_UUID);
        } catch (IOException e) {
            ZLogger.w("spp server cannot listen: " + e.getMessage());
            return;
        }
        BluetoothSocket socket;
        try {
            ZLogger.d("spp server listening");
            socket = serverSocket.accept();
        } catch (IOException e) {
            ZLogger.w("spp server: " + e.getMessage());
            socket = null;
        } finally {
            closeServerSocket();
        }
        if (stopped) {
            return;
        }
        if (socket != null) {
            callback.onConnectionStateChanged(socket.getRemoteDevice(), true, socket);
        } else {
            callback.onConnectionStateChanged(null, false, null);
        }
    }

    public void _stop() {
        stopped = true;
        closeServerSocket();
    }

    private void closeServerSocket() {
        BluetoothServerSocket socket = serverSocket;
        serverSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                ZLogger.w(e.toString());
            }
        }
    }
}
