/*
 * Rename dialog for a recorded voice memo. initView loads the memo path and current name.
 * onCheckTextChanged validates each edit and sets the info text and the OK button.
 * ClickConfirmButton renames the memo through FileManager. Once confirm finds the source missing,
 * mIsFile turns false and keeps OK disabled for every later edit.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

import java.io.File;

public class RecordFileRenameDialog extends BaseDialogActivity
{
	/**
	 * Blocked characters. Each entry is matched as a substring of the typed name, so any single
	 * hit rejects it.
	 */
	private String[] mStrException = { "\\", "\\/", "\\:", "\\*", "\\?", "\"", "\\<", "\\>", "\\|",
		"/", ":", "*", "?", "<", ">", "|", "\n" };
	
	private FileManager mFileManager = null;
	private String mStrFullFilePath = null;
	private File mSrcFile = null;
	private boolean mIsFile = true;
	

	
	/**
	 * Returns true only when the name is free in the memo's folder. It returns false both for a
	 * taken name and when no source file is set.
	 */
	private boolean checkExistFileName(String newFileName){
		
		if( mSrcFile == null) return false;
	
		String newFilePath = mSrcFile.getParent() + "/" + newFileName;
		File newFile = new File(newFilePath);
		if(newFile.exists()){
			Logging.d("Cannot rename file: [" + newFilePath + "] already exist");
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	protected void onCheckTextChanged( CharSequence s, int start, int before, int count ){

		super.onCheckTextChanged(s, start, before, count);
		
		// Each failed check overwrites the info text, so when several checks fail, the message of
		// the last one stays: blocked character, then empty, then taken, then length.
		int maxLengthCheck = s.length();
		boolean lengthIsOk = true;
		boolean blackListIsOk = true;
		boolean fileNameIsNotEmpty = true;

		// The alert shows at 15 or more characters, so a 14-character name passes without a
		// message.
		int maxFileNameLength = 15;
		if ( maxLengthCheck >= maxFileNameLength)
		{
			mTvInfo.setText(getString(R.string.tone_n_talk_ios_max_file_name_alert));
			lengthIsOk = false;
		}
		else
		{
			mTvInfo.setText("");
		}

		// The taken-name check uses a fixed .3gp suffix: typing memo checks for memo.3gp next to
		// the source file.
		String editString = s.toString();
		editString += ".3gp";
		if(!checkExistFileName(editString)){
			mTvInfo.setText(getString(R.string.tone_n_talk_ios_rename_exist_already));
			fileNameIsNotEmpty = false;
		}else{
			if(lengthIsOk) {
				mTvInfo.setText("");
			}
		}

		if(s.toString().isEmpty()){
			mBtnOk.setEnabled(false);
			blackListIsOk =false;
			mTvInfo.setText(getString(R.string.tone_n_talk_ios_empty_file_name));
		}else{
			if(fileNameIsNotEmpty && lengthIsOk) {
				mTvInfo.setText("");
			}
		}

		// The loop runs only for a non-empty, free name while mIsFile holds, and it stops at the
		// first blocked entry.
		if(s.length() > 0  && fileNameIsNotEmpty && blackListIsOk  && mIsFile)
		{
			for(String str: mStrException) {
				if(s.toString().contains(str)) {
					blackListIsOk = false;
					mTvInfo.setText(getString(R.string.tone_n_talk_ios_not_support_file));

					Logging.d("Not Supported Char included");
					break;
				}else{
					if(lengthIsOk) {
						mTvInfo.setText("");
					}
				}
			}
		}

		// the length alert is informational only and does not disable the button
		boolean isEnabled = blackListIsOk && fileNameIsNotEmpty && mIsFile;
		mBtnOk.setEnabled(isEnabled);
	}

	@Override
	protected void initView()
	{
		Intent intent 	= getIntent();
		mStrFullFilePath = intent.getStringExtra(getString(R.string.intent_filename));
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		
		if (mStrSummary == null)
		{
			mStrSummary = "";
		}

		mStrTitle = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		if (mStrTitle == null)
		{
			mStrTitle = "";
		}
		// With no path, the edit field starts empty and mSrcFile stays null, so every typed name
		// reads as taken and OK stays disabled.
		mStrEditText	= mStrFullFilePath ==null ? "": StringUtil.getFileName(getApplicationContext(), mStrFullFilePath);
		// The memo itself, so checkExistFileName looks for a taken name in the memo's folder.
		mSrcFile = mStrFullFilePath == null ? null : new File(mStrFullFilePath);
		mIsCancelBtnShow = true;
		mBtnOk 			= findViewById(R.id.btn_ok);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// setEditDialog runs on every resume, not just once.
		setEditDialog();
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
		String strNewFileName = mEditText.getText().toString();
		Intent i = new Intent();
		i.putExtra(getString(R.string.intent_rename), strNewFileName);
		
		if( mFileManager == null ){
			mFileManager = FileManager.getInstance(getApplicationContext()) ;
		}
		
		// The full name is the typed text plus FileManager's extension. If isFile fails, the
		// dialog stays open with OK disabled and no result set.
		if( mFileManager.isFile( mStrFullFilePath, strNewFileName + mFileManager.getFileExtension() ) == false ){
			mTvInfo.setText(getString(R.string.tone_n_talk_ios_not_exist_file));
			mBtnOk.setEnabled(false);
			mIsFile = false;
			return;
		}
		
		if(mFileManager.checkCorrectFile(mStrFullFilePath, strNewFileName +  mFileManager.getFileExtension()))
		{
			if(mFileManager.renameFile( mStrFullFilePath, strNewFileName + mFileManager.getFileExtension()))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.tone_n_talk_ios_renamed_voice_memo), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.tone_n_talk_ios_fail_to_rename_voice_memo), Toast.LENGTH_SHORT).show();
			}

			// RESULT_OK, with the new name in intent_rename, is returned whether or not renameFile
			// succeeded; only the toast differs.
			setResult(RESULT_OK, i);
			finish();
		}
		else
		{
			// A name that checkCorrectFile rejects is reported as already taken, and OK is
			// disabled until the next edit re-checks it.
			mTvInfo.setText(getString(R.string.tone_n_talk_ios_rename_exist_already));
			mBtnOk.setEnabled(false);
		}
	}
}
