/*
 * Drives RecordFileRenameDialog as a Robolectric activity over two real memo files and checks both
 * the rename it performs and the live checks on the typed name. The setup creates both files
 * through FileManager, gives only the first a database row, and opens the dialog with that file's
 * path as both the edit text and the file to rename. One test renames and follows the change
 * through the file system, the database row, a toast and the activity result. The other types a
 * series of names and reads the OK button's enabled state and the info line after each.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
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
public class RecordFileRenameDialogTest {

    // The rule supplies mEnv.app, the context used here for strings, managers and intents.
    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Full path of the memo being renamed, and the only file given a database row.
    private String mMemo;
    // A second memo in the same folder, used only to offer the dialog a name that already exists.
    private String mOther;
    private RecordFileRenameDialog mDialog;
    private EditText mName;

    @Before
    public void openForAMemo() {
        // two recorded memos, as the recorder stores them
        FileManager files = FileManager.getInstance(mEnv.app);
        mMemo = files.createNextFile().filePath;
        // Only the first memo is inserted, so after the rename the database's first row can only
        // be that memo.
        DataBaseManager.getInstance(mEnv.app).insertColumn(mMemo);
        mOther = files.createNextFile().filePath;

        // as VoiceRecorderFileDetailDialog opens it for the memo
        Intent intent = new Intent(mEnv.app, RecordFileRenameDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_title), "Rename")
                .putExtra(mEnv.app.getString(R.string.dialog_edittext), mMemo)
                .putExtra(mEnv.app.getString(R.string.intent_filename), mMemo);
        // setup() runs create, start and resume, so the layout and its reaction to typing are live
        // before any test edits the field.
        mDialog = Robolectric.buildActivity(RecordFileRenameDialog.class, intent).setup().get();
        mName = mDialog.findViewById(R.id.et_dialog_edit);
    }

    // Reads the message line the dialog updates as the name changes; an empty string means no
    // complaint.
    private String info() {
        return ((TextView) mDialog.findViewById(R.id.tv_dialog_info)).getText().toString();
    }

    private boolean okEnabled() {
        return mDialog.findViewById(R.id.btn_ok).isEnabled();
    }

    @Test
    public void okRenamesTheMemoAndReturnsTheNewName() {
        // The field starts with the bare file name without ".3gp", even though the extras carried
        // the full path.
        assertEquals(new File(mMemo).getName().replace(".3gp", ""), mName.getText().toString());
        mName.setText("Interview");
        assertTrue(okEnabled());

        mDialog.findViewById(R.id.btn_ok).performClick();
        // The new file stays in the memo's parent folder and gets ".3gp" added back to the typed
        // name.
        File renamed = new File(new File(mMemo).getParent(), "Interview.3gp");
        assertTrue(renamed.exists());
        assertFalse(new File(mMemo).exists());
        // try-with-resources closes the cursor even if an assertion inside it fails.
        try (Cursor rows = DataBaseManager.getInstance(mEnv.app).getAllColumns()) {
            assertTrue(rows.moveToFirst());
            assertEquals(renamed.getPath(), rows.getString(rows.getColumnIndex(DataBaseManager.getInstance(mEnv.app).getDBColumnName())));
        }
        // The toast text is taken from resources, so the check holds in any locale.
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_renamed_voice_memo), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(mDialog).getResultCode());
        // The result carries only the typed name, with no folder and no extension.
        assertEquals("Interview", shadowOf(mDialog).getResultIntent().getStringExtra(mEnv.app.getString(R.string.intent_rename)));
        assertTrue(mDialog.isFinishing());
    }

    @Test
    public void eachTypedNameIsCheckedBeforeOkIsAllowed() {
        // An empty name disables OK and shows the empty-name message.
        mName.setText("");
        assertFalse(okEnabled());
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_empty_file_name), info());

        // A colon is rejected as an unsupported character.
        mName.setText("a:b");
        assertFalse(okEnabled());
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_not_support_file), info());

        // the other memo's name is taken in the same folder
        mName.setText(new File(mOther).getName().replace(".3gp", ""));
        // A name taken by another file in the same folder also blocks OK.
        assertFalse(okEnabled());
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_rename_exist_already), info());

        // a long name only warns
        mName.setText("A very long memo name");
        // OK stays enabled while the long-name warning is shown.
        assertTrue(okEnabled());
        assertEquals(mEnv.app.getString(R.string.tone_n_talk_ios_max_file_name_alert), info());

        // A short valid name clears the info line back to an empty string.
        mName.setText("Short");
        assertTrue(okEnabled());
        assertEquals("", info());
    }
}
