/*
 * Plays short sounds from raw resources through one shared SoundPool and tells an optional
 * listener when the sound's nominal time is over. play lazily builds the pool and queues a delayed
 * Message carrying the listener to the static Handler. It then unloads the previously loaded
 * sample and loads the new one, and the load-complete callback starts playback. The listener fires
 * after a fixed delay (500 ms for a beep, 1000 ms for the silent sound), not when playback
 * actually ends. beepAfterSlient uses that callback to chain the silent sound before the beep.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBeepSoundListener;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import java.util.ArrayList;

public class BeepSoundUtil {
	private static final int BEEP_DURATION = 500;
	private static final int SLIENT_DURATION = 1000;

	private static SoundPool sSoundPool;
	/**
	 * Id of the most recently loaded sample; 0 is treated as nothing loaded yet.
	 */
	private static int sLastSampleId;

	public static final int[] SoundResourceIDArray = new int[] {
			R.string.sound_1_tag,
			R.string.sound_2_tag,
			R.string.sound_3_tag,
			R.string.sound_4_tag,
			R.string.sound_5_tag
	};

	public static void beep(Context context, final OnBeepSoundListener listener) {
		PreferenceHelper preferenceHelper = PreferenceHelper.instance(context);
		String soundResuorceName = preferenceHelper.beepSound();
		// getIdentifier yields 0 when the stored name matches no raw resource.
		int soundId = context.getResources().getIdentifier(soundResuorceName, "raw", context.getPackageName());

		play(context, soundId, BEEP_DURATION, listener);
	}

	public static void beepAfterSlient(Context context, final OnBeepSoundListener listener) {
		play(context, R.raw.slient, SLIENT_DURATION, new OnBeepSoundListener(){

			@Override
			public void onFinishBeepSound() {
				BeepSoundUtil.beep(context, listener);
			}
		});
	}

	public static ArrayList<String> getBeepSoundValueList(Context context) {
		ArrayList<String> beepSoundValueList = new ArrayList<>();

		for (int resId : SoundResourceIDArray) {
			beepSoundValueList.add(context.getString(resId));
		}

		return beepSoundValueList;
	}

	public static void justBeep(Context context, String name) {
		int soundId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		play(context, soundId, BEEP_DURATION, null);
	}

	private static void play(Context context, int soundId, int delay, final OnBeepSoundListener listener) {
		if (sSoundPool == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// At most one stream, so only one of these sounds plays at a time.
				sSoundPool = new SoundPool.Builder()
						.setMaxStreams(1)
						.setAudioAttributes(
								new AudioAttributes.Builder()
										.setUsage(AudioAttributes.USAGE_MEDIA)
										.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
										.build()).build();
			} else {
				sSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			}
		}

		// Notify the listener once the sound's duration has passed
		if (listener != null) {
			Message m = new Message();
			m.obj = listener;
			mHandler.sendMessageDelayed(m, delay);
		}

		sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Full volume on both channels, no loop (0), normal rate (1.0).
				soundPool.play(sampleId, 1.0f, 1.0f, 100, 0, 1.0f);
			}
		});

		if (sLastSampleId != 0) {
			sSoundPool.unload(sLastSampleId);
		}
		sLastSampleId = sSoundPool.load(context, soundId, 1);
	}

	public static void slient(Context context, final OnBeepSoundListener listener) {
		play(context, R.raw.slient, SLIENT_DURATION, listener);
	}

	/**
	 * Created during class initialisation with the no-argument constructor, so it runs on the
	 * looper of the thread that first touches BeepSoundUtil. Messages whose obj is not a listener
	 * are ignored, and listener exceptions are printed rather than propagated.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) return;

			try {
				if (msg.obj instanceof OnBeepSoundListener) {
					((OnBeepSoundListener) msg.obj).onFinishBeepSound();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
