/*
 * Guide screen that sends the user from a connected earphone to a separate companion app. The
 * device name comes from the "extra_device_name" intent extra and is appended to the toolbar
 * title. It also decides whether content2 is shown and whether leaving disconnects BesModule and
 * posts EXIT_APP on RxBus. Tapping the link starts the companion app when the package manager has
 * a launch intent for it, and otherwise opens its store page. The link, a recording start and
 * onUserLeaveHint each run that disconnect step before finish.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BesModule;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class ToneNTalkFreeInstallGuideActivity extends BaseActivity {
    private String deviceName;

    /**
     * Package name used both to test installation and to build the store URI.
     */
    private static final String TONE_N_TALK_FREE_PACKAGE_NAME = "com.lge.tonentalkplus.tonentalkfree";
    @BindView(R.id.content2)
    View content2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_n_talk_free_install_guide);
        // bind
        ButterKnife.bind(this);
        // view init
        initViews();
    }

    private void initViews() {
        deviceName = getIntent().getStringExtra("extra_device_name");
        setDefaultToolbar(getString(R.string.lg_tone_talk_for_title) + deviceName);
        // content2 is made visible only for names matched by the FN-series or FL7 lists; otherwise
        // its visibility is left as the layout sets it.
        if (StringUtil.indexOfAny(deviceName, BTManager.LG_FN_SERIES_EARBUDS)
                || StringUtil.indexOfAny(deviceName, BTManager.LG_FL7_EARBUDS)) {
            content2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * recording status change
     *
     * @param isRecording
     */
    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if (isRecording) {
            sppDisconnectingAndExitApp();

            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Runs when the user leaves through navigation such as Home; the same
        // disconnect-and-finish sequence as the link runs here.
        sppDisconnectingAndExitApp();

        finish();
    }


    /**
     * Headset connection changes are ignored on this screen.
     */
    @Override
    protected void headsetConnectionChanged() {

    }

    @OnClick(R.id.go_to_link)
    void goToLink() {
        // Installation is judged by whether a launch intent exists, so an installed package with
        // no launcher entry is treated as not installed and sent to the store.
        if (isInstalledToneNTalkFreeApp(this)) {
            startToneNTalkFreeApp(this);
        } else {
            goMarketToneNTalkFreeApp(this);
        }

        sppDisconnectingAndExitApp();

        finish();
    }

    private boolean isInstalledToneNTalkFreeApp(final Context context) {

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(TONE_N_TALK_FREE_PACKAGE_NAME);
        return (intent != null);
    }

    private void startToneNTalkFreeApp(final Context context) {

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(TONE_N_TALK_FREE_PACKAGE_NAME);
        context.startActivity(intent);

    }

    private void goMarketToneNTalkFreeApp(final Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If no activity handles the market URI, the ActivityNotFoundException is only logged;
            // goToLink still disconnects and finishes.
            intent.setData(Uri.parse("market://details?id=" + TONE_N_TALK_FREE_PACKAGE_NAME));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Logging.e("goMarketToneNTalkFreeApp - ActivityNotFoundException : " + anfe.getMessage());
        }
    }

    private void sppDisconnectingAndExitApp() {
        // Only FL7 device names trigger the disconnect and the app-wide EXIT_APP message; for
        // other devices this method does nothing.
        if (StringUtil.indexOfAny(deviceName, BTManager.LG_FL7_EARBUDS)) {
            BesModule besModule = BesModule.getInstance(this);
            besModule.disconnecting();
            RxBus.getInstance().sendEmptyMessage(RxEvent.EXIT_APP);
        }
    }
}
