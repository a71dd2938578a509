/*
 * Fills the title and summary from intent extras and hides the cancel button. Each button handler
 * just reports its result and finishes.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

/**
 * Shows file details with only an OK button.
 */
public class FileInformationDialog extends BaseDialogActivity
{
	@Override
	protected void initView()
	{					
		Intent intent = getIntent();
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle       = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		// ClickCancelButton is still defined while its button is hidden, so any path that reaches
		// it returns RESULT_CANCELED.
		mIsCancelBtnShow = false;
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
		finish();
	}
}
