/*
 * Keeps a service's two notifications in step with recording and headset state: a main
 * notification and a recording notification, each driven through its own helper. The constructor
 * builds both helpers and at once calls setNotificationView to pick the starting view. Recording
 * start swaps the main notification for the recording one. Recording end, or a headset change
 * while not recording, brings the main one back only when three things hold: the widget panel
 * preference is on, the headset reports connected, and the recording notification is not showing.
 * setNotificationView does nothing while any of the three firmware update managers reports an
 * update in progress.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.app.Service;
import android.content.Context;

import com.lge.cc.dit.toneNtalk.firmware.LorvevelFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.BesFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingTimerListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.notification.MainNotificationHelper;
import com.lge.cc.dit.toneNtalk.view.notification.RecordingNotificationHelper;

public class NotificationViewManager implements OnRecordingStatusChangedListener, OnStatusChangedListener
{
	private Service mService = null;
	private Context mContext = null;
	private Context mApplicationContext = null;

	private MainNotificationHelper mMainNotification = null;
	private RecordingNotificationHelper mRecordingNotification = null;

	public NotificationViewManager(Context context, Service service)
	{
		mContext = context;
		mService = service;

		Logging.d("dev_test_log - NotificationViewManager - new MainNotificationHelper");
		mMainNotification = new MainNotificationHelper(mService);
		mRecordingNotification = new RecordingNotificationHelper(mService);

		mApplicationContext = mContext.getApplicationContext();

		setNotificationView();
	}

	/**
	 * This class implements both listener interfaces itself, so this getter and
	 * getStatusChangedListener hand out the same object.
	 */
	public OnRecordingStatusChangedListener getRecordingStatusChangedListener()
	{
		return this;
	}

	/**
	 * Get related recording timer listener object
	 *
	 * @return recording timer listener object
	 */
	public OnRecordingTimerListener getRecordingTimerListener()
	{
		// Timer ticks go straight to the recording notification helper, not through this class.
		return mRecordingNotification;
	}

	/**
	 * Get related status change listener object
	 *
	 * @return status change listener object
	 */
	public OnStatusChangedListener getStatusChangedListener()
	{
		return this;
	}

	public void hideNotification()
	{
		mMainNotification.hide();
	}

	@Override
	public void onHeadsetConnectionStatusChanged()
	{
		// While recording, a headset change keeps the recording notification up; otherwise the
		// whole view is worked out again from the headset state.
		if(Presenter.getInstance(mContext).isRecording())
		{
			mMainNotification.hide();
			mRecordingNotification.show();
		} else
		{
			setNotificationView();
		}
	}

	@Override
	public void onRecordingStatusChanged(boolean isRecordingStart)
	{
		if(isRecordingStart)
		{
			mMainNotification.hide();
			mRecordingNotification.show();
		} else
		{
			mRecordingNotification.hide();

			// With the widget panel preference off, the main notification stays hidden even after
			// recording ends.
			if(PreferenceHelper.instance(mApplicationContext).getDisplayWidgetPanel())
			{
				if(!mRecordingNotification.isShow())
				{
					mMainNotification.show();
				}
			} else
			{
				mMainNotification.hide();
			}
		}
	}

	public void setNotificationView()
	{
		// During any firmware update the notifications are left exactly as they are, and no
		// headset check is made.
		if(!LorvevelFirmwareUpdateManager.getInstance().isUpdating() && !RealtekFirmwareUpdateManager.getInstance().isUpdating() && !BesFirmwareUpdateManager.getInstance().isUpdating())
		{
			Presenter.getInstance(mApplicationContext).isHeadsetConnected(mApplicationContext, new OnCheckBluetoothHeadsetConnectionStatusListener()
			{
				@Override
				public void onCheckHeadsetConnectionState(int mainDeviceType, int connectionState, boolean isMainHeadsetAGHA, String mainDeviceAddress, String mainDeviceName)
				{
					// 1: connected
					if(!PreferenceHelper.instance(mApplicationContext).getDisplayWidgetPanel() || connectionState != 1)
					{
						mMainNotification.hide();

						return;
					}

					// Keeps the main and recording notifications from showing at the same time.
					if(!mRecordingNotification.isShow()){
						mMainNotification.show();
					}
				}
			});
		}
	}
}
