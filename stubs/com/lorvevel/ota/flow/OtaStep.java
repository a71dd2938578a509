// Stand-in for the OTA SDK's shared step behaviour (not the vendor's code): a step runs off the
// main thread, talks to the headset through OtaTransport.request (reply status byte 0 = done) and
// posts its pass or fail code to the OtaController handler.
package com.lorvevel.ota.flow;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.sdk.core.link.OtaTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

abstract class OtaStep {
    static final int SECTOR_SIZE = 4096;
    private static final int CHUNK_SIZE = 256;
    private static final int MSG_PROGRESS = 20;

    final Context context;
    private final Handler handler;
    private final OtaTransport transport;
    private final int passCode;
    private final int failCode;
    public boolean passed;

    OtaStep(Context context, Handler handler, OtaTransport transport, int passCode, int failCode) {
        this.context = context;
        this.handler = handler;
        this.transport = transport;
        this.passCode = passCode;
        this.failCode = failCode;
    }

    public void start() {
        new Thread(() -> {
            passed = run();
            handler.obtainMessage(passed ? passCode : failCode).sendToTarget();
        }, getClass().getSimpleName()).start();
    }

    abstract boolean run();

    /** Sends an update command; the reply after its status byte, or null if it failed or none came. */
    byte[] request(int op, byte... payload) {
        byte[] reply = transport.request(op, payload);
        if (reply == null || reply.length == 0 || reply[0] != 0) return null;
        return Arrays.copyOfRange(reply, 1, reply.length);
    }

    File file(String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * Sends a file from the app's files folder in chunks (offset as 4 bytes LE, then the data), each
     * acknowledged by the headset; with progress, posts one progress message per percent sent.
     */
    boolean sendFile(String name, int op, boolean progress) {
        File f = file(name);
        long total = f.length();
        int posted = 0;
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] chunk = new byte[4 + CHUNK_SIZE];
            int offset = 0;
            int n;
            while ((n = in.read(chunk, 4, CHUNK_SIZE)) > 0) {
                chunk[0] = (byte) offset;
                chunk[1] = (byte) (offset >> 8);
                chunk[2] = (byte) (offset >> 16);
                chunk[3] = (byte) (offset >> 24);
                if (request(op, Arrays.copyOf(chunk, 4 + n)) == null) return false;
                offset += n;
                for (; progress && posted < offset * 100L / total; posted++) {
                    handler.sendEmptyMessage(MSG_PROGRESS);
                }
            }
            return offset > 0;
        } catch (IOException e) {
            return false;
        }
    }
}
