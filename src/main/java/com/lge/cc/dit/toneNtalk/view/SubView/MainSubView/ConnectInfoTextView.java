/*
 * Shows one line of headset connection text on the main screen. Depending on device type and
 * connection status, it may also open an alert dialog, open a not-supported dialog, or start a
 * guide activity that finishes the host. RefreshSubView picks at most one branch from these values
 * and writes into the TextView that initView found inside the layout added by setView.
 * setDividerVisible hides the divider whatever value it is given.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.MultiHeadsetConnectAlertDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.NotSupportedHeadsetDialog;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.ToneNTalkFreeInstallGuideActivity;

public class ConnectInfoTextView extends BaseSubView {

	private TextView                 mTvConnectInfo           = null;

	public ConnectInfoTextView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	/**
	 * Stores the pager flag in the inherited mIsViewPager field.
	 */
	public ConnectInfoTextView( Activity activity, boolean isViewPager ) {

		super( activity );

		mIsViewPager = isViewPager;
	}

	public ConnectInfoTextView( Context context ) {

		super( context );
	}

	@SuppressLint ( "StringFormatInvalid" )
	@Override
	protected void RefreshSubView( int eDeviceType,
								   int eConnectionStatus,
								   boolean b1,
								   String deviceName,
								   String deviceAddress ) {
		Logging.d("ConnectInfoTextView RefreshSubView");
		
		// Returns before any text is touched when the inherited pager check fails.
		if( checkViewPager() == false)
			return;

		// Branches are tested in order, so a device type of 0 wins over any status: type 0 with
		// status 2 still shows the connect-headset text and opens no alert. A negative type with
		// status 0 matches no branch and leaves the text as it was.
		if( eDeviceType == 0 ) {
			mTvConnectInfo.setText( mContext.getString( R.string.tone_n_talk_ios_connect_headset ) );
		}
		else if( eConnectionStatus ==  1) {
			String strTitle = mContext.getString( R.string.tone_n_talk_ios_connected_1 );
			mTvConnectInfo.setText( String.format( strTitle, StringUtil.makeDeviceName( deviceName ) ) );
		}
		else if( eConnectionStatus > 1 ) {
			mTvConnectInfo.setText( mContext.getString( R.string.tone_n_talk_ios_only_one_use ) );
			// Status 2 or more sets the text and also opens the alert, which gets the same string
			// as its summary.
			new ActivityStarter( mParent, MultiHeadsetConnectAlertDialog.class )
					.setSummary( mContext.getString( R.string.tone_n_talk_ios_only_one_use ) )
					.start();
		}
		else if( eDeviceType > 0 && eConnectionStatus == 0 ) {

			// On this path the text is not updated: the guide activity receives the formatted
			// device name, and the host activity is finished.
			if( BTManager.getInstance( mContext ).isUseToneNTalkFreeAppWithEarbuds() ) {
				Intent intent = new Intent( mParent, ToneNTalkFreeInstallGuideActivity.class );
				intent.putExtra( "extra_device_name", StringUtil.makeDeviceName( deviceName ) );
				mParent.startActivity( intent );
				mParent.finish();
			}
			else {

				String strTitle = mContext.getString( R.string.tone_n_talk_ios_unsupported_model );
				String strSummary = mContext.getString( R.string.tone_n_talk_ios_not_support );

				mTvConnectInfo.setText( strSummary );

				// The text is set above in every case, but the dialog opens only once the stored
				// activity count is above zero.
				if( PreferenceHelper.instance( mContext ).getActivityCount() > 0 ){

					new ActivityStarter( mParent, NotSupportedHeadsetDialog.class )
							.setTitle( strTitle )
							.setSummary( strSummary )
							.start();
				}
			}
		}
	}

	@Override
	protected void initView() {

		mTvConnectInfo = (TextView) findViewById( R.id.tv_connect_info );
	}

	@Override
	public void onClick( View v ) {	}

	@Override
	public void setDividerVisible( int p_eDividerVisible ) {

		View divider = findViewById( R.id.divider );
		divider.setVisibility( View.GONE );
	}

	@Override
	public void setView( Context context ) {

		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_connect_info_text, null );
		addView( view );
	}
}
