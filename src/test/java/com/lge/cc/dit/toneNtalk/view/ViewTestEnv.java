package com.lge.cc.dit.toneNtalk.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.model.feature.FeatureTestEnv;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.utils.FileManager;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule for the view tests, on FeatureTestEnv's singleton resets: the app's service is running
 * before any screen opens, as on a phone where it started at boot. Test classes declare
 * {@code @Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})} so the
 * app's services run as on a phone.
 */
public class ViewTestEnv extends ExternalResource {

    public Application app;

    @Override
    protected void before() {
        app = FeatureTestEnv.setUp();
        // Robolectric runs the resetters of its own shadows only, so the services a previous test
        // created are dropped here.
        StandInHeadset.Services.forget();
        // The service is started before any screen opens, so screens find it already running.
        app.startService(new Intent(app, HeadsetEventHandler.class));
        // Idling runs what the start posted to the main thread, so the service is up once before()
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The memo folder is fixed for the whole run (FileManager keeps it in a constant), so the memos
     * a test recorded are removed again.
     */
    @Override
    protected void after() {
        // An empty name gives the memo folder itself. listFiles returns null if the folder is
        // missing or unreadable, hence the check.
        File[] memos = new File(FileManager.getInstance(app).getFileFullPath("")).listFiles();
        if (memos != null) {
            for (File memo : memos) {
                memo.delete();
            }
        }
    }

    /** Opens the home screen as the launcher flow ends up there. */
    public MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The home screen's sub view of this class, or null. */
    public static <T extends View> T subView(Activity main, Class<T> type) {
        // Only direct children of ll_main_view are searched, and the first match wins.
        ViewGroup views = main.findViewById(R.id.ll_main_view);
        for (int i = 0; i < views.getChildCount(); i++) {
            if (type.isInstance(views.getChildAt(i))) {
                return type.cast(views.getChildAt(i));
            }
        }
        return null;
    }

    /** Picks the toolbar's overflow entry with this title, as a user does. */
    public static void chooseMenu(Activity activity, int title) {
        // Idles first so a menu rebuild the activity posted has run before the entries are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Matches by the title text, since getTitle is a CharSequence and may be styled.
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + activity.getString(title));
    }

    /** Everything the app wrote to the headset after the first {@code from} bytes, in hex. */
    public static String sentSince(StandInHeadset headset, int from) {
        byte[] all = headset.received();
        // from must lie within the bytes received so far. from equal to the length gives an empty
        // string, and a larger from throws.
        return LinkTestEnv.hex(Arrays.copyOfRange(all, from, all.length));
    }

    /** The user switches on a headset of this name; returns once the app's vendor link is up. */
    public StandInHeadset connect(String name) {
        // The vendor link comes up after the headset connects, so the method waits for it before
        // returning.
        StandInHeadset headset = StandInHeadset.connect(name);
        LinkTestEnv.await("vendor link", BTManager::isConnectedBTCustom);
        return headset;
    }
}
