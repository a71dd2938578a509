/*
 * Checks the notification shown while the system text-to-speech engine reads a message. It carries
 * a title and a Stop action whose intent is aimed at HeadsetEventHandler with the stop-reading
 * action. It goes away once reading ends, and none appears while a call is active. readOut()
 * speaks and steps the main looper only until the engine has spoken the text, so the notification
 * is caught while reading is still under way.
 */
package com.lge.cc.dit.toneNtalk.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "reading" notification the system TTS engine wrapper posts while it reads something out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class TTSNotificationHelperTest {

    // A fixed message whose presence in the spoken list shows that the engine read it.
    private static final String MESSAGE = "Message from Anna. See you at six.";

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // TTS is reinitialised after the system engine is chosen so that it picks that engine up. Only
    // then is the engine marked ready.
    @Before
    public void systemEngine() {
        FeatureTestEnv.useSystemTts(mEnv.app);
        TTS.reInitTTS(mEnv.app);
        FeatureTestEnv.engineReady();
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) mEnv.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(R.id.noti_tts_id);
    }

    /** The notification while the message is being read (read after a short silence and the beep). */
    private Notification readOut() {
        TTS.getInstance(mEnv.app).speak(MESSAGE);
        // Tasks run one at a time so the loop stops as soon as the text is spoken, before later
        // tasks end the reading. The limit of 1000 keeps a stuck engine from looping forever.
        for (int i = 0; i < 1000 && !FeatureTestEnv.spoken().contains(MESSAGE); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(FeatureTestEnv.spoken().contains(MESSAGE));
        return posted();
    }

    @Test
    public void readingShowsANotificationWhoseStopReachesTheService() {
        Notification notification = readOut();
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_reading_notifcation),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The stop button is the first action.
        Notification.Action stop = notification.actions[0];
        assertEquals(mEnv.app.getString(R.string.stop), stop.title.toString());
        Intent intent = shadowOf(stop.actionIntent).getSavedIntent();
        assertEquals(HeadsetEventHandler.class.getName(), intent.getComponent().getClassName());
        assertEquals(mEnv.app.getString(R.string.action_notification_stop_read_tts), intent.getAction());

        // the engine finishes reading
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(posted());
    }

    @Test
    public void notShownDuringACall() {
        // Off-hook means a call is in progress.
        shadowOf((TelephonyManager) mEnv.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // readOut still asserts that the message was spoken, so reading goes ahead and only the
        // notification is left out.
        assertNull(readOut());
    }
}
