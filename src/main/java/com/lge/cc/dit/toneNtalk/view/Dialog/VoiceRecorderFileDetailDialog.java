/*
 * Shows a menu of actions for one recorded file: it reads the file name, info text and list
 * position from the launching intent, lists the entries from a string array through the
 * radio-button base activity, and closes itself after starting the rename, delete or details
 * dialog the user picks. The radio buttons are hidden, so the rows work as plain menu entries. The
 * base class reports recording changes, and the dialog closes as soon as recording starts.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

public class VoiceRecorderFileDetailDialog extends BaseRadioButtonActivity implements View.OnClickListener {
    private String mStrFileName = "";
    private String mStrFileInfomation = "";
    private int mFilePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_file_details);

        Intent mInputIntent = getIntent();
        // getStringExtra returns null when the extra is absent, so later uses of the name and info
        // text substitute an empty string.
        mStrFileName = mInputIntent.getStringExtra(getString(R.string.intent_filename));
        mStrFileInfomation = mInputIntent.getStringExtra(getString(R.string.intent_fileInfo));
        // Defaults to -1 when the extra is missing; the value is passed unchanged to the delete
        // dialog.
        mFilePosition = mInputIntent.getIntExtra(getString(R.string.intent_filePosition), -1);

        initView();
    }

    @Override
    protected void initView() {
        final String[] items = getResources().getStringArray(R.array.record_file_details);

        setItemWithStringArray(items);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_radio_button_list);

        // Starts with the first entry selected before the rows are built from the array set just
        // above.
        mSelectedValue = 0;
        createItemList(linearLayout, mSelectedValue);
        setRadioButtionVisible(View.GONE);

        // A touch outside the window closes the menu without starting any action.
        setFinishOnTouchOutside(true);

        setDefaultToolbar(getString(R.string.voice_memo_detail));

        // View elevation exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }
    }

    @Override
    protected void recordingStatusChanged(boolean recording) {
        if (recording) {
            finish();
        }
    }

    @Override
    protected void headsetConnectionChanged() {
    }

    @Override
    protected boolean changeCheck(int which) {

        boolean retVal = super.changeCheck(which);;
        if (retVal && mIsInitialized) {
            switch (which) {
                case 0:
                    Logging.d("Change File Name");
                    StartRenameActivity(mStrFileName != null ? mStrFileName : "");
                    break;
                case 1:
                    Logging.d("Delete File");
                    StartDeleteActivity(mStrFileName != null ? mStrFileName : "");
                    break;
                case 2:
                    StartFileInformationActivity();
                    Logging.d("File Details");
                    break;
                default:
                    return retVal;
            }

            // Closes the menu once the chosen dialog has been started, so the user does not return
            // to it.
            finish();
        }

        return retVal;
    }

    private void StartFileInformationActivity() {
        new ActivityStarter(this, FileInformationDialog.class)
                .setTitle(getString(R.string.voice_memo_detail))
                .setSummary(mStrFileInfomation != null ? mStrFileInfomation : "")
                .start();
    }

    private void StartRenameActivity(String curFileFullName) {
        // The current name is sent twice: once under the edit-text key to prefill the input, and
        // once under the filename key to identify the file.
        new ActivityStarter(this, RecordFileRenameDialog.class).setTitle(getString(R.string.tone_n_talk_ios_rename_voice_memo)).putExtra(getResources().getString(R.string.dialog_edittext), curFileFullName).putExtra(getString(R.string.intent_filename), curFileFullName).start();
    }

    private void StartDeleteActivity(String curFileFullName) {
        // The list position goes along with the name so the delete dialog gets both.
        new ActivityStarter(this, DeleteFileDialog.class)
                .setTitle(getString(R.string.tone_n_talk_ios_remove_voice_memo))
                .setSummary(getString(R.string.tone_n_talk_ios_query_remove_voice_memo))
                .putExtra(getString(R.string.intent_filename), curFileFullName)
                .putExtra(getString(R.string.intent_filePosition), mFilePosition)
                .start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            finish();
        }
    }

}
