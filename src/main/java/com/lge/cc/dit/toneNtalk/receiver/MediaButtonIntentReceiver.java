/*
 * Inspects media-button broadcasts and swallows the next, previous, rewind and fast-forward keys,
 * so later receivers of an ordered broadcast never see them; all other keys pass on untouched.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lge.cc.dit.toneNtalk.utils.Logging;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Intents without a key event are ignored.
        if (event == null) {
            return;
        }

        int keycode = event.getKeyCode();
        Logging.d("BroadcastReceiver action :" + event.getAction());
        Logging.d("BroadcastReceiver keycode :" + keycode);
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                Logging.d("- keycode :" + keycode);
                // abortBroadcast applies only to ordered broadcasts. The key action is not
                // checked, so both key-down and key-up are swallowed.
                if (isOrderedBroadcast()) {
                    Logging.d("abortBroadcast");
                    abortBroadcast();
                }
                break;
        }
    }
}
