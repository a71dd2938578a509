package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseDialogActivity;

/**
 * Shown when a permission was denied for good: names the denied permission groups and opens the
 * app's page in the system settings, where they can be turned on.
 */
public class PermissionCheckDialog extends BaseDialogActivity {

    @Override
    protected void initView() {
        // This screen is part of the permission flow, so it must not start that flow again.
        setCheckPermission(false);

        String deniedGroups = TextUtils.join(", ", RuntimePermissionUtil.getNoGrantedPermissionGroups(
                this, RuntimePermissionUtil.getCorePermissions(this)));
        mStrTitle = getString(R.string.tone_n_talk_app_permissions);
        mStrSummary = getString(R.string.tone_n_talk_permission_check_message, getString(R.string.app_name), deniedGroups);
        mIsCancelBtnShow = true;
        mBtnOk.setText(getString(R.string.setting));
    }

    @Override
    protected void ClickConfirmButton() {
        Intent appsSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        appsSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appsSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appsSettingIntent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void ClickCancelButton() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
