/*
 * Sends share-me connect and disconnect requests through ConnectionManager and guards each connect
 * attempt with a three-minute timeout. A connect request starts the timeout and a once-a-second
 * elapsed-time log. cancelSharemeTimer stops both and clears mIsFinding; it is reached on
 * disconnect, on an explicit cancel, on each new start, and from the timeout itself. On timeout,
 * the listener given to setOnSharemeListener gets onSharemeTimeout.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.content.Context;
import android.os.Handler;

import com.lge.cc.dit.toneNtalk.model.interfaces.OnSharemeListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.util.Timer;
import java.util.TimerTask;

public class SharemeManager
{
	private Context mContext = null;
	private Timer mAutoCancelTimer = null;
	private OnSharemeListener mOnSharemeListener = null;

	private boolean mIsFinding = false;

	/**
	 * Bound to the looper of the thread that constructs this object; it carries only the printLog
	 * chain.
	 */
	private Handler mHandler = new Handler();
	private long mStartTime = 0;

	public SharemeManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Logs whole seconds since mStartTime, so 125400 ms gives 125, then reposts itself after 1000
	 * ms; the chain ends only when cancelSharemeTimer clears the handler.
	 */
	private void printLog()
	{
		long useTime = System.currentTimeMillis() - mStartTime;
		Logging.d("Share Music Time:" + useTime / 1000);

		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				printLog();
			}
		}, 1000);
	}

	/**
	 * start auto cancel timer
	 */
	public void autoCancelStart()
	{
		Logging.d("Start AutoCancel Share me");

		// Clears any earlier timeout and log chain first, so repeated starts never stack two of
		// each.
		cancelSharemeTimer();

		// 3분.
		final long AUTO_CANCEL_DELAY = 1000 * 60 * 3;

		TimerTask autoCancelTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// The task runs on the Timer's own thread; cancelling first makes isFinding false
				// before the listener hears of the timeout.
				cancelSharemeTimer();
				mOnSharemeListener.onSharemeTimeout();
			}
		};

		mIsFinding = true;

		mAutoCancelTimer = new Timer();
		mAutoCancelTimer.schedule(autoCancelTimerTask, AUTO_CANCEL_DELAY);

		mStartTime = System.currentTimeMillis();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				printLog();
			}
		});
	}

	/**
	 * Cancel the share me timer
	 */
	public void cancelSharemeTimer()
	{
		if(mAutoCancelTimer != null)
		{
			mAutoCancelTimer.cancel();
			mAutoCancelTimer = null;
		}
		mIsFinding = false;

		// A null token removes every pending callback on this handler, which is what stops the
		// printLog chain.
		mHandler.removeCallbacksAndMessages(null);

		Logging.d("Share me Finished");
	}

	/**
	 * @return is finding
	 */
	public boolean isFinding()
	{
		return mIsFinding;
	}

	public void requestSharemeConnectCancel()
	{
		cancelSharemeTimer();
	}

	/**
	 * Send the connect master request.
	 */
	public void requestSharemeConnectMaster()
	{
		ConnectionManager.getInstance(mContext).requestSharemeConnectMaster();

		autoCancelStart();
	}

	/**
	 * Send the connect slave request.
	 */
	public void requestSharemeConnectSlave()
	{
		ConnectionManager.getInstance(mContext).requestSharemeConnectSlave();

		autoCancelStart();
	}

	/**
	 * Send the disconnect request.
	 */
	public void requestSharemeDisconnect()
	{
		ConnectionManager.getInstance(mContext).requestSharemeDisconnect();

		cancelSharemeTimer();
	}

	/**
	 * Set related share me event listener object
	 *
	 * @param listener listener object
	 */
	public void setOnSharemeListener(OnSharemeListener listener)
	{
		mOnSharemeListener = listener;
	}
}
