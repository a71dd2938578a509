/*
 * Registers a permission group and a permission in it with Robolectric's package manager, denies
 * that permission, and opens the permission-check dialog with no extras. The dialog must find the
 * denied permission's group by itself. It puts the app name and the group's label into its
 * summary. On OK it opens the app's details page in system settings and finishes with RESULT_OK.
 */
package com.lge.cc.dit.toneNtalk.view.Dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class PermissionCheckDialogTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    @Test
    public void namesTheDeniedGroupAndOpensTheAppsSettings() {
        // the phone's contacts permission group, whose permission the user turned off for good
        PermissionGroupInfo group = new PermissionGroupInfo();
        // The permission's group field points at this name, and the group's non-localized label is
        // the text the summary must end with.
        group.name = "android.permission-group.CONTACTS";
        group.nonLocalizedLabel = "Contacts";
        shadowOf(mEnv.app.getPackageManager()).addPermissionGroupInfo(group);
        PermissionInfo permission = new PermissionInfo();
        permission.name = Manifest.permission.READ_CONTACTS;
        permission.group = group.name;
        shadowOf(mEnv.app.getPackageManager()).addPermissionInfo(permission);
        // READ_CONTACTS is the only permission denied here, so its group's label is the one
        // expected in the summary.
        shadowOf(mEnv.app).denyPermissions(Manifest.permission.READ_CONTACTS);

        // started with no extras, as ToneLocationView and RequestPermissionsActivity do
        PermissionCheckDialog dialog = Robolectric.buildActivity(PermissionCheckDialog.class,
                new Intent(mEnv.app, PermissionCheckDialog.class)).setup().get();
        String summary = ((TextView) dialog.findViewById(R.id.tv_dialog_summary)).getText().toString();
        // The summary is also the assertion message, so a failure prints the whole text.
        assertTrue(summary, summary.endsWith("Contacts"));
        assertTrue(summary, summary.contains(mEnv.app.getString(R.string.app_name)));

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The data Uri uses the package scheme with the app's own package name, which tells the
        // details screen which app to show.
        assertEquals(Uri.parse("package:" + mEnv.app.getPackageName()), next.getData());
        // OK both starts the settings screen and returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
