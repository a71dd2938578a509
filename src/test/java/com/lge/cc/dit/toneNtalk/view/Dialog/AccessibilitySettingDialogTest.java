/*
 * Opens the accessibility-setting dialog with the title and summary extras its caller passes. It
 * then checks that each way of leaving, whether OK, cancel or back, finishes the activity with the
 * matching result code. The result intent must also carry the flag saying the answer came from the
 * dialog.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.app.Activity;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class AccessibilitySettingDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // Extra keys are string resources, so they are looked up through the application rather than
    // written as literals.
    private AccessibilitySettingDialog open() {
        // as BaseAccessibilityActivity.startAccessibilityDialog starts it
        Intent intent = new Intent(mEnv.app, AccessibilitySettingDialog.class)
                .putExtra(mEnv.app.getString(R.string.dialog_title), mEnv.app.getString(R.string.setting))
                .putExtra(mEnv.app.getString(R.string.dialog_summary), "Allow notification access?");
        return Robolectric.buildActivity(AccessibilitySettingDialog.class, intent).setup().get();
    }

    // The flag is the boolean extra keyed by the intent_isdialog string. It is read with a false
    // default, so a result without the flag fails.
    private void assertResult(AccessibilitySettingDialog dialog, int resultCode) {
        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(resultCode, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(mEnv.app.getString(R.string.intent_isdialog), false));
    }

    @Test
    public void everyAnswerTellsTheCallerItCameFromTheDialog() {
        AccessibilitySettingDialog dialog = open();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertResult(dialog, Activity.RESULT_OK);

        // Each answer finishes its activity, so a new instance is built for the next answer.
        dialog = open();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertResult(dialog, Activity.RESULT_CANCELED);

        dialog = open();
        // Back must behave like cancel, flag included.
        dialog.onBackPressed();
        assertResult(dialog, Activity.RESULT_CANCELED);
    }
}
