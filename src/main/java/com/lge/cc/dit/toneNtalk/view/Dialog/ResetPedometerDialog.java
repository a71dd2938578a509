/*
 * Confirmation dialog for resetting pedometer data. Title and summary come from the launching
 * intent, and a cancel button is shown; confirming asks the presenter to reset and returns
 * RESULT_OK, while cancelling returns RESULT_CANCELED.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class ResetPedometerDialog extends BaseDialogActivity {

    @Override
    protected void initView() {
        Intent intent = getIntent();
        mStrSummary = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
        mStrTitle = intent.getStringExtra(getResources().getString(R.string.dialog_title));
        mIsCancelBtnShow = true;
    }

    @Override
    protected void ClickConfirmButton() {
        // The reset request goes out before the result is set and the screen closes, so the caller
        // gets RESULT_OK only after the reset has been asked for.
        mPresenter.resetPedoData();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void ClickCancelButton() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
