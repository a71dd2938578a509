/*
 * Tests deleting voice memos from the memo list. Two memos are created as files through
 * FileManager and as rows through DataBaseManager before the activity is built. The test enters
 * selection mode, selects all and confirms through the DeleteFileDialog result. It then checks
 * that the files and rows are gone and that the screen finishes once no memos are left.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.view.Dialog.DeleteFileDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class VoiceRecordActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Test
    public void selectedMemosAreDeletedAfterConfirmation() {
        // two memos recorded earlier: their files and their rows in the memo list
        FileManager files = FileManager.getInstance(env.app);
        DataBaseManager db = DataBaseManager.getInstance(env.app);
        // Each createNextFile call yields a new path, and insertColumn adds the matching row; the
        // list counts the rows.
        String first = files.createNextFile().filePath;
        db.insertColumn(first);
        String second = files.createNextFile().filePath;
        db.insertColumn(second);
        VoiceRecordActivity activity = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
        // Both rows are listed, and the layout used when files exist is visible.
        assertEquals(2, ((ListView) activity.findViewById(R.id.voice_memo_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_with_files).getVisibility());

        // Trash enters selection mode, and select-all checks both memos, so the count text is the
        // format string filled with 2.
        activity.findViewById(R.id.iv_actionbar_trash).performClick();
        activity.findViewById(R.id.cb_select_all).performClick();
        assertEquals(String.format(activity.getString(R.string.tone_n_talk_ios_n_selected), 2),
                ((TextView) activity.findViewById(R.id.tv_selected_count)).getText().toString());
        activity.findViewById(R.id.btn_ok).performClick();

        // OK does not delete at once; it opens DeleteFileDialog for a result with request code 8,
        // passing the question under a key taken from the dialog_summary string.
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeleteFileDialog.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(8, confirm.requestCode);
        assertEquals(activity.getString(R.string.tone_n_talk_ios_query_remove_selected_voice_meno),
                confirm.intent.getStringExtra(activity.getString(R.string.dialog_summary)));
        // Simulates the user confirming: RESULT_OK is delivered for the recorded request, which
        // triggers the deletion.
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);

        // Both the files on disk and the database rows are removed.
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        assertEquals(0, db.getVoiceRecordingFileCount());
        // no memos left and no headset to record with
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
