/*
 * Exercises TTSCheckDialog through a Robolectric ActivityController so the test can leave the
 * activity and come back. One path opens the system TTS settings, then returns with a system
 * engine chosen, plays the sample, and lets the checked box clear the show-again preference on OK.
 * The other hides the box and shows that OK then stores true. FeatureTestEnv switches the engine,
 * reports it ready and records what was spoken, and the main looper is advanced by hand for the
 * delayed sample.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class TTSCheckDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Returns the controller rather than the activity so that lifecycle steps can be driven later;
    // askShowAgain becomes the tts_check_show extra.
    private ActivityController<TTSCheckDialog> open(boolean askShowAgain) {
        Intent intent = new Intent(mEnv.app, TTSCheckDialog.class)
                .putExtra(mEnv.app.getString(R.string.tts_check_show), askShowAgain);
        return Robolectric.buildActivity(TTSCheckDialog.class, intent).setup();
    }

    @Test
    public void engineChosenInSettingsSpeaksTheSampleAndOkRemembersTheBox() {
        ActivityController<TTSCheckDialog> controller = open(true);
        TTSCheckDialog dialog = controller.get();

        dialog.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        // The settings button opens the screen by action string, not by class.
        assertEquals("com.android.settings.TTS_SETTINGS", next.getAction());
        // The bit test checks FLAG_ACTIVITY_NEW_TASK alone, whatever other flags the intent
        // carries.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the user picks a system engine there and comes back
        controller.pause().stop();
        // The engine is switched between stop and restart, as if the change were made while the
        // settings screen was in front.
        FeatureTestEnv.useSystemTts(mEnv.app);
        controller.restart().start().resume();
        // The engine reports ready only after the dialog has resumed.
        FeatureTestEnv.engineReady();

        dialog.findViewById(R.id.rl_check_tts).performClick();
        // The reading indicator shows at once, before anything is spoken.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_tts_reading).getVisibility());
        // the sample follows a short silence and the beep
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(FeatureTestEnv.spoken().contains(mEnv.app.getString(R.string.tts_speech_synthesis_in_lan)));

        ((CheckBox) dialog.findViewById(R.id.chk_not_show_again)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        // A checked box followed by OK writes false.
        assertFalse(PreferenceHelper.instance(mEnv.app).getShowTTSCheckDialog());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutTheBoxOkKeepsAsking() {
        // The preference is set to false first, so the true read after OK can only come from the
        // dialog writing it.
        PreferenceHelper.instance(mEnv.app).putShowTTSCheckDialog(false);
        TTSCheckDialog dialog = open(false).get();
        // With askShowAgain false, the box is GONE rather than just unchecked.
        assertEquals(View.GONE, dialog.findViewById(R.id.chk_not_show_again).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(PreferenceHelper.instance(mEnv.app).getShowTTSCheckDialog());
        assertTrue(dialog.isFinishing());
    }
}
