/*
 * Tests caller ID end to end. While a call rings, the headset's request makes the app speak the
 * number into a file through TextToSpeech; the test writes that file and reports the utterance
 * done, as the engine would. The app then sends the speech as numbered AMR packets. The test reads
 * each header and packet, accepts it or once rejects one, and stops at a zero-length header.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class CallerIDTest {

    /**
     * These Robolectric properties stop the TextToSpeech shadow from writing the file and calling
     * back itself; they are set before any engine exists and cleared after the class.
     */
    private static final String[] ENGINE_WRITES_ITSELF = {
            "robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression",
            "robolectric.enableShadowTtsSynthesisToFileCallbackSuppression"};

    private Application app;
    private LinkTestEnv.Link headset;

    /** The test plays the TTS engine's part of synthesizing to a file: writing it, then reporting. */
    @BeforeClass
    public static void engineWritesTheFile() {
        for (String p : ENGINE_WRITES_ITSELF) {
            System.setProperty(p, "true");
        }
    }

    @AfterClass
    public static void restore() {
        for (String p : ENGINE_WRITES_ITSELF) {
            System.clearProperty(p);
        }
    }

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        FeatureTestEnv.useSystemTts(app);
        headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS1110", "00:11:22:33:44:55"));
        FeatureTestEnv.startService(app);
        // The link is made before the service starts, and the test waits until the service sees it
        // connected.
        FeatureTestEnv.await("the headset link", () -> ConnectionManager.getInstance(app).CustomIsConnect());
    }

    /** Half a second of 16 kHz mono 16-bit PCM speech, as the engine writes it. */
    private static void writeSpeech(File wav) throws IOException {
        // 8000 samples at 16000 Hz make 0.5 s, so the data chunk is 16000 bytes and the RIFF size
        // is 36 + 16000 = 16036. The fmt fields are PCM format 1, one channel, 16000 Hz, 32000
        // bytes per second, block size 2 and 16 bits; the samples form a 440 Hz sine of amplitude
        // 8000.
        int samples = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        le(out, 36 + 2 * samples, 4);
        out.write("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 16000, 4);
        le(out, 32000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes());
        le(out, 2 * samples, 4);
        for (int i = 0; i < samples; i++) {
            le(out, (int) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000)), 2);
        }
        try (FileOutputStream file = new FileOutputStream(wav)) {
            out.writeTo(file);
        }
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Writes the low byte first; write(int) keeps only the low 8 bits, e.g. 16036 = 0x3EA4
            // gives A4 3E 00 00. Negative samples come out in two's complement.
            out.write(value >> (8 * i));
        }
    }

    @Test
    public void callerIsSpokenIntoAmrPacketsThatTheHeadsetPullsOneByOneAndAsksAgainForARejectedOne() throws IOException {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        headset.write(0x83, 0x1D, 0, 1, 0, 0);

        FeatureTestEnv.await("the caller's name synthesized", () ->
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText() != null);
        // The number is spoken digit by digit, with spaces between the digits.
        assertEquals("0 1 0 1 2 3 4 5 6 7 8",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText());
        writeSpeech(new File(app.getCacheDir(), "caller_id.wav"));
        // The file name and utterance id are the ones the app asked the engine for.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("caller_id");

        List<Integer> amrFrames = new ArrayList<>();
        boolean rejected = false;
        for (int index = 0; ; index++) {
            byte[] header = headset.read(5);
            // Little-endian length from header bytes 3 and 4; e.g. 0x41, 0x01 gives 321, and 0
            // ends the transfer.
            int length = (header[3] & 0xFF) | (header[4] & 0xFF) << 8;
            assertArrayEquals(new byte[]{1, 0x1D, 0}, new byte[]{header[0], header[1], header[2]});
            if (length == 0) {
                break;
            }
            byte[] packet = headset.read(length);
            // Each packet's first byte is its index, so a resent packet shows the same index
            // again.
            assertEquals(index, packet[0]);
            if (index == 1 && !rejected) {
                // the headset could not take it and asks for the same packet again
                rejected = true;
                // index-- runs after the value is passed, so the loop's index++ asks for packet 1
                // again.
                headset.write(0x81, 0x1D, 0, 2, 0, 1, index--);
                continue;
            }
            // After the index byte, the packet holds 32-byte frames; e.g. length 321 gives 10.
            amrFrames.add((length - 1) / 32);
            // the headset took the packet and asks for the next one
            headset.write(0x81, 0x1D, 0, 2, 0, 0, index);
        }
        // 25 frames of 20 ms make the 0.5 s of speech; the rejected packet is counted only once,
        // when it is resent.
        assertEquals("[10, 10, 5]", amrFrames.toString());
    }
}
