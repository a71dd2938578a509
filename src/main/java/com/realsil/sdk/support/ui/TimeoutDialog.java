/*
 * Shows an alert dialog whose positive button is disabled while a 20-second countdown runs and
 * enabled when it ends. onCreate inflates the content and wires the button to cancel the dialog.
 * onStart starts a fresh TimeoutTimer, onStop cancels it, and running records whether the dialog
 * is between those two calls. The timer updates messageView on each one-second tick and switches
 * to finishedMessage on finish.
 */
package com.realsil.sdk.support.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.ResourceIds;

import java.util.Locale;

/**
 * AlertDialog with a countdown timer
 */
public class TimeoutDialog extends AlertDialog {
    /**
     * Format string applied to a single number; when it is empty, the message text is cleared
     * instead.
     */
    public String messageFormat;
    public String finishedMessage;  // 结束后文本
    public TextView messageView;
    public Button positiveButton;

    public Handler handler;
    public TimeoutTimer timer = null;
    /**
     * True between onStart and onStop.
     */
    public boolean running;

    public TimeoutDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        handler = new Handler();

        View view;
        view = inflater.inflate(ResourceIds.LayoutRes.rtk_timeout_dialog, null);
        messageView = view.findViewById(ResourceIds.IdRes.message);
        positiveButton = view.findViewById(ResourceIds.IdRes.button_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // The custom view is set before super.onCreate because AlertDialog installs its content
        // during that call.
        setView(view);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        running = true;

        if (TextUtils.isEmpty(messageFormat)) {
            messageView.setText(null);
        } else {
            messageView.setText(String.format(messageFormat, 20000));
        }

        // Any timer left from an earlier start is cancelled so that two countdowns never drive the
        // same views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new TimeoutTimer(20000, 1000);
        timer.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        running = false;
    }

    public class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Exceptions are caught and logged so that a failure to update the views does not escape
         * the timer callback.
         */
        public void onFinish() {
            try {
                messageView.setText(finishedMessage);
                positiveButton.setEnabled(true);
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }

        /**
         * Shows the remaining whole seconds, so 15400 ms gives 15, and keeps the button disabled
         * on every tick until onFinish enables it.
         */
        public void onTick(long millisUntilFinished) {
            try {
                if (!TextUtils.isEmpty(messageFormat)) {
                    messageView.setText(String.format(Locale.US, messageFormat, millisUntilFinished / 1000));
                }
                positiveButton.setEnabled(false);
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }
    }
}
