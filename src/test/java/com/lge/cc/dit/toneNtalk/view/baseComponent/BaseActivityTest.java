/*
 * Checks that a screen opened while a core permission is denied asks for it through
 * RequestPermissionsActivity. It stays open while the request is pending and closes itself when
 * the request comes back cancelled.
 */
package com.lge.cc.dit.toneNtalk.view.baseComponent;

import android.Manifest;
import android.app.Activity;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.RequestPermissionsActivity;
import com.lge.cc.dit.toneNtalk.view.activity.ToneSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class BaseActivityTest {

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Test
    public void aScreenShownWithoutCorePermissionsAsksForThemAndClosesIfRefused() {
        // The permission is denied before the screen is built, so the check during setup() finds
        // it missing.
        shadowOf(env.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ToneSettingActivity screen = Robolectric.buildActivity(ToneSettingActivity.class).setup().get();

        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RequestPermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());
        // 7 is the request code the screen uses. receiveResult below finds the pending request by
        // its intent and delivers the result with that code.
        assertEquals(7, ask.requestCode);
        assertFalse(screen.isFinishing());

        // A cancelled result stands for the user refusing the permission.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
