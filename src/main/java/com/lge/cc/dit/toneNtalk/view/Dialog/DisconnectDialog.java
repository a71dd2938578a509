/*
 * Asks the user to confirm a disconnect. Confirming sets RESULT_OK and calls the presenter's
 * disconnect before the dialog closes. Cancelling only reports RESULT_CANCELED.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class DisconnectDialog extends BaseDialogActivity
{
	@Override
	protected void initView()
	{					
		Intent intent = getIntent();
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle       = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		mIsCancelBtnShow = true;
	}
	
	@Override
	protected void ClickCancelButton()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
		
	@Override
	protected void ClickConfirmButton()
	{
		setResult(RESULT_OK);
		mPresenter.disconnect();
		finish();
	}
}
