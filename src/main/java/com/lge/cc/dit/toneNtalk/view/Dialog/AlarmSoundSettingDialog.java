/*
 * Radio-button list for choosing the receive beep sound. It preselects the stored sound and plays
 * a preview each time the user moves to a different entry. The choice is written to preferences
 * only on OK. mSelectedValue, which the base class shares, links the list position to the sound
 * resource saved in onClick.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.BeepSoundUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

public class AlarmSoundSettingDialog extends BaseRadioButtonActivity implements View.OnClickListener
{
	
	/**
	 * Last position seen by changeCheck. It starts at -1, so the first real selection counts as a
	 * change.
	 */
	private int mPreviousMode = -1;
	
	@Override
	protected void initView()
	{
		String[] mSoundList = getResources().getStringArray(R.array.beep_sound);
		setItemWithStringArray(mSoundList);
		
		LinearLayout mCURadioButtonList = findViewById(R.id.ll_radio_button_list);
		String soundName = PreferenceHelper.instance(getApplicationContext()).beepSound();
		
		// A stored name that is not in the value list makes indexOf return -1, which is clamped to
		// the first entry.
		mSelectedValue = BeepSoundUtil.getBeepSoundValueList(this).indexOf(soundName);
		if (mSelectedValue < 0)
			mSelectedValue = 0;
		
		createItemList(mCURadioButtonList, mSelectedValue);
		setDefaultToolbar(getString(R.string.tone_n_talk_ios_receive_sound));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setElevation(0);
		}
	}
	
	@Override
	protected boolean changeCheck(int position)
	{
		
		boolean isChanged = super.changeCheck(position);
		
		if(isChanged && mIsInitialized && mPreviousMode != position){
			// Positions count from 0 but sound names from 1, so position 2 plays sound_prefix
			// followed by 3.
			String beepSoundStr = getString(R.string.sound_prefix) + (position + 1);
			BeepSoundUtil.justBeep(getApplicationContext(),  beepSoundStr);
		}
		
		mPreviousMode = position;
		
		return isChanged;
	}
	
	@Override
	protected void onCreate( Bundle saveInstanceState )
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.dialog_alarm_sound_setting);
		initView();
		
	}
	
	@Override
	public void onClick( View v )
	{
		int resultCode = 0;
		if (v.getId() == R.id.btn_ok)
		{
			PreferenceHelper.instance(getApplicationContext()).putBeepSound(getString(BeepSoundUtil.SoundResourceIDArray[mSelectedValue]));
			// -1 and 0 are the values of RESULT_OK and RESULT_CANCELED, so OK and cancel map to
			// those standard results.
			resultCode = -1;
			setResult(resultCode);
		}
		else if (v.getId() == R.id.btn_cancel)
		{
			resultCode = 0;
			setResult(resultCode);
		}
		finish();
	}
	@Override
	protected void headsetConnectionChanged()
	{

	}
	@Override
	protected void recordingStatusChanged(boolean isRecording)
	{
		if(isRecording){
			finish();
		}
	}
}
