/*
 * Alert whose cancel button is relabelled as settings. Cancelling turns Bluetooth on and opens the
 * system Bluetooth settings, while OK just closes. While open, the dialog listens for headset
 * connection changes and closes once the presenter's check reports a first value of 1 or less. The
 * status listener is registered in initView and removed in onDestroy.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.provider.Settings;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.utils.BluetoothUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class MultiHeadsetConnectAlertDialog extends BaseDialogActivity implements OnStatusChangedListener
{
	@Override
	protected void initView()
	{
		mPresenter.registerOnStatusChangedListener(this);
		Intent intent = getIntent();
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle       = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		mIsCancelBtnShow = true;
		// Relabels both buttons, so the cancel button now reads as settings and leads to Bluetooth
		// settings.
		mBtnOk.setText(getString(R.string.tone_n_talk_ios_ok));
		mBtnCancel.setText(getString(R.string.setting));


	}

	@Override
	protected void ClickCancelButton()
	{
		setResult(RESULT_CANCELED);
		showConnectBluetoothActivity();
		finish();
	}
		
	@Override
	protected void ClickConfirmButton()
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mPresenter.unRegisterOnStatusChangedListener(this);
	}

	@Override
	public void onHeadsetConnectionStatusChanged()
	{
		mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener(){
			@Override
			public void onCheckHeadsetConnectionState(int i, int i1, boolean b, String s, String s1) {
				// Of the parameters named i and i1, only i is checked; any value of 1 or less
				// closes the dialog.
				if (i <=1 ) {
					finish();
				}
			}
		});
	}

	public void showConnectBluetoothActivity(){
		BluetoothUtil.turnOnBluetooth();
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}
}
