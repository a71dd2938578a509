/*
 * Confirmation dialog for removing a voice memo. The path arrives as the intent_filename extra and
 * is acted on only when the user confirms.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class DeleteFileDialog extends BaseDialogActivity
{
	/**
	 * Starts as empty, but getStringExtra replaces it with null when the extra is absent.
	 */
	private String mStrFullFilePath = "";

	@Override
	protected void initView()
	{					
		Intent intent 	= getIntent();
		
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle       = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		
		mStrFullFilePath = intent.getStringExtra(getString(R.string.intent_filename));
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
		// The result is set first and does not depend on how the deletion goes.
		setResult(RESULT_OK);
		
		if(StringUtil.checkString(mStrFullFilePath)) {
			FileManager.getInstance(getApplicationContext()).deleteFile(mStrFullFilePath);
			Toast.makeText(getApplicationContext(), R.string.tone_n_talk_ios_removed_voice_memo, Toast.LENGTH_SHORT).show();
		}else{
			// When checkString rejects the value, that same value goes to deleteColumn and no
			// toast is shown.
			DataBaseManager.getInstance(getApplicationContext()).deleteColumn(mStrFullFilePath);
		}
		
		finish();
	}
}
