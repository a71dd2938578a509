/*
 * Confirm-or-cancel dialog with the title hidden and both buttons shown. It only reports RESULT_OK
 * or RESULT_CANCELED to the caller and acts on nothing itself.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class CancelNotificationAppSelectedDialog extends BaseDialogActivity
{
	@Override
	protected void initView()
	{
		Intent intent = getIntent();
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle       = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		mIsTitleShow = false;
		mIsCancelBtnShow = true;
	}

	@Override
	protected void ClickCancelButton(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void ClickConfirmButton(){
		setResult(RESULT_OK);
		finish();
	}
}
