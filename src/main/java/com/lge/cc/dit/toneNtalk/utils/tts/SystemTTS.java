/*
 * Drives the platform TextToSpeech engine in the device's default locale and shows a notification
 * while a message plays. Construction starts the engine. On success, the init listener stores the
 * TTS status as true, attaches a completion listener chosen by API level, applies the locale and
 * restores the stored speech rate. On failure, init is retried until mRetryCount reaches RETRY;
 * then the status is stored as false and a background thread asks TTS to reinitialise. speak
 * flushes the queue with the new message, posts an RxBus event and updates the notification; the
 * done and error callbacks call OnTTSCompleteListener and hide the notification.
 */
package com.lge.cc.dit.toneNtalk.utils.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.notification.TTSNotificationHelper;

import java.util.HashMap;
import java.util.Locale;

public class SystemTTS
{
    private Context mContext;
    private TextToSpeech mTts;
    private OnTTSCompleteListener mTtsCompleteListenerm;
    /**
     * Stays null until init succeeds, unless a hide call creates one first.
     */
    private TTSNotificationHelper mNotificationHelper = null;

    private SystemTTS(Context context) {
        this.mContext = context;
        mRetryCount = 0;
        init();
    }

    /**
     * Caps start attempts. init raises mRetryCount to 1 through 5, and a failure seen at 5 stops
     * the retries, so a run of failures creates at most five engines.
     */
    private final static int RETRY = 5;
    private int mRetryCount = 0;

    /**
     * Each call still builds a new instance and engine; synchronized only serialises concurrent
     * calls.
     */
    public static synchronized SystemTTS instance(Context context)
    {
        SystemTTS mTts = new SystemTTS(context);

        return mTts;
    }

    /**
     * Counts the attempt, tears down any previous engine and hides the notification, then creates
     * a new engine whose result arrives later in mTtsInitListener. A teardown exception is only
     * logged, so the new engine is still created.
     */
    private void init()
    {
        ++mRetryCount;

        try
        {
            if (mTts != null)
            {
                mTts.stop();
                mTts.shutdown();
                mTts = null;
            }
            hideTTSNotification();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        mTts = new TextToSpeech(mContext, mTtsInitListener);
    }

    @SuppressLint("NewApi")
    private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {

        @Override
        @SuppressWarnings("deprecation")
        public void onDone(String utteranceId) {
            Logging.i("SystemTTS | onDone", "|new system TTS speak complete|");
            if (mTtsCompleteListenerm != null)
            {
                mTtsCompleteListenerm.onCompleted();
            }

            hideTTSNotification();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onError(String utteranceId)
        {
            // An error still reports completion so a caller waiting to speak the next message is
            // not left waiting. The notification is then hidden and a background reinitialisation
            // starts.
            Logging.d("id="+utteranceId);
            if (mTtsCompleteListenerm != null)
            {
                Logging.d("ERROR: Complete this progress for next one");
                mTtsCompleteListenerm.onCompleted();
            }
            hideTTSNotification();
            reInitTTS();
        }

        @Override
        public void onStart(String utteranceId) {
        }

    };

    /**
     * Completion callback attached only on API 14; unlike onDone it leaves the notification alone.
     */
    private TextToSpeech.OnUtteranceCompletedListener mCompletedListener = new TextToSpeech.OnUtteranceCompletedListener()
    {
        @Override
        public void onUtteranceCompleted(String utteranceId)
        {
            Logging.i("SystemTTS | onUtteranceCompleted",
                    "|old system TTS speak complete|");
            if (mTtsCompleteListenerm != null)
            {
                mTtsCompleteListenerm.onCompleted();
            }
        }
    };

    private TextToSpeech.OnInitListener mTtsInitListener = new TextToSpeech.OnInitListener() {

        @Override
        @SuppressLint("NewApi")
        public void onInit(int gStatus)
        {
            // The mTts check makes a callback that arrives after destroy fall into the failure
            // branch.
            if (gStatus == TextToSpeech.SUCCESS && mTts != null)
            {
                // Resetting the counter gives a later failure run the full five attempts.
                mRetryCount = 0;
                PreferenceHelper.instance(mContext).putTTSStatus(true);

                if (Build.VERSION.SDK_INT == 14)
                {
                    mTts.setOnUtteranceCompletedListener(mCompletedListener);
                } else
                {
                    mTts.setOnUtteranceProgressListener(mProgressListener);
                }

                // Replaces any helper that hideTTSNotification created before init finished.
                mNotificationHelper = new TTSNotificationHelper(mContext);
                Locale langCode = Locale.getDefault();

                // Apply the default locale to the engine when it is available
                if (mTts.isLanguageAvailable(langCode) >= 0)
                {
                    if (Build.MANUFACTURER != null
                            && Build.MANUFACTURER.toLowerCase().contains("samsung"))
                    {
                        // language is left unchanged on Samsung devices
                    } else
                    {
                        if (langCode != null)
                        {
                            try
                            {
                                if (langCode.toString().toLowerCase().contains("hk"))
                                {
                                    // do not setLanguage
                                    Logging.d("stay setting");
                                } else if (mTts != null)
                                {
                                    mTts.setLanguage(langCode);
                                }

                            } catch (Exception e)
                            {
                                Logging.d("setLanguage Error!!  " + e.toString());
                            }
                        }
                    }
                }

                // Warn when the system TTS does not support the default locale
                if (PreferenceHelper.instance(mContext).isUseSystemTTS())
                {
                    try
                    {
                        if (mTts != null && langCode != null) {
                            // Only LANG_NOT_SUPPORTED shows the toast. A missing-data result, also
                            // negative, shows nothing, although it already stopped setLanguage
                            // above.
                            if (mTts.isLanguageAvailable(langCode) == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.tone_n_talk_ios_not_support_tts),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // The rate is applied last, after the listeners and language are set.
                restoreSpeechRate();
            } else
            {
                // Initialization failed.
                Logging.d("TTS init error code=" + gStatus + ", Try again");

                // With RETRY at 5, failures at counts 1 to 4 call init again. The fifth failure
                // resets the count, stores TTS and the read service as off, and hands over to
                // reInitTTS.
                if (mRetryCount < RETRY)
                {
                    init();
                } else
                {
                    mRetryCount = 0;
                    PreferenceHelper.instance(mContext).putTTSStatus(false);
                    PreferenceHelper.instance(mContext).putIsReadServiceOn(false);
                    reInitTTS();
                }
            }
        }
    };

    /**
     * Runs on a new thread and polls TTS's isSpeaking once a second. The check retryCount++ > 3
     * first passes after the fifth sleep, so after about five seconds of continuous speech it
     * returns without reinitialising. Once speech ends, it hides the notification and asks TTS to
     * reinitialise with the application context.
     */
    private void reInitTTS()
    {
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                int retryCount = 0;

                while (TTS.getInstance(mContext.getApplicationContext()).isSpeaking())
                {

                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if (retryCount++ > 3)
                    {
                        return;
                    }
                }

                hideTTSNotification();
                TTS.reInitTTS(mContext.getApplicationContext());
            }
        }).start();
    }

    /**
     * Hides the notification even when no engine is held.
     */
    public void destroy()
    {
        try
        {
            if (mTts != null)
            {
                mTts.stop();
                mTts.shutdown();
                mTts = null;
            }

            hideTTSNotification();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as in MTalkTTS: false only for the four resource messages, so a null msg yields
     * true.
     */
    private boolean checkExcludeTTSText(String msg)
    {
        if (TTS.getInstance(mContext).getSpeedDialMode())
        {
            Logging.d("SpeedDialMode= " + TTS.getInstance(mContext).getSpeedDialMode());
        }

        String[] excludeMsgList =
                {
                        mContext.getString(R.string.tone_n_talk_recording_starts_tts),
                        mContext.getString(R.string.tone_n_talk_recording_saved_tts),
                        mContext.getString(R.string.tone_n_talk_ios_no_call_history),
                        mContext.getString(R.string.tts_no_selected_contact)
                };

        for (String s : excludeMsgList)
        {
            if (s.equals(msg))
            {
                return false;
            }
        }
        return true;
    }

    public void hideTTSNotification()
    {
        if (mNotificationHelper != null)
        {
            Logging.d("TTS Notification hide");
            mNotificationHelper.hide();
        } else
        {
            Logging.d("TTS Notification hide null");
            mNotificationHelper = new TTSNotificationHelper(mContext);
            mNotificationHelper.hide();

            Logging.d("TTS Notification Hide Re-init");
        }
    }

    public boolean isSpeaking()
    {
        // Delegates to the platform engine's own speaking state.
        return mTts.isSpeaking();
    }

    /**
     * Checks the fast value before the slow one; otherwise the mapping matches MTalkTTS: fast 1.5,
     * slow 0.8, else 1.0.
     */
    public void restoreSpeechRate()
    {
        int currentSpeed = PreferenceHelper.instance(mContext).voiceSpeed();
        if (currentSpeed
                == mContext.getResources().getInteger(R.integer.speed_fast_value))
        {
            mTts.setSpeechRate(1.5f);
        } else if (currentSpeed
                == mContext.getResources().getInteger(R.integer.speed_slow_value))
        {
            mTts.setSpeechRate(0.8f);
        } else
        {
            mTts.setSpeechRate(1.0f);
        }
    }

    /**
     * Reattaches this class's listener, for example after setOnUtteranceProgressListener replaced
     * it, so completion forwarding and notification hiding work again.
     */
    public void restoreTTSCompleteListener()
    {
        if (mTts != null)
        {
            if (Build.VERSION.SDK_INT == 14)
            {
                mTts.setOnUtteranceCompletedListener(mCompletedListener);
            } else
            {
                mTts.setOnUtteranceProgressListener(mProgressListener);
            }
        }
    }

    public void setLanguage()
    {
        if (mTts != null)
        {
            mTts.setLanguage(Locale.getDefault());
        }
    }

    /**
     * Returns ERROR when there is no engine. Otherwise the given listener replaces the class's
     * own, and onDone and onError here stop running until restoreTTSCompleteListener.
     */
    public int setOnUtteranceProgressListener(UtteranceProgressListener listener)
    {
        if (mTts == null)
        {
            return TextToSpeech.ERROR;
        } else
        {
            return mTts.setOnUtteranceProgressListener(listener);
        }
    }

    /**
     * Uses the same mapping as restoreSpeechRate but stores nothing.
     */
    public void setSpeechRate(int speed)
    {
        if (speed
                == mContext.getResources().getInteger(R.integer.speed_fast_value))
        {
            mTts.setSpeechRate(1.5f);
        } else if (speed
                == mContext.getResources().getInteger(R.integer.speed_slow_value))
        {
            mTts.setSpeechRate(0.8f);
        } else
        {
            mTts.setSpeechRate(1.0f);
        }
    }

    public void setTTSCompleteListener(OnTTSCompleteListener mListener)
    {
        this.mTtsCompleteListenerm = mListener;
    }

    public void speak(String msg)
    {
        Logging.i("SystemTTS|speak|System TTS speak| msg length"
                + (TextUtils.isEmpty(msg) ? "0" : msg.length()) + "|");

        // Used only on the pre-21 path; an utterance id is needed for the engine to send progress
        // callbacks.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                "messageID");

        try
        {
            // With no engine or no installed engines, nothing is spoken and the notification is
            // left as it is; only a reinitialisation starts.
            if ((mTts == null) || (mTts.getEngines().isEmpty()))
            {
                reInitTTS();
            } else
            {
                int speakResult;

                if (Build.VERSION.SDK_INT >= 21)
                {
                    // The id comes from the instance hash, so all utterances of one instance share
                    // it.
                    String utteranceID = "" + SystemTTS.this.hashCode();
                    // QUEUE_FLUSH drops whatever is queued or playing before this message.
                    speakResult = mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, utteranceID);
                } else
                {
                    speakResult = mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, params);
                }

                // speak returns SUCCESS (0) or ERROR (-1). An error starts a reinitialisation and
                // falls through to hide the notification.
                if (speakResult >= 0)
                {
                    RxBus.getInstance().sendEmptyMessage(RxEvent.REQUEST_ENABLE_VOICE_NOTIFICATION);
                    if (checkExcludeTTSText(msg))
                    {
                        showTTSNotification();
                        return;
                    }
                } else
                {
                    reInitTTS();
                }
                hideTTSNotification();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            hideTTSNotification();
        }
    }

    private void showTTSNotification()
    {
        if (mNotificationHelper != null)
        {
            Logging.d("TTS Notification Show");
            mNotificationHelper.showNotification();
        } else
        {
            Logging.d("TTS Notification Show null");
            mNotificationHelper = new TTSNotificationHelper(mContext);
            Logging.d("TTS Notification Show Re-init");
        }
    }

    /**
     * Stops speech but keeps the engine for later calls.
     */
    public void stop()
    {
        if (mTts != null)
        {
            mTts.stop();
        }
    }

    /**
     * Passes the text straight to the engine's map-based synthesizeToFile and returns the
     * platform's SUCCESS or ERROR code.
     */
    public int synthesizeToFile(String msg, HashMap<String, String> params,
                                String path)
    {
        return mTts.synthesizeToFile(msg, params, path);
    }

}
