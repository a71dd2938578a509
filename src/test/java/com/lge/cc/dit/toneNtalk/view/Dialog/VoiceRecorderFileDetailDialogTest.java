/*
 * Tests the voice memo menu dialog and the file details dialog it can open. pick builds the intent
 * the memo list sends on a long press, with the file path, a size string and position 2. It clicks
 * one row of the radio list, checks that the menu finishes, and returns the activity it started.
 * Rows 0, 1 and 2 open the rename, delete and details dialogs, and each check reads the extra that
 * dialog gets from the menu. The second test closes the details dialog and checks that the headset
 * link is still up.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.view.ViewGroup;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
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
public class VoiceRecorderFileDetailDialogTest {

    // The path is used as the filename extra and must arrive unchanged in the dialogs the menu
    // opens.
    private static final String MEMO = "/sdcard/ToneAndTalk/VoiceMemo#03.3gp";

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    /** Opens the menu as a long press in VoiceRecordActivity does, picks a row, returns what opened. */
    private Intent pick(int row) {
        // The extra keys come from string resources, so the test uses the same keys as the dialog.
        // The size text and the position 2 are distinct values, so each assertion shows which
        // extra was passed on.
        Intent intent = new Intent(mEnv.app, VoiceRecorderFileDetailDialog.class)
                .putExtra(mEnv.app.getString(R.string.intent_filename), MEMO)
                .putExtra(mEnv.app.getString(R.string.intent_fileInfo), "Size: 12 KB")
                .putExtra(mEnv.app.getString(R.string.intent_filePosition), 2);
        VoiceRecorderFileDetailDialog menu = Robolectric.buildActivity(VoiceRecorderFileDetailDialog.class, intent).setup().get();
        ((ViewGroup) menu.findViewById(R.id.ll_radio_button_list)).getChildAt(row).performClick();
        assertTrue(menu.isFinishing());
        // getNextStartedActivity returns null when nothing was started, and the caller's
        // getComponent() then fails.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsDialogForTheMemo() {
        String name = mEnv.app.getString(R.string.intent_filename);

        // the first row is a menu entry too, though it is the initial selection
        Intent rename = pick(0);
        assertEquals(RecordFileRenameDialog.class.getName(), rename.getComponent().getClassName());
        assertEquals(MEMO, rename.getStringExtra(name));
        // The rename dialog gets the path twice: as the filename and as the text for its edit
        // field.
        assertEquals(MEMO, rename.getStringExtra(mEnv.app.getString(R.string.dialog_edittext)));

        Intent delete = pick(1);
        assertEquals(DeleteFileDialog.class.getName(), delete.getComponent().getClassName());
        assertEquals(MEMO, delete.getStringExtra(name));
        // The position from pick's intent (2) is passed on to the delete dialog.
        assertEquals(2, delete.getIntExtra(mEnv.app.getString(R.string.intent_filePosition), -1));

        Intent details = pick(2);
        assertEquals(FileInformationDialog.class.getName(), details.getComponent().getClassName());
        // The menu passes its fileInfo extra to the details dialog under the dialog_summary key.
        assertEquals("Size: 12 KB", details.getStringExtra(mEnv.app.getString(R.string.dialog_summary)));
    }

    @Test
    public void closingTheMemoDetailsLeavesTheHeadsetConnected() {
        // The headset is connected first, so the final check shows that pressing OK did not drop
        // the link.
        mEnv.connect(StandInHeadset.GAIA);
        Intent details = new Intent(mEnv.app, FileInformationDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_summary), "Size: 12 KB");
        FileInformationDialog dialog = Robolectric.buildActivity(FileInformationDialog.class, details).setup().get();

        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(BTManager.isConnectedBTCustom());
    }
}
