/*
 * Checks that the connected headset's model name decides which features Presenter offers. With an
 * A2DP headset named "LG HBS820S" present when the service starts, Presenter reports its model and
 * its tone-setting list. It also reports recording support and leaves out one main-list feature.
 * After an A2DP disconnect broadcast is handled, the model name is empty and a feature from that
 * list is no longer supported.
 */
package com.lge.cc.dit.toneNtalk.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eMainList;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil.eToneSettingList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class DeviceInfoManagerTest {

    @Test
    public void connectedHeadsetsModelDecidesTheFeaturesOfferedUntilItLeaves() {
        Application app = FeatureTestEnv.setUp();
        // Only the A2DP device is registered; no Lorvevel link is made, so model and features come
        // from the device name alone.
        LinkTestEnv.a2dpHeadset("LG HBS820S", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);
        Presenter presenter = Presenter.getInstance(app);

        // The reported model drops the leading "LG " of the device name.
        assertEquals("HBS820S", presenter.getModelName());
        // The list for argument 1 must hold exactly these four entries in this order.
        assertEquals(Arrays.asList(eToneSettingList.SPEED_DIAL_VIEW, eToneSettingList.FF_BUTTON_VIEW,
                eToneSettingList.VP_VIEW, eToneSettingList.FINE_MY_PHONE), presenter.getModelFeatureList(1));
        assertTrue(presenter.isRecordingSupportHeadset());
        assertFalse(presenter.isSupportFeature(eMainList.TONE_LOCATION_VIEW));

        // The device list is emptied before the disconnect broadcast, and the looper is drained so
        // the change is handled before the checks.
        LinkTestEnv.a2dp();
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", presenter.getModelName());
        assertFalse(presenter.isSupportFeature(eToneSettingList.SPEED_DIAL_VIEW));
    }
}
