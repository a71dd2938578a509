/*
 * Lists the stored voice memos from the database, plays a tapped memo in a player that slides in,
 * lets the user select and delete memos, and starts recording through the presenter. Taps on list
 * rows, on the player's buttons and on the action-bar controls reach the adapter listener or
 * onClick, which switch the screen between a plain list, playback with an overlay, and a selection
 * (edit) mode. Playback depends on audio focus and call state: losing focus, or a call going
 * off-hook or ringing, pauses or stops the player through audioFucusLoss. Headset checks come back
 * as asynchronous presenter callbacks, and each one recomputes the record button, the trash icon
 * and the empty-state layout, and can finish the activity. goneMediaPlayer and stopPlay share
 * mIsAnimation, so stopPlay is ignored while the player is sliding out.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSelectItemListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.CenterImageSpan;
import com.lge.cc.dit.toneNtalk.utils.DataBaseManager;
import com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.view.CustomView.MediaPlayerView;
import com.lge.cc.dit.toneNtalk.view.Dialog.DeleteFileDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.VoiceRecorderFileDetailDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.VolumeControlDialog;
import com.lge.cc.dit.toneNtalk.view.adapter.VoiceMemoListAdapter;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import java.io.File;

/**
 * Serves as its own click listener and as a recording-status listener; onResume registers it for
 * status changes, and onPause and onDestroy unregister it.
 */
public class VoiceRecordActivity extends BaseActivity implements View.OnClickListener, OnRecordingStatusChangedListener {

    /**
     * Both managers are fetched in onCreate before initView runs, because initListView queries the
     * database right away.
     */
    private FileManager mFileManager = null;
    private DataBaseManager mDatabaseManager = null;

    /**
     * Selection-mode toolbar; setSelectActionBar and setNormalActionBar each make one of the two
     * toolbars visible and hide the other.
     */
    private Toolbar mToolbarSelect = null;
    /**
     * Set by setNormalActionBar, or looked up on first use by setTrashIconShow if it is still
     * null.
     */
    private ImageView mImgViewTrash = null;
    private ImageView mImgViewBack = null;
    /**
     * Covers the list while a memo plays and consumes every touch on it, so list rows can't be
     * tapped during playback.
     */
    private ImageView mOverlayLayout = null;
    private ImageView mFabButtonStartRecording = null;
    /**
     * This field and the select-all, Delete and Cancel fields below are bound only in
     * setSelectActionBar.
     */
    private TextView mTvSelectedCount = null;

    private TextView mTvTitle = null;
    private Button mBtnOK = null;
    private Button mBtnCancel = null;
    private CheckBox mCheckSelectAll = null;

    private ListView mListView = null;
    private VoiceMemoListAdapter mVoiceMemoListAdapter = null;
    /**
     * Holds whatever getCursor queried last; the adapter's cursor is a separate object that only
     * changeCursor replaces.
     */
    private Cursor mCursor = null;

    private MediaPlayerView mMediaPlayerView = null;

    private LinearLayout mNoContentLayout = null;
    private RelativeLayout mRlWithFiles = null;
    private RelativeLayout mRlWithoutFiles = null;
    private TextView mTvNoRecordingFileTitle = null;
    private TextView mTvNoRecordingFileSummary = null;

    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager = null;

    /**
     * True from the start of the slide-out animation until onAnimationEnd; stopPlay returns at
     * once while it is set.
     */
    private boolean mIsAnimation = false;

    /**
     * Only full and transient focus loss stop playback; a gain is only logged, and any other code,
     * such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, returns before logging.
     */
    AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            String audioFocusType = "";
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    audioFocusType = "AUDIOFOCUS_GAIN";
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioFocusType = "AUDIOFOCUS_LOSS";
                    audioFucusLoss();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    audioFocusType = "AUDIOFOCUS_TRANSIENT";
                    audioFucusLoss();
                    break;
                default:
                    return;
            }
            Logging.d(audioFocusType);
        }
    };

    /**
     * Does nothing unless audio is playing. It switches the button back to the play icon and stops
     * the row animation, then pauses; if pausePlay reports false it falls back to stopPlay, which
     * hides the player. Focus is abandoned in both cases.
     */
    private void audioFucusLoss() {
        if (mMediaPlayerView.isPlaying()) {
            mMediaPlayerView.setPlayButtonImageResource(R.drawable.ic_play);
            mMediaPlayerView.setPlayButtonContentDescription(R.string.play);
            mVoiceMemoListAdapter.stopAnimation();
            if (!mMediaPlayerView.pausePlay()) {
                stopPlay();
            }
            abandonAudioFocus();
        }
    }

    /**
     * Runs a fresh full query on every call and moves to the row; the result of moveToPosition
     * isn't checked, so position must lie within the row count. startFilePlay and the long-click
     * handler close the cursor after reading it.
     */
    private Cursor getCursor(int position) {
        mCursor = mDatabaseManager.getAllColumns();
        mCursor.moveToPosition(position);
        return mCursor;
    }

    /**
     * Reads the file-name column at that row and has FileManager turn it into the info string that
     * the detail dialog receives as an extra.
     */
    private String getFileInfo(int position) {
        Cursor cursor = getCursor(position);
        return mFileManager.getFileInfoToString(cursor.getString(cursor.getColumnIndex(mDatabaseManager.getDBColumnName())));
    }

    /**
     * At the end of a file, stops the player, drops focus, resets the play button and row
     * animation, leaves record mode, slides the player out and asks for the record button to be
     * shown (setFabVisible may still hide it).
     */
    private MediaPlayer.OnCompletionListener mMediaPlayerCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mMediaPlayerView.stopPlay();
            abandonAudioFocus();
            mVoiceMemoListAdapter.stopAnimation();
            mMediaPlayerView.setPlayButtonImageResource(R.drawable.ic_play);
            mMediaPlayerView.setPlayButtonContentDescription(R.string.play);
            mVoiceMemoListAdapter.setIsRecordMode(false);
            goneMediaPlayer();
            mOverlayLayout.setVisibility(View.GONE);
            setFabVisible(true);
        }
    };

    /**
     * Returns at once if the player is already gone. Otherwise it plays the slide-out, and the
     * view stays visible until onAnimationEnd applies the hidden state; if no animation is loaded,
     * the same state changes happen at once and mIsAnimation is never set.
     */
    private void goneMediaPlayer() {

        if (mMediaPlayerView.getVisibility() == View.GONE) return;

        Animation mediaPlayerOut = AnimationUtils.loadAnimation(this, R.anim.anim_mediaplayer_out);
        mMediaPlayerView.stopBlickCurrentTimeText();

        if (mediaPlayerOut != null) {
            mediaPlayerOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Leaves record mode and refreshes the list only after the animation, so the
                    // rows redraw once the player has gone.
                    mVoiceMemoListAdapter.setIsRecordMode(false);
                    mOverlayLayout.setVisibility(View.GONE);
                    mMediaPlayerView.clearAnimation();
                    mMediaPlayerView.setVisibility(View.GONE);
                    refreshVoiceMemoList();
                    setFabVisible(true);
                    // Clearing the flag lets stopPlay work again.
                    mIsAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The flag is raised before start, so a stopPlay that arrives during the slide-out
            // returns early instead of starting a second slide-out.
            mMediaPlayerView.setAnimation(mediaPlayerOut);
            mIsAnimation = true;
            mediaPlayerOut.start();
        } else {
            mVoiceMemoListAdapter.setIsRecordMode(false);
            mOverlayLayout.setVisibility(View.GONE);
            mMediaPlayerView.setVisibility(View.GONE);
            refreshVoiceMemoList();
            setFabVisible(true);
        }
    }

    /**
     * Several stop paths call this, sometimes twice in a row (audioFucusLoss after stopPlay, for
     * example); the null check covers a manager that was never fetched.
     */
    void abandonAudioFocus() {
        Logging.d();
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }

    /**
     * An off-hook or ringing call is handled like a focus loss; CALL_STATE_IDLE does nothing, so
     * playback does not resume after a call.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    audioFucusLoss();
                    break;
            }
        }
    };

    /**
     * Builds the adapter on a full query. The select listener keeps the select-all box in step
     * with the adapter; mCheckSelectAll is bound later in initView by setSelectActionBar, and this
     * callback only fires on a user selection, which comes after that.
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.voice_memo_list);
        mCursor = mDatabaseManager.getAllColumns();
        mVoiceMemoListAdapter = new VoiceMemoListAdapter(this, mCursor, new OnSelectItemListener() {
            @Override
            public void onSelect() {
                Logging.d("select all? " + mVoiceMemoListAdapter.isSelectAll());
                mCheckSelectAll.setChecked(mVoiceMemoListAdapter.isSelectAll());
            }
        });

        mVoiceMemoListAdapter.setOnClickVoiceMemoListener(new VoiceMemoListAdapter.OnClickVoiceMemoList() {
            @Override
            public void onClickVoiceMemoListItem(int position) {
                // Row taps are ignored while recording.
                if (mPresenter.isRecording()) return;

                // In edit mode a tap changes the selection; the count text is updated, and Delete
                // is enabled only while at least one row is selected (zero disables it).
                if (mVoiceMemoListAdapter.getIsEditMode()) {
                    mVoiceMemoListAdapter.select(position);
                    if (mTvSelectedCount != null) {
                        mTvSelectedCount.setText(String.format(getString(R.string.tone_n_talk_ios_n_selected), mVoiceMemoListAdapter.selectedCount()));
                        mBtnOK.setEnabled(mVoiceMemoListAdapter.selectedCount() > 0);
                    }
                } else {
                    // Outside edit mode the player is shown and set to the pause icon before
                    // startFilePlay asks for focus and starts the file.
                    setMediaPlayerViewVisible(true);
                    setFabVisible(false);
                    mMediaPlayerView.setPlayButtonImageResource(R.drawable.ic_menu_pause);
                    mMediaPlayerView.setPlayButtonContentDescription(R.string.pause_record);
                    startFilePlay(position);
                    // Scrolls the tapped row to the top of the list.
                    mListView.smoothScrollToPositionFromTop(position, 0);
                }
            }

            @Override
            public void onLongClickVoiceMemoListItem(int position) {
                // Long press opens the file detail dialog, only outside edit mode and while not
                // recording; playback stops first and the player is hidden.
                if (!mVoiceMemoListAdapter.getIsEditMode()) {

                    if (mPresenter.isRecording()) return;

                    stopPlay();
                    setMediaPlayerViewVisible(false);
                    setFabVisible(true);
                    // Kept in a local variable because getFileInfo below runs another query that
                    // replaces mCursor; this cursor is closed once the extras are built.
                    Cursor cursor = getCursor(position);
                    String voiceMemoFileName = cursor.getString(cursor.getColumnIndex(mDatabaseManager.getDBColumnName()));

                    new ActivityStarter(VoiceRecordActivity.this, VoiceRecorderFileDetailDialog.class)
                            .putExtra(getString(R.string.intent_filename), voiceMemoFileName)
                            .putExtra(getString(R.string.intent_fileInfo), getFileInfo(position))
                            .putExtra(getString(R.string.intent_filePosition), position).start();
                    cursor.close();
                }
            }
        });
        // Attaches the adapter to the ListView, after both listeners above are set on it.
        mListView.setAdapter(mVoiceMemoListAdapter);

        // Runs once the adapter exists, since the callback reads the adapter's row count to pick
        // the empty or filled layout.
        setHeadsetConnectionStatusView();
    }

    private void initView() {
        // The call-state listener is registered here and removed in onDestroy.
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE routes call state changes to mPhoneStateListener.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Disabled while a recording runs and enabled again in onResume.
        mIvBack = (ImageView) findViewById(R.id.iv_actionbar_back);

        mFabButtonStartRecording = (ImageView) findViewById(R.id.fab_start_recording);
        mFabButtonStartRecording.setOnClickListener(this);

        mMediaPlayerView = (MediaPlayerView) findViewById(R.id.audio_player);
        mMediaPlayerView.setOnMediaPlayerCompleteListener(mMediaPlayerCompleteListener);
        // Starts with the player hidden; goneMediaPlayer returns at once if the layout already has
        // it gone.
        setMediaPlayerViewVisible(false);
        // The title TextView belongs to the player view, so it is looked up inside it.
        mTvTitle = (TextView) mMediaPlayerView.findViewById(R.id.tv_title);
        mMediaPlayerView.setOnPlayButtonListener(this);
        mMediaPlayerView.setOnVolumeButtonListener(this);
        mMediaPlayerView.setOnStopButtonListener(this);

        mOverlayLayout = (ImageView) findViewById(R.id.voice_memo_record_overlay);
        // Returning true consumes the whole gesture; only ACTION_UP stops playback, so one tap on
        // the overlay closes the player.
        mOverlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopPlay();
                }

                return true;
            }
        });

        mRlWithoutFiles = (RelativeLayout) findViewById(R.id.rl_without_files);
        mRlWithFiles = (RelativeLayout) findViewById(R.id.rl_with_files);

        mTvNoRecordingFileTitle = (TextView) findViewById(R.id.tv_no_files_title);
        mTvNoRecordingFileTitle.setText(getString(R.string.tone_n_talk_ios_no_contents));

        mTvNoRecordingFileSummary = (TextView) findViewById(R.id.tv_no_files_summary);

        mNoContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
        // Needs mNoContentLayout bound first, or the combined content description is skipped.
        setAddVoiceMemoTextSetting();

        // Order matters: setSelectActionBar reads the adapter's selected count, and
        // setRecordingStatueView uses the adapter and list, so the list is built first; the normal
        // bar is set last so it ends up as the visible one.
        initListView();
        setSelectActionBar();
        setNormalActionBar();
        setRecordingStatueView(mPresenter.isRecording());
        setHeadsetConnectionStatusView();
    }

    private void refreshSelectAllCheckBox() {
        mCheckSelectAll.setChecked(mVoiceMemoListAdapter.isSelectAll());
    }

    /**
     * Re-queries the database and hands the new cursor to the adapter; this runs after any change
     * to rows or to the adapter's modes.
     */
    private void refreshVoiceMemoList() {
        mVoiceMemoListAdapter.changeCursor(mDatabaseManager.getAllColumns());
        mVoiceMemoListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false without asking during a call or a recording. It fetches the AudioManager if
     * needed and asks for lasting focus on the music stream; it returns true only when the request
     * is granted.
     */
    private boolean requestAudioFocus() {
        Logging.d();

        if (DeviceStatusCheckUtil.getInstance(getApplicationContext()).isCall() || mPresenter.isRecording())
            return false;

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {
            int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Logging.d("result=" + result);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return true;
            else return false;
        } else {
            return false;
        }
    }

    /**
     * Swaps the '+' in the empty-state summary for an icon that starts recording when tapped. Only
     * a '+' at index 1 or later is used; a missing '+' (-1) or a leading one (0) leaves plain
     * text. For example, with '+' at index 4 both spans cover 4 to 5.
     */
    private void setAddVoiceMemoTextSetting() {
        String noContentSummary = this.getResources().getString(R.string.tab_to_add_voice_memos);

        int positionOfPlus = noContentSummary.indexOf("+");
        Drawable icon = this.getResources().getDrawable(R.drawable.ic_add);
        int iconHeightWidth = this.getResources().getDimensionPixelSize(R.dimen.tip_icon_width);
        // An image span needs bounds; the icon is drawn as a square of the tip icon width.
        icon.setBounds(0, 0, iconHeightWidth, iconHeightWidth);

        SpannableStringBuilder summarySpan = new SpannableStringBuilder(noContentSummary);
        if (positionOfPlus > 0) {
            CenterImageSpan imageSpan = new CenterImageSpan(icon);
            summarySpan.setSpan(imageSpan, positionOfPlus, positionOfPlus + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            summarySpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Same guards as the record button: the headset must support recording and no
                    // recording may be running.
                    if (!mPresenter.isRecordingSupportHeadset())
                        return;

                    if (mPresenter.isRecording()) return;

                    if (mPresenter.startRecording()) {
                        // The click sound plays only when startRecording reports success.
                        mTvNoRecordingFileSummary.playSoundEffect(SoundEffectConstants.CLICK);
                        setRecordingStatueView(true);
                        mIvBack.setEnabled(false);
                    }
                }
            }, positionOfPlus, positionOfPlus + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mTvNoRecordingFileSummary.setText(summarySpan, TextView.BufferType.SPANNABLE);
        mTvNoRecordingFileSummary.setMovementMethod(LinkMovementMethod.getInstance());

        // The spoken description uses the new_voice_memo text in place of '+', because the icon
        // has no text of its own.
        noContentSummary = noContentSummary.replace("+", this.getResources().getString(R.string.new_voice_memo));
        mTvNoRecordingFileSummary.setContentDescription(noContentSummary);

        if (mNoContentLayout != null) {
            StringBuilder description = new StringBuilder(this.getResources().getString(R.string.no_voice_memos));
            description.append(" ").append(noContentSummary);
            mNoContentLayout.setContentDescription(description);
        }
    }

    /**
     * Runs asynchronously in the presenter callback, and isShow is only an upper limit. The button
     * is hidden when the headset doesn't support recording, during recording or playback, in edit
     * mode, when headsetTieWithDevice is not 1, or while the player is visible. For example,
     * isShow true, idle, player gone and tie 1 gives VISIBLE.
     */
    private void setFabVisible(final boolean isShow) {
        mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int headsetStatus, int headsetTieWithDevice, boolean isConnected, String connectedHeadsetName, String connectedHeadsetAddress) {
                if (mFabButtonStartRecording == null) {
                    return;
                }
                boolean isVisible = !mPresenter.isRecordingSupportHeadset() || mPresenter.isRecording()
                        || mMediaPlayerView.isPlaying()
                        || mVoiceMemoListAdapter.getIsEditMode() || (headsetTieWithDevice != 1) ?
                        false : isShow;

                if (mMediaPlayerView.getVisibility() == View.VISIBLE) {
                    isVisible = false;
                }

                mFabButtonStartRecording.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Re-checks the headset, then refreshes the layout; setHeadsetConnectionStatusView runs its
     * own check as well, so two checks run one after the other.
     */
    @Override
    protected void headsetConnectionChanged() {
        mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int headsetStatus, int headsetTieWithDevice, boolean isConnected, String connectedHeadsetName, String connectedHeadsetAddress) {
                setHeadsetConnectionStatusView();
            }
        });
    }

    /**
     * In the callback, the row count picks the filled or empty layout and the trash icon; the
     * record button is offered only for tie 1, no recording and a hidden player, and setFabVisible
     * checks again.
     */
    private void setHeadsetConnectionStatusView() {
        mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int headsetStatus, int headsetTieWithDevice, boolean isConnected, String connectedHeadsetName, String connectedHeadsetAddress) {
                boolean isShow = mVoiceMemoListAdapter.getCount() > 0;
                setTrashIconShow(isShow);

                mRlWithoutFiles.setVisibility(isShow ? View.GONE : View.VISIBLE);
                mRlWithFiles.setVisibility(isShow ? View.VISIBLE : View.GONE);

                setFabVisible(headsetTieWithDevice == 1 && !mPresenter.isRecording() && mMediaPlayerView.getVisibility() != View.VISIBLE);

                // Nothing to show without a tied headset and without recordings
                if (headsetTieWithDevice != 1 && mVoiceMemoListAdapter.getCount() == 0) {
                    // Finishing here skips the recording-view refresh in the else branch.
                    finish();
                } else {
                    setRecordingStatueView(mPresenter.isRecording());
                }
            }
        });
    }

    /**
     * The screen closes when recording turns on; onResume sends an active recording to
     * RecordingActivity.
     */
    @Override
    protected void recordingStatusChanged(boolean recordingStatus) {
        if (recordingStatus) {
            finish();
        }
    }

    /**
     * Shows the trash icon only if the list has rows and isShow is true; an empty list hides it
     * whatever the caller passes.
     */
    private void setTrashIconShow(boolean isShow) {
        if (mImgViewTrash == null) {
            mImgViewTrash = (ImageView) findViewById(R.id.iv_actionbar_trash);
        }
        mImgViewTrash.setVisibility(mVoiceMemoListAdapter.getCount() > 0 && isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing slides the player in without touching mIsAnimation; hiding goes through
     * goneMediaPlayer. The current-time blink is stopped in both cases.
     */
    private void setMediaPlayerViewVisible(boolean isVisible) {
        if (isVisible) {
            mMediaPlayerView.setVisibility(View.VISIBLE);
            Animation mediaPlayerIn = AnimationUtils.loadAnimation(this, R.anim.anim_mediaplayer_in);
            mMediaPlayerView.startAnimation(mediaPlayerIn);
        } else {
            goneMediaPlayer();
        }
        mMediaPlayerView.stopBlickCurrentTimeText();
    }

    /**
     * Does nothing without audio focus. The title is the file name with every occurrence of the
     * extension string removed, not only a trailing one.
     */
    private void startFilePlay(int position) {
        if (!requestAudioFocus()) return;
        Cursor cursor = getCursor(position);
        File voiceMemoFile = new File(cursor.getString(cursor.getColumnIndex(mDatabaseManager.getDBColumnName())));
        mTvTitle.setText(voiceMemoFile.getName().replace(getString(R.string.file_extension), ""));
        cursor.close();

        // Stops any current file before starting the new one; if the start fails, stopPlay hides
        // the player and drops focus.
        mMediaPlayerView.stopPlay();
        if (!mMediaPlayerView.startPlay(voiceMemoFile.getAbsolutePath())) {
            stopPlay();
            return;
        }

        // Record mode and the overlay are set only after a successful start.
        mVoiceMemoListAdapter.setIsRecordMode(true);
        mOverlayLayout.setVisibility(View.VISIBLE);
        refreshVoiceMemoList();
    }

    /**
     * Code 8 is the request code btn_ok gives to DeleteFileDialog; only RESULT_OK deletes the
     * selection and leaves edit mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 8 && resultCode == RESULT_OK) {
            mVoiceMemoListAdapter.deleteSelectedContact();
            setNormalView();
        }
    }

    /**
     * Leaves edit mode: normal bar, choice mode toggled, selection cleared, layout and record
     * button recomputed, select-all box synced.
     */
    private void setNormalView() {
        setNormalActionBar();
        mVoiceMemoListAdapter.toggleChoiceMode();
        mVoiceMemoListAdapter.deselectAll();
        setHeadsetConnectionStatusView();
        refreshSelectAllCheckBox();

    }

    /**
     * Back first closes the player, then leaves edit mode, and only then closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mMediaPlayerView.getVisibility() == View.VISIBLE) {
            stopPlay();
        } else {
            if (mVoiceMemoListAdapter.getIsEditMode()) {
                setNormalView();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The toolbars, the player's buttons and the record button all use this listener, so one
     * switch on the view id handles them.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_actionbar_back) {
            finish();
        } else if (view.getId() == R.id.iv_actionbar_trash) {
            // Entering edit mode is refused while recording; playback stops and the player and
            // record button are hidden before selection starts.
            if (mPresenter.isRecording()) return;

            setSelectActionBar();
            stopPlay();
            mVoiceMemoListAdapter.toggleChoiceMode();
            setMediaPlayerViewVisible(false);
            setFabVisible(false);
        } else if (view.getId() == R.id.cb_select_all) {
            // The click has already flipped the box, so isChecked gives the new state.
            if (mCheckSelectAll.isChecked()) {
                mVoiceMemoListAdapter.selectAll();
            } else {
                mVoiceMemoListAdapter.deselectAll();
            }
            mTvSelectedCount.setText(String.format(getString(R.string.tone_n_talk_ios_n_selected), mVoiceMemoListAdapter.selectedCount()));
            mBtnOK.setEnabled(mVoiceMemoListAdapter.selectedCount() > 0);

        } else if (view.getId() == R.id.btn_ok) {
            // Request code 8 comes back in onActivityResult; the summary uses the plural text when
            // more than one memo is selected.
            new ActivityStarter(this, DeleteFileDialog.class, 8)
                    .setTitle(getString(R.string.tone_n_talk_ios_remove_voice_memo))
                    .setSummary(getString(mVoiceMemoListAdapter.selectedCount() > 1
                            ? R.string.tone_n_talk_ios_query_remove_selected_voice_meno
                            : R.string.tone_n_talk_ios_query_remove_voice_memo)).start();
        } else if (view.getId() == R.id.btn_cancel) {
            // Sets edit mode to true right before toggling choice mode, then shows the record
            // button again and syncs the select-all box.
            setNormalActionBar();
            mVoiceMemoListAdapter.setIsEditMode(true);
            mVoiceMemoListAdapter.toggleChoiceMode();
            setFabVisible(true);
            refreshSelectAllCheckBox();

        } else if (view.getId() == R.id.fab_start_recording) {
            // Same guards as the summary's clickable '+' span.
            if (!mPresenter.isRecordingSupportHeadset())
                return;

            if (mPresenter.isRecording()) return;

            if (mPresenter.startRecording()) {
                setRecordingStatueView(true);
                mIvBack.setEnabled(false);
            }

        } else if (view.getId() == R.id.btn_stop) {
            // Stop hides the player and offers the record button again.
            stopPlay();
            setMediaPlayerViewVisible(false);
            setFabVisible(true);
        } else if (view.getId() == R.id.btn_play) {
            // Switches the icon and row animation by the current state; during a call a resume is
            // refused before anything changes. pausePlay then runs in both branches, and a false
            // result falls back to stopPlay.
            if (mMediaPlayerView.isPlaying()) {
                mMediaPlayerView.setPlayButtonImageResource(R.drawable.ic_play);
                mMediaPlayerView.setPlayButtonContentDescription(R.string.play);
                mVoiceMemoListAdapter.stopAnimation();
            } else {
                if (DeviceStatusCheckUtil.getInstance(getApplicationContext()).isCall()) return;
                requestAudioFocus();
                mMediaPlayerView.setPlayButtonImageResource(R.drawable.ic_menu_pause);
                mMediaPlayerView.setPlayButtonContentDescription(R.string.pause_record);
                mVoiceMemoListAdapter.startAnimation();
            }
            if (!mMediaPlayerView.pausePlay()) {
                stopPlay();
            }
        } else if (view.getId() == R.id.btn_volume) {
            // Opens the volume dialog; playback state is left as it is.
            new ActivityStarter(this, VolumeControlDialog.class)
                    .setTitle(getString(R.string.tone_n_talk_ios_setting_volume)).start();
        }
    }

    /**
     * Both toolbars start hidden; setNormalActionBar in initView shows the normal one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);
        setFinishActivity(false);

        mToolbar = (Toolbar) findViewById(R.id.tool_bar_normal);
        mToolbarSelect = (Toolbar) findViewById(R.id.tool_bar_select);
        mToolbar.setVisibility(View.GONE);
        mToolbarSelect.setVisibility(View.GONE);

        // Must come before initView, which queries the database in initListView.
        mDatabaseManager = DataBaseManager.getInstance(getApplicationContext());
        mFileManager = FileManager.getInstance(getApplicationContext());
        initView();
    }

    /**
     * Removes the recording-status, call-state and adapter listeners, then stops playback and
     * drops focus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unRegisterOnRecordingStatusChangedListener(this);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mVoiceMemoListAdapter != null) {
            mVoiceMemoListAdapter.unRegisterListener();
        }
        stopPlay();
    }

    /**
     * Status updates are received only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unRegisterOnRecordingStatusChangedListener(this);
    }

    /**
     * Exits at once while the slide-out is running. Otherwise it hides the player, and it releases
     * the player and focus whether audio is playing or paused.
     */
    private void stopPlay() {
        if (mIsAnimation) return;
        goneMediaPlayer();

        // goneMediaPlayer only hides the view, so the player is stopped and focus dropped here.
        mMediaPlayerView.stopPlay();
        abandonAudioFocus();
    }

    /**
     * Posts to the UI thread, because the update may arrive on another thread. Back is enabled
     * only while not recording, and only the end of a recording refreshes the view here.
     */
    @Override
    public void onRecordingStatusChanged(final boolean recordingStatus) {
        super.onRecordingStatusChanged(recordingStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIvBack != null) {
                    mIvBack.setEnabled(!recordingStatus);
                }
                if (!recordingStatus) {
                    setRecordingStatueView(recordingStatus);
                }
            }
        });
    }

    /**
     * Re-registers for status, re-enables back, and refreshes the list, layout and select-all box
     * before any redirect.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.registerOnRecordingStatusChangedListener(this);
        mIvBack.setEnabled(true);
        refreshVoiceMemoList();
        setHeadsetConnectionStatusView();
        refreshSelectAllCheckBox();

        // A recording in progress is shown on the recording screen
        if (mPresenter.isRecording()) {
            Intent newIntent = new Intent(this, RecordingActivity.class);
            // CLEAR_TOP reuses a RecordingActivity already in the task and removes the activities
            // above it; NO_ANIMATION suppresses the transition.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(newIntent);
        }
    }

    /**
     * With recording on and rows present, jumps to the first row, forces edit mode without
     * animation before toggling choice mode, hides trash, covers the list and stops playback; an
     * empty list only updates the flag, the list and the record button.
     */
    private void setRecordingStatueView(boolean isRecording) {
        mVoiceMemoListAdapter.setIsRecordMode(isRecording);

        if (isRecording) {
            if (mVoiceMemoListAdapter.getCount() > 0) {
                mListView.setSelection(0);
                mVoiceMemoListAdapter.setIsEditModeWithoutAnim(true);
                mVoiceMemoListAdapter.toggleChoiceMode();
                setTrashIconShow(false);
                mOverlayLayout.setVisibility(View.VISIBLE);
                mRlWithoutFiles.setVisibility(View.GONE);
                mRlWithFiles.setVisibility(View.VISIBLE);
                stopPlay();

                setNormalActionBar();
            }
        } else {
            // With recording off, record mode stays on while the player is visible, and a paused
            // player has its row animation stopped.
            if (mMediaPlayerView.getVisibility() == View.VISIBLE) {
                mVoiceMemoListAdapter.setIsRecordMode(true);
                if (!mMediaPlayerView.isPlaying()) {
                    mVoiceMemoListAdapter.stopAnimation();
                }
                mOverlayLayout.setVisibility(View.VISIBLE);
            } else {
                mOverlayLayout.setVisibility(View.GONE);
            }
            setTrashIconShow(true);
        }

        // The record button is offered only when not recording, and setFabVisible still applies
        // its own checks.
        refreshVoiceMemoList();
        setFabVisible(!isRecording);
    }

    /**
     * Swaps in the selection toolbar and binds select-all, the count text, Delete and Cancel to
     * onClick; the listeners are bound again on every call.
     */
    @SuppressLint("StringFormatInvalid")
    private void setSelectActionBar() {
        mToolbarSelect = (Toolbar) findViewById(R.id.tool_bar_select);

        if (null != mToolbarSelect) {
            setSupportActionBar(mToolbarSelect);
            mToolbarSelect.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.GONE);
        }

        // Reads back whichever action bar is now set; if it is null no views are bound.
        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mCheckSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
            mTvSelectedCount = (TextView) findViewById(R.id.tv_selected_count);
            mBtnOK = (Button) findViewById(R.id.btn_ok);
            mBtnOK.setText(getString(R.string.delete));
            mBtnCancel = (Button) findViewById(R.id.btn_cancel);

            mCheckSelectAll.setOnClickListener(this);
            mBtnOK.setOnClickListener(this);
            mBtnCancel.setOnClickListener(this);
            refreshSelectAllCheckBox();

            // Delete starts disabled when nothing is selected.
            if (mTvSelectedCount != null) {
                mTvSelectedCount.setText(String.format(getString(R.string.tone_n_talk_ios_n_selected), mVoiceMemoListAdapter.selectedCount()));
                mBtnOK.setEnabled(mVoiceMemoListAdapter.selectedCount() > 0);
            }
        }
    }

    /**
     * Swaps the normal toolbar back in and binds the back and trash icons to onClick;
     * mToolbarSelect must already be bound, since it is hidden here.
     */
    private void setNormalActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar_normal);

        if (null != mToolbar) {
            setSupportActionBar(mToolbar);
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarSelect.setVisibility(View.GONE);
        }

        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mImgViewBack = (ImageView) findViewById(R.id.iv_actionbar_back);
            mImgViewTrash = (ImageView) findViewById(R.id.iv_actionbar_trash);

            mImgViewBack.setOnClickListener(this);
            mImgViewTrash.setOnClickListener(this);
        }
    }
}
