/*
 * Radio-button list for picking the headset equalizer preset. Labels come from the presenter, or
 * from a resource array when the presenter has none. The list stays hidden until the headset
 * reports its current preset through onBluetoothHeadsetEQSetting, which selects that entry and
 * sets mIsInit. After that, a new choice is sent with setEQ and closes the dialog. The listener is
 * registered in initView and removed in onDestroy.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.ViewControlUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

public class EQSettingDialog extends BaseRadioButtonActivity implements View.OnClickListener, OnBluetoothHeadsetStatusInfoListener
{
	
	/**
	 * False until the headset's first preset report is applied. While it is false, selections are
	 * not sent to the headset and later reports are still accepted.
	 */
	private boolean mIsInit = false;
	private LinearLayout mLlRoot = null;
	private int eqListSize;
	
	@Override
	protected void initView()
	{
		
		String[] mEQList = Presenter.getInstance(getApplicationContext()).getEQString(getApplicationContext());
		
		if (mEQList == null || !(mEQList.length > 0))
		{
			mEQList = getResources().getStringArray(R.array.eq_setting_array);
		}
		eqListSize = mEQList.length;
		
		setItemWithStringArray(mEQList);
		setDefaultToolbar(getString(R.string.tone_n_talk_ios_eq_setting_title));
		mLlRoot = findViewById(R.id.ll_radio_button_list);
		// -1 is passed as the initial selection because the real one arrives later from the
		// headset.
		createItemList(mLlRoot, -1);
		
		ViewControlUtil.toggleView(mLlRoot, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setElevation(0);
		}
		mPresenter.registerOnHeadsetInfoListener(this);
		mPresenter.getEQ();
	}
	
	@Override
	protected void onCreate( Bundle saveInstanceState )
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.dialog_default);
		initView();
	}
	
	@Override
	protected boolean changeCheck( int position )
	{
		boolean isChanged = super.changeCheck(position);
		if (isChanged && mIsInitialized)
		{
			if(mIsInit) {
				// Converts the position, which counts from 0, to a preset number that counts from
				// 1, so position 0 sends 1.
				mPresenter.setEQ(position + 1);
				finish();
			}
		}
		return isChanged;
	}
	
	@Override
	public void onClick( View v )
	{
		if (v.getId() == R.id.btn_cancel)
		{
			finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mPresenter.unRegisterOnHeadsetInfoListener(this);
	}
	
	@Override
	public void onBluetoothHeadsetVolumeLevel( final int volumeLevel, int index )
	{
	
	}
	
	@Override
	public void onBluetoothHeadsetBatteryLevel( final int batteryLevel, int index )
	{
	
	}
	
	@Override
	public void onBluetoothHeadsetEQSetting( final int eq )
	{
		if( !mIsInit )
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Maps the preset onto the list with wrap-around: with 5 entries, eq 3 gives 2
					// and eq 6 gives 0. changeCheck runs before mIsInit is set, so this initial
					// selection neither calls setEQ nor finishes.
					mSelectedValue = (eq - 1) % eqListSize;
					changeCheck(mSelectedValue);
					ViewControlUtil.toggleView(mLlRoot, true);
					mIsInit = true;
				}
			});
		}
		
	}
	
	@Override
	public void onVibrationNotificationCount( int countMessage )
	{
	
	}
	
	@Override
	public void onVoiceCommandStatus( boolean isActivated )
	{
	
	}
	
	@Override
	public void onCallerNameStatus( boolean isActivated )
	{
	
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
