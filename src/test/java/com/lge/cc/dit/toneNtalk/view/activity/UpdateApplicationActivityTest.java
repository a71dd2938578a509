/*
 * Tests that the update screen compares the app's own versionName with the version an UpdateServer
 * publishes for the package. After setup the result area appears only once the version has been
 * fetched, so each check waits with LinkTestEnv.await before reading the info text, the
 * latest-version label and the update button. A second round republishes the app's own version and
 * pauses and resumes the screen, which makes it read the page again.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store page comes from the stand-in server over HTTPS (README: Stand-ins). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class UpdateApplicationActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Test
    public void theStoresVersionDecidesWhetherAnUpdateIsOffered() throws Exception {
        // Kept so the server can later publish exactly the installed version and the screen can
        // report it as latest.
        String own = env.app.getPackageManager().getPackageInfo(env.app.getPackageName(), 0).versionName;
        // try-with-resources closes the server even when an assertion fails.
        try (UpdateServer store = new UpdateServer()) {
            // The test expects 3.1.0 to be treated as newer than the installed version, so an
            // update is offered.
            store.publish(env.app.getPackageName(), "3.1.0");
            ActivityController<UpdateApplicationActivity> screen =
                    Robolectric.buildActivity(UpdateApplicationActivity.class).setup();
            View result = screen.get().findViewById(R.id.rl_update);
            TextView info = screen.get().findViewById(R.id.tv_update_info);
            // The check polls for visibility instead of asserting right after setup because the
            // result is filled in only after the fetch.
            LinkTestEnv.await("the store's version", () -> result.getVisibility() == View.VISIBLE);
            assertEquals(env.app.getString(R.string.tone_n_talk_ios_need_update), info.getText().toString());
            TextView latest = screen.get().findViewById(R.id.tv_latest_version);
            // The label is "Latest version : v" followed by the published version string.
            assertEquals("Latest version : v3.1.0", latest.getText().toString());
            assertTrue(screen.get().findViewById(R.id.btn_update).isEnabled());

            // the screen reads the page again when it comes back
            store.publish(env.app.getPackageName(), own);
            screen.pause().resume();
            LinkTestEnv.await("the store's version", () -> result.getVisibility() == View.VISIBLE);
            assertEquals(env.app.getString(R.string.tone_n_talk_ios_notice_latest_version), info.getText().toString());
            // With equal versions the button stays disabled.
            assertFalse(screen.get().findViewById(R.id.btn_update).isEnabled());
        }
    }
}
