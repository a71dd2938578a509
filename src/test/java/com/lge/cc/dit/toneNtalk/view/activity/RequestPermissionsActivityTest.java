/*
 * Checks the permission screen's answers to the system prompt. Both READ_SMS and fine location are
 * denied before the screen is built. Granting SMS alone is enough to finish with RESULT_OK. A
 * permission denied for good sends the user to the permission check dialog, and the screen
 * finishes once the permission appears granted on resume. With a Korean SIM, the privacy policy
 * screen has to be accepted before the prompt is shown.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.Dialog.PermissionCheckDialog;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class RequestPermissionsActivityTest {

    // SMS is the permission that makes the screen ask; location is denied as well, to show it is
    // optional.
    private static final String SMS = Manifest.permission.READ_SMS;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    private ActivityController<RequestPermissionsActivity> controller;
    private RequestPermissionsActivity activity;

    @Before
    public void setUp() {
        // Denying these before setup means the screen sees both permissions missing when it is
        // created.
        shadowOf(env.app).denyPermissions(SMS, LOCATION);
        controller = Robolectric.buildActivity(RequestPermissionsActivity.class).setup();
        activity = controller.get();
    }

    private void tapNext() {
        activity.findViewById(R.id.p2p_permisssion_btn_text).performClick();
    }

    @Test
    public void nextAsksForTheMissingPermissionsAndLocationIsNotRequired() {
        tapNext();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(SMS, LOCATION)));

        // Only SMS is granted and location is denied, yet the screen still returns RESULT_OK and
        // closes.
        activity.onRequestPermissionsResult(0, new String[]{SMS, LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPermissionDeniedForGoodSendsTheUserToThePermissionCheck() {
        tapNext();
        // Denied with "don't ask again": no rationale may be shown any more.
        activity.onRequestPermissionsResult(0, new String[]{SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        // A permission denied with no rationale leaves the screen open instead of finishing.
        assertFalse(activity.isFinishing());

        // The second tap does not prompt again; it opens the permission check dialog.
        tapNext();
        assertEquals(PermissionCheckDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Allowed in the system settings, then back on this screen.
        shadowOf(env.app).grantPermissions(SMS);
        // Pausing and resuming makes the screen check its permissions again, and it now finds SMS
        // granted.
        controller.pause().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inKoreaThePrivacyPolicyIsShownBeforeThePrompt() {
        TelephonyManager telephony = (TelephonyManager) env.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country code kr is what puts the privacy policy ahead of the system prompt.
        shadowOf(telephony).setSimCountryIso("kr");
        tapNext();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowActivity.IntentForResult policy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.intent.getComponent().getClassName());

        // The policy screen is built from the intent that was started; its agree button sets
        // RESULT_OK and finishes it.
        PrivacyPolicyActivity policyScreen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy.intent).setup().get();
        policyScreen.findViewById(R.id.btn_setting).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(policyScreen).getResultCode());
        assertTrue(policyScreen.isFinishing());

        // Passing that result back to the permission screen lets it continue to the system prompt,
        // which now lists SMS.
        shadowOf(activity).receiveResult(policy.intent, Activity.RESULT_OK, null);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(SMS));
    }
}
