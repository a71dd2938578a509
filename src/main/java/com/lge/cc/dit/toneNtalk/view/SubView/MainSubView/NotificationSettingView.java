/*
 * Shows a notification-settings entry while the headset is connected and opens
 * NotificationSettingActivity on tap. RefreshSubView first sets visibility from the status alone.
 * It may then hide the entry again when the Realtek firmware manager reports that updates can be
 * used but the RealtekModule is not connected.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekModule;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.NotificationSettingActivity;

public class NotificationSettingView extends BaseSubView {

	private LinearLayout mLinearLayout = null;

	public NotificationSettingView( Context context, AttributeSet attrs, int defStyleAttr ) {

		super( context, attrs, defStyleAttr );
	}

	public NotificationSettingView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	public NotificationSettingView( Context context ) {

		super( context );
	}

	@Override
	protected void RefreshSubView( int eDeviceType, int eConnectionStatus, boolean b1, String deviceName, String deviceAddress ) {

		int visible = View.GONE;

		if( eConnectionStatus == 1 )
			visible = View.VISIBLE;

		setVisibility( visible );

		// Runs after the first setVisibility, so it can only turn a visible entry into GONE. For
		// example, status 1, updates usable and module disconnected gives GONE.
		if ( eConnectionStatus == 1 && ( RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate() ) ) {
			RealtekModule mRealtekModule = RealtekModule.getInstance( mContext );

			if( mRealtekModule.isConnected() == false ) {
				setVisibility( View.GONE );
			}
		}
	}

	@Override
	protected void initView() {

		// findViewById searches only children already added, so this relies on setView having
		// inflated the layout first.
		mLinearLayout = (LinearLayout) findViewById( R.id.item_notification_setting );
		mLinearLayout.setOnClickListener( this );
	}

	@Override
	public void onClick( View view ) {

		if( view.getId() == mLinearLayout.getId() ) {
			// Started through ActivityStarter with the extra argument 0x03 rather than with a
			// plain Intent.
			new ActivityStarter( mParent, NotificationSettingActivity.class, 0x03 )
					.start();
		}
	}

	@Override
	protected void setView( Context context ) {

		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_notification_setting, null );
		addView( view );
	}
}
