/*
 * Checks first-run seeding of the per-app read and vibrate lists and the service switches built on
 * them. Lists are flattened to "package=checked" strings so whole lists compare as text.
 */
package com.lge.cc.dit.toneNtalk.utils.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private static List<String> packages(List<AppsBean> apps) {
        List<String> names = new ArrayList<>();
        for (AppsBean app : apps) {
            names.add(app.getPackageName() + "=" + app.getIsCheck());
        }
        return names;
    }

    @Test
    public void firstRunListsTheMessengersAndTheSmsAppOnceAndReadingNeedsTheNotificationSwitch() {
        Application app = FeatureTestEnv.setUp();
        // The default SMS app is stored as a secure setting before seeding, and the test expects
        // it to be the last entry of the seeded list.
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.android.messaging");
        PreferenceHelper prefs = PreferenceHelper.instance(app);

        prefs.setDefaultApp();
        List<String> listed = packages(prefs.getReadApps());
        // Five messenger packages come first in this order, then the SMS app, all checked; the
        // vibrate list must hold the same entries.
        assertEquals("[com.kakao.talk=true, com.whatsapp=true, com.facebook.orca=true, jp.naver.line.android=true, "
                + "com.tencent.mm=true, com.android.messaging=true]", listed.toString());
        assertEquals(listed, packages(prefs.getVibrateApps()));

        // After one entry is removed and stored, seeding again leaves five, so setDefaultApp does
        // not refill lists that already exist.
        ArrayList<AppsBean> mine = prefs.getReadApps();
        mine.remove(0);
        prefs.putReadApps(mine);
        prefs.setDefaultApp();
        assertEquals(5, prefs.getReadApps().size());

        // Both services report off while apps are checked, until the notification-access switch is
        // stored as on.
        assertFalse(prefs.isReadServiceOn());
        assertFalse(prefs.isVibrateServiceOn());
        prefs.putIsNotificationServiceOn(true);
        assertTrue(prefs.isReadServiceOn());
        assertTrue(prefs.isVibrateServiceOn());
    }
}
