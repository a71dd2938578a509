/*
 * Checks that a fired event reaches only the listeners registered for its id, only after the main
 * looper runs, and no longer once the listener has been removed.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropertyObservableTest {

    @Test
    public void firedHeadsetEventReachesItsListenersOnTheMainThreadUntilRemoved() {
        final List<Object> received = new ArrayList<>();
        Event listener = (eventId, data, datas, extdata) -> received.add(extdata[0]);
        PropertyObservable observable = PropertyObservable.getInstance();
        observable.addListener(listener, new EventID[]{EventID.BT_CONNECTED});

        observable.fireEvent(EventID.BT_CONNECTED, null, null, "battery");
        observable.fireEvent(EventID.BT_DISCONNED, null, null, "ignored");
        // Delivery is posted to the main thread, so nothing has arrived before the looper idles;
        // the BT_DISCONNED event, which the listener did not register for, never arrives.
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("battery", received.get(0));

        observable.removeListener(listener);
        observable.fireEvent(EventID.BT_CONNECTED, null, null, "late");
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one, so the event fired after removal was not delivered.
        assertEquals(1, received.size());
    }
}
