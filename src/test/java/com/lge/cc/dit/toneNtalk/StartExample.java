package com.lge.cc.dit.toneNtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager;
import com.lge.cc.dit.toneNtalk.utils.StringUtil;
import com.lge.cc.dit.toneNtalk.view.ViewTestEnv;
import com.lge.cc.dit.toneNtalk.view.activity.MainActivity;
import com.lge.cc.dit.toneNtalk.view.activity.RequestPermissionsActivity;
import com.lge.cc.dit.toneNtalk.view.activity.UpdateApplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.HealthAgent;
import standin.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher in Robolectric with a stand-in headset, doing the host's part
 * only: it creates each screen the app starts and drives its lifecycle as Android would (services
 * are run by StandInHeadset.Services), reads the permission screen and answers the prompts as a
 * user who allows them, and lets the app's own delays pass on the looper clock. Prints the screens that opened and the
 * texts of the main screen, and saves the main screen to target/start-main.png. The headset model
 * is StandInHeadset.GAIA unless -Dheadset=&lt;model name&gt; picks another (README: Start). With
 * -Dfirmware=&lt;version&gt; the stand-in update server holds that version for the headset, and the run
 * goes on through the firmware update to its result (README: Firmware update). With the pedometer
 * headset the LG Health stand-in is installed, the wearer walks, and the run goes on until LG Health
 * has the steps. With -DstoreVersion=&lt;version&gt; the stand-in server's store page holds the app at that
 * version, and the run opens App updates from the main screen's menu (README: Stand-ins). Not part
 * of the test run: mvn -B test -Dtest=StartExample -Dheadset="LG HBS830" -Dfirmware=1.0.1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class,
        StandInHeadset.Running.class, StandInHeadset.Speech.class, StandInHeadset.Gatt.class})
public class StartExample {

    /** How long the app is left to run on the looper clock after the last screen change. */
    private static final long SETTLE_MS = 10000;
    // Looper time advanced per idle pass while settling or walking.
    private static final long STEP_MS = 100;
    private static final long UPDATE_LIMIT_MS = 180000;
    // Wall-clock limit for the health agent to receive the steps and for App updates to open.
    private static final long LIMIT_MS = 30000;
    /** The steps the wearer of the pedometer headset walks. */
    private static final int WALK = 120;
    /**
     * How long the user reads the permission screen. The app runs on meanwhile, its looper keeping
     * pace with real time, as the headset's link work does (a Realtek headset's version is read
     * over GATT in about three seconds, on both clocks).
     */
    private static final long READ_MS = 5000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Object> answered = new ArrayList<>();
    // Each service is printed only the first time it starts.
    private final Set<ComponentName> services = new HashSet<>();
    private UpdateServer server;
    private Path zip;
    /** The dialog text printed last. */
    private String shown;

    @Test
    public void start() throws Exception {
        String model = System.getProperty("headset", StandInHeadset.GAIA);
        System.out.println("Headset: " + model + " (pick another with -Dheadset=<model name>)");
        String firmware = System.getProperty("firmware");
        StandInHeadset headset;
        if (firmware == null) {
            headset = StandInHeadset.connect(model);
        } else {
            // Models for which BTCustomManager.isSupportRtk is true start with
            // StandInHeadset.REALTEK_FIRMWARE, and all others with StandInHeadset.FIRMWARE.
            headset = StandInHeadset.connect(model, BTCustomManager.isSupportRtk(model)
                    ? StandInHeadset.REALTEK_FIRMWARE : StandInHeadset.FIRMWARE);
            serveFirmware(model, firmware);
            System.out.println("Headset firmware: " + headset.firmware() + "; the update server holds " + firmware);
        }
        HealthAgent health = null;
        if (StandInHeadset.PEDOMETER.equals(model)) {
            health = HealthAgent.install(app);
            System.out.println("LG Health installed: versionCode " + HealthAgent.VERSION_CODE);
        }
        String storeVersion = System.getProperty("storeVersion");
        if (storeVersion != null) {
            // The firmware and store options share one server, created by whichever comes first.
            if (server == null) {
                server = new UpdateServer();
            }
            server.publish(app.getPackageName(), storeVersion);
            System.out.println("Store page: " + app.getPackageName() + " at " + storeVersion + "; the app is "
                    + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher, -1);
        // The quiet count is looper time with nothing to act on. The run settles after 100 idle
        // passes in a row (10000 / 100 ms), and any action resets it to zero.
        long quiet = 0;
        while (quiet < SETTLE_MS) {
            if (step()) {
                quiet = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                // Looper time moves 100 ms per pass but only 5 ms of real time, so threads outside
                // the looper get far less time than the looper clock shows.
                Thread.sleep(5); // lets the link threads of the stand-ins run
                quiet += STEP_MS;
            }
        }

        Activity main = top();
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        if (!(main instanceof MainActivity)) {
            throw new AssertionError("the start did not reach MainActivity");
        }
        System.out.println("Headset model: " + (DeviceInfoManager.getInstance(app).getConnectedModel() == null
                ? "none" : DeviceInfoManager.getInstance(app).getConnectedModel().getModelName())
                + ", vendor link " + ConnectionManager.getInstance(app).getChipsetType()
                + (ConnectionManager.getInstance(app).CustomIsConnect() ? " connected" : " not connected"));
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Texts: " + String.join(" | ", texts));
        File png = new File("target/start-main.png");
        save(main.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getPath());
        if (health != null) {
            walk(headset, health);
        }
        if (firmware != null) {
            update(headset);
        }
        if (storeVersion != null) {
            appUpdates(main);
        }
        if (server != null) {
            server.close();
        }
    }

    /** The wearer walks with the tracker on; runs until LG Health has the steps and prints what it received. */
    private void walk(StandInHeadset headset, HealthAgent health) throws InterruptedException {
        System.out.println("Headset: the wearer walks " + WALK + " steps");
        headset.walk(WALK);
        long end = System.currentTimeMillis() + LIMIT_MS;
        // The wait is bounded by wall-clock time, 30 s, and each pass moves the looper 100 ms.
        while (health.received.isEmpty() && System.currentTimeMillis() < end) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(5);
        }
        if (health.received.isEmpty()) {
            throw new AssertionError("the steps did not reach LG Health");
        }
        for (String call : health.received) {
            System.out.println("LG Health received: " + call);
        }
    }

    /**
     * Opens App updates from the main screen's menu as a user would, and prints that screen's texts
     * once it has read the store's page, and the server's requests for it.
     */
    private void appUpdates(Activity main) throws InterruptedException {
        // Only the server requests made after this point are printed.
        int from = server.requests.size();
        ViewTestEnv.chooseMenu(main, R.string.tone_n_talk_ios_app_updates);
        System.out.println("Menu: " + app.getString(R.string.tone_n_talk_ios_app_updates));
        long end = System.currentTimeMillis() + LIMIT_MS;
        // This waits for the screen and for rl_update to be shown. On timeout only the screen type
        // is checked, so the texts may come from before the store page was read.
        while (!(top() instanceof UpdateApplicationActivity && top().findViewById(R.id.rl_update).isShown())
                && System.currentTimeMillis() < end) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        if (!(top() instanceof UpdateApplicationActivity)) {
            throw new AssertionError("App updates did not open");
        }
        List<String> texts = new ArrayList<>();
        collectTexts(top().getWindow().getDecorView(), texts);
        System.out.println("Texts: " + String.join(" | ", texts));
        for (String request : server.requests.subList(from, server.requests.size())) {
            System.out.println("Server: " + request);
        }
    }

    /** Starts the stand-in update server holding a firmware of this version for the model. */
    private void serveFirmware(String model, String version) throws Exception {
        server = new UpdateServer();
        zip = StandInHeadset.firmwareZip(model, version);
        // The server keys the firmware by the model name with hyphens added. zip is kept so
        // update() can compare the flashed image with it.
        server.hold(StringUtil.addHyphen(model), version, zip);
        // the phone's own battery, which the update checks
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Runs on until the firmware update has ended, in real time as the app's timers need: prints
     * each dialog, taps Update on the offer as a user would, and prints the server's logs and the
     * headset's new firmware and image. Any other dialog but a progress one is the result, so a
     * check that ends without an offer ends the run too.
     */
    private void update(StandInHeadset headset) throws Exception {
        // The limit is in wall-clock time, 180000 ms or three minutes, not looper time.
        long end = System.currentTimeMillis() + UPDATE_LIMIT_MS;
        String result = null;
        while (result == null && System.currentTimeMillis() < end) {
            step();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String text = dialog == null || !dialog.isShowing() ? null
                    : (shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()).replace('\n', ' ');
            // The latest dialog stays the same object across passes, so it is acted on only when
            // its title and message change.
            if (text != null && !text.equals(shown)) {
                shown = text;
                System.out.println("Dialog: " + text);
                Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Only a positive button whose text is the Update string is tapped. Any other new
                // dialog ends the loop.
                if (update != null && app.getString(R.string.tone_n_talk_firmware_update_update).equals(update.getText().toString())) {
                    System.out.println("Tapped: " + update.getText());
                    update.performClick();
                } else if (!(dialog instanceof ProgressDialog)) {
                    result = text;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        for (String request : server.requests) {
            System.out.println("Server: " + request.replaceAll("\\s*\n\\s*", ""));
        }
        System.out.println("Headset received: " + String.join(", ", headset.updateSteps()));
        System.out.println("Headset firmware now: " + headset.firmware());
        System.out.println("Headset image: " + headset.flashed().length + " B, "
                + (Arrays.equals(headset.flashed(), StandInHeadset.firmwareImage(zip)) ? "the" : "not the") + " downloaded image");
        if (result == null) {
            throw new AssertionError("the firmware update did not end");
        }
        System.out.println("Update result: " + result);
    }


    /** One pass of the host: runs due work, then acts on the first thing that needs it. */
    private boolean step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (services.add(service.getComponent())) {
                System.out.println("Service started: " + service.getComponent().getShortClassName());
            }
        }
        ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        if (next != null) {
            // A start made for a result is also listed among plain starts, so the same start is
            // taken off that list too and is not opened a second time.
            shadowOf(app).getNextStartedActivity();
            open(next.intent, next.requestCode);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(i);
                return true;
            }
        }
        Activity top = top();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        // The answered list holds both permission requests and screen instances, so each prompt
        // and each permission screen is handled once, even though getLastRequestedPermission keeps
        // returning the same request.
        if (request != null && !answered.contains(request)) {
            answered.add(request);
            allow(top, request);
            return true;
        }
        if (top instanceof RequestPermissionsActivity && !answered.contains(top)) {
            // The user reads the screen, then taps its button to go on to the system prompt.
            answered.add(top);
            // The looper and the wall clock both advance 100 ms per pass, 50 passes in all, so
            // timers and link threads see the same 5 s.
            for (long read = 0; read < READ_MS; read += STEP_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                Thread.sleep(STEP_MS);
            }
            top.findViewById(R.id.p2p_permisssion_btn_text).performClick();
            return true;
        }
        return false;
    }

    private void open(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission prompt, answered in step()
        }
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("Outside the app: " + intent);
            return;
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("Screen opened: " + screen.getSimpleName());
        // The order follows Android: the screen below pauses, the new one is created through
        // resume, and only then does the one below stop.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        stack.add(controller);
        // The stack and requestCodes are parallel lists: entry i of requestCodes belongs to the
        // screen at stack index i, and close() removes both at the same index.
        requestCodes.add(requestCode);
        if (below != null) {
            below.stop();
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity activity = controller.get();
        // This is checked after the removal, so index equal to the new size means the closed
        // screen was the last one, on top.
        boolean wasTop = index == stack.size();
        System.out.println("Screen closed: " + activity.getClass().getSimpleName());
        if (wasTop) {
            controller.pause();
        }
        ActivityController<? extends Activity> caller = index > 0 ? stack.get(index - 1) : null;
        // Plain starts, and the launcher opened with -1, carry a negative code and get no result.
        // The result goes to the screen just below, and before that screen resumes, as Android
        // delivers it.
        if (requestCode >= 0 && caller != null) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(caller.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        // A caller that is itself finishing is not brought back; the next step() closes it
        // instead.
        if (wasTop && caller != null && !caller.get().isFinishing()) {
            caller.restart().start().resume();
        }
        controller.stop().destroy();
    }

    /** Grants what the prompt asks for and hands the result back, as the system prompt does. */
    private void allow(Activity activity, ShadowActivity.PermissionsRequest request) {
        System.out.println("Permission prompt: " + String.join(", ", request.requestedPermissions)
                .replace("android.permission.", "") + " -> allowed");
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        // The prompt covers the screen, so it is paused while the result arrives and resumed
        // after, unless the result made it finish.
        controller.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        if (!activity.isFinishing()) {
            controller.resume();
        }
    }

    private Activity top() {
        // Null before the first screen opens and after the last one closes.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children. Texts come out in
        // depth-first order, and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View decor, File file) throws Exception {
        // With the w360dp-h640dp-xhdpi qualifiers (2 px per dp) this is 720 x 1280 px. The view is
        // measured and laid out at exactly that size before drawing.
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ if it is not there yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
