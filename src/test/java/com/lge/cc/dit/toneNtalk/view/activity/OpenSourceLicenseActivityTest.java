/*
 * Checks that the license screen loads its notice page from the app's assets into its WebView, and
 * that this asset is really packaged with the app.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.os.Looper;
import android.webkit.WebView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class OpenSourceLicenseActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Test
    public void showsTheBundledNotice() throws Exception {
        OpenSourceLicenseActivity activity = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        // Idling the main looper for 100 ms lets anything the screen posted during setup run
        // before the WebView's last URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        WebView notice = activity.findViewById(R.id.opensource_view);
        // The shadow only records the URL handed to the WebView and does not load the page, so the
        // asset's presence is checked separately: AssetManager.open throws if the file is absent,
        // which fails the test.
        assertEquals("file:///android_asset/OSSNotice.html", shadowOf(notice).getLastLoadedUrl());
        // the page it loads is packaged with the app
        activity.getAssets().open("OSSNotice.html").close();
    }
}
