/*
 * Asks the user to sign in to Google Fit and offers three choices, each with a different effect on
 * the request-disable preference. Later and confirm store false, and cancel stores true. Later and
 * cancel close the dialog. Confirm instead hands this activity to GoogleFitManager and leaves the
 * dialog open.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.feature.GoogleFitManager;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

public class GoogleFitSignInRequestDialog extends BaseDialogActivity
{
	private Button mBtnLater = null;

	@Override
	protected void initView()
	{
		Intent intent = getIntent();
		mStrSummary     = intent.getStringExtra(getResources().getString(R.string.dialog_summary));
		mStrTitle       = intent.getStringExtra(getResources().getString(R.string.dialog_title));
		mIsCancelBtnShow = true;

		mBtnLater = findViewById(R.id.btn_later);
		// The later button is wired only when the current layout contains a view with that id.
		if( mBtnLater != null )
		{
			mBtnLater.setVisibility( View.VISIBLE );
			mBtnLater.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					setResult(RESULT_OK);
					PreferenceHelper.instance(getApplicationContext()).setGoogleFitRequestDisable(false);
					finish();
				}
			});
		}
	}
	
	@Override
	protected void ClickCancelButton()
	{
		setResult(RESULT_CANCELED);
		PreferenceHelper.instance(getApplicationContext()).setGoogleFitRequestDisable(true);
		finish();
	}
		
	@Override
	protected void ClickConfirmButton()
	{
		setResult(RESULT_OK);
		PreferenceHelper.instance(getApplicationContext()).setGoogleFitRequestDisable(false);
		// The dialog does not call finish here.
		GoogleFitManager.getInstance(getApplicationContext()).connectGoogleFitWithActivity(this);
	}
}
