package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;

import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.realsil.sdk.bbpro.BeeProManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;

/**
 * A Realtek headset answering the SDK (BeeProManager, BumblebeeService, ApplicationLayer) on its
 * SPP link, on its own thread. Frame: AA, length (uint16 LE: 2 + parameters), opcode (uint16 LE),
 * parameters, checksum. It acks every command (opcode 0000: acked opcode, status; 2 = not
 * supported for what it does not know), reports its battery and EQ index when asked, and takes EQ
 * changes. The app's Rx clock is a TestScheduler while it is connected.
 */
public final class RealtekHeadset {

    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Installed as the computation scheduler, so the module's once-a-second poll runs only when
     * this clock is advanced.
     */
    public final TestScheduler clock = new TestScheduler();
    /** Commands received, as "opcode params" in decimal. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Application app;
    private final LinkTestEnv.Link link;
    private final Thread thread;
    /**
     * Starts at 8, which the app shows as its third EQ setting. Opcode 520 overwrites it.
     */
    private volatile int eqGain = 8;

    /** Connects the headset as the app finds it (the module polls the audio devices each second). */
    public RealtekHeadset(Application app, String name, LinkTestEnv.Events events) {
        this(app, LinkTestEnv.link(LinkTestEnv.a2dpHeadset(name, ADDRESS)));
        // Set before the module starts, so its polling is scheduled on this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        LinkTestEnv.noHeadsetService(app);
        LinkTestEnv.realtekService(app);
        ConnectionManager connection = ConnectionManager.getInstance(app);
        connection.setEventListener(events);
        connection.isHeadsetConnected(app, (count, lgCount, custom, n, address) -> {
        });
        // Fires the first poll, which finds the headset.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        await("connected", () -> events.has("CONNECTED"));
    }

    /** Answers the SDK on a link that the headset's host has set up (StandInHeadset's). */
    public RealtekHeadset(LinkTestEnv.Link link) {
        this(null, link);
    }

    private RealtekHeadset(Application app, LinkTestEnv.Link link) {
        this.app = app;
        this.link = link;
        thread = new Thread(this::answer, "realtek-headset");
        // A daemon thread, so one still blocked on a read cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /** The app lets go of the headset, which is then switched off. */
    public void disconnect() {
        // The app disconnects first and then the link drops. The thread is interrupted only once
        // the SDK reports state 0. Rx is reset so later tests get real schedulers.
        ConnectionManager.getInstance(app).CustomDisconnect();
        link.drop();
        await("link closed", () -> BeeProManager.getInstance(app).getConnState() == 0);
        thread.interrupt();
        RxJavaPlugins.reset();
    }

    private void answer() {
        DataInputStream in = new DataInputStream(link.input());
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Bytes before a start byte are skipped, which resyncs after a partial frame.
                if (in.readUnsignedByte() != 0xAA) {
                    continue;
                }
                // The length counts the opcode plus the parameters, and the checksum follows,
                // hence length + 1. The checksum is not checked. E.g. AA 03 00 08 02 02 cs is
                // opcode 520 with parameter 2, logged as "520 2".
                int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] body = new byte[length + 1];
                in.readFully(body);
                int opcode = (body[0] & 0xFF) | (body[1] & 0xFF) << 8;
                StringBuilder text = new StringBuilder(Integer.toString(opcode));
                for (int i = 2; i < length; i++) {
                    text.append(' ').append(body[i] & 0xFF);
                }
                received.add(text.toString());
                // The address report goes out once, ahead of the first ack.
                if (received.size() == 1) {
                    send(260, 0x55, 0x44, 0x33, 0x22, 0x11, 0x00);   // its LE address
                }
                boolean battery = opcode == 24 && body[2] == 2;
                boolean known = battery || opcode == 519 || opcode == 520 || opcode == 2820;
                // Every command is acked before any reply. Unknown opcodes get status 2.
                send(0, body[0], body[1], known ? 0 : 2);
                if (battery) {
                    send(25, 2, 80, 70);
                } else if (opcode == 519) {
                    send(517, eqGain, 3);
                } else if (opcode == 520) {
                    eqGain = body[2];
                }
            } catch (EOFException e) {
                // the link is gone
                return;
            } catch (IOException e) {
                // The pipe reports that the app thread which wrote last has ended; wait for the next writer.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private void send(int opcode, int... params) {
        // Six fixed bytes: AA, two length bytes, two opcode bytes and the checksum. The high
        // length byte stays 0, so at most 253 parameters fit.
        byte[] frame = new byte[6 + params.length];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) (2 + params.length);
        frame[3] = (byte) opcode;
        frame[4] = (byte) (opcode >> 8);
        for (int i = 0; i < params.length; i++) {
            frame[5 + i] = (byte) params[i];
        }
        // The checksum makes all bytes after AA sum to 0 mod 256. E.g. for the ack of 520, 05 + 08
        // + 02 = 15, so the last byte is 0xF1.
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        link.write(frame);
    }
}
