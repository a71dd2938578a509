/*
 * Lets the user pick one of three share-me actions: share my music, receive shared music, or end
 * sharing. Each action is a layout row paired with a radio button. A click on either the row or
 * its radio button is routed to the base radio-button logic. The base class then calls changeCheck
 * with the row's position, and that sends the matching presenter request and sets the result code.
 * The dialog closes when recording starts, when the headset reports a connection state other than
 * 1, or after any click.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.view.activity.SharemeActivity;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseRadioButtonActivity;

import java.util.ArrayList;

public class ShareMeDialog extends BaseRadioButtonActivity {
    private RelativeLayout mRlShareMine = null;
    private RelativeLayout mRlShareYours = null;
    private RelativeLayout mRlShareFinish = null;
    private RadioButton mRbShareMine = null;
    private RadioButton mRbShareYours = null;
    private RadioButton mRbShareFinish = null;

    /**
     * Shared by the three rows, so a click is matched by view id against both the row and its
     * radio button. The row is always what gets passed on, so the base class sees one target per
     * option.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == mRlShareMine.getId() || v.getId() == mRbShareMine.getId()) {
                onBaseRadioButtonClick(mRlShareMine);

            } else if (v.getId() == mRlShareYours.getId() || v.getId() == mRbShareYours.getId()) {
                onBaseRadioButtonClick(mRlShareYours);

            } else if (v.getId() == mRlShareFinish.getId() || v.getId() == mRbShareFinish.getId()) {
                onBaseRadioButtonClick(mRlShareFinish);
            }

            // Runs after every click, even one whose id matches no option, so the dialog never
            // stays open after a tap.
            finish();
        }
    };

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            finish();
        }
    }

    @Override
    protected void headsetConnectionChanged() {
        // Re-queries the headset state whenever the base class signals a connection change. Only
        // the state argument is inspected, and any value other than 1 closes the dialog.
        mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int type, int state, boolean isOurs, String name, String address
            ) {
                if (state != 1) {
                    finish();
                }
            }
        });
    }

    @Override
    protected boolean changeCheck(int index) {
        // mIsInitialized is false while initView builds the list, so selection changes made during
        // setup send no presenter request.
        boolean isChanged = super.changeCheck(index);
        if (isChanged && mIsInitialized) {
            // share me master
            if (index == 0) {
                mPresenter.requestSharemeConnectMaster();
                // The result code is the chosen position (0, 1 or 2), so the caller can tell which
                // action was requested without reading extras.
                setResult(0);

                // After the master request is sent, the progress screen opens with the "share"
                // summary and mode 0. Mode 1 below uses the "receive share" summary, and
                // SharemeTimeoutDialog reads this same mode extra for its retry.
                ActivityStarter starter = new ActivityStarter(this, SharemeActivity.class);
                starter.setSummary(getString(R.string.tone_n_talk_ios_find_headset_share));
                starter.putExtra(getString(R.string.action_share_me_mode), 0);
                starter.start();
            }
            // share me slave
            else if (index == 1) {
                mPresenter.requestSharemeConnectSlave();
                setResult(1);

                ActivityStarter starter = new ActivityStarter(this, SharemeActivity.class);
                starter.setSummary(getString(R.string.tone_n_talk_ios_find_headset_receive_share));
                starter.putExtra(getString(R.string.action_share_me_mode), 1);
                starter.start();
            }
            // disconnect
            else if (index == 2) {
                mPresenter.requestSharemeConnectDisconnect();
                setResult(2);
            }
            // Closes after any real change, including disconnect, which starts no follow-up
            // screen.
            finish();
        }
        return isChanged;
    }

    @Override
    protected void initView() {
        setDefaultToolbar(getString(R.string.tone_n_talk_shareme));
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setElevation(0);
        }

        mRlShareMine = (RelativeLayout) findViewById(R.id.rl_share_my_music);
        mRlShareMine.setOnClickListener(mClickListener);

        mRlShareYours = (RelativeLayout) findViewById(R.id.rl_share_your_music);
        mRlShareYours.setOnClickListener(mClickListener);

        mRlShareFinish = (RelativeLayout) findViewById(R.id.rl_share_finish);
        mRlShareFinish.setOnClickListener(mClickListener);

        mRbShareMine = (RadioButton) findViewById(R.id.rb_share_my_music);
        mRbShareYours = (RadioButton) findViewById(R.id.rb_share_your_music);
        mRbShareFinish = (RadioButton) findViewById(R.id.rb_share_finish);

        // List order sets the index changeCheck receives: mine is 0, yours is 1, finish is 2.
        ArrayList<RadioButton> radioButtonArrayList = new ArrayList<>();
        radioButtonArrayList.add(mRbShareMine);
        radioButtonArrayList.add(mRbShareYours);
        radioButtonArrayList.add(mRbShareFinish);

        // No row starts out selected, so opening the dialog sends no request and any row can be
        // picked.
        int selectedValue = -1;
        setRadioButton(radioButtonArrayList, selectedValue);
        // Set only after setRadioButton, so the initial setup cannot trigger a share request.
        mIsInitialized = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views by id.
        setContentView(R.layout.dialog_share_me);
        initView();
    }
}
