/*
 * Waiting screen for a Shareme connection attempt. It shows text passed in the intent, and its
 * cancel button asks the presenter to connect or disconnect and then closes. Presenter callbacks,
 * registered in onResume and unregistered in onDestroy, decide the outcome. A connect shows a
 * connected message, disables cancel and, after 1.5 seconds, opens a success dialog picked by
 * mode. A disconnect just closes the screen, and a timeout opens a failure dialog that carries the
 * mode on.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSharemeListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.view.Dialog.SharemeSuccessDialog;
import com.lge.cc.dit.toneNtalk.view.Dialog.SharemeTimeoutDialog;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class SharemeActivity extends BaseActivity implements OnSharemeListener {

    private TextView mTvText = null;
    private Button mBtnCancel = null;
    private Handler mHandler = new Handler();
    /**
     * Mode 0 or 1 comes from the intent. The default of -1 makes both the success and the timeout
     * paths close the screen without a dialog.
     */
    private int mSharemeMode = -1;

    @Override
    protected void headsetConnectionChanged() {

    }

    /**
     * Back is consumed, so the screen only closes through the cancel button or a presenter
     * callback.
     */
    @Override
    public void onBackPressed() {
        // No OP
        Logging.d("prevent back button");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareme);
        setCheckPermission(false);

        Intent intent = getIntent();
        // Both extras are looked up under keys taken from string resources. Empty or missing text
        // leaves the layout's own text in place.
        String content = intent.getStringExtra(getString(R.string.dialog_summary));
        mSharemeMode = intent.getIntExtra(getString(R.string.action_share_me_mode), -1);
        mTvText = (TextView) findViewById(R.id.tv_text);
        if (StringUtil.checkString(content)) {
            mTvText.setText(content);
        }

        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.requestSharemeConnectDisconnect();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unRegisterOnSharemeListener(this);
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.registerOnSharemeListener(this);
    }

    @Override
    public void onSharemeStatusChange(boolean isConnection) {
        if (isConnection) {
            // The views are looked up again if still null, so this callback still works if it
            // arrives before they were bound.
            if (mTvText == null) {
                mTvText = (TextView) findViewById(R.id.tv_text);
            }

            mTvText.setText(getString(R.string.tone_n_talk_ios_shareme_connect_other_headset));
            if (mBtnCancel == null) {
                mBtnCancel = (Button) findViewById(R.id.btn_cancel);
            }
            // Disabling cancel keeps a connect or disconnect request from being sent after the
            // connection already succeeded.
            mBtnCancel.setEnabled(false);

            // The 1500 ms delay keeps the connected message on screen before the success dialog
            // replaces this screen.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSharemeMode == 0) {
                        new ActivityStarter(SharemeActivity.this, SharemeSuccessDialog.class).setTitle(getString(R.string.tone_n_talk_ios_shareme_connected))
                                .setSummary(getString(R.string.tone_n_talk_ios_shareme_noti_connected)).start();
                    } else if (mSharemeMode == 1) {
                        new ActivityStarter(SharemeActivity.this, SharemeSuccessDialog.class).setTitle(getString(R.string.tone_n_talk_ios_shareme_connected))
                                .setSummary(getString(R.string.tone_n_talk_ios_notice_shareme)).start();
                    }
                    finish();
                }
            }, 1500);
        } else {
            finish();
        }
    }

    @Override
    public void onSharemeTimeout() {
        // The timeout dialog gets the same mode value, 0 or 1, together with a summary that
        // matches that mode.
        if (mSharemeMode == 0) {
            new ActivityStarter(SharemeActivity.this, SharemeTimeoutDialog.class).setTitle(getString(R.string.tone_n_talk_ios_fail_to_connect_shareme))
                    .setSummary(getString(R.string.tone_n_talk_ios_noti_change_shareme_mode))
                    .putExtra(getString(R.string.action_share_me_mode), 0).start();
        } else if (mSharemeMode == 1) {
            new ActivityStarter(SharemeActivity.this, SharemeTimeoutDialog.class).setTitle(getString(R.string.tone_n_talk_ios_fail_to_connect_shareme))
                    .setSummary(getString(R.string.tone_n_talk_ios_noti_change_shareme_mode_slave))
                    .putExtra(getString(R.string.action_share_me_mode), 1).start();
        }

        finish();
    }
}
