/*
 * Timeout dialog for share-me with a retry option. It reads the share mode (0 send, 1 receive, -1
 * if absent) from the intent and relabels the confirm button as retry. On retry it resends the
 * matching presenter request and reopens SharemeActivity in that mode. It also handles the headset
 * status callback and closes when the A2DP state is anything but 1.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.view.activity.SharemeActivity;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class SharemeTimeoutDialog extends BaseDialogActivity implements OnCheckBluetoothHeadsetConnectionStatusListener {


    /**
     * Holds the mode extra read in initView, which decides what the retry repeats. A value of -1
     * means the intent carried no mode.
     */
    private int mMode = -1;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        mStrSummary = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
        mStrTitle = intent.getStringExtra(getResources().getString(R.string.dialog_title));
        mMode = intent.getIntExtra(getString(R.string.action_share_me_mode), -1);
        mIsCancelBtnShow = true;
        // Relies on mBtnOk already existing when initView runs.
        mBtnOk.setText(getString(R.string.retry));
    }

    @Override
    public void onCheckHeadsetConnectionState(int SCOState, int A2DPState, boolean isOurs, String name, String
            address) {
        if (A2DPState != 1) {
            finish();
        }
    }

    @Override
    protected void ClickConfirmButton() {
        // RESULT_OK is set for every retry press, including an unknown mode where nothing is
        // resent.
        setResult(Activity.RESULT_OK);

        // Try again
        if (mMode == 0) {
            mPresenter.requestSharemeConnectMaster();

            ActivityStarter starter = new ActivityStarter(this, SharemeActivity.class);
            starter.setSummary(getString(R.string.tone_n_talk_ios_find_headset_share));
            starter.putExtra(getString(R.string.action_share_me_mode), 0);
            starter.start();
        } else if (mMode == 1) {
            mPresenter.requestSharemeConnectSlave();

            ActivityStarter starter = new ActivityStarter(this, SharemeActivity.class);
            starter.setSummary(getString(R.string.tone_n_talk_ios_find_headset_receive_share));
            starter.putExtra(getString(R.string.action_share_me_mode), 1);
            starter.start();
        }

        finish();
    }

    @Override
    protected void ClickCancelButton() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
