/*
 * Stand-in for the Realtek SDK's SppTransportLayer: the headset link over an RFCOMM
 * BluetoothSocket on the SPP UUID (not the vendor's code). Frames are written as
 * CommandContract builds them; what arrives is cut into frames by PacketReader.
 */
package com.realsil.sdk.bbpro.core.transportlayer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.realsil.sdk.core.logger.ZLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SppTransportLayer {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static volatile SppTransportLayer sInstance;

    private final List<TransportLayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Object writeLock = new Object();
    private Thread linkThread;
    private volatile BluetoothSocket socket;
    private volatile OutputStream outputStream;

    private final TransportLayerCallback dispatcher = new TransportLayerCallback() {
        @Override
        public void onAckReceive(AckPacket ackPacket) {
            for (TransportLayerCallback callback : callbacks) {
                callback.onAckReceive(ackPacket);
            }
        }

        @Override
        public void onDataReceive(TransportLayerPacket packet) {
            for (TransportLayerCallback callback : callbacks) {
                callback.onDataReceive(packet);
            }
        }
    };

    private SppTransportLayer() {
    }

    public static SppTransportLayer getInstance() {
        if (sInstance == null) {
            synchronized (SppTransportLayer.class) {
                if (sInstance == null) {
                    sInstance = new SppTransportLayer();
                }
            }
        }
        return sInstance;
    }

    public void register(TransportLayerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(TransportLayerCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Opens the link on a worker thread, over the given socket or else a new RFCOMM socket to
     * the SPP UUID; the outcome is reported through onConnectionStateChanged. Returns false
     * when a link is already open or being opened.
     */
    public synchronized boolean connect(final BluetoothDevice device, final BluetoothSocket givenSocket) {
        if (device == null || (linkThread != null && linkThread.isAlive())) {
            return false;
        }
        linkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(device, givenSocket);
            }
        }, "spp-transport");
        linkThread.start();
        return true;
    }

    /**
     * Closes the link; the link thread is also interrupted, which ends a read that closing the
     * socket does not end (a piped stream).
     */
    public synchronized void disconnect() {
        closeSocket();
        if (linkThread != null && linkThread != Thread.currentThread()) {
            linkThread.interrupt();
        }
    }

    public boolean sendCmd(byte[] packet) {
        OutputStream out = outputStream;
        if (out == null || packet == null) {
            ZLogger.w("spp not connected");
            return false;
        }
        try {
            synchronized (writeLock) {
                out.write(packet);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            ZLogger.w("spp write failed: " + e.getMessage());
            return false;
        }
    }

    private void runLink(BluetoothDevice device, BluetoothSocket givenSocket) {
        boolean connected = false;
        try {
            BluetoothSocket linkSocket = givenSocket != null ? givenSocket
                    : device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket = linkSocket;
            if (!linkSocket.isConnected()) {
                linkSocket.connect();
            }
            InputStream in = linkSocket.getInputStream();
            outputStream = linkSocket.getOutputStream();
            connected = true;
            ZLogger.d("spp connected: " + device.getAddress());
            notifyState(device, true, 512);

            PacketReader reader = new PacketReader();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                reader.append(buffer, read, dispatcher);
            }
        } catch (IOException e) {
            ZLogger.d("spp link ended: " + e.getMessage());
        }
        outputStream = null;
        closeSocket();
        socket = null;
        Thread.interrupted();
        notifyState(device, connected, 0);
    }

    private void closeSocket() {
        BluetoothSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                ZLogger.w(e.toString());
            }
        }
    }

    private void notifyState(BluetoothDevice device, boolean success, int state) {
        for (TransportLayerCallback callback : callbacks) {
            callback.onConnectionStateChanged(device, success, state);
        }
    }
}
