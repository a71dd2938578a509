/*
 * Robolectric tests for the guide screen that sends the user to a free companion app, keyed by the
 * device name passed in the launch intent. Each test opens the screen through open(), clicks the
 * link button and checks what the activity started or posted. The first test covers both outcomes
 * in order: with no free app installed the click opens its store page, and after the package and a
 * launcher activity are registered with the shadow package manager a fresh screen launches that
 * activity instead. The second test records RxBus messages to see the app-exit event for one
 * device name.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.rx.RxBus;
import com.lge.cc.dit.toneNtalk.rx.RxEvent;
import com.lge.cc.dit.toneNtalk.rx.RxMessage;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})
public class ToneNTalkFreeInstallGuideActivityTest {

    // Package of the free app; it builds the expected store URI, the installed package and its
    // launcher component.
    private static final String FREE_APP = "com.lge.tonentalkplus.tonentalkfree";

    @Rule
    public final ViewTestEnv env = new ViewTestEnv();

    @Before
    public void setUp() {
        // ButterKnife ignores clicks until the main looper has run after the last one
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    // setup() runs create, start and resume, so views are bound and clicks work on the returned
    // activity.
    private ToneNTalkFreeInstallGuideActivity open(String deviceName) {
        Intent intent = new Intent(env.app, ToneNTalkFreeInstallGuideActivity.class).putExtra("extra_device_name", deviceName);
        return Robolectric.buildActivity(ToneNTalkFreeInstallGuideActivity.class, intent).setup().get();
    }

    @Test
    public void sendsTheUserToTheStoreOrToTheInstalledFreeApp() {
        ToneNTalkFreeInstallGuideActivity guide = open("LG HBS-FN6");
        assertEquals(View.VISIBLE, guide.findViewById(R.id.content2).getVisibility());
        guide.findViewById(R.id.go_to_link).performClick();
        // getNextStartedActivity pops the oldest recorded intent, so each call consumes exactly
        // one start.
        Intent store = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + FREE_APP), store.getData());
        assertTrue(guide.isFinishing());

        // Installing the package alone is not enough: the activity and a MAIN/LAUNCHER filter are
        // added too, so a launcher lookup for the package resolves to main.
        PackageInfo free = new PackageInfo();
        free.packageName = FREE_APP;
        ShadowPackageManager packages = shadowOf(env.app.getPackageManager());
        packages.installPackage(free);
        ComponentName main = new ComponentName(FREE_APP, FREE_APP + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        // A new screen is opened because the first one is already finishing.
        guide = open("LG HBS-FN6");
        guide.findViewById(R.id.go_to_link).performClick();
        assertEquals(main, shadowOf(guide).getNextStartedActivity().getComponent());
    }

    @Test
    public void forFl7EarbudsTheAppExitsAfterwards() {
        List<RxEvent> events = new ArrayList<>();
        // Subscribed before the screen opens so the message posted during the click is recorded;
        // only each message's what field is kept.
        Disposable bus = RxBus.getInstance().asObservable().subscribe((RxMessage m) -> events.add(m.what));
        try {
            ToneNTalkFreeInstallGuideActivity guide = open("LG HBS-FL7");
            guide.findViewById(R.id.go_to_link).performClick();
            assertTrue(events.contains(RxEvent.EXIT_APP));
        } finally {
            // The bus is a shared singleton, so the subscription is dropped even when the
            // assertion fails.
            bus.dispose();
        }
    }
}
