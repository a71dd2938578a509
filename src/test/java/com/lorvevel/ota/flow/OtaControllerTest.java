/*
 * Runs a firmware update against a scripted headset link and checks that a refused step ends it.
 * The setup connects the link and writes the bootcode and image files into the app's files
 * directory. startUpdate hands a controller for those files to the link module and answers its
 * opening command. serve then reads each command frame, answers it, and copies image data from
 * write commands, until the listener reports a failure or the apply stage. results, applyShown and
 * imageReceived are filled by the listener and by serve, and are checked at the end.
 */
package com.lorvevel.ota.flow;

import android.app.Application;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LorvevelModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.hex;
import static org.junit.Assert.assertEquals;

/**
 * The update of a Lorvevel headset over its link. Update commands are frames of kind 02 (opcode
 * 0x0Fxx LE, length LE, payload); the headset answers each with kind 82, status 0 first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class OtaControllerTest {

    private Application app;
    private LinkTestEnv.Link headset;
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();
    /**
     * Synchronized because the controller adds to it through the listener while the test thread
     * reads it.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set when the listener reports the apply stage, which also ends serve's loop.
     */
    private boolean applyShown;
    private final ByteArrayOutputStream imageReceived = new ByteArrayOutputStream();

    private final OtaResultListener listener = new OtaResultListener() {
        @Override
        public void OnOtaResult(boolean result, String message) {
            results.add(message);
        }

        @Override
        public void OnUpdateProgressbar(int step) {
        }

        @Override
        public void OnOtaStartApplyUI() {
            applyShown = true;
        }
    };

    @Before
    public void connectHeadset() throws IOException {
        app = LinkTestEnv.setUp();
        headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS830", "00:11:22:33:44:55"));
        ConnectionManager connection = ConnectionManager.getInstance(app);
        connection.setEventListener(events);
        // The callback's values are ignored; the test then waits for the CONNECTED event.
        connection.isHeadsetConnected(app, (count, lgCount, custom, name, address) -> {
        });
        await("Lorvevel link", () -> events.has("CONNECTED"));
        // These are the two files the controller is pointed at in startUpdate.
        write("fw_bootcode.bin", 600);
        write("fw_image.bin", 1000);
    }

    @After
    public void dropLink() {
        // Waiting for DISCONNECTED keeps the next test from starting on a link that is still going
        // down.
        headset.drop();
        await("link down", () -> events.has("DISCONNECTED"));
    }

    private void write(String name, int size) throws IOException {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Gives a repeating pattern: each byte is i*7 truncated, so i=40 gives 280, which is
            // stored as 24.
            data[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name))) {
            out.write(data);
        }
    }

    private void startUpdate() {
        OtaController controller = new OtaController(app, listener);
        controller.setBootcodeFileName("fw_bootcode.bin");
        controller.setUpdateFileName("fw_image.bin");
        LorvevelModule.getInstance(app).startOTA(controller);
        // the app puts the headset in update mode; its answer starts the flow
        assertEquals("02 01 0F 00 00", hex(headset.read(5)));
        // The answer is kind 82, the same opcode bytes, a length of 1 then 0, and status 0.
        headset.write(0x82, 0x01, 0x0F, 1, 0, 0);
    }

    /** Answers the app's update commands until the flow ends; failOp is refused with status 1. */
    private void serve(int failOp) {
        // Loops until the listener reports the apply stage or any FAIL message.
        while (!applyShown && !results.toString().contains("FAIL")) {
            // Waits for a whole 5-byte head or for the flow to end.
            await("next command or end", () -> headset.available() >= 5 || applyShown
                    || results.toString().contains("FAIL"));
            // Woken by the end of the flow rather than by a frame, so the loop condition decides
            // what happens next.
            if (headset.available() < 5) {
                continue;
            }
            byte[] head = headset.read(5);
            // The opcode is little-endian: head bytes 01 0F give 0x0F01.
            int op = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
            // The payload length is also little-endian, and the whole payload is read before
            // answering.
            byte[] payload = headset.read((head[3] & 0xFF) | (head[4] & 0xFF) << 8);
            // By default a command gets status 0 alone.
            byte[] reply = {0};
            switch (op) {
                case 0x0F02: reply = new byte[]{0, 0}; break;              // internal flash
                case 0x0F04: reply = new byte[]{0, 4, 1, 0}; break;        // sector 4, region 0
                // Write commands carry 4 bytes before the image data, and only the rest is kept.
                case 0x0F08: imageReceived.write(payload, 4, payload.length - 4); break;
                default: break;
            }
            // The refused command's reply becomes status 1 with no further data.
            if (op == failOp) {
                reply = new byte[]{1};
            }
            byte[] frame = new byte[5 + reply.length];
            frame[0] = (byte) 0x82;
            frame[1] = head[1];
            frame[2] = head[2];
            // Only the low length byte is set. The high byte stays 0 from the new array, which is
            // enough for replies of at most 4 bytes.
            frame[3] = (byte) reply.length;
            // The reply goes after the 5-byte head.
            System.arraycopy(reply, 0, frame, 5, reply.length);
            headset.write(frame);
        }
    }

    @Test
    public void aRefusedStepStopsTheUpdate() {
        startUpdate();
        // 0x0F07 is refused, and the expected result list shows that it is the erase step.
        serve(0x0F07);
        assertEquals(Arrays.asList("INAUIRY PASS", "READ BOOTCODE PASS", "INIT PASS", "CONFIG REGISTER PASS",
                "UNLOCK PASS", "ERASE FAIL"), results);
        // Erase failed before any write command arrived, so no image data was collected.
        assertEquals(0, imageReceived.size());
    }
}
