/*
 * Shows the app-permissions information screen in one of two modes, chosen by the FIRST_CALL
 * extra. In first-call mode the back icon is hidden and the button returns RESULT_OK to the caller
 * and finishes. Otherwise the button opens the system details page for this app.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * Intent extra key; when the extra is absent it defaults to false, which selects the
     * settings-button mode.
     */
    public static final String FIRST_CALL  = "first_call";

    @Override
    protected void headsetConnectionChanged() {

    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Privacy Policy", "onCreate");
        setContentView(R.layout.activity_privacy_policy);
        setFinishActivity(false);
        setCheckPermission(false);

        if(getIntent().getBooleanExtra(FIRST_CALL, false)) {
            // The leading spaces pad the title to make up for the hidden back icon.
            setDefaultToolbar( "   " + getString(R.string.tone_n_talk_app_permissions));
            mIvBack.setVisibility(View.GONE);
            Button btnSetting = (Button)findViewById(R.id.btn_setting);
            btnSetting.setOnClickListener((v)-> {
                this.setResult(RESULT_OK);
                this.finish();
            });
        }
        else {
            setDefaultToolbar(getString(R.string.tone_n_talk_app_permissions));
            Button btnSetting = (Button)findViewById(R.id.btn_setting);
            btnSetting.setText(R.string.setting);
            btnSetting.setOnClickListener((v)-> {
                // The package: URI targets this app's own details page. FLAG_ACTIVITY_NEW_TASK
                // starts the settings screen in its own task, and the request code 0 result is not
                // handled here.
                Intent appsSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                appsSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                appsSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(appsSettingIntent, 0);
            });
        }
    }
}
