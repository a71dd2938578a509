/*
 * Checks the sign-in request dialog's three answers against the stored flag that stops the app
 * asking again. OK returns RESULT_OK and, once sign-in completes, sets the flag and closes. Later
 * clears the flag and returns RESULT_OK. Cancel sets the flag and returns RESULT_CANCELED.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.view.View;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class GoogleFitSignInRequestDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    private GoogleFitSignInRequestDialog open() {
        return Robolectric.buildActivity(GoogleFitSignInRequestDialog.class).setup().get();
    }

    // True means the request is not to be shown again.
    private boolean requestDisabled() {
        return PreferenceHelper.instance(mEnv.app).getGoogleFitRequestDisable();
    }

    @Test
    public void confirmSignsInAndStopsAsking() {
        GoogleFitSignInRequestDialog dialog = open();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // once the sign-in client connects, the app stops asking and closes the dialog
        await("signed in", this::requestDisabled);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void laterAsksAgainAndCancelStopsAsking() {
        GoogleFitSignInRequestDialog dialog = open();
        View later = dialog.findViewById(R.id.btn_later);
        assertEquals(View.VISIBLE, later.getVisibility());
        // The flag is set to true first, so the later answer is seen to clear it rather than just
        // leave it false.
        PreferenceHelper.instance(mEnv.app).setGoogleFitRequestDisable(true);
        later.performClick();
        assertFalse(requestDisabled());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        // The first dialog has finished, so cancel is tried on a new one.
        dialog = open();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(requestDisabled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
