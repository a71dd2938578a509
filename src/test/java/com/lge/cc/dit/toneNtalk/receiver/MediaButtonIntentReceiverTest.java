package com.lge.cc.dit.toneNtalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    @Test
    public void trackAndSeekKeysAreKeptFromTheMusicPlayerAndOtherKeysPassOn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The first receiver matching the press. Its abort flag is read after each key.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(press).get(0);
        List<String> stopped = new ArrayList<>();

        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE}) {
            // The same intent is reused, and putExtra replaces the key event each round. It is
            // sent ordered so the receiver can abort it.
            app.sendOrderedBroadcast(press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)), null);
            shadowOf(Looper.getMainLooper()).idle();
            stopped.add(key + " " + shadowOf(receiver).isBroadcastAborted());
        }

        // Next and rewind are aborted, which keeps them from the music player. Play/pause passes
        // on.
        assertEquals("[" + KeyEvent.KEYCODE_MEDIA_NEXT + " true, " + KeyEvent.KEYCODE_MEDIA_REWIND + " true, "
                + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE + " false]", stopped.toString());
    }
}
