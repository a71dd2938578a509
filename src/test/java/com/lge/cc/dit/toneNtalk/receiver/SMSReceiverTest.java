/*
 * Delivers an SMS broadcast with a built PDU to the running headset service and checks two
 * results: the read-out text kept for replay in PreferenceHelper and the text spoken by the system
 * TTS. setUp makes a messaging app the default SMS app, connects an A2DP headset and starts the
 * service before each test.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class SMSReceiverTest {

    private static final String READ_OUT = "Message from 8 2 1 0 1 2 3 4 5 6 7 8 . Hello there";

    private Application app;
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.android.messaging");
        prefs = PreferenceHelper.instance(app);
        FeatureTestEnv.useSystemTts(app);
        LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from +821012345678 with a UCS-2 body. */
    private static byte[] pdu(String body) {
        // The fixed header bytes are followed by one byte with the body's length in bytes and then
        // the body in UTF-16BE, two bytes per character; "Hello there" gives 22. out.write keeps
        // only the low 8 bits of that length, so bodies over 127 characters do not fit.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x00, 0x04, 0x0C, (byte) 0x91, 0x28, 0x01, 0x21, 0x43, 0x65, (byte) 0x87,
                0x00, 0x08, 0x42, 0x10, 0x21, 0x31, 0x24, 0x35, 0x00}, 0, 19);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private void receive(String body) {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(body)})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Runs the main looper five seconds ahead, so work the broadcast posts, including delayed
        // tasks, has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void receivedSmsIsQueuedForReplayAndReadOutOnTheHeadset() {
        receive("Hello there");

        assertEquals(READ_OUT, prefs.popLastTTSMsg());
        assertTrue(FeatureTestEnv.spoken().contains(READ_OUT));
    }

    @Test
    public void smsIsNeitherQueuedNorReadWhenTheAppIsStoppedOrTheScreenMustBeOff() {
        // With the app-stop toggle false nothing is queued; the toggle is set back to true for the
        // second case.
        prefs.putToggleAppStop(false);
        receive("Hello there");
        assertNull(prefs.popLastTTSMsg());

        prefs.putToggleAppStop(true);
        prefs.putReadWhenDisplayOff(true);
        receive("Hello there");
        assertEquals(READ_OUT, prefs.popLastTTSMsg());
        // With read-when-display-off set, the message is still queued for replay but is not
        // spoken.
        assertTrue(FeatureTestEnv.spoken().isEmpty());
    }
}
