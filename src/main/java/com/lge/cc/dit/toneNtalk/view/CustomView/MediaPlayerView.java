/*
 * Audio player panel with a title, seek bar, current and total time labels, and volume, play and
 * stop buttons. The caller supplies the button click handlers. startPlay creates and synchronously
 * prepares one MediaPlayer, sets the bar maximum to the duration in ms and starts a 500 ms loop
 * that moves the bar and time label. pausePlay toggles pause and resume, blinking the time label
 * while paused, or restarts the last file when no player exists. stopPlay releases the player,
 * which ends the loop; detaching does the same and clears the Handler.
 */
package com.lge.cc.dit.toneNtalk.view.CustomView;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.DateFormatter;
import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.io.IOException;

public class MediaPlayerView extends RelativeLayout {

    private SeekBar mAudioSeekBar = null;
    private TextView mTvTitle = null;
    private TextView mTvCurrentTime = null;
    private TextView mTvDuration = null;
    private ImageButton mBtnVolume = null;
    private ImageButton mBtnPlay = null;
    private ImageButton mBtnStop = null;

    private Context mContext = null;

    /**
     * mIsBlick keeps the blink loop rescheduling; mIsVisible is the visibility the next blink tick
     * applies.
     */
    private boolean mIsBlick = false;
    private boolean mIsVisible = false;

    private Handler mHandler = new Handler();

    private MediaPlayer mMediaPlayer = null;

    /**
     * Posted by updateSeekbar so the bar refreshes every 500 ms while a player exists.
     */
    Runnable mRunnableUpdateSeekBar = new Runnable() {
        public void run() {

            updateSeekbar();
        }
    };

    /**
     * Last file given to startPlay, replayed by pausePlay when no player is alive.
     */
    private String mStrPrevFileName = "";

    /**
     * Given to each new MediaPlayer inside startPlay, so setting it later does not affect a player
     * that is already running.
     */
    private MediaPlayer.OnCompletionListener mMediaPlayerCompleteListener = null;

    public MediaPlayerView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Toggles the label every 300 ms and reschedules only while mIsBlick is set. After
     * stopBlickCurrentTimeText, one pending tick still runs, and because mIsVisible was set true,
     * that tick leaves the label visible.
     */
    private void blickCurrentTimeText() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mTvCurrentTime.setVisibility(mIsVisible ? VISIBLE : INVISIBLE);
                mIsVisible = !mIsVisible;

                if (mIsBlick) {

                    blickCurrentTimeText();
                }
            }
        }, 300);
    }

    private void init(AttributeSet attrs, int defStyle) {

        initView();
    }

    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_media_player_view, null);

        // Returning true consumes touches that no child handles, so they do not reach views behind
        // the panel.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Init View
        mAudioSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);
        mTvDuration = (TextView) view.findViewById(R.id.tv_duration);
        mBtnVolume = (ImageButton) view.findViewById(R.id.btn_volume);
        mBtnPlay = (ImageButton) view.findViewById(R.id.btn_play);
        mBtnStop = (ImageButton) view.findViewById(R.id.btn_stop);

        // SeekBar holds a single listener, so a caller's setOnSeekBarChangeListener replaces this
        // internal one.
        setOnSeekBarChangeListener(mSeekBarChangeListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        addView(view);
    }

    public boolean isPlaying() {

        if (mMediaPlayer == null) {
            return false;
        } else if (mMediaPlayer.isPlaying()) {

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopBlickCurrentTimeText();
        mHandler.removeCallbacksAndMessages(null);

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean pausePlay() {

        if (mMediaPlayer == null) {

            // No player exists, for example after stopPlay or detach, so the last file is started
            // again; on failure the player is released and false is returned.
            if (!startPlay(mStrPrevFileName)) {

                stopPlay();
                return false;
            }
        } else {
            if (mMediaPlayer.isPlaying()) {

                // Paused, so the current-time label blinks until playback resumes.
                mMediaPlayer.pause();

                startBlickCurrentTimeText();

            } else {

                mMediaPlayer.start();
                stopBlickCurrentTimeText();
            }
        }

        return true;
    }

    public void setMax(int max) {

        mAudioSeekBar.setMax(max);
    }

    /**
     * 미디어 플레이어 완료 리스너를 셋팅한다.
     *
     * @param listener
     */
    public void setOnMediaPlayerCompleteListener(MediaPlayer.OnCompletionListener listener) {
        mMediaPlayerCompleteListener = listener;
    }

    public void setOnPlayButtonListener(OnClickListener listener) {

        mBtnPlay.setOnClickListener(listener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {

        mAudioSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setOnStopButtonListener(OnClickListener listener) {

        mBtnStop.setOnClickListener(listener);
    }

    public void setOnVolumeButtonListener(OnClickListener listener) {

        mBtnVolume.setOnClickListener(listener);
    }

    public void setPlayButtonContentDescription(int description) {

        mBtnPlay.setContentDescription(mContext.getString(description));
    }

    /**
     * 플레이 버튼 이미지 리소스를 설정한다.
     *
     * @param resid
     */
    public void setPlayButtonImageResource(int resid) {

        mBtnPlay.setImageResource(resid);
    }

    /**
     * 프로그레스 바 위치를 갱신한다.
     */
    public void setProgress(int progress) {

        mAudioSeekBar.setProgress(progress);
    }

    public void startBlickCurrentTimeText() {

        mIsBlick = true;

        blickCurrentTimeText();
    }

    /**
     * Acts as a toggle: if a player already exists, it is released and false is returned, so a
     * second call stops playback. The name is stored first so pausePlay can restart it later.
     * prepare() runs synchronously on the calling thread.
     */
    public boolean startPlay(String fileName) {

        mStrPrevFileName = fileName;

        if (mMediaPlayer != null) {
            // 이미 재생 중인 상태라면
            // 중지시킨다.
            stopPlay();
            return false;
        } else {

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(mMediaPlayerCompleteListener);

            try {
                mMediaPlayer.setDataSource(fileName);
                mMediaPlayer.prepare();

                // The bar maximum and progress are both in milliseconds. For example, with a 60000
                // ms file, position 15000 puts the thumb at one quarter.
                setMax(mMediaPlayer.getDuration());

                mTvDuration
                        .setText(DateFormatter.getDurationTimeFormatForVoiceMemo(mMediaPlayer.getDuration()));

                // Starts the 500 ms refresh loop before playback begins.
                updateSeekbar();

                mBtnPlay.setImageResource(R.drawable.ic_menu_pause);
                mBtnPlay.setContentDescription(mContext.getString(R.string.pause_record));

                mMediaPlayer.start();

            } catch (IOException e) {

                // Only IOException is caught here. The half-made player is released, both labels
                // show zero, and the user sees a toast.
                stopPlay();

                mTvCurrentTime.setText(DateFormatter.getDurationTimeFormatForVoiceMemo(0));
                mTvDuration.setText(DateFormatter.getDurationTimeFormatForVoiceMemo(0));

                Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_support_file), Toast
                        .LENGTH_SHORT).show();

                Logging.e(e.toString() + "prepare() failed");
                return false;
            }
        }

        return true;
    }

    public void stopBlickCurrentTimeText() {

        mIsBlick = false;
        // Set true so a blink tick still pending shows the label rather than hiding it.
        mIsVisible = true;

        mTvCurrentTime.setVisibility(VISIBLE);
    }

    /**
     * 음성 파일 재생을 중지한다.
     */
    public void stopPlay() {

        // Does not reset the bar itself; the next scheduled updateSeekbar sees null, zeroes the
        // bar and label, and stops rescheduling.
        if (mMediaPlayer != null) {

            mMediaPlayer.release();
        }

        mMediaPlayer = null;
    }

    /**
     * Seek bar 갱신한다.
     */
    public void updateSeekbar() {

        if (mMediaPlayer == null) {
            setProgress(0);
            mTvCurrentTime.setText(DateFormatter.getDurationTimeFormatForVoiceMemo(0));

        } else if (mMediaPlayer != null) {

            setProgress(mMediaPlayer.getCurrentPosition());

            mTvCurrentTime.setText(DateFormatter.getDurationTimeFormatForVoiceMemo(mMediaPlayer.getCurrentPosition()));

            mHandler.postDelayed(mRunnableUpdateSeekBar, 500);
        }
    }

    /**
     * 프로그레스 바 리스너를 셋팅한다.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // A user drag seeks the player to the dragged millisecond position; with no player,
            // the thumb snaps back to 0.
            if (fromUser) {

                if (mMediaPlayer == null) {
                    seekBar.setProgress(0);
                    return;
                }

                mMediaPlayer.seekTo(progress);
                seekBar.setProgress(progress);
            } else {
                setProgress(progress);
            }
        }
    };
}
