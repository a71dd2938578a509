/*
 * Drives a whole recording through the presenter and checks its notification. The notification
 * appears once the headset's audio link connects, opens the recording screen when tapped, and
 * shows the running time. Its stop image ends the recording and removes the notification. Work
 * that finishes later is waited for with await, which blocks until the named condition holds,
 * while main-looper tasks are run with idle().
 */
package com.lge.cc.dit.toneNtalk.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.presenter.Presenter;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.VoiceRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service's recording notification, shown by NotificationViewManager while a memo records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class RecordingNotificationHelperTest {

    @Rule
    public final ViewTestEnv mEnv = new ViewTestEnv();

    private Notification posted() {
        NotificationManager manager = (NotificationManager) mEnv.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(R.id.noti_record_id);
    }

    // bigContentView holds RemoteViews, so they are applied into a throwaway FrameLayout parent to
    // get real views whose text can be read.
    private String time(Notification notification) {
        View shown = notification.bigContentView.apply(mEnv.app, new FrameLayout(mEnv.app));
        return ((TextView) shown.findViewById(R.id.noti_record_text)).getText().toString();
    }

    @Test
    public void showsTheRunningTimeAndItsStopButtonEndsTheRecording() {
        // The returned headset supplies the device for the audio-state broadcast below.
        StandInHeadset headset = mEnv.connect(StandInHeadset.GAIA);
        // a phone with room for the memo
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // True means the presenter accepted the request. The notification is only looked for after
        // the audio link broadcast.
        assertTrue(Presenter.getInstance(mEnv.app).startRecording());
        // Runs the main-looper tasks queued by the start before the audio link comes up.
        shadowOf(Looper.getMainLooper()).idle();
        // the headset's audio link comes up
        mEnv.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_CONNECTED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, headset.device));
        await("recording notification", () -> posted() != null);
        assertTrue(Presenter.getInstance(mEnv.app).isRecording());

        Notification notification = posted();
        assertEquals(VoiceRecordActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // the recorder's one-second timer moves the shown time on
        await("first second", () -> time(posted()).equals("00:00:01"));
        // The views are applied again to get a stop image whose click runs the notification's stop
        // handler.
        View shown = posted().bigContentView.apply(mEnv.app, new FrameLayout(mEnv.app));

        shown.findViewById(R.id.noti_record_image).performClick();
        await("recording stopped", () -> !Presenter.getInstance(mEnv.app).isRecording());
        // null means the notification was cancelled when the recording stopped.
        assertNull(posted());
        assertFalse(Presenter.getInstance(mEnv.app).isRecording());
    }
}
