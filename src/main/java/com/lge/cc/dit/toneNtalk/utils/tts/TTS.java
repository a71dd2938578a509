/*
 * Speaks text through one of two engine wrappers, a system engine (mSystemTTS) or MTalkTTS
 * (mMtalkTTS), behind one shared instance, and manages audio focus and music volume around each
 * utterance. Queued speech goes speak() → speakNext() → a beep → speakWithDelay(), and
 * mTtsCompleteListener drops the spoken head and schedules the next item 500 ms later. The other
 * speak methods skip the queue: each installs its own completion listener through setSpeakSetting,
 * which by default calls stop() and so empties the queue. mIsSpeaking and the volume reduction are
 * set and cleared by two Runnables posted to the main looper, and the stop runnable is delayed 2 s
 * so back-to-back utterances keep that state. The engine is chosen again on every call by
 * isSystemTTSEnabled().
 */
package com.lge.cc.dit.toneNtalk.utils.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBeepSoundListener;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.utils.BeepSoundUtil;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TTS {
  public static final float SPEECH_RATE_FAST = 1.5f;
  public static final float SPEECH_RATE_NORMAL = 1.0f;
  public static final float SPEECH_RATE_SLOW = 0.8f;

  private Context mContext;
  /**
   * Replaced by reInitTTS, so callers that cache an older reference keep an object whose engines
   * were destroyed.
   */
  private static TTS sInstance = null;
  /**
   * Head of the list is the utterance now playing or about to play; it is removed only by
   * mTtsCompleteListener.
   */
  private ArrayList<String> mTtsQueue = new ArrayList<String>();
  private SystemTTS mSystemTTS;
  private MTalkTTS mMtalkTTS;
  /**
   * Re-entrance guard: isSystemTTSEnabled can call reInitTTS, and init of the new instance can
   * reach it again.
   */
  private static boolean sIsReinit = false;
  private AudioManager mAudioManager;
  private boolean mIsSpeaking = false;
  private boolean mIsSpeedDialMode = false;
  /**
   * Records that reduceVolume lowered the music stream, so rollBackVolme only restores a change
   * this class made.
   */
  private boolean mIsReduceVolume = false;

  private Handler mHandler = new Handler(Looper.getMainLooper());

  private Runnable mStartSpeaking = new Runnable() {
    @Override
    public void run() {
      reduceVolume();
      mIsSpeaking = true;
    }
  };

  private Runnable mStopSpeaking = new Runnable() {
    @Override
    public void run() {
      rollBackVolme();
      mIsSpeaking = false;
    }
  };

  /**
   * Caller's one-shot listener, fired and cleared by mTtsWithoutQueueCompleteListener.
   */
  private OnTTSCompleteListener outsideTTSCompleteListener;

  private TTS(final Context context) {
    mContext = context;
  }

  /**
   * The context passed on the first call is kept for the life of the instance; later contexts are
   * ignored until reInitTTS.
   */
  public static TTS getInstance(final Context context) {
    if (sInstance == null) {
      sInstance = new TTS(context);
      sInstance.init();
    }
    return sInstance;
  }

  /**
   * Needs both the use-system preference and a live system engine. When the engine is missing,
   * reInitTTS replaces the shared instance, but the result still reads this object's own field.
   */
  private boolean isSystemTTSEnabled() {
    boolean isSystemTTSEnabled = false;
    if (PreferenceHelper.instance(mContext).isUseSystemTTS()) {
      if (mSystemTTS == null) {
        reInitTTS(mContext);
      }
      isSystemTTSEnabled = mSystemTTS != null;
    }
    return isSystemTTSEnabled;
  }

  /**
   * A true preference requests ducking focus. A false preference requests transient exclusive
   * focus, which pauses other audio.
   */
  private void pauseOrReduceMusic() {
    if (PreferenceHelper.instance(mContext).isReduceVolumeWhenMusicPlaying()) {
      reduceMusic();
    } else {
      pauseMusic();
    }
  }

  /**
   * Builds a fresh instance from the given context after stopping and destroying the old one;
   * failures in teardown are only printed, so a new instance is always created.
   */
  public static void reInitTTS(final Context context) {
    if (sIsReinit) {
      return;
    }

    sIsReinit = true;

    try {
      if (sInstance != null) {
        sInstance.stop();
        sInstance.destroy();
        sInstance = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    sInstance = new TTS(context);
    sInstance.init();

    sIsReinit = false;
  }


  /**
   * Only acts at full volume. With a maximum of 15, the stream is set to 13 and the flag is
   * raised; at 14 or below nothing changes.
   */
  private void reduceVolume() {
    try {
      int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      if (currentVolume == maxVolume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 2, 0);
        mIsReduceVolume = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Restores full volume only if the stream still sits exactly two steps below maximum, so a level
   * the user changed meanwhile is left alone; the flag is cleared either way.
   */
  private void rollBackVolme() {
    try {
      int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      if (mIsReduceVolume) {
        if (currentVolume == (maxVolume - 2)) {
          mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
        mIsReduceVolume = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setSpeakSetting(final OnTTSCompleteListener ttsCompleteListener) {
    setSpeakSetting(ttsCompleteListener, true);
  }

  /**
   * Cancelling a pending mStopSpeaking first means a new utterance within the 2 s grace period
   * keeps the volume reduced and mIsSpeaking true. Passing isStop = false keeps the queue intact
   * for speakNext.
   */
  private void setSpeakSetting(final OnTTSCompleteListener ttsCompleteListener, boolean isStop) {
    mHandler.removeCallbacks(mStopSpeaking);
    mHandler.post(mStartSpeaking);

    pauseOrReduceMusic();

    if (isStop) {
      stop();
    }

    if (mMtalkTTS != null) {
      mMtalkTTS.setTTSCompleteListener(ttsCompleteListener);
    }
    if (mSystemTTS != null) {
      mSystemTTS.setTTSCompleteListener(ttsCompleteListener);
    }
  }

  private void setSpeakSettingWithoutStop(final OnTTSCompleteListener ttsCompleteListener) {
    setSpeakSetting(ttsCompleteListener, false);
  }

  /**
   * Focus changes are only logged; other apps taking focus does not stop speech.
   */
  private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
      new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
          Logging.d("Focus:" + focusChange);
        }
      };

  /**
   * Runs after each queued utterance. It drops the spoken head, and the 2 s stop is posted only
   * when nothing is left. A new Timer per completion calls speakNext after 500 ms on that timer's
   * thread rather than the main looper.
   */
  private OnTTSCompleteListener mTtsCompleteListener = new OnTTSCompleteListener() {

    @Override public void onCompleted() {
      RxBus.getInstance().sendEmptyMessage(RxEvent.REQUEST_DISABLE_VOICE_NOTIFICATION);
      if (!mTtsQueue.isEmpty()) {
        mTtsQueue.remove(0);
      }
      if (mTtsQueue.isEmpty()) {
        mHandler.postDelayed(mStopSpeaking, 2000);
      }
      releaseAudioFocus();
      TimerTask tasks = new TimerTask() {
        @Override
        public void run() {
          speakNext();
        }
      };
      Timer timer = new Timer();
      timer.schedule(tasks, 500);
    }
  };

  /**
   * Shared by the non-queued speak methods. The caller's listener is fired at most once and then
   * cleared, and the queue is emptied only when such a listener was set.
   */
  private OnTTSCompleteListener mTtsWithoutQueueCompleteListener = new OnTTSCompleteListener() {
    @Override public void onCompleted() {
      RxBus.getInstance().sendEmptyMessage(RxEvent.REQUEST_DISABLE_VOICE_NOTIFICATION);
      releaseAudioFocus();
      mHandler.postDelayed(mStopSpeaking, 2000);

      if (outsideTTSCompleteListener != null) {
        mTtsQueue.clear();
        outsideTTSCompleteListener.onCompleted();
        outsideTTSCompleteListener = null;
      }
    }
  };

  /**
   * Neither releases audio focus nor sends the notification event; it only schedules the
   * end-of-speech state.
   */
  private OnTTSCompleteListener mTtsWithSpeedDialModeCompleteListener = new OnTTSCompleteListener() {
    @Override public void onCompleted() {
      mHandler.postDelayed(mStopSpeaking, 2000);
    }
  };

  /**
   * Puts the engine back to its saved rate after a speed preview started by speakWithSpeed.
   */
  private OnTTSCompleteListener mTtsForVoiceSpeedChangeCompleteListener = new OnTTSCompleteListener() {
    @Override public void onCompleted() {
      releaseAudioFocus();
      if (isSystemTTSEnabled()) {
        mSystemTTS.restoreSpeechRate();
      } else {
        if (mMtalkTTS != null) {
          mMtalkTTS.restoreSpeechRate();
        } else {
          Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_support_tts), Toast.LENGTH_LONG).show();
        }
      }
    }
  };

  /**
   * Called for the first queued item and after each completion. It does nothing when the queue is
   * empty, which ends the chain.
   */
  private void speakNext() {
    if (mTtsQueue.isEmpty()) {
      return;
    }

    setSpeakSettingWithoutStop(mTtsCompleteListener);
    BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
      @Override
      public void onFinishBeepSound() {
        speakWithDelay();
      }
    });
  }


  /**
   * Speaks the head without removing it; removal waits for the completion callback so the queue
   * length tells speak() whether playback is active.
   */
  private void speakWithDelay() {
    try {
      if (mTtsQueue.size() == 0) {
        return;
      }
      String text = mTtsQueue.get(0);


      if (isSystemTTSEnabled()) {
        Log.i("SystemTTS", "SystemTTS|msg length: " + (TextUtils.isEmpty(text) ? 0 : text.length()));
        mSystemTTS.speak(text);
      } else {
        if (mMtalkTTS != null) {
          mMtalkTTS.speak(text);
        } else {
          Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_support_tts), Toast.LENGTH_LONG).show();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Hides notifications and destroys engines, then abandons focus and drops the AudioManager; the
   * AudioManager is fetched again only when init runs on a new or reused object.
   */
  public void destroy() {
    if (mSystemTTS != null) {
      mSystemTTS.hideTTSNotification();
      mSystemTTS.destroy();
    }

    if (mMtalkTTS != null) {
      mMtalkTTS.destroy();
      mMtalkTTS.hideTTSNotification();
    }

    if (mAudioManager != null) {
      releaseAudioFocus();
      mAudioManager = null;
    }
    mIsSpeaking = false;
  }

  public boolean getSpeedDialMode() {
    return mIsSpeedDialMode;
  }

  /**
   * Creates only one engine: with the only-system preference off, mSystemTTS stays null and
   * isSystemTTSEnabled returns false for this object even when the use-system preference is on.
   */
  public void init() {
    if (mAudioManager == null) {
      mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean isOnlyUseSystemTTS = PreferenceHelper.instance(mContext).isOnlyUseSystemTTS();
    if (isOnlyUseSystemTTS) {
      initSystemTTS();
    } else {
      initMTalkTTS();
    }
  }

  /**
   * Destroys any previous wrapper before taking MTalkTTS.instance, and clears mIsSpeaking because
   * the old engine's callbacks no longer apply.
   */
  public void initMTalkTTS() {
    if (mMtalkTTS != null) {
      mMtalkTTS.destroy();
      mMtalkTTS = null;
      mIsSpeaking = false;
    }
    mMtalkTTS = MTalkTTS.instance(mContext);
  }

  public void initSystemTTS() {
    if (mSystemTTS != null) {
      mSystemTTS.destroy();
      mSystemTTS = null;
      mIsSpeaking = false;
    }
    mSystemTTS = SystemTTS.instance(mContext);
  }

  public boolean isSpeaking() {
    return mIsSpeaking;
  }

  public boolean isSystemTTS() {
    return isSystemTTSEnabled();
  }

  /**
   * Takes focus for the beep alone and releases it when the beep finishes, without touching the
   * queue or the speaking state.
   */
  public void justBeep() {
    pauseOrReduceMusic();
    BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
      @Override public void onFinishBeepSound() {
        releaseAudioFocus();
      }
    });
  }

  public void pauseMusic() {
    try {
      mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void reduceMusic() {
    try {
      mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void releaseAudioFocus() {
    try {
      if (mAudioManager != null) {
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void restoreTTSCompleteListener() {
    if (isSystemTTSEnabled()) {
      if (mSystemTTS != null) {
        mSystemTTS.restoreTTSCompleteListener();
      }
    }
  }

  public void setLanguage() {
    if (isSystemTTSEnabled()) {
      mSystemTTS.setLanguage();
    }
  }

  public void setSpeed(int speedDegree) {
    if (isSystemTTSEnabled()) {
      mSystemTTS.setSpeechRate(speedDegree);
    } else {
      if (mMtalkTTS != null) {
        mMtalkTTS.setSpeechRate(speedDegree);
      } else {
        Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_support_tts), Toast.LENGTH_LONG).show();
      }
    }
  }

  public void setSpeedDialMode(boolean isSpeedDialMode) {
    mIsSpeedDialMode = isSpeedDialMode;
  }

  /**
   * Empty text or a disabled TTS preference is dropped silently. Playback starts only when this
   * text is the sole entry; three quick calls start the first and leave two waiting for the
   * completion chain.
   */
  public void speak(String text) {
    if (TextUtils.isEmpty(text)) {
      return;
    }
    if (PreferenceHelper.instance(mContext).getTTSStatus() == false) return;
    mTtsQueue.add(text);
    Log.i("TTS.java | speak", "|현재 쌓인 큐 Size|" + mTtsQueue.size() + "|");

    if (mTtsQueue.size() == 1) {
      speakNext();
    }
  }

  /**
   * Calendar.HOUR runs 0–11, so 12 o'clock is hour 0 with AM_PM telling midnight from noon.
   */
  public void speakCurrentTime() {
    Calendar calendar = Calendar.getInstance();
    int amPmIndex = calendar.get(Calendar.AM_PM);
    int hourIndex = calendar.get(Calendar.HOUR);
    int minIndex = calendar.get(Calendar.MINUTE);

    String lang = Locale.getDefault().getLanguage();

    Logging.d("current language=" + lang);

    String msg = "";
    if (lang.equalsIgnoreCase("ko")) {
      String[] hourNames = mContext.getResources().getStringArray(R.array.hour_names);
      String[] munuteNames = mContext.getResources().getStringArray(R.array.munute_names);

      String hour = hourNames[hourIndex];

      // Noon reads hour 0 with PM, so the name is taken from index 12 of the array.
      if (amPmIndex == Calendar.PM && hourIndex == 0) {
        hour = hourNames[hourIndex + 12]; // 12시 정오
      }

      String minute = "";
      // Minutes under ten use one word, and zero gets no minute suffix. For 7 the result is
      // munuteNames[7] plus the suffix.
      if (minIndex < 10) {
        minute = munuteNames[minIndex];
        if (minIndex != 0) {
          minute += mContext.getString(R.string.minute);
        }
      } else {
        // For 37: tens 3 and digit 7 give munuteNames[3] + munute_10 + munuteNames[7] + suffix;
        // for 15 the tens word is omitted, giving munute_10 + munuteNames[5] + suffix.
        int tens = minIndex / 10;
        int digit = minIndex % 10;

        if (tens == 1) {
          minute = mContext.getString(R.string.munute_10) + munuteNames[digit]; // 십일, 십이
        } else {
          minute = munuteNames[tens] + mContext.getString(R.string.munute_10) + munuteNames[digit]; // 이십, 삼십
        }

        minute += mContext.getString(R.string.minute);
      }

      // Fills the $hour and $minute placeholders first, then lets DateFormatter expand any
      // remaining date patterns in the template.
      msg = mContext.getString(R.string.current_time_tts_msg).replace("$hour", hour)
          .replace("$minute", minute);

      msg = DateFormatter.format(calendar, msg);

    } else {
      // Exactly 0:00 is spoken as a word, 12:00 AM as midnight and 12:00 PM as noon; any other
      // time goes through the template.
      if (hourIndex == 0 && minIndex == 0) {
        msg = amPmIndex == Calendar.AM ? "midnight" : "noon";
      } else {
        msg = mContext.getString(R.string.current_time_tts_msg);
        msg = DateFormatter.format(calendar, msg);
      }
    }

    speakStoredMessage(msg, null);
  }

  public void speakNothing() { BeepSoundUtil.slient(mContext, null); }

  /**
   * Stops current speech and the queue, then plays silence rather than a beep before speaking;
   * completeListener may be null.
   */
  public void speakStoredMessage(final String msg, final OnTTSCompleteListener completeListener) {
    outsideTTSCompleteListener = completeListener;

    setSpeakSetting(mTtsWithoutQueueCompleteListener);
    BeepSoundUtil.slient(mContext, new OnBeepSoundListener() {
      @Override
      public void onFinishBeepSound() {
        speakTTS(msg, mContext.getString(R.string.tone_n_talk_ios_not_support_tts));
      }
    });
  }

  private void speakTTS(final String msg, String notSupportMsg){
    if (isSystemTTSEnabled()) {
      Log.e("TTS", "speak systemTTS " + msg);
      mSystemTTS.speak(msg);
    } else {
      if (mMtalkTTS != null) {
        Log.e("TTS", "speak mTalkTTS " + msg);
        mMtalkTTS.speak(msg);
      } else {
        Log.e("TTS", "not speak" + msg);
        Toast.makeText(mContext, notSupportMsg, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * The speed set here stays in effect until mTtsForVoiceSpeedChangeCompleteListener restores it
   * after the utterance ends.
   */
  public void speakWithSpeed(final String msg, final int speedDegree) {
    setSpeakSetting(mTtsForVoiceSpeedChangeCompleteListener);

    if (isSystemTTSEnabled()) {
      mSystemTTS.setSpeechRate(speedDegree);
      mSystemTTS.speak(msg);
    } else {
      if (mMtalkTTS != null){
        mMtalkTTS.setSpeechRate(speedDegree);
        mMtalkTTS.speak(msg);
      } else {
        Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_support_tts), Toast.LENGTH_LONG).show();
      }
    }
  }

  public void speakWithSpeedDialMode(final String msg) {
    setSpeakSetting(mTtsWithSpeedDialModeCompleteListener);

    BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
      @Override
      public void onFinishBeepSound() {
        speakTTS(msg, mContext.getString(R.string.tone_n_talk_ios_not_support_tts));
      }
    });
  }

  /**
   * Speaks immediately with no beep or silence, after stopping any queued speech.
   */
  public void speakWithoutBeep(final String msg) {
    setSpeakSetting(mTtsWithoutQueueCompleteListener);

    speakTTS(msg, mContext.getString(R.string.tone_n_talk_ios_not_support_tts));
  }

  public void speakWithoutBeepSpeedDialMode(final String msg) {
    setSpeakSetting(mTtsWithSpeedDialModeCompleteListener);

    speakTTS(msg, mContext.getString(R.string.tone_n_talk_ios_not_support_tts));
  }

  public void speakWithoutQueue(final String msg) {
    setSpeakSetting(mTtsWithoutQueueCompleteListener);

    BeepSoundUtil.beepAfterSlient(mContext, new OnBeepSoundListener() {
      @Override
      public void onFinishBeepSound() {
        if (isSystemTTSEnabled()) {
          mSystemTTS.speak(msg);
        } else {
          if (mMtalkTTS != null) {
            mMtalkTTS.speak(msg);
          } else {
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_support_tts), Toast.LENGTH_LONG).show();
          }
        }
      }
    });
  }

  /**
   * The listener must be stored before the overload runs, since completion reads
   * outsideTTSCompleteListener.
   */
  public void speakWithoutQueue(final String msg, final OnTTSCompleteListener completeListener) {
    outsideTTSCompleteListener = completeListener;
    speakWithoutQueue(msg);
  }

  /**
   * Clears the queue before stopping engines; otherwise a completion callback could start the next
   * stale item.
   */
  public void stop() {
    mTtsQueue.clear();
    if (mSystemTTS != null) {
      mSystemTTS.stop();
      mSystemTTS.hideTTSNotification();
    }
    if (mMtalkTTS != null) {
      mMtalkTTS.stop();
      mMtalkTTS.hideTTSNotification();
    }
    mIsSpeaking = false;
  }

  /**
   * Unlike stop(), it also releases audio focus and asks for the voice notification to be
   * disabled.
   */
  public void stopFromNotificationBar() {
    RxBus.getInstance().sendEmptyMessage(RxEvent.REQUEST_DISABLE_VOICE_NOTIFICATION);
    releaseAudioFocus();
    mTtsQueue.clear();
    if (mSystemTTS != null) {
      mSystemTTS.stop();
      mSystemTTS.hideTTSNotification();
    }
    if (mMtalkTTS != null) {
      mMtalkTTS.stop();
      mMtalkTTS.hideTTSNotification();
    }
    mIsSpeaking = false;
  }

  /**
   * Requests permanent focus only while speaking, so other players lose focus for good instead of
   * pausing briefly.
   */
  public void stopMusicForBlutoothKey() {
    try {
      if (mIsSpeaking) {
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Works only on the system engine and returns TextToSpeech.ERROR otherwise or when attaching the
   * listener gives a negative code; other results come from the engine unchanged.
   */
  public int synthesizeToFile(String text, HashMap<String, String> params, String filename, final UtteranceProgressListener utteranceListener) {
    if (!isSystemTTSEnabled()) {
      return TextToSpeech.ERROR;
    }

    int result = mSystemTTS.setOnUtteranceProgressListener(utteranceListener);
    if (result < 0) {
      return TextToSpeech.ERROR;
    }

    result = mSystemTTS.synthesizeToFile(text, params, filename);
    return result;
  }
}
