/*
 * Runs the whole launch from the launcher intent to the main screen with the headset connected.
 * Every core permission is denied and the headset is connected first. Each screen the app starts
 * is then built from the intent recorded on the application, through next. StartActivity runs its
 * stages and opens the permission screen. The test grants everything the prompt asks for and hands
 * the result back, and the main screen then shows the connected headset once the link is up.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class, StandInHeadset.Speech.class})
public class StartFlowTest {

    // FeatureTestEnv.setUp runs when the test instance is created, before the test method, and
    // returns the application that the whole flow shares.
    private final Application app = FeatureTestEnv.setUp();

    /** The next screen the app started, which must be this one, created as Android would. */
    private <T extends Activity> ActivityController<T> next(Class<T> screen, int requestCode) {
        // Reads the application-wide record of started screens, so it finds a screen whichever
        // activity started it.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Building from the started intent gives the new screen the extras the previous screen
        // sent.
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    @Test
    public void launcherLeadsThroughTheStagesAndPermissionPromptToTheMainScreenWithTheHeadsetConnected() {
        // first run: the user has allowed nothing yet
        shadowOf(app).denyPermissions(RuntimePermissionUtil.getCorePermissions(app));
        // The headset is connected before launch, so that the main screen can report it at the
        // end.
        StandInHeadset.connect(StandInHeadset.GAIA);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartServiceActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(StartServiceActivity.class, launcher).setup();

        // A request code of -1 means a plain startActivity, not a start for a result.
        ActivityController<StartActivity> start = next(StartActivity.class, -1);
        // the splash second, then the stages; the speech engine answers the TTS check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The start screen is paused as it would be once the permission screen covers it.
        start.pause();
        ActivityController<RequestPermissionsActivity> ask = next(RequestPermissionsActivity.class, 7);
        ask.get().findViewById(R.id.p2p_permisssion_btn_text).performClick();
        ShadowActivity.PermissionsRequest prompt = shadowOf(ask.get()).getLastRequestedPermission();
        // The permissions are granted in the app before the callback, so that checks made
        // afterwards see them as allowed.
        shadowOf(app).grantPermissions(prompt.requestedPermissions);
        int[] allowed = new int[prompt.requestedPermissions.length];
        Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        ask.get().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, allowed);
        assertTrue(ask.get().isFinishing());
        // This entry is discarded so that the next read reaches the main screen.
        shadowOf(app).getNextStartedActivityForResult(); // the system's prompt itself
        // The permission screen's own result code is passed back to the start screen, which
        // matches it by the intent it started.
        shadowOf(start.get()).receiveResult(ask.getIntent(), shadowOf(ask.get()).getResultCode(), null);

        MainActivity main = next(MainActivity.class, -1).get();
        assertTrue(start.get().isFinishing());
        // The link comes up asynchronously, so the test waits until BTManager reports it connected
        // before reading the label.
        LinkTestEnv.await("the GAIA link", BTManager::isConnectedBTCustom);
        TextView connected = main.findViewById(R.id.tv_connect_info);
        // The connected label is the formatted connected string filled with the headset's name.
        assertEquals(main.getString(R.string.tone_n_talk_ios_connected_1, "LG HBS1120"), connected.getText().toString());
    }
}
