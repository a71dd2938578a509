/*
 * Shows when the most recent tone was last connected and opens ToneLocationActivity on tap. When
 * neither location permission is held, it asks for them first. invalidateView holds the visibility
 * rule and is reached from both the refresh path and the connection check made in initView.
 * Permission checks use LOCATION_PERMISSIONS, and mLocationPermissionRequested records that a
 * request was made, so a later refusal can route to PermissionCheckDialog.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.PermissionCheckDialog;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;
import com.lge.cc.dit.toneNtalk.view.activity.ToneLocationActivity;

import java.util.Date;

public class ToneLocationView extends BaseSubView {

	private final static String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
													  Manifest.permission.ACCESS_COARSE_LOCATION };
	private RelativeLayout mRelativeLayout 				= null;
	private TextView 	   mTvLatestToneLocation 		= null;
	/**
	 * Set after the first runtime request and never reset here. Once true, a permission with no
	 * rationale to show sends the user to PermissionCheckDialog instead of asking again.
	 */
	private boolean 	   mLocationPermissionRequested = false;


	public ToneLocationView( Context context, AttributeSet attrs, int defStyleAttr ) {

		super( context, attrs, defStyleAttr );
	}

	public ToneLocationView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	public ToneLocationView( Context context ) {

		super( context );
	}

	private void invalidateView( final int p_eConnectionStatus ) {

		// Posted to the UI thread so that callers on any thread can use it.
		mParent.runOnUiThread( new Runnable() {

			@Override
			public void run() {

				// All three must hold: the latest tone is TWS_TONE or EARBUD_TONE, the status is
				// 0, and the stored GPS time is nonzero. Status 1 or a GPS time of 0 hides the
				// view.
				if( ( PreferenceHelper.instance( mContext ).getLatestTone()
						== FeatureListUtil.eModelClassification.TWS_TONE ||
					  PreferenceHelper.instance( mContext ).getLatestTone()
						== FeatureListUtil.eModelClassification.EARBUD_TONE ) &&
					p_eConnectionStatus == 0 &&
						PreferenceHelper.instance( mContext ).getGPSTime() != 0 ) {

					setVisibility( View.VISIBLE );

					mTvLatestToneLocation.setVisibility( View.VISIBLE );
					// Date reads the stored GPS time as epoch milliseconds, and the formatted
					// result follows the label and a colon.
					mTvLatestToneLocation.setText( mContext.getString( R.string.tone_n_talk_ios_last_connection_time ) + ":" + DateFormatter.getDateTimeFormatForGPS( new Date( PreferenceHelper.instance( mContext ).getGPSTime() ) ) );
				}
				else {
					setVisibility( View.GONE );
				}
			}
		} );
	}

	@Override
	protected void RefreshSubView( int p_eDeviceType, int p_eConnectionStatus, boolean b1, String deviceName, String deviceAddress ) {

		invalidateView( p_eConnectionStatus );
	}

	@TargetApi ( Build.VERSION_CODES.M )
	public boolean checkLocationPermission() {

		// Without runtime permissions, grants are made at install time, so true is returned.
		if( !RuntimePermissionUtil.supportsRuntimePermission() ) {
			return true;
		}

		// Both permissions must be granted; the first one that is missing returns false.
		for( String permission : LOCATION_PERMISSIONS ) {
			if( mParent.checkSelfPermission( permission ) != PackageManager.PERMISSION_GRANTED ) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void initView() {

		mRelativeLayout = (RelativeLayout) findViewById( R.id.item_tone_location );
		mRelativeLayout.setOnClickListener( this );

		mTvLatestToneLocation = (TextView) findViewById( R.id.tv_tone_location_summary );

		mPresenter.isHeadsetConnected( mContext, new OnCheckBluetoothHeadsetConnectionStatusListener() {

			@Override
			public void onCheckHeadsetConnectionState( int p_eDeviceType, int p_eConnectionStatus, boolean b1, String strConnectedDeviceName, String strConnectedDeviceAddress ) {

				invalidateView( p_eConnectionStatus );
			}
		} );
	}

	@Override
	public void onClick( View view ) {

		if( view.getId() == mRelativeLayout.getId() ) {

			// The request path runs only when both are denied; if either one is granted, the
			// activity opens.
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Logging.d( "No Location Permission" );

				requestLocationPermissions();
			}
			else {
				new ActivityStarter( mParent, ToneLocationActivity.class )
						.start();
			}
		}
	}

	/**
	 * Returns the permission state from before any request. When a request was already made and a
	 * rationale is not to be shown for a permission, it opens PermissionCheckDialog and returns
	 * false immediately.
	 */
	@TargetApi( Build.VERSION_CODES.M )
	public boolean requestLocationPermissions() {

		boolean hasPermission = checkLocationPermission();

		Logging.d( "Location Permission: " + hasPermission );

		for( String permission : LOCATION_PERMISSIONS ) {

			// Never triggers before the first request. Afterwards, the first permission with no
			// rationale to show opens the dialog and ends the loop.
			if( mLocationPermissionRequested && !mParent.shouldShowRequestPermissionRationale( permission ) ) {

				Intent intent = new Intent( mParent, PermissionCheckDialog.class );
				mParent.startActivity( intent );

				return false;
			}

			boolean isGranted = mParent.checkSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;

			Logging.d( permission + " is granted = " + isGranted );

			if( !isGranted ) {
				// Asks for the whole array, not only the permission found missing.
				mParent.requestPermissions( LOCATION_PERMISSIONS, 0 );
				mLocationPermissionRequested = true;
			}
		}

		return hasPermission;
	}

	@Override
	protected void setView( Context context ) {

		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_tone_location, null );
		addView( view );
	}
}
