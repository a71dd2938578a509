/*
 * Runs a speed-dial mode that reads contacts aloud by TTS, lets the user step through them, and
 * places a phone call after announcing the chosen one. startSpeedDialMode enters the mode and
 * hooks media buttons. Then, per the saved preference, it either calls a single direct-dial
 * contact or loads a favorites or call-history list into mSpeedDialContacts. next, prev and
 * selectSpeedDial act on mSpeedDialIndex within that list. Entering the mode and each step re-arm
 * a ten-second timer whose expiry calls cancelSpeedDialMode. That method also runs before every
 * call and undoes the whole mode: TTS flag, state, audio focus, index and media-button hook.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.Foreground;
import com.lge.cc.dit.toneNtalk.firmware.TNTApp;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.model.manager.StateManager;
import com.lge.cc.dit.toneNtalk.receiver.MediaButtonIntentReceiver;
import com.lge.cc.dit.toneNtalk.utils.AddressUtil;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.ContactBeanUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.MediaSessionHelper;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.utils.tts.OnTTSCompleteListener;
import com.lge.cc.dit.toneNtalk.utils.tts.TTS;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedDialManager
{
	private static String strClass = "[" + SpeedDialManager.class.getName() + "]";

	private static String OUTGOING_CALL_CHANNEL_ID = "outgoing_call";
	/**
	 * Serves as both the notification ID and the PendingIntent request code, so each new
	 * background call replaces the previous outgoing-call notification and its intent.
	 */
	public static int OUTGOING_CALL_ID = 10001;
	private static String OUTGOING_CALL_TITLE= "Outgoing Call";

	private Context mContext = null;

	/**
	 * Position of the announced contact in mSpeedDialContacts; set to 0 when the mode starts and
	 * when it ends.
	 */
	private int mSpeedDialIndex = 0;
	private ArrayList<ContactBeanUtil> mSpeedDialContacts = null;

	private MediaSessionHelper mMediaSessionHelper = null;
	private AudioManager mAudioManager = null;
	private StateManager mStateManager = null;

	/**
	 * Only one auto-cancel timer exists at a time; each re-arm cancels and replaces it.
	 */
	private Timer mAutoCancelSpeedDialModeTimer = null;

	public SpeedDialManager(Context context, StateManager stateManager)
	{
		mContext = context;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mStateManager = stateManager;
	}

	/**
	 * Moves the index and wraps it around the list: with 3 contacts, index 2 plus 1 gives 3 and
	 * wraps to 0, and index 0 minus 1 gives -1 and wraps to 2.
	 */
	private void ChangeSpeedDialIndex(int step)
	{
		mSpeedDialIndex += step;

		if(!checkDialList())
		{
			return;
		}

		if(mSpeedDialIndex >= mSpeedDialContacts.size())
		{
			mSpeedDialIndex = 0;
		}
		if(mSpeedDialIndex < 0)
		{
			mSpeedDialIndex = mSpeedDialContacts.size() - 1;
		}
	}

	private void callAfterTTS(final ContactBeanUtil bean)
	{
		// The call_to string carries a $name placeholder that is replaced with the contact's name.
		String textToSpeak = mContext.getString(R.string.call_to).replace("$name", bean.getName());

		// Dialing waits for the completion callback, so the call starts only after the
		// announcement has finished.
		TTS.getInstance(mContext).speakWithoutQueue(textToSpeak, new OnTTSCompleteListener()
		{
			@Override
			public void onCompleted()
			{
				Logging.i("dev_log_log2");
				sendCall(bean);
			}
		});
	}

	private void forceSpeak(String message)
	{
		TTS.getInstance(mContext).speak(message);
	}

	private boolean isVoiceDial()
	{
		return DeviceInfoManager.getInstance(TNTApp.instance().context()).isVoiceDial();
	}

	/**
	 * 전화 걸기
	 *
	 * @param contact 전화걸고자하는 연락처
	 */
	private void sendCall(ContactBeanUtil contact)
	{
		// Ending the mode comes first, so the timer, state and media-button hook are released even
		// when the permission check below stops the call.
		cancelSpeedDialMode();

		if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}

		// Android Q 이상의 Background 상태에서는 알림의 full screen intent로 전화를 건다.
		if((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) && Foreground.get(TNTApp.instance().context()).isBackground())
		{
			Logging.d("sendCall - notificationManager");

			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
			notificationManagerCompat.cancel(OUTGOING_CALL_ID);

			Intent phoneIntent = new Intent(Intent.ACTION_CALL);
			phoneIntent.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
			// FLAG_UPDATE_CURRENT makes the reused request code carry this call's tel: number
			// instead of an earlier one.
			PendingIntent callIntent = PendingIntent.getActivity(mContext, OUTGOING_CALL_ID, phoneIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder =
				new NotificationCompat.Builder(mContext, OUTGOING_CALL_CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_noti_tone)
					.setContentTitle(OUTGOING_CALL_TITLE)
					.setContentText(contact.getPhoneNumber())
					.setShowWhen(true)
					.setAutoCancel(true)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setFullScreenIntent(callIntent, true);

			NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// NotificationChannel needs API 26, which this branch always meets because it runs
			// only above P.
			NotificationChannel notificationChannel = new NotificationChannel(OUTGOING_CALL_CHANNEL_ID, OUTGOING_CALL_TITLE, NotificationManager.IMPORTANCE_HIGH);

			notificationManager.createNotificationChannel(notificationChannel);
			notificationManager.notify(OUTGOING_CALL_ID, builder.build());
		}
		else
		{
			Logging.d("sendCall - startActivity");

			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
			// Starting an activity from a context that is not an Activity requires NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
		}
	}

	private void speakSpeedDialModeStart(String text)
	{
		Log.e("\uf8ff\uf8ff\uf8ff\uf8ff\uf8ff", "speak " + text);
		TTS.getInstance(mContext).speakWithSpeedDialMode(text);
	}

	private void speakWithoutBeepSpeedMode(String text)
	{
		TTS.getInstance(mContext).speakWithoutBeepSpeedDialMode(text);
	}

	/**
	 * Enters or re-enters the mode: sets the TTS speed-dial flag and STATE_SPEED_DIAL, then
	 * replaces the timer so the mode ends ten seconds after the latest call here.
	 */
	public void autoCancelSpeedDialMode()
	{
		Logging.d("Changed to Speed dial");
		TTS.getInstance(mContext).setSpeedDialMode(true);
		mStateManager.onSetStatus(ClassificationCodeUtil.FEATURE_STATE.STATE_SPEED_DIAL);

		if(mAutoCancelSpeedDialModeTimer != null)
		{
			mAutoCancelSpeedDialModeTimer.cancel();
			mAutoCancelSpeedDialModeTimer = null;
		}

		// 1000 * 10 = 10000 ms.
		final long AUTO_CANCEL_SPEED_DIAL_MODE_DELAY = 1000 * 10;

		TimerTask autoCancelTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's thread, not on the caller's.
				cancelSpeedDialMode();
			}
		};

		mAutoCancelSpeedDialModeTimer = new Timer();
		mAutoCancelSpeedDialModeTimer.schedule(autoCancelTimerTask, AUTO_CANCEL_SPEED_DIAL_MODE_DELAY);
	}

	public void cancelSpeedDialMode()
	{
		TTS.getInstance(mContext).setSpeedDialMode(false);

		if(mAutoCancelSpeedDialModeTimer != null)
		{
			mAutoCancelSpeedDialModeTimer.cancel();
			mAutoCancelSpeedDialModeTimer = null;
		}

		Logging.d("Speed Dial Finish");
		mStateManager.setStateNormal();
		TTS.getInstance(mContext).releaseAudioFocus();
		mSpeedDialIndex = 0;

		Logging.i("MainService|autoCancelSpeedDialMode|############# canceled speed dial mode ################|");

		// Mirrors the branch in startSpeedDialMode: a media session from Lollipop on, the
		// media-button receiver before it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if(mMediaSessionHelper != null)
			{
				Logging.d("MediaSession.release");
				mMediaSessionHelper.release();
				mMediaSessionHelper = null;
			}
		}
		else
		{
			if(mAudioManager != null)
			{
				Logging.d("unregisterMediaButtonEvent");
				mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName()));
			}
		}
	}


	/**
	 * Returns false, after a no-contacts toast, when the list is missing or empty or the index
	 * exceeds its size; next and prev stop there without touching the timer.
	 */
	public boolean checkDialList()
	{
		if((mSpeedDialContacts == null)
			|| (mSpeedDialContacts.isEmpty())
			|| (mSpeedDialContacts.size() < mSpeedDialIndex)
			|| (mSpeedDialContacts.size() == 0))
		{
			Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_no_contacts), Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	public void next()
	{
		Logging.i(strClass + "next()");

		if(!checkDialList())
		{
			return;
		}

		// Re-arming before moving keeps the mode alive while the user browses.
		autoCancelSpeedDialMode();
		ChangeSpeedDialIndex(1);

		if(mSpeedDialContacts == null) return;
		speakWithoutBeepSpeedMode(mSpeedDialContacts.get(mSpeedDialIndex).getName());
	}

	public void prev()
	{
		Logging.i(strClass + "prev()");

		if(!checkDialList())
		{
			return;
		}

		autoCancelSpeedDialMode();
		ChangeSpeedDialIndex(-1);

		speakWithoutBeepSpeedMode(mSpeedDialContacts.get(mSpeedDialIndex).getName());
	}

	/**
	 * Calls the contact at the current index after announcing it; any exception thrown along the
	 * way ends in the same no-contacts toast as a bad list.
	 */
	public void selectSpeedDial()
	{
		try
		{
			if((mSpeedDialContacts == null)
				|| (mSpeedDialContacts.isEmpty())
				|| (mSpeedDialContacts.size() < mSpeedDialIndex - 1)
				|| (mSpeedDialIndex < 0))
			{
				Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_no_contacts), Toast.LENGTH_LONG).show();
				Logging.d("select Speed Dial Error!!");
			}
			else
			{
				callAfterTTS(mSpeedDialContacts.get(mSpeedDialIndex));
			}

		}
		catch(Exception e)
		{
			Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_no_contacts), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void startSpeedDialMode()
	{
		autoCancelSpeedDialMode();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Logging.d("new MediaSession");
			mMediaSessionHelper = new MediaSessionHelper(mContext, "ToneNTalk_MediaSession");
		}
		else
		{
			Logging.d("registerMediaButtonEvent");
			mAudioManager.registerMediaButtonEventReceiver(new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName()));
		}

		// The mode preference depends on whether the device is set for voice dial, and it is
		// matched against integer resources.
		int speedDialMode = PreferenceHelper.instance(mContext).speedDialMode(isVoiceDial());

		if(speedDialMode == mContext.getResources().getInteger(R.integer.speed_dial_direct_dial))
		{
			// Direct dial skips the list: with no saved contact the mode ends at once; otherwise
			// music pauses and the call follows the announcement.
			ContactBeanUtil contact = AddressUtil.directDialContact(mContext);
			if(contact == null)
			{
				forceSpeak(mContext.getString(R.string.tts_no_selected_contact));
				mStateManager.setStateNormal();

				cancelSpeedDialMode();
			}
			else
			{
				TTS.getInstance(mContext).pauseMusic();

				callAfterTTS(contact);
			}

			return;
		}
		else if(speedDialMode == mContext.getResources().getInteger(R.integer.speed_dial_favorite_call))
		{
			Log.e("\uf8ff\uf8ff\uf8ff\uf8ff\uf8ff", "favorite call");
			mSpeedDialContacts = AddressUtil.favoriteCallContacts(mContext);

			// An empty list sets state normal without calling cancelSpeedDialMode, so the media
			// hook and TTS flag stay until the ten-second timer fires.
			if(mSpeedDialContacts.isEmpty())
			{
				forceSpeak(mContext.getString(R.string.tts_no_selected_contact));
				mStateManager.setStateNormal();

				return;
			}

		}
		else if(speedDialMode == mContext.getResources().getInteger(R.integer.speed_dial_call_history))
		{
			mSpeedDialContacts = AddressUtil.callHistory(mContext);

			if(mSpeedDialContacts.isEmpty())
			{
				forceSpeak(mContext.getString(R.string.tone_n_talk_ios_no_call_history));
				mStateManager.setStateNormal();

				return;
			}
		}
		else
		{
			// Any mode value not matched above falls back to call history.
			mSpeedDialContacts = AddressUtil.callHistory(mContext);

			if(mSpeedDialContacts.isEmpty())
			{
				forceSpeak(mContext.getString(R.string.tone_n_talk_ios_no_call_history));
				mStateManager.setStateNormal();

				return;
			}
		}

		TTS.getInstance(mContext).pauseMusic();

		mSpeedDialIndex = 0;
		// The first name uses speakWithSpeedDialMode, while later names from next and prev go
		// through speakWithoutBeepSpeedDialMode.
		speakSpeedDialModeStart(mSpeedDialContacts.get(mSpeedDialIndex).getName());
	}
}
