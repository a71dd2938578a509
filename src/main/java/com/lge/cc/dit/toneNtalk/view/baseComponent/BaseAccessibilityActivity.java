/*
 * Guides the user to grant notification listener access, or accessibility access below API 18, and
 * to turn the accessibility service off where notification access is used.
 * accessibilityAndNotiMangerSetting checks the current grants and opens AccessibilitySettingDialog
 * with a request code. onActivityResult then either stops on cancel, opens the matching system
 * settings screen, or runs the check again once the user returns from settings.
 * setAccessibilitySetting turns off the notification, vibrate and read preferences when the needed
 * access is still missing.
 */
package com.lge.cc.dit.toneNtalk.view.baseComponent;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.SystemUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.AccessibilitySettingDialog;

public abstract class BaseAccessibilityActivity extends BaseActivity {

    /**
     * Each request code is used both for a dialog launch and for the settings launch that follows
     * it, so onActivityResult handles both under one code.
     */
    private static final int REQUSET_ACCESSIBILITY = 4;
    private static final int REQUEST_ACCESSIBILITY_OFF = 5;
    private static final int REQUEST_NOTIFICATION_ACCESS = 6;

    // The settings screen is chosen from the SDK level and request code; the passed action is not used.
    protected void StartAccessibitiyDeviceSettingActivity(String action, int requestCode) {
        // Both branches reduce to one rule: at API 18 or higher, any request except the
        // accessibility-off one opens notification listener settings, and everything else opens
        // accessibility settings. Example: API 23 with code 6 opens notification listener
        // settings; code 5 opens accessibility settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? requestCode != REQUEST_ACCESSIBILITY_OFF
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !(requestCode == REQUEST_ACCESSIBILITY_OFF)) {
            action = android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
        } else {
            action = android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS;
        }
        Intent intent = new Intent(action);
        startActivityForResult(intent, requestCode);
    }

    public void accessibilityAndNotiMangerSetting() {
        boolean isChangeSettingRequired;

        // From API 18 the app must be a notification listener and must not be an accessibility
        // service; the accessibility-off request is checked first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (SystemUtil.isContainedInAccessibility(getApplicationContext())) {
                startAccessibilityDialog(getString(R.string.accessibility_off_msg), REQUEST_ACCESSIBILITY_OFF);
                return;
            }
            if (!SystemUtil.isContainedInNotificationListeners(getApplicationContext())) {
                // Up to API 23 the dialog shows the notification access path; above that it shows
                // the accessibility path text, under the same request code.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startAccessibilityDialog(getString(R.string.tone_n_talk_ios_setting_path_notification_access), REQUEST_NOTIFICATION_ACCESS);
                    return;
                } else {
                    startAccessibilityDialog(getString(R.string.tone_n_talk_ios_setting_path_accessibility), REQUEST_NOTIFICATION_ACCESS);
                    return;
                }
            }
            setAccessibilitySetting();
        } else {
            // Below API 18 only accessibility membership is checked.
            isChangeSettingRequired = !SystemUtil.isContainedInAccessibility(getApplicationContext());
            if (isChangeSettingRequired) {
                startAccessibilityDialog(getString(R.string.tone_n_talk_ios_setting_path_accessibility), REQUSET_ACCESSIBILITY);
            } else {
                setAccessibilitySetting();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isDialog = false;
        // isDialog separates a result from AccessibilitySettingDialog from a return from a system
        // settings screen; a null intent counts as a return from settings.
        if (data != null) {
            isDialog = data.getBooleanExtra(getString(R.string.intent_isdialog), false);
        }
        switch (requestCode) {
            case REQUSET_ACCESSIBILITY:
                // Cancelling the dialog ends the flow without changing any preference.
                if (isDialog && resultCode == RESULT_CANCELED) {
                    return;
                }
                if (isDialog) {
                    StartAccessibitiyDeviceSettingActivity(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, requestCode);
                } else {
                    setAccessibilitySetting();
                }
                break;
            case REQUEST_NOTIFICATION_ACCESS:
                if (isDialog) {
                    // Cancelling here still disables the dependent preferences if notification
                    // access is still missing.
                    if (resultCode == RESULT_CANCELED) {
                        setAccessibilitySetting();
                        return;
                    }
                    StartAccessibitiyDeviceSettingActivity(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, requestCode);
                    return;
                }
                // After settings the whole check runs again, so a dialog reappears until access is
                // granted or a dialog is cancelled.
                accessibilityAndNotiMangerSetting();
                return;
            case REQUEST_ACCESSIBILITY_OFF:
                if (isDialog && resultCode == RESULT_CANCELED) {
                    return;
                }
                if (isDialog) {
                    StartAccessibitiyDeviceSettingActivity(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, requestCode);
                    return;
                } else {
                    // After settings the check runs again, so the turn-off request repeats while
                    // the app is still an accessibility service.
                    accessibilityAndNotiMangerSetting();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setAccessibilitySetting() {
        boolean isSetting;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isSetting = SystemUtil.isContainedInNotificationListeners(getApplicationContext());
        } else {
            isSetting = SystemUtil.isContainedInAccessibility(getApplicationContext());
        }

        // When access is present nothing changes; this method only ever turns the three flags off.
        if (!isSetting) {
            PreferenceHelper.instance(getApplicationContext()).putIsNotificationServiceOn(false);
            PreferenceHelper.instance(getApplicationContext()).putIsVibrateServiceOn(false);
            PreferenceHelper.instance(getApplicationContext()).putIsReadServiceOn(false);
        }
    }

    protected void startAccessibilityDialog(String summary, int requestCode) {
        Intent intent = new Intent(BaseAccessibilityActivity.this, AccessibilitySettingDialog.class);
        // Title and summary are passed under keys taken from string resources, and the result
        // comes back to onActivityResult with the same request code.
        intent.putExtra(getString(R.string.dialog_title), getString(R.string.setting));
        intent.putExtra(getString(R.string.dialog_summary), summary);
        startActivityForResult(intent, requestCode);
    }
}
