/*
 * Checks that RecordingCancelDialog follows the recording state reported through the Presenter
 * singleton. A report that recording is running leaves it open for the user to confirm, and OK
 * then finishes it with RESULT_OK. A report that recording stopped finishes it with no click at
 * all.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class RecordingCancelDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Builds and resumes the dialog with only a title and a summary in the intent.
    private RecordingCancelDialog open() {
        // as RecordingActivity asks (request 12)
        Intent intent = new Intent(mEnv.app, RecordingCancelDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_title), "Cancel recording")
                .putExtra(mEnv.app.getString(R.string.dialog_summary), "The recording will not be saved.");
        return Robolectric.buildActivity(RecordingCancelDialog.class, intent).setup().get();
    }

    @Test
    public void staysOverTheRecordingAndConfirms() {
        RecordingCancelDialog dialog = open();
        // Reporting true must not close the dialog.
        Presenter.getInstance(mEnv.app).recordingStatusChanged(true);
        assertFalse(dialog.isFinishing());

        // Confirming sets RESULT_OK before finishing.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void closesWhenTheRecordingStops() {
        RecordingCancelDialog dialog = open();
        // Stopping the recording closes the dialog on its own.
        Presenter.getInstance(mEnv.app).recordingStatusChanged(false);
        assertTrue(dialog.isFinishing());
    }
}
