// Stand-in for the GAIA library's GaiaLink (not the vendor's code): a GAIA link over an RFCOMM
// (SPP) socket from Android's Bluetooth API. Setting the address connects on a worker thread;
// CONNECTED, DISCONNECTED, ERROR and each received packet (UNHANDLED, obj = GaiaPacket) are sent
// to the Handler set on the link, what = MessageType ordinal. Frame: 0xFF, version 1, flags 0,
// payload length (1 byte), vendor id (2 bytes BE), command id (2 bytes BE), payload.
package com.gaia.link.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

public class GaiaLink {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int SOF = 0xFF;
    private static final int VERSION = 1;
    private static final int VENDOR = 0x000A;
    private static final int REGISTER_NOTIFICATION = 0x4001;

    public enum TransportType {
        BT_SPP
    }

    public enum MessageType {
        UNHANDLED, CONNECTED, DISCONNECTED, ERROR;

        public static MessageType fromWhat(int what) {
            return what >= 0 && what < values().length ? values()[what] : null;
        }
    }

    private Handler handler;
    private String address;
    private volatile BluetoothSocket socket;
    private volatile boolean closed;

    /** SPP is the only transport. */
    public GaiaLink(TransportType type) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Stores the address and connects to it on a worker thread. */
    public void setAddress(String address) {
        this.address = address;
        Thread t = new Thread(this::run, "GaiaLink");
        t.setDaemon(true);
        t.start();
    }

    public String getAddress() {
        return address;
    }

    public void close() {
        closed = true;
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void sendPacket(int vendor, int command, byte[] payload) throws IOException {
        int len = payload == null ? 0 : payload.length;
        byte[] frame = new byte[8 + len];
        frame[0] = (byte) SOF;
        frame[1] = VERSION;
        frame[3] = (byte) len;
        frame[4] = (byte) (vendor >> 8);
        frame[5] = (byte) vendor;
        frame[6] = (byte) (command >> 8);
        frame[7] = (byte) command;
        if (len > 0) System.arraycopy(payload, 0, frame, 8, len);
        BluetoothSocket s = socket;
        if (s == null) throw new IOException("GAIA link not connected");
        synchronized (this) {
            s.getOutputStream().write(frame);
            s.getOutputStream().flush();
        }
    }

    /** Answers a packet: same command with the ack bit, payload = status, then each value as a byte. */
    public void acknowledge(GaiaPacket packet, GaiaTypes.AckStatus status, int... values) throws IOException {
        byte[] payload = new byte[1 + values.length];
        payload[0] = (byte) status.ordinal();
        for (int i = 0; i < values.length; i++) payload[1 + i] = (byte) values[i];
        sendPacket(packet.vendorId, packet.getCommandId() | GaiaPacket.ACK_BIT, payload);
    }

    public void registerNotification(GaiaTypes.NotifyType type) throws IOException {
        sendPacket(VENDOR, REGISTER_NOTIFICATION, new byte[]{(byte) type.ordinal()});
    }

    private void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothSocket s = null;
        try {
            if (adapter == null) throw new IOException("no Bluetooth adapter");
            s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
        } catch (IOException | IllegalArgumentException e) {
            post(MessageType.ERROR, e);
            return;
        }
        socket = s;
        post(MessageType.CONNECTED, null);
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != SOF) continue;
                in.readUnsignedByte(); // version
                in.readUnsignedByte(); // flags
                byte[] payload = new byte[in.readUnsignedByte()];
                int vendor = in.readUnsignedShort();
                int command = in.readUnsignedShort();
                in.readFully(payload);
                post(MessageType.UNHANDLED, new GaiaPacket(vendor, command, payload));
            }
        } catch (IOException e) {
            if (!closed) {
                socket = null;
                post(MessageType.DISCONNECTED, null);
            }
        }
    }

    private void post(MessageType type, Object obj) {
        if (handler != null) handler.obtainMessage(type.ordinal(), obj).sendToTarget();
    }
}
