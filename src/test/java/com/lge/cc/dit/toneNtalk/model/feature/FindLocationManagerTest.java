/*
 * Robolectric tests for what the app saves when an A2DP headset disconnects: the latest headset
 * type, and for one model class the last known location and the time it was saved. setUp turns
 * location on and gives the network and GPS providers the same fix, so every test starts with a
 * place available. disconnect() sends the A2DP state broadcast and runs the main looper, so the
 * receiver's work is done before the assertions read PreferenceHelper. Each test registers a
 * headset through LinkTestEnv.a2dpHeadset and starts the feature service before it disconnects.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class FindLocationManagerTest {

    private Application app;
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        prefs = PreferenceHelper.instance(app);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        // Both providers get the same coordinates (37.5665, 126.978), so the first test passes
        // whichever provider is read; the second test overrides one provider at a time.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(37.5665);
            here.setLongitude(126.978);
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
    }

    private void disconnect() {
        LinkTestEnv.a2dp();
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        // Running the main looper delivers the broadcast and any work it posts; without it the
        // assertions could read the preferences before anything is saved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void earbudsLeavingThePhoneSaveWhereAndWhenTheyWereLastConnected() {
        LinkTestEnv.a2dpHeadset("LG HBSF110", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);
        // The time is taken after the service starts and before the disconnect, so getGPSTime() >=
        // before shows the time was written by the disconnect.
        long before = System.currentTimeMillis();

        disconnect();

        assertEquals(FeatureListUtil.eModelClassification.TWS_TONE, prefs.getLatestTone());
        // A delta of 0 requires the saved coordinates to be exactly the fix's values.
        assertEquals(37.5665, prefs.getLatitude(), 0);
        assertEquals(126.978, prefs.getLongitude(), 0);
        assertTrue(prefs.getGPSTime() >= before);
    }

    @Test
    public void thePlaceComesFromWhicheverProviderHasAFix() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location busan = new Location(LocationManager.GPS_PROVIDER);
        busan.setLatitude(35.1796);
        busan.setLongitude(129.0756);
        LinkTestEnv.a2dpHeadset("LG HBSF110", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);

        // network location off: the GPS fix is saved
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With network off and the GPS fix moved to 35.1796, 129.0756, only a read from GPS can
        // produce those numbers.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, busan);
        disconnect();
        assertEquals(35.1796, prefs.getLatitude(), 0);
        assertEquals(129.0756, prefs.getLongitude(), 0);

        // both on, but GPS has no fix yet: the network fix is saved
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Clearing the GPS fix leaves the network fix from setUp (37.5665) as the only source.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The headset is registered again because the previous disconnect ended its link.
        LinkTestEnv.a2dpHeadset("LG HBSF110", "00:11:22:33:44:55");
        disconnect();
        assertEquals(37.5665, prefs.getLatitude(), 0);
    }

    @Test
    public void neckbandLeavingThePhoneSavesNoPlaceAndClearsTheSavedTime() {
        // A nonzero time is stored first, so a 0 afterwards shows the disconnect cleared it.
        prefs.putGPSTime();
        LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);

        disconnect();

        assertEquals(FeatureListUtil.eModelClassification.CLASSIC_TONE, prefs.getLatestTone());
        // For this model both the time and the latitude come back as 0, so no place was written.
        assertEquals(0, prefs.getGPSTime());
        assertEquals(0, prefs.getLatitude(), 0);
    }
}
