/*
 * Shows the battery level and connection state of the left and right earbuds, and lets the user
 * start or stop a locating beep on each one through the BesModule singleton. onCreate binds the
 * views with ButterKnife before it draws the battery icons, because the icon code uses the bound
 * fields. After that, clicks, headset callbacks and lifecycle events drive the buttons and labels.
 * onDestroy undoes what the screen set up: it stops both beeps, disposes the blink timers and
 * clears the window flags.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BesModule;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class FindMyToneActivity extends BaseActivity {

    /**
     * Lets the screen turn on, stay on and show above the lock screen while the user searches for
     * the tone; onDestroy clears the same mask.
     */
    private static final int FLAGS = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    /**
     * ButterKnife.bind in onCreate fills these, so they stay null until then.
     */
    @BindView(R.id.left_battery) ImageView leftBattery;
    @BindView(R.id.right_battery) ImageView rightBattery;
    @BindView(R.id.left_connect_status) TextView leftConnectStatus;
    @BindView(R.id.right_connect_status) TextView rightConnectStatus;
    @BindView(R.id.left_beep_start_stop) Button leftBeepStartStop;
    @BindView(R.id.right_beep_start_stop) Button rightBeepStartStop;

    // Both earbuds may blink at once, so every blink subscription is kept here.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @SuppressLint("CheckResult")
    private void initBatteryView(ImageView imageView, int batteryAmount) {
        // Picks one of four icons by quarter, so a value of 30 falls to the second branch and gets
        // icon 03; anything under 25, negatives included, also starts a blink.
        if(batteryAmount < 25) {
            imageView.setImageResource(R.drawable.ic_battery_charging_04);

            // Blink the low battery icon.
            disposables.add(Observable.interval(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(val -> {
                            imageView.setVisibility(imageView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }));
        } else if(batteryAmount < 50) {
            imageView.setImageResource(R.drawable.ic_battery_charging_03);
        } else if(batteryAmount < 75) {
            imageView.setImageResource(R.drawable.ic_battery_charging_02);
        } else {
            imageView.setImageResource(R.drawable.ic_battery_charging_01);
        }
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @Override
    protected void headsetConnectionChanged() {
        // One connection flag drives both labels, so they always show the same state.
        int res = BesModule.getInstance(this).isConnected() ? R.string.connected : R.string.disconnected;

        leftConnectStatus.setText(res);
        rightConnectStatus.setText(res);
    }

    @OnClick(R.id.left_beep_start_stop)
    void leftBeepStartStop() {
        // Nothing stores the beep state; the button's text, compared with the localized start
        // string, decides whether this click starts or stops the beep.
        if(leftBeepStartStop.getText().toString().equals(getString(R.string.start))) {
            BesModule.getInstance(this).startLeftBeepSound();
            leftBeepStartStop.setText(R.string.stop);
        } else {
            BesModule.getInstance(this).stopLeftBeepSound();
            leftBeepStartStop.setText(R.string.start);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(FLAGS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_tone);

        ButterKnife.bind(this);

        // Init battery views.
        initBatteryView(leftBattery, BesModule.getInstance(this).getLeftBatteryAmount());
        initBatteryView(rightBattery, BesModule.getInstance(this).getRightBatteryAmount());
    }

    @Override
    public void onDestroy() {
        // Stops both beeps whether or not they were started, so neither keeps sounding after the
        // screen closes.
        BesModule.getInstance(this).stopRightBeepSound();
        BesModule.getInstance(this).stopLeftBeepSound();
        disposables.dispose();
        this.getWindow().clearFlags(FLAGS);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or a similar user action ends the screen instead of keeping it in
        // the background.
        finish();
    }

    @Override
    protected void recordingStatusChanged(boolean status) {
        // The screen closes once recording starts; a false status is ignored.
        if(status)
            finish();
    }

    @OnClick(R.id.right_beep_start_stop)
    void rightBeepStartStop() {
        // Works like the left button: the label text is the only record of whether the right beep
        // is running.
        if(rightBeepStartStop.getText().toString().equals(getString(R.string.start))) {
            BesModule.getInstance(this).startRightBeepSound();
            rightBeepStartStop.setText(R.string.stop);
        } else {
            BesModule.getInstance(this).stopRightBeepSound();
            rightBeepStartStop.setText(R.string.start);
        }
    }
}
