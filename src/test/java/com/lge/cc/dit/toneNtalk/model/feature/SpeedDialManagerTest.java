/*
 * Checks the speed-dial key on a Lorvevel-linked headset in favourite-call mode with two saved
 * contacts. Each key press is written to the link as an indication frame. Speech goes through the
 * system TTS, so the tests follow the whole spoken history in order. A call is placed through a
 * full-screen notification when the app is in the background, and as a started activity when an
 * activity is in front. An empty contact list is announced.
 */
package com.lge.cc.dit.toneNtalk.model.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.activity.OpenSourceLicenseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class SpeedDialManagerTest {

    /**
     * Set up fresh for each test by setUp.
     */
    private Application app;
    private LinkTestEnv.Link headset;
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        prefs = PreferenceHelper.instance(app);
        // Speed-dial mode is favourite calls, with Ann first and Bob second. Each test relies on
        // that order.
        prefs.putSpeedDialMode(app.getResources().getInteger(R.integer.speed_dial_favorite_call));
        prefs.putSpeedDialSelectedContacts("[{\"id\":\"1\",\"name\":\"Ann\",\"phone\":\"0101111\"},"
                + "{\"id\":\"2\",\"name\":\"Bob\",\"phone\":\"0102222\"}]");
        // System TTS is used so FeatureTestEnv.spoken can report every phrase said.
        FeatureTestEnv.useSystemTts(app);
        headset = LinkTestEnv.link(LinkTestEnv.a2dpHeadset("LG HBS1110", "00:11:22:33:44:55"));
        FeatureTestEnv.startService(app);
        // Key frames are only written once the app's link to the headset is up.
        FeatureTestEnv.await("the headset link", () -> ConnectionManager.getInstance(app).CustomIsConnect());
    }

    /** A key of the headset: an indication frame of the Lorvevel link. */
    private void press(int key, int... payload) {
        // The header carries the key id as its second byte and the payload length as its fourth;
        // with no payload the second write sends nothing.
        headset.write(0x83, key, 0, payload.length, 0);
        headset.write(payload);
    }

    private void awaitSpoken(String... texts) {
        // The whole spoken list must match in order, so any extra or missing phrase keeps the wait
        // going.
        FeatureTestEnv.await("speech " + Arrays.toString(texts), () -> FeatureTestEnv.spoken().equals(Arrays.asList(texts)));
    }

    @Test
    public void speedDialKeyReadsFavouritesStepsBackAroundAndCallsTheChosenOneFromTheBackground() {
        // The first speed-dial press reads the first favourite.
        press(0x42);
        awaitSpoken("Ann");
        // Key 0x41 with payload 0 moves to Bob; with only two entries that result holds whichever
        // way the step goes.
        press(0x41, 0);
        awaitSpoken("Ann", "Bob");
        // A second speed-dial press on a read-out name calls that contact.
        press(0x42);
        awaitSpoken("Ann", "Bob", "Calling Bob");

        // No activity is in front, so the call is expected as a notification whose full-screen
        // intent dials.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FeatureTestEnv.await("the call notification", () -> shadowOf(notifications).getNotification(SpeedDialManager.OUTGOING_CALL_ID) != null);
        Notification call = shadowOf(notifications).getNotification(SpeedDialManager.OUTGOING_CALL_ID);
        Intent dial = shadowOf(call.fullScreenIntent).getSavedIntent();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0102222", dial.getDataString());
    }

    @Test
    public void callIsPlacedAtOnceInFrontAndAnEmptyListIsSaidSo() {
        // An activity set up here puts the app in front, so the call should start directly rather
        // than through a notification.
        Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup();
        press(0x42);
        awaitSpoken("Ann");
        press(0x42);
        // getNextStartedActivity consumes entries, so the lambda keeps polling until it sees the
        // call to Ann's number.
        FeatureTestEnv.await("the call", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && Intent.ACTION_CALL.equals(started.getAction())
                    && "tel:0101111".equals(started.getDataString());
        });

        // After the list is emptied, a press must speak the empty-list message; the spoken history
        // keeps the earlier entries.
        prefs.putSpeedDialSelectedContacts("[]");
        press(0x42);
        awaitSpoken("Ann", "Calling Ann", "No contact has been selected.");
    }
}
