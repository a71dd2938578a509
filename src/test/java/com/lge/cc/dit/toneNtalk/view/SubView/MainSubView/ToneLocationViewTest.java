/*
 * Tests the tone location entry that appears after earbuds were connected and have gone. The
 * helper seeds preferences with the latest model class and a stored GPS time before it opens the
 * home screen, and the entry then shows a last-connection summary. One test follows the click to
 * ToneLocationActivity. The other denies the location permissions first, and the same click then
 * starts PermissionCheckDialog instead.
 */
package com.lge.cc.dit.toneNtalk.view.SubView.MainSubView;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.Dialog.PermissionCheckDialog;
import com.lge.cc.dit.toneNtalk.view.activity.ToneLocationActivity;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.lge.cc.dit.toneNtalk.view.ViewTestEnv.subView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ToneLocationViewTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    // The preferences are written before openMain so the home screen it builds starts from them.
    private MainActivity openAfterEarbudsLeft() {
        PreferenceHelper prefs = PreferenceHelper.instance(mEnv.app);
        prefs.putLatestTone(FeatureListUtil.eModelClassification.TWS_TONE);
        // putGPSTime takes no value; the summary check below compares only the prefix, never the
        // time text.
        prefs.putGPSTime();
        return mEnv.openMain();
    }

    @Test
    public void lastConnectionTimeOfEarbudsOpensTheirLocation() {
        MainActivity main = openAfterEarbudsLeft();
        ToneLocationView view = subView(main, ToneLocationView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        String summary = ((TextView) view.findViewById(R.id.tv_tone_location_summary)).getText().toString();
        // The summary is passed as the failure message so a mismatch prints what was actually
        // shown.
        assertTrue(summary, summary.startsWith(mEnv.app.getString(R.string.tone_n_talk_ios_last_connection_time) + ":"));

        view.findViewById(R.id.item_tone_location).performClick();
        assertEquals(ToneLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionTheAppSettingsAreOffered() {
        // Both location permissions are denied on the application's shadow before the activity is
        // built.
        shadowOf(mEnv.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = openAfterEarbudsLeft();
        subView(main, ToneLocationView.class).findViewById(R.id.item_tone_location).performClick();
        assertEquals(PermissionCheckDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
