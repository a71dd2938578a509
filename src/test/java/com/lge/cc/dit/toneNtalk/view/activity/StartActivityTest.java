/*
 * Checks the start screen's stages after its one-second splash. start builds the screen, confirms
 * nothing has started yet, and advances the clock. ttsReady then answers the TextToSpeech the
 * stages created, and next reads the screen that was opened. The tests cover reading settings
 * being switched off when no engine exists, another edition being offered for removal until it is
 * gone, and refused permissions ending the start.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class StartActivityTest {

    /** The other edition of the app, listed in package_names. */
    private static final String OTHER_EDITION = "com.example.btreader_hk";

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private PreferenceHelper prefs;
    private StartActivity activity;

    @Before
    public void setUp() {
        // PreferenceHelper is set up before start, so each test can seed settings that the stages
        // read.
        prefs = PreferenceHelper.instance(env.app);
    }

    private void start() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing starts during setup itself; the stages wait until the splash delay has passed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the splash stays up for a second before the stages run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The system TTS answers the engine the start stage created; the phone has no engine. */
    private static void ttsReady(int status) {
        // Takes the most recently created TextToSpeech, so it must be called after the stage that
        // creates it has run.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the app's own init listener with the given status, as the system would once the
        // engine had answered.
        shadowOf(tts).getOnInitListener().onInit(status);
    }

    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutATtsEngineReadingIsSwitchedOffAndTheMainScreenOpens() {
        // Both reading settings start on, so the test can see the start switch them off.
        prefs.putTTSStatus(true);
        prefs.putIsReadServiceOn(true);
        start();

        // Even a SUCCESS answer leads to both settings being switched off, because the phone has
        // no engine.
        ttsReady(TextToSpeech.SUCCESS);

        assertFalse(prefs.getTTSStatus());
        assertFalse(prefs.isReadServiceOn());
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherInstalledEditionIsOfferedForRemovalUntilItIsGone() {
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER_EDITION;
        // Installing the other edition's package makes the start stop and offer its removal.
        shadowOf(env.app.getPackageManager()).installPackage(other);
        start();

        ShadowActivity.IntentForResult remove = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, remove.intent.getAction());
        // The removal is requested through ACTION_DELETE with a package URI naming the other
        // edition.
        assertEquals(Uri.parse("package:" + OTHER_EDITION), remove.intent.getData());

        // Cancelled: offered again.
        shadowOf(activity).receiveResult(remove.intent, Activity.RESULT_CANCELED, null);
        remove = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("package:" + OTHER_EDITION), remove.intent.getData());
        // No TextToSpeech exists yet, which shows that the later stages wait until the other
        // edition is gone.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Removed: the start goes on.
        shadowOf(env.app.getPackageManager()).deletePackage(OTHER_EDITION);
        // The package is removed first, so that the check the screen makes after RESULT_OK finds
        // it gone.
        shadowOf(activity).receiveResult(remove.intent, Activity.RESULT_OK, null);
        // An ERROR answer from the engine does not stop the start; the main screen still follows.
        ttsReady(TextToSpeech.ERROR);
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void missingPermissionsAreAskedForAndRefusingThemEndsTheStart() {
        shadowOf(env.app).denyPermissions(Manifest.permission.READ_SMS);
        start();
        ttsReady(TextToSpeech.ERROR);

        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // The permission screen is started for a result with request code 7, and the start screen
        // stays open to wait for it.
        assertEquals(7, ask.requestCode);
        assertEquals(RequestPermissionsActivity.class.getName(), next());
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        // A cancelled permission screen ends the start without opening the main screen.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
