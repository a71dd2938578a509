/*
 * Creates a platform MediaSession that claims media-button and transport-control handling, marks
 * it active and reports a playing state, so media keys are routed to its callback. The callback
 * logs each media-button intent and consumes the next, previous, rewind and fast-forward keys.
 * Other keys, and play, pause and seek, fall through to the default MediaSession.Callback
 * behaviour. release must be the last call, because it clears the session field.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.KeyEvent;

@SuppressLint("NewApi")
public class MediaSessionHelper {

    MediaSession mSession;

    public MediaSessionHelper(Context context, String TAG) {

        mSession = new MediaSession(context, TAG);
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(true);

        // Advertises play, pause, play/pause, play-from-media-id and both skip actions. The state
        // reports playing at position 0 with speed 0, as of the current elapsed-realtime clock.
        PlaybackState state = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                        | PlaybackState.ACTION_SKIP_TO_NEXT
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS)

                .setState(PlaybackState.STATE_PLAYING, 0, 0, SystemClock.elapsedRealtime())
                .build();

        mSession.setPlaybackState(state);

    }

    public void release() {
        mSession.release();
        // After the field is cleared, a second release call throws NullPointerException.
        mSession = null;
    }

    private final class MediaSessionCallback extends MediaSession.Callback {
        /**
         * Consumes the media navigation keys; other keys get the default handling.
         */
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            Logging.d(mediaButtonIntent.getAction());
            final KeyEvent event = (KeyEvent) mediaButtonIntent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // An intent without a KeyEvent extra is left to the default handling.
            if (event == null) {
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            Logging.d("action :" + action);
            Logging.d("keycode :" + keycode);

            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    Logging.d("- keycode :" + keycode);
                    // Returning true marks these keys as handled, so the base class never
                    // dispatches them to its skip or seek callbacks. No action check is made, so
                    // both key-down and key-up events are swallowed.
                    return true;
                default:
                    break;
            }

            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

    }

}
