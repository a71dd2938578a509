/*
 * Information dialog shown after a share-me success. It has no cancel button, reads its title and
 * summary from the launching intent, and returns RESULT_OK when confirmed.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class SharemeSuccessDialog extends BaseDialogActivity {

    @Override
    protected void initView() {
        Intent intent = getIntent();
        mStrSummary = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
        mStrTitle = intent.getStringExtra(getResources().getString(R.string.dialog_title));
        // With the cancel button hidden, the confirm button is the only visible way out, though
        // the cancel path still returns RESULT_CANCELED.
        mIsCancelBtnShow = false;
    }

    @Override
    protected void ClickConfirmButton() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void ClickCancelButton() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
