// Stand-in for the BES SPP library's connector singleton under its shrunk name (not the vendor's
// code): one RFCOMM (SPP) socket to the headset from Android's Bluetooth API. a(String) connects
// and starts a reader thread that hands each frame (type 2 bytes LE, length 2 bytes LE, payload)
// to the listeners; a drop of the link is reported as onConnectionStateChanged(false).
package com.b.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    private static final String TAG = "SppConnector";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static a_2 sInstance;

    private final List<com.b.a.a.a_2> listeners = new CopyOnWriteArrayList<>();
    private volatile BluetoothSocket socket;

    /** The shared connector. */
    public static synchronized a_2 a() {
        if (sInstance == null) sInstance = new a_2();
        return sInstance;
    }

    /** Adds a listener. */
    public void a(com.b.a.a.a_2 listener) {
        listeners.add(listener);
    }

    /** Removes every listener. */
    public void c() {
        listeners.clear();
    }

    /** Connects to the address; true once the link is up. */
    public boolean a(String mac) {
        b();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;
        BluetoothSocket s = null;
        try {
            s = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "connect: " + e);
            close(s);
            return false;
        }
        socket = s;
        final BluetoothSocket connected = s;
        Thread reader = new Thread(() -> read(connected), "SppConnector");
        reader.setDaemon(true);
        reader.start();
        for (com.b.a.a.a_2 l : listeners) l.onConnectionStateChanged(true);
        return true;
    }

    /** Disconnects without telling the listeners. */
    public void b() {
        BluetoothSocket s = socket;
        socket = null;
        close(s);
    }

    /** True while the link is up. */
    public boolean d() {
        return socket != null;
    }

    /** Writes a frame; false if the link is down or the write failed. */
    public boolean a(byte[] data) {
        BluetoothSocket s = socket;
        if (s == null) return false;
        try {
            synchronized (this) {
                s.getOutputStream().write(data);
                s.getOutputStream().flush();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write: " + e);
            return false;
        }
    }

    private void read(BluetoothSocket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                int len = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
                byte[] frame = new byte[4 + len];
                System.arraycopy(header, 0, frame, 0, 4);
                in.readFully(frame, 4, len);
                for (com.b.a.a.a_2 l : listeners) l.onReceive(SPP_UUID, frame);
            }
        } catch (IOException e) {
            if (socket == s) {
                socket = null;
                close(s);
                for (com.b.a.a.a_2 l : listeners) l.onConnectionStateChanged(false);
            }
        }
    }

    private static void close(BluetoothSocket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
