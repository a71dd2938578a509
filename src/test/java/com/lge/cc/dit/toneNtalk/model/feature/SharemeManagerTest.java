/*
 * Checks the share-me flow between Presenter and a connected CSR headset. After the link is up and
 * the connect-time requests are drained, a share-me request must produce one exact frame on the
 * link. While that search is on, voice recording is refused. A user-action frame from the headset
 * reporting share me connected must reach the registered listener as a single true status.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnSharemeListener;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class SharemeManagerTest {

    @Test
    public void shareMeRequestReachesTheHeadsetAndItsConnectedReportEndsTheSearch() {
        Application app = FeatureTestEnv.setUp();
        LinkTestEnv.Link headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS920", "00:11:22:33:44:55"));
        FeatureTestEnv.startService(app);
        // Frames can only be read once the app's own link to the headset is up.
        FeatureTestEnv.await("the headset link", () -> ConnectionManager.getInstance(app).CustomIsConnect());
        // what the app asks of a CSR headset on connecting: user actions, pedometer, battery
        headset.read(9 + 8 + 8);
        // Each status the listener receives is appended in order, so the final check covers both
        // the count and the values.
        List<Boolean> shared = new ArrayList<>();
        Presenter presenter = Presenter.getInstance(app);
        presenter.registerOnSharemeListener(new OnSharemeListener() {
            @Override
            public void onSharemeStatusChange(boolean on) {
                shared.add(on);
            }

            @Override
            public void onSharemeTimeout() {
            }
        });

        presenter.requestSharemeConnectMaster();
        // The whole request frame is compared byte for byte as hex text.
        assertEquals("FF 01 00 00 00 0A 40 B8", hex(headset.read(8)));
        // no voice memo while a share-me search is on
        assertFalse(presenter.startRecording());

        // user action notification: share me connected
        headset.write(0xFF, 1, 0, 3, 0x00, 0x0A, 0x40, 0x03, 0, 0x40, 0xBB);
        FeatureTestEnv.await("the share-me report", () -> !shared.isEmpty());
        // One report of true is expected, and no other status.
        assertEquals("[true]", shared.toString());
    }
}
