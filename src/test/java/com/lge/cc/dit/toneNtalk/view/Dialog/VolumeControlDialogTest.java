/*
 * Checks VolumeControlDialog. Its seek bar takes its max and starting position from the music
 * stream, each move writes straight to that stream through AudioManager, and OK finishes with
 * RESULT_OK. A report from the Presenter that recording has started closes it at once.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VolumeControlDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Only the title extra is set; the first test checks that it lands in tv_title.
    private VolumeControlDialog open() {
        // as VoiceRecordActivity's volume button opens it
        Intent intent = new Intent(mEnv.app, VolumeControlDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_title), "Volume");
        return Robolectric.buildActivity(VolumeControlDialog.class, intent).setup().get();
    }

    @Test
    public void barSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) mEnv.app.getSystemService(Context.AUDIO_SERVICE);
        // Set before opening, so the bar's starting progress can be checked against the known
        // value 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VolumeControlDialog dialog = open();
        assertEquals("Volume", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        // Bar max equals the stream max, and the key press below moves the volume by one, from 5
        // to 6.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(5, bar.getProgress());

        // the user moves the bar one step up
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The stream changes without OK being pressed, so the bar applies each move immediately.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aRecordingClosesIt() {
        VolumeControlDialog dialog = open();
        // Unlike RecordingCancelDialog, which stays open for true, this dialog finishes as soon as
        // recording starts.
        Presenter.getInstance(mEnv.app).recordingStatusChanged(true);
        assertTrue(dialog.isFinishing());
    }
}
