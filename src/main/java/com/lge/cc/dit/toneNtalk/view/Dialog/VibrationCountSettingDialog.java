/*
 * Radio-button dialog for the vibration count, which has three options and is stored 1-based while
 * list positions are 0-based. When the headset supports the feature, the current count comes from
 * an intent extra or, failing that, from an asynchronous headset query answered in
 * onVibrationNotificationCount. Without that support, the count comes from preferences.
 * mIsSetValue ensures the option list is built only once. A real selection writes position + 1 to
 * the headset or to preferences and closes the dialog.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

public class VibrationCountSettingDialog extends BaseRadioButtonActivity implements View.OnClickListener,
		OnBluetoothHeadsetStatusInfoListener {

	/**
	 * Becomes true once the list is built from a headset-provided count. Later extras or callbacks
	 * then leave it untouched.
	 */
	private boolean mIsSetValue = false;

	@Override
	protected void recordingStatusChanged(boolean isRecording) {
		if (isRecording) {
			finish();
		}
	}

	@Override
	protected void headsetConnectionChanged() {

	}

	@Override
	protected boolean changeCheck(int index) {
		boolean isChanged = super.changeCheck(index);
		if (isChanged && mIsInitialized) {
			if (mPresenter.isSupportFeature(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET)) {
				// Converts the 0-based position to the 1-based count, so the second option sends
				// 2.
				mPresenter.setVibrationCount(index + 1);
			} else {
				PreferenceHelper.instance(getApplicationContext()).putVibrateMessenger(index + 1);
			}
			finish();
		}
		return isChanged;
	}

	@Override
	protected void initView() {
		setItemWithStringArray(getResources().getStringArray(R.array.vibration_count));

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_radio_button_list);

		if (mPresenter.isSupportFeature(FeatureListUtil.eToneSettingList.VIBRATION_COUNT_FROM_HEADSET)) {
			// A missing extra defaults to -1, becomes -2 after the decrement, and takes the query
			// path. An extra of 0 gives -1 and also triggers the query.
			int vibNotifCounter = getIntent().getIntExtra(getString(R.string.vibration_count_from_headset), -1);
			vibNotifCounter -= 1;
			if (vibNotifCounter < 0) {
				// The listener is registered before the request, so the reply reaches
				// onVibrationNotificationCount. onDestroy unregisters it.
				mPresenter.registerOnHeadsetInfoListener(this);
				mPresenter.getVibrationNotifCounter();
			} else {
				if (mIsSetValue) return;
				// An extra of 3 selects position 2, the third option.
				mSelectedValue = vibNotifCounter;
				if (mSelectedValue < 0)
					mSelectedValue = 0;
				createItemList(linearLayout, mSelectedValue);
				mIsSetValue = true;
			}
		} else {
			// A stored count of 2 selects position 1. A stored 0 gives -1, which is raised to the
			// first option.
			mSelectedValue = PreferenceHelper.instance(getApplicationContext()).vibrateMessenger() - 1;
			if (mSelectedValue < 0)
				mSelectedValue = 0;
			createItemList(linearLayout, mSelectedValue);
		}

		setDefaultToolbar(getString(R.string.tone_n_talk_ios_vib_count));
		if (Build.VERSION.SDK_INT >= 21) {
			mToolbar.setElevation(0);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs even when no query was made, so unregistering must tolerate a listener that was
		// never registered.
		mPresenter.unRegisterOnHeadsetInfoListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_default);
		initView();
	}

	@Override
	public void onCallerNameStatus(boolean isOn) {
		// Do nothing
	}

	@Override
	public void onVoiceCommandStatus(boolean isOn) {
		// Do nothing
	}

	@Override
	public void onVibrationNotificationCount(int count) {

		if (mIsSetValue)
			return;

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_radio_button_list);

		// An out-of-range headset count is not shown. A count of 0 writes 1 to the headset, and a
		// count of 5 writes 3, so the list stays unbuilt until an in-range count arrives.
		if (count < 1) {
			mPresenter.setVibrationCount(1);
		} else if (count > 3) {
			mPresenter.setVibrationCount(3);
		} else {
			// A count of 2 selects position 1.
			mSelectedValue = count - 1;
			if (mSelectedValue < 0)
				mSelectedValue = 0;
			createItemList(linearLayout, mSelectedValue);
			mIsSetValue = true;
		}
	}

	@Override
	public void onBluetoothHeadsetBatteryLevel(int SCOState, int level) {
		// Do nothing
	}

	@Override
	public void onBluetoothHeadsetEQSetting(int eqPreset) {
		// Do nothing
	}

	@Override
	public void onBluetoothHeadsetVolumeLevel(int SCOState, int level) {
		// Do nothing
	}
}
