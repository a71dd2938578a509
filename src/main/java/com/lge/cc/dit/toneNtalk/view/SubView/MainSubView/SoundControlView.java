/*
 * Controls headset sound from the main screen. A seek bar sets the volume, a button opens
 * EQSettingDialog, and presenter feature flags decide which controls show. initView registers this
 * view as a headset info listener, which onDetachedFromWindow unregisters, and asks the presenter
 * for the connection state. Volume reports are copied into the seek bar on the UI thread, and user
 * changes are sent to the presenter on new background threads. Both the refresh path and the
 * connection callback end in setView(int).
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekModule;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.view.Dialog.EQSettingDialog;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;

public class SoundControlView extends BaseSubView implements OnBluetoothHeadsetStatusInfoListener {

	/**
	 * True from the start to the end of a drag, so onProgressChanged sends nothing while the thumb
	 * moves and only the released value is sent.
	 */
	boolean 	    mIsTrackingSeekbar   = false;

	private Button  mBtnEQSetting 		 = null;
	private SeekBar mSeekVolume 		 = null;
	private ImageView mIvIcon 			 = null;

	private SeekBar.OnSeekBarChangeListener mListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch( SeekBar seekBar ) {

			( new Thread( new Runnable() {

				@Override
				public void run() {

					mPresenter.setVolume( seekBar.getProgress() );
				}
			} ) ).start();
			mIsTrackingSeekbar = false;
		}

		@Override
		public void onStartTrackingTouch( SeekBar seekBar ) {
			mIsTrackingSeekbar = true;
		}

		@Override
		public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

			// fromUser is false for the setProgress call in onBluetoothHeadsetVolumeLevel, so a
			// reported level is not sent back. User changes made outside a drag are each sent on
			// their own thread.
			if( fromUser && !mIsTrackingSeekbar ) {
				( new Thread( new Runnable() {

					@Override
					public void run() {

						mPresenter.setVolume( progress );
					}
				} ) ).start();
			}
		}


	};

	public SoundControlView( Context context, AttributeSet attrs, int defStyleAttr ) {

		super( context, attrs, defStyleAttr );
	}

	public SoundControlView( Context context, AttributeSet attrs ) {

		super( context, attrs );
	}

	public SoundControlView( Context context ) {

		super( context );
	}

	public SoundControlView( Activity activity, boolean isViewPager ) {

		super( activity );

		mIsViewPager = isViewPager;
	}

	/**
	 * Without SOUND_CONTROL_VIEW the whole view is GONE; otherwise it shows only at status 1. With
	 * volume unsupported and EQ supported, the icon and seek bar are INVISIBLE and the button is
	 * VISIBLE. With neither supported, the icon stays VISIBLE while the seek bar and button are
	 * INVISIBLE. INVISIBLE keeps the layout space that GONE would release.
	 */
	private void setView( int eConnectionStatus ) {

		if( mPresenter.isSupportFeature( FeatureListUtil.eMainList. SOUND_CONTROL_VIEW ) ) {

			int visible = ( eConnectionStatus == 1 ) ? View.VISIBLE : View.GONE;
			setVisibility( visible );

			if( mPresenter.isSupportFeature( FeatureListUtil.eMainList. SOUND_CONTROL_VOLUME ) ) {

				mIvIcon.setVisibility( View.VISIBLE );
				mSeekVolume.setVisibility( View.VISIBLE );
			}
			else {

				mIvIcon.setVisibility( mPresenter.isSupportFeature( FeatureListUtil.eMainList. SOUND_CONTROL_EQ ) ? View.INVISIBLE : View.VISIBLE );
				mSeekVolume.setVisibility( View.INVISIBLE );
			}

			mBtnEQSetting.setVisibility( mPresenter.isSupportFeature( FeatureListUtil.eMainList. SOUND_CONTROL_EQ ) ? View.VISIBLE : View.INVISIBLE );
		}
		else {
			setVisibility( View.GONE );
		}
	}

	@Override
	protected void RefreshSubView( int eDeviceType, int eConnectionStatus, boolean b1, String deviceName, String deviceAddress ) {

		if( checkViewPager(eConnectionStatus) == false)
			return;
		
		if( eConnectionStatus == 1 ) {

			// When firmware updates can be used but the Realtek module is not connected, the view
			// is hidden and setView is skipped.
			if( (RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) ) {
				RealtekModule mRealtekModule = RealtekModule.getInstance( mContext );

				if( mRealtekModule.isConnected() == false ) {
					setVisibility( View.GONE );
					return;
				}
			}
		}

		setView( eConnectionStatus );
	}

	@Override
	protected void initView() {

		mIvIcon = (ImageView) findViewById(  R.id.imageView2 );
		mBtnEQSetting = (Button) findViewById( R.id.btn_eq );
		mBtnEQSetting.setOnClickListener( this );

		mSeekVolume = (SeekBar) findViewById( R.id.seekBar );
		// Only a starting maximum; it is replaced by the maximum carried in each volume report.
		mSeekVolume.setMax( 16 );
		mSeekVolume.setOnSeekBarChangeListener( mListener );

		mPresenter.registerOnHeadsetInfoListener( this );

		mPresenter.isHeadsetConnected( mContext.getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {

			@Override
			public void onCheckHeadsetConnectionState( int p_eDeviceType, int p_eConnectionStatus,
													   boolean p_IsIncompatibleDevice,
													   String p_strConnectedDeviceName, String p_strConnectedDeviceAddress ) {

				// The volume is requested only when the flag is set, the status is 1 and volume is
				// supported, but setView runs for every result.
				if(p_IsIncompatibleDevice && p_eConnectionStatus == 1 ) {
					if( mPresenter.isSupportFeature( FeatureListUtil.eMainList.SOUND_CONTROL_VOLUME ) ) {
						mPresenter.getVolume();
					}
				}
				setView( p_eConnectionStatus );
			}
		} );
	}

	@Override
	public void onBluetoothHeadsetBatteryLevel( int p_nDeviceType, int p_nBatteryLevel ) { }

	@Override
	public void onBluetoothHeadsetEQSetting( int p_eEQStatus ) { }

	@Override
	public void onBluetoothHeadsetVolumeLevel( final int p_nCurLevel, final int p_nMaxLevel ) {

		// Negative levels are logged and leave the seek bar unchanged.
		if( p_nCurLevel < 0 ) {
			Logging.d("Volume Level:"+p_nCurLevel);
			return;
		}

		mParent.runOnUiThread( new Runnable() {

			@Override
			public void run() {

				// The maximum is set first so the progress is not clamped to the old one. With a
				// maximum of 16 and a report of 20 out of 30, setting progress first would stop it
				// at 16.
				mSeekVolume.setMax( p_nMaxLevel );
				mSeekVolume.setProgress( p_nCurLevel );
			}
		} );
	}

	@Override
	public void onCallerNameStatus( boolean p_IsCallerNameStatus ) { }

	@Override
	public void onClick( View view ) {

		if( view.getId() == R.id.btn_eq ) {
			new ActivityStarter( mParent, EQSettingDialog.class )
					.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Pairs with the registration in initView, so the presenter no longer holds this detached
		// view as a listener.
		mPresenter.unRegisterOnHeadsetInfoListener( this );
	}

	@Override
	public void onVibrationNotificationCount( int count ) { }

	@Override
	public void onVoiceCommandStatus( boolean p_IsVoiceCommandStatus ) { }

	@Override
	protected void setView( Context context ) {

		LayoutInflater inflater = LayoutInflater.from( context );
		View view = inflater.inflate( R.layout.main_view_sound_control, null );
		addView( view );
	}

}
