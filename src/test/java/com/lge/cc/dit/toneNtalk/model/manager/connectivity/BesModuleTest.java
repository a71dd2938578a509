package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.EventID;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.PropertyObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.hex;
import static org.junit.Assert.assertEquals;

/**
 * A BES headset on its SPP link. Frame: type (2 bytes LE), length (2 bytes LE), payload. The app
 * sends the head of its command queue every 500 ms until the headset answers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class BesModuleTest {

    private final TestScheduler clock = new TestScheduler();
    private Application app;
    private BluetoothDevice device;
    private LinkTestEnv.Link headset;
    private final LinkTestEnv.Events events = new LinkTestEnv.Events();
    private ConnectionManager connection;
    private final AtomicInteger answers = new AtomicInteger();

    @Before
    public void connectHeadset() {
        // RxJava's computation scheduler is swapped for the test clock, so the 500 ms resend only
        // fires on clock.advanceTimeBy. It must be set before the module connects and schedules
        // its timer.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        app = LinkTestEnv.setUp();
        // the module is driven here without the app's headset service: the presenter's binding
        // to it is refused
        LinkTestEnv.noHeadsetService(app);
        device = LinkTestEnv.a2dpHeadset("LG HBS-FL7", "00:11:22:33:44:55");
        headset = LinkTestEnv.connect(app, device, events);
        connection = ConnectionManager.getInstance(app);
        // This counts every received frame the module publishes, so answer() can wait until one
        // more frame has been handled.
        PropertyObservable.getInstance().addListener((id, model, list, args) -> answers.incrementAndGet(),
                new EventID[]{EventID.UPDATA_RECE_DATA});
    }

    @After
    public void tearDown() {
        // the app lets go of the headset before it leaves, so no late link event outlives the test
        connection.CustomDisconnect();
        // The Link is dropped only after the app reports DISCONNECTED.
        await("disconnected", () -> events.has("DISCONNECTED"));
        headset.drop();
        // Restores the real schedulers so the test clock does not leak into the next test.
        RxJavaPlugins.reset();
    }

    /** The headset answers, and the app has taken the answer in. */
    private void answer(int... frame) {
        int before = answers.get();
        headset.write(frame);
        // Without this wait, the next tick could resend the command before the answer had removed
        // it from the queue.
        await("answer taken", () -> answers.get() > before);
    }

    /** The next frame the app sends on its 500 ms tick. */
    private String tick() {
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        // Five bytes make an empty command: type (2), length 1 (2), and one payload byte.
        return hex(headset.read(5));
    }

    @Test
    public void batteryIsAskedFirstAndItsAnswerReachesTheApp() {
        assertEquals("01 90 01 00 00", tick());
        // The length is 3, and the payload is the command's low type byte followed by 07 08. Here
        // 07 comes out as a left battery amount of 70.
        answer(0x01, 0x90, 3, 0, 0x01, 0x07, 0x08);
        assertEquals(LinkTestEnv.list("CONNECTED", app.getString(R.string.GET_BATTERY) + " 07 08"), events.snapshot());
        assertEquals(70, BesModule.getInstance(app).getLeftBatteryAmount());
        // the answered command leaves the queue: the volume query follows
        assertEquals("07 90 01 00 00", tick());
    }

    @Test
    public void unansweredCommandIsResentThenDroppedAndSettingsAreClamped() {
        // The battery query goes out on nine ticks in all with no answer. The tenth tick has
        // dropped it and moved on to the volume query.
        for (int i = 0; i < 9; i++) {
            assertEquals("01 90 01 00 00", tick());
        }
        assertEquals("07 90 01 00 00", tick());
        answer(0x07, 0x90, 2, 0, 0x07, 0x0A);
        assertEquals(LinkTestEnv.list("CONNECTED", app.getString(R.string.GET_VOLUME) + " 0a"), events.snapshot());

        // EQ index 1..4 goes out as 0..3; volume 0 as 1 and above the top as the top (16)
        connection.setEQ(4);
        connection.setVolume(0);
        assertEquals("08 90 01 00 03", tick());
        answer(0x08, 0x90, 1, 0, 0x08);
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        // Volume 0 goes out clamped to 1, in both payload bytes.
        assertEquals("06 90 02 00 01 01", hex(headset.read(6)));
        answer(0x06, 0x90, 1, 0, 0x06);
        connection.setVolume(30);
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        // 30 is above the top, so it goes out as 16 (0x10) in both bytes.
        assertEquals("06 90 02 00 10 10", hex(headset.read(6)));
    }

    @Test
    public void droppedLinkIsReconnectedAfterTwoSeconds() {
        events.received.clear();
        headset.drop();
        // This clears the device shadows left by the dropped link, so link(device) below gets the
        // socket of the new connection.
        ShadowBluetoothDevice.reset();
        headset = LinkTestEnv.link(device);
        await("reconnected", () -> {
            // Each poll moves the test clock 100 ms, so the reconnect fires after about twenty
            // polls, once two seconds have passed.
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            return events.has("CONNECTED");
        });
        assertEquals(LinkTestEnv.list("CONNECTED"), events.snapshot());
        // After reconnecting, the command queue starts over with the battery query.
        assertEquals("01 90 01 00 00", tick());
    }
}
