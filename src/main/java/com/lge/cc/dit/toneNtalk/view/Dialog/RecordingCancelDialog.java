/*
 * Confirm-or-cancel dialog marked to appear over the recording screen. Besides the button results,
 * it closes itself without setting a result when told that recording has stopped.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.os.Handler;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class RecordingCancelDialog extends BaseDialogActivity
{

	private Handler mHandler = new Handler();

	@Override
	protected void initView()
	{	
		setDialogOverRecordingActivity(true);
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
		finish();
	}

	@Override
	public void onRecordingStatusChanged( boolean isRecording )
	{
		// The base handling runs first; the dialog then finishes only when the status is false.
		super.onRecordingStatusChanged(isRecording);
		
		if( !isRecording ){
			finish();
		}
	}
}
