/*
 * Creates one voice memo file and its database row and opens the delete dialog with title, summary
 * and file-name extras. It checks that confirming removes both the file and the row, shows the
 * removal toast and finishes with RESULT_OK. The dialog learns which memo to delete only from the
 * intent_filename extra, which holds the full path.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class DeleteFileDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void confirmDeletesTheMemoAndItsRow() {
        Application mApp = mEnv.app;
        FileManager fileManager = FileManager.getInstance(mApp);
        String path = fileManager.createNextFile().filePath;
        DataBaseManager.getInstance(mApp).insertColumn(path);
        // The count starts at one, so the later zero shows this row was removed.
        assertEquals(1, DataBaseManager.getInstance(mApp).getVoiceRecordingFileCount());

        // As VoiceRecorderFileDetailDialog starts it for one memo.
        Intent intent = new Intent(mApp, DeleteFileDialog.class)
                .putExtra(mApp.getString(R.string.dialog_title), "Remove")
                .putExtra(mApp.getString(R.string.dialog_summary), "Remove this memo?")
                .putExtra(mApp.getString(R.string.intent_filename), path);
        DeleteFileDialog dialog = Robolectric.buildActivity(DeleteFileDialog.class, intent).setup().get();

        // Title and summary are taken straight from the extras, and the cancel button is shown in
        // this two-button form.
        assertEquals("Remove", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Remove this memo?", ((TextView) dialog.findViewById(R.id.tv_dialog_summary)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        // The checks follow the click with no looper advance, so the file, the row and the toast
        // must all be handled within the click itself.
        dialog.findViewById(R.id.btn_ok).performClick();

        assertFalse(new File(path).exists());
        assertEquals(0, DataBaseManager.getInstance(mApp).getVoiceRecordingFileCount());
        assertEquals(mApp.getString(R.string.tone_n_talk_ios_removed_voice_memo), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
