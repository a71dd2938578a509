/*
 * Draws the home screen picture of the connected or last known headset, with left and right
 * battery icons and a Share Me link. RefreshSubView clears blinking, battery and Share Me state
 * first. With exactly one connection it picks a picture from the model and classification and,
 * when asked to refresh, requests battery levels and schedules a firmware check 2 s later.
 * Otherwise it picks a disconnected picture from the stored latest tone. Battery levels arrive
 * through onBluetoothHeadsetBatteryLevel, which updates icons and content descriptions; a level
 * under 25 starts a 500 ms blink loop on mHandler that runs while that index's flag in
 * mIsBlinkArray stays true.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.firmware.LorvevelFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.BesFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.Foreground;
import com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager;
import com.lge.cc.dit.toneNtalk.firmware.TNTApp;
import com.lge.cc.dit.toneNtalk.model.devicemodel.BaseModel;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnBluetoothHeadsetStatusInfoListener;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.utils.ActivityStarter;
import com.lge.cc.dit.toneNtalk.utils.ClassificationCodeUtil;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.ShareMeDialog;
import com.lge.cc.dit.toneNtalk.view.SubView.BaseSubView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectInfoImageView extends BaseSubView implements OnBluetoothHeadsetStatusInfoListener {

    private ImageView mImgViewBatteryLeft = null;
    private ImageView mImgViewBatteryRight = null;
    private ImageView mImgConnectionInfo = null;
    private TextView mTvBatteryLeft = null;
    private TextView mTvBatteryRight = null;
    private TextView mTvShareMe = null;
    /**
     * There is one blink flag per battery index, and the flag is indexed directly by the index
     * value, so an index outside 0..2 throws ArrayIndexOutOfBoundsException. While a flag is true
     * its blink loop keeps rescheduling itself; clearing it ends the loop at the next tick.
     */
    private boolean[] mIsBlinkArray = {false, false, false};
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view. Blink
     * ticks are posted here, so removeCallbacksAndMessages(null) cancels all of them at once.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout mImageLayout = null;

    public ConnectInfoImageView(Context context) {
        super(context);
    }

    public ConnectInfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectInfoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConnectInfoImageView(Activity activity, boolean isViewPager) {
        super(activity);
        mIsViewPager = isViewPager;
    }

    @Override
    public void setView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_view_connect_info_image, null);
        addView(view);
    }

    @Override
    protected void RefreshSubView(int numOfHeadset, int connectedCount, boolean shouldRefresh, String address, String modelName) {

        // When checkViewPager() fails, the view is hidden and returns before any blink, battery or
        // Share Me state is reset.
        if (!checkViewPager()) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // Each refresh starts from a blank state: pending blink ticks are dropped, flags are
        // cleared, and battery and Share Me views are hidden. Without this, a blink loop started
        // for an earlier headset would keep toggling an icon.
        mHandler.removeCallbacksAndMessages(null);
        Arrays.fill(mIsBlinkArray, false);
        batteryInvisible();
        sharemeInvisible();

        // Exactly one connected headset gets a connected picture; 0, 2 or more take the
        // disconnected branch below.
        if (1 == connectedCount) {
            // Set connected image resource according to the classification
            if(BaseModel.TYPE.HBSW120.toString().contains(mPresenter.getModelName())) {
                // The test asks whether the HBSW120 type name contains the model name, not the
                // reverse, so any model name that is a substring of it matches. It is checked
                // before the classification, so it wins over it.
                mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_connected_wps);
            } else if (mPresenter.getConnectedModelClassification() == FeatureListUtil.eModelClassification.CLASSIC_TONE) {
                mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_connected_classic);
            } else if (mPresenter.getConnectedModelClassification() == FeatureListUtil.eModelClassification.TWS_TONE) {
                mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_connected_tws);
            } else if (mPresenter.getConnectedModelClassification() == FeatureListUtil.eModelClassification.EARBUD_TONE) {
                mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_connected_earbuds);
            } else if (mPresenter.getConnectedModelClassification() == FeatureListUtil.eModelClassification.NECKSTRING_AL4_TONE || mPresenter.getConnectedModelClassification() == FeatureListUtil.eModelClassification.NECKSTRING_AL5_TONE) {
                // The AL4 and AL5 neckstring classifications share one picture. Any other
                // classification sets no picture, so the previous image stays.
                mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_connected_nectstring);
            }

            // Battery, Share Me and firmware work run only when shouldRefresh is true.
            // getHeadsetBatteryLevel returns nothing used here; levels come back through
            // onBluetoothHeadsetBatteryLevel.
            if (shouldRefresh) {
                // Refresh Battery View
                mPresenter.getHeadsetBatteryLevel();

                // Refresh ShareMe View
                mTvShareMe.setVisibility(mPresenter.isSupportFeature(FeatureListUtil.eMainList.SHARE_ME) ? View.VISIBLE : View.INVISIBLE);

                // Nothing to do when no firmware manager still needs an update check or an applied update's end
                if (!(LorvevelFirmwareUpdateManager.getInstance().canUseFirmwareUpdate() && (!PreferenceHelper.instance(TNTApp.instance().context()).isLorvevelCheckUpdate() || LorvevelFirmwareUpdateManager.getInstance().isApplyOTA)) &&
                        !(RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate() && !PreferenceHelper.instance(TNTApp.instance().context()).isRealtekCheckUpdate()) &&
                        !(BesFirmwareUpdateManager.getInstance().canUseFirmwareUpdate() && (!PreferenceHelper.instance(TNTApp.instance().context()).isBesCheckUpdate() || BesFirmwareUpdateManager.getInstance().isApplyOTA))) {
                    return;
                }

                // The TimerTask runs on the Timer's own thread after 2000 ms, so the UI and
                // manager calls are passed through runOnUiThread. Each refresh that gets this far
                // creates a new Timer.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mParent.runOnUiThread(() -> {
                            // numOfHeadset is the value captured from this refresh call, while the
                            // foreground state is read only when the task runs, 2 s later.
                            if (numOfHeadset == 1) {
                                if (Foreground.get(TNTApp.instance().context()).isForeground()) {
                                    // Only the first manager whose canUseFirmwareUpdate() is true
                                    // is consulted, in the order Lorvevel, Realtek, Bes. For
                                    // example, if Lorvevel is usable but already checked and not
                                    // applying OTA, nothing happens, even if Bes still needs a
                                    // check.
                                    if (LorvevelFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                                        // When isApplyOTA is set, firmwareUpdated() is called
                                        // instead of a check. Otherwise a check and a firmware
                                        // version request run only while isLorvevelCheckUpdate()
                                        // is false.
                                        if (LorvevelFirmwareUpdateManager.getInstance().isApplyOTA) {
                                            LorvevelFirmwareUpdateManager.getInstance().firmwareUpdated();
                                        } else {
                                            if (!PreferenceHelper.instance(mContext).isLorvevelCheckUpdate()) {
                                                LorvevelFirmwareUpdateManager.getInstance().checkUpdate(mContext);
                                                mPresenter.getFwVersion();
                                            }
                                        }
                                    } else if (RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                                        // The Realtek path has no isApplyOTA case; it only checks
                                        // when isRealtekCheckUpdate() is false.
                                        if (!PreferenceHelper.instance(mContext).isRealtekCheckUpdate()) {
                                            RealtekFirmwareUpdateManager.getInstance().checkFirmware(mContext);
                                            mPresenter.getFwVersion();
                                        }
                                    } else if (BesFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                                        // This mirrors the Lorvevel path: firmwareUpdated() runs
                                        // when an OTA was applied; otherwise a check and a version
                                        // request run only while isBesCheckUpdate() is false.
                                        if (BesFirmwareUpdateManager.getInstance().isApplyOTA) {
                                            BesFirmwareUpdateManager.getInstance().firmwareUpdated();
                                        } else {
                                            if (!PreferenceHelper.instance(mContext).isBesCheckUpdate()) {
                                                BesFirmwareUpdateManager.getInstance().checkUpdate(mContext);
                                                mPresenter.getFwVersion();
                                            }
                                        }
                                    }
                                }
                            }
                        });

                    }
                }, 2000);
            }
        } else { // disconnected view
            // Activity.runOnUiThread runs the block at once when already on the UI thread and
            // posts it otherwise. The picture comes from the stored latest tone, and any value
            // other than TWS, earbud or either neckstring falls back to the classic picture.
            mParent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.TWS_TONE) {
                        mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_disconnected_tws);
                    } else if (PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.EARBUD_TONE) {
                        mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_disconnected_earbuds);
                    } else if (PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.NECKSTRING_AL4_TONE || PreferenceHelper.instance(mContext).getLatestTone() == FeatureListUtil.eModelClassification.NECKSTRING_AL5_TONE) {
                        mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_disconnected_neckstring);
                    } else {
                        mImgConnectionInfo.setImageResource(R.drawable.img_toneandtalk_home_disconnected_classic);
                    }

                    StringBuilder connectionInfo = new StringBuilder(getResources().getString(R.string.disconnect_headset) + " " + getResources().getString(R.string.start_image));
                    // The description goes on mImageLayout, the same view that
                    // setBatteryImageResource describes once levels arrive.
                    mImageLayout.setContentDescription(connectionInfo);
                }
            });
        }
    }

    @Override
    protected void initView() {
        // The listener is registered here and removed in onDetachedFromWindow; battery callbacks
        // reach this view only between those two points.
        mPresenter.registerOnHeadsetInfoListener(this);

        mImageLayout = (RelativeLayout) findViewById(R.id.rl_img);
        mImgViewBatteryLeft = (ImageView)findViewById(R.id.iv_battery_left);
        mImgViewBatteryRight = (ImageView)findViewById(R.id.iv_battery_right);
        mImgConnectionInfo = (ImageView)findViewById(R.id.iv_connect_tone);
        if (mImgConnectionInfo != null) {
            StringBuilder connectionInfo = new StringBuilder(getResources().getString(R.string.disconnect_headset) + " " + getResources().getString(R.string.start_image));
            // The initial disconnected description is put on the image view itself, while later
            // updates set it on mImageLayout.
            mImgConnectionInfo.setContentDescription(connectionInfo);
        }
        mTvBatteryLeft = (TextView)findViewById(R.id.tv_battery_left);
        mTvBatteryRight = (TextView)findViewById(R.id.tv_battery_right);

        // getBatteryLevel
        mPresenter.isHeadsetConnected(mContext.getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int numOfConnectedHeadset, int position, boolean isConnected, String address, String modelName) {
                Logging.d();
                if (1 == position && isConnected) {
                    mPresenter.getHeadsetBatteryLevel();
                }
            }
        });

        mTvShareMe = (TextView)findViewById(R.id.tv_share_me);
        // Only mTvShareMe gets a click listener here; the images and battery texts stay
        // non-clickable.
        mTvShareMe.setOnClickListener(mSharemeClickListener);
    }

    @Override
    public void onBluetoothHeadsetBatteryLevel(int index, int level) {

        Logging.d("index: " + index);
        // A negative level is discarded and the level is requested again. No retry count is kept,
        // so each negative reply triggers another request.
        if (level < 0) {
            mPresenter.getHeadsetBatteryLevel();
            Logging.d("Battery Level:" + level + "index: " + index);
            return;
        }
        // Both helpers go through runOnUiThread, so calls made from one thread apply in this
        // order: show the views, then set the icon.
        setBatteryVisible(index, true);
        setBatteryImageResource(index, level);
    }

    @Override
    public void onBluetoothHeadsetVolumeLevel(int level, int motion) {
    }

    @Override
    public void onBluetoothHeadsetEQSetting(int eqMode) {
    }

    @Override
    public void onVoiceCommandStatus(boolean isVoiceCommand) {
    }

    @Override
    public void onCallerNameStatus(boolean isCallerName) {
    }

    @Override
    public void onVibrationNotificationCount(int vibCount) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flags makes any pending blink tick show its image and stop. The handler's
        // callbacks are not removed, so each index can still run one last tick.
        super.onDetachedFromWindow();
        mPresenter.unRegisterOnHeadsetInfoListener(this);
        Arrays.fill(mIsBlinkArray, false);
    }

    private void batteryImageBlinking(int index) {
        // The right index drives the right image; every other index, including the classic one,
        // drives the left image.
        ImageView imageView = (index == ClassificationCodeUtil.sRIGHT_BATTERY) ? mImgViewBatteryRight : mImgViewBatteryLeft;

        // While the flag is true, each tick flips VISIBLE to INVISIBLE and back, giving a 1 s
        // period with 500 ms steps. Once the flag is false, the tick leaves the image VISIBLE and
        // does not reschedule.
        imageView.setVisibility((imageView.getVisibility() == View.VISIBLE && mIsBlinkArray[index]) ? View.INVISIBLE : View.VISIBLE);

        if (mIsBlinkArray[index]) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    batteryImageBlinking(index);
                }
            }, 500);
        }
    }

    private void batteryInvisible() {
        // The classic index hides only the left image. The left and right calls already hide all
        // four battery views.
        setBatteryVisible(ClassificationCodeUtil.sLEFT_BATTERY, false);
        setBatteryVisible(ClassificationCodeUtil.sRIGHT_BATTERY, false);
        setBatteryVisible(ClassificationCodeUtil.sCLASSIC_BATTERY, false);
    }

    private void setBatteryImageResource(final int index, final int level) {
        mParent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The 01 icon stays for levels of 75 and above, the only branch that sets no icon.
                // For example, level 60 gives icon 02 with the medium state and clears the blink
                // flag, so a running blink loop stops on its next tick with the image visible.
                int batteryIconRid = R.drawable.friends_battery_charging_01;
                Logging.d("setBatteryImageResource Index:" + index + " Battery Level:" + level);
                String batteryState = "";
                if (level < 25) {
                    batteryIconRid = R.drawable.friends_battery_charging_04;
                    batteryState = getResources().getString(R.string.battery_state_very_low);
                    // A loop starts only when the flag is not already set; a second loop on the
                    // same index would double the toggle rate.
                    if (!mIsBlinkArray[index]) {
                        mIsBlinkArray[index] = true;
                        batteryImageBlinking(index);
                    }
                } else if (25 <= level && level < 50) {
                    batteryIconRid = R.drawable.friends_battery_charging_03;
                    batteryState = getResources().getString(R.string.battery_state_low);
                    mIsBlinkArray[index] = false;
                } else if (50 <= level && level < 75) {
                    batteryIconRid = R.drawable.friends_battery_charging_02;
                    batteryState = getResources().getString(R.string.battery_state_medium);
                    mIsBlinkArray[index] = false;
                } else if (75 <= level) {
                    batteryState = getResources().getString(R.string.battery_state_high);
                    mIsBlinkArray[index] = false;
                }
                // The classic index uses the left image, the same as batteryImageBlinking and
                // setBatteryVisible.
                if (index == ClassificationCodeUtil.sLEFT_BATTERY) {
                    mImgViewBatteryLeft.setImageResource(batteryIconRid);
                    mImgViewBatteryLeft.setVisibility(View.VISIBLE);
                } else if (index == ClassificationCodeUtil.sRIGHT_BATTERY) {
                    mImgViewBatteryRight.setImageResource(batteryIconRid);
                    mImgViewBatteryRight.setVisibility(View.VISIBLE);
                } else if (index == ClassificationCodeUtil.sCLASSIC_BATTERY) {
                    mImgViewBatteryLeft.setImageResource(batteryIconRid);
                    mImgViewBatteryLeft.setVisibility(View.VISIBLE);
                }
                if (mImageLayout != null) {
                    StringBuilder connectionInfo;
                    // The right image's visibility picks the wording. When it is shown, both the
                    // left and right phrases use this call's batteryState, because only the
                    // reported index's level is known here.
                    if (mImgViewBatteryRight.getVisibility() != View.VISIBLE) {
                        connectionInfo = new StringBuilder(getResources().getString(R.string.connect_headset) + " " + getResources().getString(R.string.battery) + " " + batteryState + " " + getResources().getString(R.string.start_image));
                    } else {
                        connectionInfo = new StringBuilder(getResources().getString(R.string.connect_headset) + " " + getResources().getString(R.string.left) + " " + getResources().getString(R.string.battery) + " " + batteryState + " "
                                + getResources().getString(R.string.right) + " " + getResources().getString(R.string.battery) + " " + batteryState + " " + getResources().getString(R.string.start_image));
                    }
                    mImageLayout.setContentDescription(connectionInfo);
                }
            }
        });
    }

    private void setBatteryVisible(final int index, boolean isVisible) {
        // Hidden battery views use GONE, while blinking uses INVISIBLE, so hiding frees their
        // layout space but blinking does not.
        final int visibility = (isVisible ? View.VISIBLE : View.GONE);
        mParent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index == ClassificationCodeUtil.sLEFT_BATTERY) {
                    mImgViewBatteryLeft.setVisibility(visibility);
                    mTvBatteryLeft.setVisibility(visibility);
                } else if (index == ClassificationCodeUtil.sRIGHT_BATTERY) {
                    mImgViewBatteryRight.setVisibility(visibility);
                    mTvBatteryRight.setVisibility(visibility);
                } else if (index == ClassificationCodeUtil.sCLASSIC_BATTERY) {
                    // The classic index has no text view of its own; only the left image is
                    // changed.
                    mImgViewBatteryLeft.setVisibility(visibility);
                }
            }
        });
    }

    private void sharemeInvisible() {
        // Falls back to findViewById while mTvShareMe has not been stored yet, so the view is
        // hidden even before initView has saved it.
        if (mTvShareMe == null) {
            mTvShareMe = (TextView) findViewById(R.id.tv_share_me);
        }
        mTvShareMe.setVisibility(View.GONE);
    }

    private View.OnClickListener mSharemeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ActivityStarter receives mParent, the dialog class and the value 18 exactly as
            // written.
            new ActivityStarter(mParent, ShareMeDialog.class, 18).start();
        }
    };

}
