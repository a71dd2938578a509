/*
 * Drives a voice memo from the memo list's record button through the recording screen, then checks
 * both endings: stop keeps the file and counts it in the database, while cancel asks first and
 * removes it. setUp connects the headset, gives external storage free space, and starts recording
 * from the list. It then builds the recording screen from the intent the list started and feeds it
 * one timer tick. The presenter singleton carries the recording state between the two screens, so
 * its isRecording shows what each screen did.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.view.Dialog.RecordingCancelDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A memo recorded from the headset, started with the memo list's record button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class RecordingActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private Presenter presenter;
    private RecordingActivity recording;
    // Path of the file being recorded; the cancel test uses it to check that the file was deleted.
    private String file;

    @Before
    public void setUp() {
        env.connect(StandInHeadset.GAIA);
        // Registers 1,000,000 blocks with 500,000 free and 500,000 available for the storage root,
        // so the directory reports room for a recording.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        presenter = Presenter.getInstance(env.app);
        VoiceRecordActivity memos = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
        View record = memos.findViewById(R.id.fab_start_recording);
        assertEquals(View.VISIBLE, record.getVisibility());

        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(presenter.isRecording());
        // The list only records the intent it started; Robolectric does not launch the screen, so
        // it is built below from that intent.
        Intent screen = shadowOf(memos).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), screen.getComponent().getClassName());

        recording = Robolectric.buildActivity(RecordingActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        file = presenter.getRecordingFileName();
        // The file has to exist by now, or the cancel test's later check for its removal would
        // prove nothing.
        assertTrue(new File(file).exists());
        assertEquals(new File(file).getName().replace(".3gp", ""),
                ((TextView) recording.findViewById(R.id.tv_recording_file_name)).getText().toString());
        // Stop starts out disabled, before any timer tick has reached the screen.
        assertFalse(recording.findViewById(R.id.btn_recording_stop).isEnabled());

        // the presenter's first timer tick
        recording.onRecordingTimer(true, "00:01");
        // Idling runs anything the tick posted to the main thread before the time label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", ((TextView) recording.findViewById(R.id.tv_recording_time)).getText().toString());
    }

    @Test
    public void stopSavesTheMemoAndReturnsToTheList() {
        recording.findViewById(R.id.btn_recording_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(presenter.isRecording());
        // Exactly one memo row shows that stop saved the recording it ended.
        assertEquals(1, DataBaseManager.getInstance(env.app).getVoiceRecordingFileCount());
        assertEquals(VoiceRecordActivity.class.getName(),
                shadowOf(recording).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recording.isFinishing());
    }

    @Test
    public void cancelDiscardsTheRecordingOnceConfirmed() {
        recording.findViewById(R.id.iv_cancel).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(recording).getNextStartedActivityForResult();
        assertEquals(RecordingCancelDialog.class.getName(), ask.intent.getComponent().getClassName());
        // receiveResult matches the answer by its intent, so the request code 12 is checked on its
        // own here.
        assertEquals(12, ask.requestCode);
        // Declining the dialog first shows that recording carries on; the second tap then
        // confirms.
        shadowOf(recording).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(presenter.isRecording());

        recording.findViewById(R.id.iv_cancel).performClick();
        ask = shadowOf(recording).getNextStartedActivityForResult();
        shadowOf(recording).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // Idling lets the discard posted after confirmation run before the file and row count are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(presenter.isRecording());
        assertFalse(new File(file).exists());
        assertEquals(0, DataBaseManager.getInstance(env.app).getVoiceRecordingFileCount());
        assertTrue(recording.isFinishing());
    }
}
