/*
 * Exercises the memo player on the voice-record screen end to end. A new memo file is registered
 * in the database and its length is given to the media player shadow, then its list row is tapped.
 * Play, pause, resume and stop are then checked on the view. The main looper is advanced by hand
 * to drive the blinking time and the hide after stop.
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.VoiceRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The memo player of VoiceRecordActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class MediaPlayerViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Runs the main looper's delayed messages for the given span, standing in for time passing on
    // screen.
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tappedMemoPlaysPausesWithABlinkingTimeAndStops() {
        // createNextFile supplies a fresh memo path, and insertColumn adds it so the list shows
        // exactly one row at index 0.
        String path = FileManager.getInstance(mEnv.app).createNextFile().filePath;
        DataBaseManager.getInstance(mEnv.app).insertColumn(path);
        DataSource memo = DataSource.toDataSource(path);
        // The same 65000 ms length is registered under both the plain path and its file Uri, so
        // the shadow finds it whichever form opens the memo. 65000 ms is what the duration label
        // shows as 1:05.
        ShadowMediaPlayer.addMediaInfo(memo, new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mEnv.app, Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        VoiceRecordActivity screen = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
        MediaPlayerView player = screen.findViewById(R.id.audio_player);

        ((ListView) screen.findViewById(R.id.voice_memo_list)).getChildAt(0).findViewById(R.id.voice_memo_item).performClick();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(player.isPlaying());
        assertEquals("1:05", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());

        View time = player.findViewById(R.id.tv_current_time);
        // While paused the current-time label blinks, so two 300 ms steps must land on different
        // visibilities.
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());
        frames(300);
        int first = time.getVisibility();
        frames(300);
        assertTrue(first != time.getVisibility());

        player.findViewById(R.id.btn_play).performClick();
        assertTrue(player.isPlaying());
        // After resuming and 700 ms more, the label must be visible, so blinking does not go on
        // during playback.
        frames(700);
        assertEquals(View.VISIBLE, time.getVisibility());

        player.findViewById(R.id.btn_stop).performClick();
        // A full second of looper time runs before the player is required to be stopped and
        // hidden.
        frames(1000);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, player.getVisibility());
    }
}
