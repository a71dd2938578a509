/*
 * Confirm-or-cancel dialog whose every exit, the back key included, returns a result Intent with
 * the intent_isdialog flag set to true. Confirm yields RESULT_OK, while cancel and back yield
 * RESULT_CANCELED.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class AccessibilitySettingDialog extends BaseDialogActivity {
	@Override
	protected void initView() {
		Intent intent = getIntent();
		mStrSummary = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		mIsCancelBtnShow = true;
	}
	
	@Override
	protected void ClickCancelButton() {
		Intent i = new Intent();
		i.putExtra(getString(R.string.intent_isdialog), true);

		setResult(RESULT_CANCELED, i);
		finish();
	}
	
	@Override
	protected void ClickConfirmButton() {
		Intent i = new Intent();
		i.putExtra(getString(R.string.intent_isdialog), true);
		setResult(RESULT_OK, i);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent i= new Intent();
		i.putExtra(getString(R.string.intent_isdialog), true);
		setResult(RESULT_CANCELED, i);
		finish();
	}
	

}
