/*
 * Drives a TextToSpeech engine from the com.lge.mtalk.sfbttts library, set to Simplified Chinese
 * (zh_CN) on the music stream, and pairs spoken messages with a notification. The constructor
 * creates the engine and a notification helper. The engine applies its settings only when onInit
 * reports status 0. speak hands text to the engine, posts an RxBus event and shows or hides the
 * notification depending on the message. When speech ends, onComplete calls the registered
 * OnTTSCompleteListener and hides the notification. The speech rate comes from the stored
 * voice-speed preference, mapped to 0.8, 1.0 or 1.5.
 */
package com.lge.cc.dit.toneNtalk.utils.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.notification.TTSNotificationHelper;
import com.lge.mtalk.sfbttts.LGSFTextToSpeech;

import java.util.Locale;

public class MTalkTTS
{
    private Context mContext;
    private LGSFTextToSpeech mTts;
    private TTSNotificationHelper mNotificationHelper;
    private OnTTSCompleteListener mTtsCompleteListener;

    private MTalkTTS(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Engine callbacks: on completion the caller's listener is told first, and then the
     * notification is hidden.
     */
    private LGSFTextToSpeech.OnSpeakListener mTtsListener = new LGSFTextToSpeech.OnSpeakListener() {
        @Override
        public void onComplete(int status)
        {
            Logging.i("MTalkTTS|onComplete|mTalk TTS speak complete|");
            if (mTtsCompleteListener != null)
            {
                mTtsCompleteListener.onCompleted();
            }

            hideTTSNotification();
        }

        @Override
        public void onInit(int status)
        {
            Logging.i("MTalkTTS|onInit|LG tts init : " + status + "|(success : 0)");

            switch (status)
            {
                // Status 0 is success, as the log text states; any other status leaves the engine
                // with its defaults and is not retried.
                case 0:

                    mTts.setLanguage(new Locale("zh","CN"));
                    mTts.setVoiceActor(0);
                    mTts.setStreamType(AudioManager.STREAM_MUSIC);
                    mTts.setApplication(0);
                    // The stored speed gets the same rate as in setSpeechRate.
                    restoreSpeechRate();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Every call builds a new instance with its own engine, so a caller must keep the returned
     * object to stop or destroy that engine later.
     */
    public static MTalkTTS instance(Context context)
    {
        MTalkTTS mTts = new MTalkTTS(context);

        return mTts;
    }

    private void init()
    {
        mTts = new LGSFTextToSpeech(mContext, mTtsListener);
        mNotificationHelper = new TTSNotificationHelper(mContext);
    }

    /**
     * Nulling mTts after shutdown makes a second destroy, or a later stop, do nothing.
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
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when msg equals one of four resource strings (recording starts, recording
     * saved, no call history, no selected contact), otherwise true; speak shows the notification
     * only on true. The speed-dial check only logs and never changes the result, and a null msg
     * matches nothing, so it yields true.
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

        for(String s : excludeMsgList)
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
            // Recreates a missing helper so the hide request is still carried out.
            mNotificationHelper = new TTSNotificationHelper(mContext);
            mNotificationHelper.hide();

            Logging.d("TTS Notification Hide Re-init");
        }
    }

    public boolean isSpeaking()
    {
        // Speaking means the engine reports PLAYSTATE_PLAYING; paused or stopped playback counts
        // as not speaking.
        return (mTts.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }

    /**
     * Maps the stored voice speed to a rate: the slow resource value gives 0.8, the fast value
     * 1.5, and any other value 1.0. For example, a stored value that equals neither resource plays
     * at 1.0.
     */
    public void restoreSpeechRate()
    {
        int currentSpeed = PreferenceHelper.instance(mContext).voiceSpeed();
        if (currentSpeed
                == mContext.getResources().getInteger(R.integer.speed_slow_value))
        {
            mTts.setSpeechRate(0.8f);
        } else if (currentSpeed
                == mContext.getResources().getInteger(R.integer.speed_fast_value))
        {
            mTts.setSpeechRate(1.5f);
        } else
        {
            mTts.setSpeechRate(1.0f);
        }
    }

    /**
     * Same mapping for a given speed, but nothing is stored, so a later restoreSpeechRate returns
     * to the preference.
     */
    public void setSpeechRate(int speed)
    {
        if (speed
                == mContext.getResources().getInteger(R.integer.speed_slow_value))
        {
            mTts.setSpeechRate(0.8f);
        } else if (speed
                == mContext.getResources().getInteger(R.integer.speed_fast_value))
        {
            mTts.setSpeechRate(1.5f);
        } else
        {
            mTts.setSpeechRate(1.0f);
        }
    }

    public void setTTSCompleteListener(OnTTSCompleteListener mListener)
    {
        this.mTtsCompleteListener = mListener;
    }

    public void speak(String msg)
    {
        Logging.i("MTalkTTS|speak|LG TTS speak|" + msg + "|");
        try
        {
            int res = mTts.speak(msg);
            // A negative result means the engine refused the text; no event is posted and the
            // notification is hidden.
            if (res >= 0)
            {
                // Posted for every accepted message, including the excluded ones.
                RxBus.getInstance().sendEmptyMessage(RxEvent.REQUEST_ENABLE_VOICE_NOTIFICATION);
                if (checkExcludeTTSText(msg))
                {
                    showTTSNotification();
                    return;
                }
            }

            // Reached when the engine refused the text or the message is on the exclusion list.
            hideTTSNotification();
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
     * Interrupts speech but keeps the engine, unlike destroy.
     */
    public void stop()
    {
        if (mTts != null)
        {
            mTts.stop();
        }
    }
}
