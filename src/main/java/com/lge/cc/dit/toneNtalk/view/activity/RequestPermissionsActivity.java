/*
 * Asks for runtime permissions and returns RESULT_OK to its caller once the needed set is held.
 * Without EXTRA_ON_DEMAND_PERMISSIONS the core permissions are checked, and with it the contact
 * permissions. The button either asks for the missing permissions, after a privacy policy screen
 * when the country is Korea, or opens a permission dialog when some core permission was denied
 * without a rationale, or when in on-demand mode. Each request result saves a per-permission
 * "denied and fixed" flag in preferences, which decides that routing later. onResume checks again,
 * so the screen closes by itself if permissions were granted elsewhere.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;
import com.lge.cc.dit.toneNtalk.utils.SystemUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.PermissionCheckDialog;

import java.util.Locale;

public class RequestPermissionsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String ACTION_APP_DETAILS_INFO = "android.settings.APPLICATION_DETAILS_SETTINGS";
    /**
     * Request code for requestPermissions, matched in onRequestPermissionsResult.
     */
    private static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * Request code for the privacy policy screen, matched in onActivityResult.
     */
    private static final int REQUEST_PERMISSIONS = 5;
    /**
     * Intent extra key. Its mere presence selects on-demand mode, and its value is read as a
     * string array.
     */
    public static final String EXTRA_ON_DEMAND_PERMISSIONS = "onDemand";

    private ImageView mStartImageView;
    private TextView mNextButtonText;

    private boolean mOnDemandPermissionMode = false;
    private String[] mOnDemandPermissions = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_permissions);
        // If the permissions are already held, the result is set and finish() is called. finish()
        // does not end onCreate, so setPermissionView below still runs.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_ON_DEMAND_PERMISSIONS)) {
            if (RuntimePermissionUtil.hasAllCorePermissions(this)) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            mOnDemandPermissionMode = true;
            mOnDemandPermissions = getIntent().getStringArrayExtra(EXTRA_ON_DEMAND_PERMISSIONS);
            if (RuntimePermissionUtil.hasContactPermissions(this)) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
		Logging.d("mOnDemandPermissionMode = "+mOnDemandPermissionMode);
		setPermissionView();
	}

	@Override
	protected void onResume() {
		super.onResume();
        refreshPermissionView();
	}

	@Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isDenyFixed = false; // denied and no rationale to show any more
        boolean isPermissionGranted = false;
        switch (requestCode) {
            case DEFAULT_REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    // A permission is fixed-denied when it was refused and the system no longer
                    // offers a rationale for it. The flag is stored per permission, and a later
                    // grant overwrites it with false.
                    isDenyFixed = grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i]);
                    PreferenceHelper.instance(this).setUserDenyFixedPermission(permissions[i], isDenyFixed);
                    // Location and audio recording results are treated as granted for the overall
                    // check, so refusing them alone does not keep this screen open. Example:
                    // contacts granted and RECORD_AUDIO denied still reaches RESULT_OK, and the
                    // audio deny-fixed flag is still saved above.
                    if(permissions[i].toLowerCase(Locale.ROOT).contains("location") || permissions[i].toLowerCase(Locale.ROOT).contains("record_audio")){
                        grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    }
                    Logging.d(permissions[i] + " >> user fixed deny = " + isDenyFixed);
                }

                isPermissionGranted = RuntimePermissionUtil.verifyRequestGranted(grantResults);

                Logging.d("is all permissons granted =" + isPermissionGranted);
                // If a needed permission is still refused, the screen stays open and the button
                // can be tapped again.
                if (isPermissionGranted) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            default:
                Logging.d("unknown request code =" + requestCode);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_PERMISSIONS:
                // If the privacy policy screen was not accepted, nothing is requested.
                if (resultCode != RESULT_OK) {
                    return;
                }

                // Asks again for the missing permissions, since the set may have changed while the
                // policy screen was shown.
                requestPermissions(RuntimePermissionUtil.filterOutRequestPermissions(this), DEFAULT_REQUEST_CODE);
                break;
            default:
                Logging.d("unknown request code = " + requestCode);
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // The direct request path runs only in default mode, when no core permission has been
        // fixed-denied. Otherwise the system prompt would not appear, so a permission dialog is
        // opened instead.
        if (!hasUserFixedDenyPermissions() && !mOnDemandPermissionMode) {
            String[] permissions = RuntimePermissionUtil.filterOutRequestPermissions(this);
            // If no permissions are left to request, the tap does nothing.
            if (permissions.length < 1) {
                Logging.d("permissons to allow : NOTHING");
                return;
            }

            if (SystemUtil.isCountryKorea(this)) {
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.putExtra("first_call", true);
                startActivityForResult(intent, REQUEST_PERMISSIONS);
            } else {
                requestPermissions(permissions, DEFAULT_REQUEST_CODE);
            }
        } else {
            Intent permissionDialog = new Intent(this, PermissionCheckDialog.class);
            startActivity(permissionDialog);
        }
    }

	private void setPermissionView() {
        mNextButtonText = (TextView) findViewById(R.id.p2p_permisssion_btn_text);
        mNextButtonText.setOnClickListener(this);

		mStartImageView = (ImageView)findViewById(R.id.iv_splash);
        if (mStartImageView != null) {
            // Gives the splash image a spoken description made of two string resources joined by a
            // space.
            StringBuilder sb = new StringBuilder(getResources().getString(R.string.start_headset) + " "
                    + getResources().getString(R.string.start_image));
            mStartImageView.setContentDescription(sb);
        }
	}

    private boolean hasUserFixedDenyPermissions() {
        // Passes the core permission list to the preference store, which holds the flags written
        // in onRequestPermissionsResult.
        String[] corePermissions = RuntimePermissionUtil.getCorePermissions(getApplicationContext());
        return PreferenceHelper.instance(this).hasUserDenyFixedPermissions(corePermissions);
    }

    private void refreshPermissionView() {
        // && binds tighter than ||, so default mode checks the core permissions and on-demand mode
        // checks only the contact permissions.
        if (!mOnDemandPermissionMode && RuntimePermissionUtil.hasAllCorePermissions(this)
                || mOnDemandPermissionMode && RuntimePermissionUtil.hasContactPermissions(this)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
