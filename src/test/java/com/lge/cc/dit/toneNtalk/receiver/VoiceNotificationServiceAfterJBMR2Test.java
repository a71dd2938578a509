/*
 * Posts notifications straight into the notification listener service and checks which of them the
 * headset service reads out with the system TTS. setUp installs two labelled packages, connects an
 * A2DP headset, starts the service and creates the listener. Only WhatsApp is read here, with its
 * label in the template, while the News app and the app's own package are skipped, and a second
 * identical post is not spoken again.
 */
package com.lge.cc.dit.toneNtalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHeadset.Adapter.class)
public class VoiceNotificationServiceAfterJBMR2Test {

    private Application app;
    private VoiceNotificationServiceAfterJBMR2 listener;

    @Before
    public void setUp() {
        app = FeatureTestEnv.setUp();
        install("com.whatsapp", "WhatsApp");
        install("com.example.news", "News");
        FeatureTestEnv.useSystemTts(app);
        LinkTestEnv.a2dpHeadset("LG HBS700", "00:11:22:33:44:55");
        FeatureTestEnv.startService(app);
        listener = Robolectric.buildService(VoiceNotificationServiceAfterJBMR2.class).create().get();
    }

    /**
     * The label set here is the name the read-out uses, as "WhatsApp message." shows; installing
     * the package makes it known to the PackageManager.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a notification carrying only content text and hands it to onNotificationPosted with
     * this process's uid and user, id 1 and no tag, so repeated posts from one package share the
     * same key.
     */
    private void post(String packageName, String text) {
        Notification notification = new Notification.Builder(app, "messages")
                .setSmallIcon(R.drawable.ic_noti_tone)
                .setContentText(text)
                .build();
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    @Test
    public void messageFromAListedAppIsReadOutWithTheAppsTemplateAndKeptForReplay() {
        post("com.whatsapp", "Ann: see you at 7");

        // Waits until something has been spoken, then requires it to be exactly one read-out.
        FeatureTestEnv.await("read-out", () -> !FeatureTestEnv.spoken().isEmpty());
        assertEquals(Arrays.asList("WhatsApp message. Ann: see you at 7"), FeatureTestEnv.spoken());
        assertEquals("WhatsApp message. Ann: see you at 7", PreferenceHelper.instance(app).popLastTTSMsg());
    }

    @Test
    public void onlyListedAppsOtherThanThisOneAreReadAndARepeatOnlyOnce() {
        post("com.example.news", "Markets rally");
        post(app.getPackageName(), "Recording saved");
        post("com.whatsapp", "Bob: hi");
        post("com.whatsapp", "Bob: hi");

        // Ten seconds of looper time, so any delayed read-out would have happened before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("WhatsApp message. Bob: hi"), FeatureTestEnv.spoken());
    }
}
