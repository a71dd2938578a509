/*
 * Base activity that connects each screen to the Presenter's status and recording events and to
 * app-wide state. onCreate registers for status changes. The recording listener, firmware update
 * manager contexts and Foreground listener are attached in onResume and released in onPause or
 * onDestroy. Recording turns the status bar red, and resuming a non-recording screen during a
 * recording sends the user to MainActivity. Subclasses provide headsetConnectionChanged and
 * recordingStatusChanged and call one of the toolbar setups; setFinishActivity and
 * setCheckPermission turn off the default finish on headset change and the permission request on
 * resume.
 */
package com.lge.cc.dit.toneNtalk.view.baseComponent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.LorvevelFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.BesFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.Foreground;
import com.lge.cc.dit.toneNtalk.firmware.NotificationUtil;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnRecordingStatusChangedListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnStatusChangedListener;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;
import com.lge.cc.dit.toneNtalk.view.activity.RecordingActivity;

public abstract class BaseActivity extends AppCompatActivity implements OnRecordingStatusChangedListener, OnStatusChangedListener {

    protected Presenter mPresenter = null;
    protected Toolbar mToolbar = null;
    protected ActionBar mActionBar = null;
    /**
     * Set in onPause; onResume uses it to tell a return to the screen from its first start.
     */
    private boolean mIsPaused = false;
    /**
     * When true, a headset connection change finishes the activity after the subclass hook runs.
     */
    private boolean mIsFinishActivity = true;
    /**
     * When true, every onResume requests the core runtime permissions.
     */
    private boolean mIsCheckPermission = true;
    protected ImageView mIvBack = null;
    /**
     * Cancels the message notification whenever the app comes to the foreground; going to the
     * background does nothing.
     */
    private Foreground.Listener listener=new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            NotificationUtil.cancelMessageNotification();
        }

        @Override
        public void onBecameBackground() {

        }
    };

    /**
     * Sets the idle status bar colour on API 21 and above; onCreate calls it before
     * super.onCreate.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor((ContextCompat.getColor(getApplicationContext(), R.color.primary_text_default_material_light_30)));
        }
    }

    private void setStatusBarColor(boolean isOn) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Red while recording and the idle colour otherwise; setting the colour needs API 21, so
        // older versions only get the flag changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isOn) {
                window.setStatusBarColor(Color.RED);
            } else {
                window.setStatusBarColor((ContextCompat.getColor(getApplicationContext(), R.color.primary_text_default_material_light_30)));
            }
        }
    }

    protected abstract void headsetConnectionChanged();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7: permission request
        if (requestCode == 7) {
            if (resultCode != RESULT_OK) {
                Logging.d("request permission - not ok");
                // finishAffinity closes this activity and the ones below it in the task, so a
                // refused permission request ends the app's screens.
                finishAffinity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBar();

        super.onCreate(savedInstanceState);

        mPresenter = Presenter.getInstance(getApplicationContext());
        // Status changes are received for the whole life of the activity, while recording changes
        // are received only while it is resumed.
        mPresenter.registerOnStatusChangedListener(BaseActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This repeats the recording listener removal from onPause; the firmware managers and
        // Foreground also drop this activity.
        mPresenter.unRegisterOnRecordingStatusChangedListener(this);
        mPresenter.unRegisterOnStatusChangedListener(this);
        LorvevelFirmwareUpdateManager.getInstance().removeContext(this);
        RealtekFirmwareUpdateManager.getInstance().removeContext(this);
        BesFirmwareUpdateManager.getInstance().removeContext(this);
        Foreground.get(this).removeListener(listener);

        Log.i("onDestroy", toString());
    }

    @Override
    public void onHeadsetConnectionStatusChanged() {
        headsetConnectionChanged();

        // True by default, so a headset change closes the screen after headsetConnectionChanged
        // unless the subclass called setFinishActivity(false).
        if (mIsFinishActivity) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks the pause in preferences, paired with setActivityResume in onResume.
        PreferenceHelper.instance(getApplicationContext()).setActivityPause();

        // Recording callbacks stop while the screen is hidden; onResume registers again and
        // resyncs the status bar colour.
        mPresenter.unRegisterOnRecordingStatusChangedListener(this);
        mIsPaused = true;

        Log.i("onPause", toString());
    }

    @Override
    public void onRecordingStatusChanged(boolean isRecording) {
        setStatusBarColor(isRecording);

        recordingStatusChanged(isRecording);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("onResume", toString());
        // While this activity is resumed, each firmware update manager uses it as its current
        // context; onDestroy removes it.
        LorvevelFirmwareUpdateManager.getInstance().setContext(this);
        RealtekFirmwareUpdateManager.getInstance().setContext(this);
        BesFirmwareUpdateManager.getInstance().setContext(this);

        PreferenceHelper.instance(getApplicationContext()).setActivityResume();
        mPresenter.registerOnRecordingStatusChangedListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Recording may have started or stopped while paused, so the colour comes from the
            // Presenter's current state rather than a callback.
            setStatusBarColor(Presenter.getInstance(getApplicationContext()).isRecording());
        }

        if (mIsCheckPermission) {
            Logging.d("request core permissions");
            RuntimePermissionUtil.requestCorePermissions(this);
        }

        // Example: a settings screen is paused, recording starts elsewhere, and the screen
        // resumes; MainActivity starts and this screen finishes. RecordingActivity is left open,
        // and only this path resets mIsPaused.
        if (mIsPaused) {
            if (mPresenter.isRecording()) {

                if (!(this instanceof RecordingActivity)) {
                    ActivityStarter starter = new ActivityStarter(this, MainActivity.class);
                    starter.start();
                    finish();

                    mIsPaused = false;
                }
            }
        }
        if (mActionBar != null) {
            // Rebuilds the options menu so it matches the state after resuming.
            mActionBar.invalidateOptionsMenu();
        }

        // Removing the listener before adding it keeps repeated resumes from registering the same
        // listener more than once.
        Foreground.get(this).removeListener(listener);
        Foreground.get(this).addListener(listener);

    }

    protected abstract void recordingStatusChanged(boolean isRecording);

    protected void setCheckPermission(boolean isCheckPermission) {
        mIsCheckPermission = isCheckPermission;
    }

    protected void setDefaultToolbar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            // Uses custom display mode; the title goes both to the action bar and to the layout's
            // tv_title view.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setTitle(title);
        }

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        mIvBack = (ImageView) findViewById(R.id.iv_actionbar_back);
        if (mIvBack != null) {
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon does nothing while recording, so a screen cannot be left this
                    // way during a recording.
                    if (mPresenter.isRecording() == true) {
                        return;
                    } else {
                        finish();
                    }

                }
            });
        }
    }

    protected void setFinishActivity(boolean isFinishActivity) {
        mIsFinishActivity = isFinishActivity;
    }

    protected void setMainToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            // Shows the standard title, set to the app name.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setTitle(getString(R.string.app_name));
        }

        View overflow = findViewById(R.id.iv_overflow);
        // The separate overflow icon opens the toolbar's overflow menu.
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbar.showOverflowMenu();
            }
        });
    }

    /**
     * Only installs the toolbar as the action bar; mActionBar is left unchanged.
     */
    protected void setToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }
}
