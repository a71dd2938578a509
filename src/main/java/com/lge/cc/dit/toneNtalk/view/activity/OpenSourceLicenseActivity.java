/*
 * Displays the bundled OSS notice HTML from the app assets in a zoomable WebView. The loading
 * spinner is hidden once the page finishes, and the activity closes when recording starts.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class OpenSourceLicenseActivity extends BaseActivity {
    private WebView mWebView = null;
    /**
     * Created at construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler mHandler = new Handler();

    protected void headsetConnectionChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_license);

        setDefaultToolbar(getString(R.string.tone_n_talk_ios_oss_notification));

        mWebView = (WebView) findViewById(R.id.opensource_view);
        // Fitting the page to the screen width is enabled only from KitKat on; zoom settings apply
        // on every version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
        }
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                ((ProgressBar) findViewById(R.id.pb_loading)).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The asset loads 100 ms after each resume, so returning to the screen reloads the page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("file:///android_asset/OSSNotice.html");
            }
        }, 100);
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        if(isRecording)
        {
            finish();
        }
    }
}
