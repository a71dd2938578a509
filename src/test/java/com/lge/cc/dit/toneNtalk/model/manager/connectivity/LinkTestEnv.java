package com.lge.cc.dit.toneNtalk.model.manager.connectivity;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lge.cc.dit.toneNtalk.StandInHeadset;
import com.lge.cc.dit.toneNtalk.firmware.Foreground;
import com.lge.cc.dit.toneNtalk.model.handler.HeadsetEventHandler;
import com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCustomEventListener;
import com.lge.cc.dit.toneNtalk.utils.RuntimePermissionUtil;

import com.realsil.sdk.bbpro.BumblebeeService;
import com.realsil.sdk.bbpro.IBumblebee;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup for the headset link tests: drops the app's process-wide singletons (they outlive
 * Robolectric's per-test Application), puts a headset on the A2DP profile through Robolectric's
 * Bluetooth shadows, and gives the test the headset's end of the RFCOMM socket the vendor link
 * opens, so the test reads what the app writes and answers in the link's frame format.
 */
public final class LinkTestEnv {

    /**
     * setUp resets the static state of every class listed here. A singleton left off the list
     * carries one test's instance into the next, and a name that fails to load fails the setup.
     */
    private static final String[] SINGLETONS = {
            "com.lge.cc.dit.toneNtalk.presenter.Presenter",
            "com.lge.cc.dit.toneNtalk.model.manager.DeviceInfoManager",
            "com.lge.cc.dit.toneNtalk.model.manager.ConnectionManager",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTManager",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.GaiaModule",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.LorvevelModule",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekModule",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.BesModule",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.BRCMModule",
            "com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.PropertyObservable",
            "com.lge.cc.dit.toneNtalk.firmware.RealtekFirmwareUpdateManager",
            "com.lge.cc.dit.toneNtalk.firmware.Foreground",
            "com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper",
            "com.lge.cc.dit.toneNtalk.utils.DeviceStatusCheckUtil",
            "com.lge.cc.dit.toneNtalk.utils.DataBaseManager",
            "com.lge.cc.dit.toneNtalk.utils.tts.TTS",
            "com.realsil.sdk.bbpro.BeeProManager",
            "com.realsil.sdk.bbpro.BumblebeeService",
            "com.realsil.sdk.bbpro.utilities.SettingsPref",
            "com.realsil.sdk.core.bluetooth.BluetoothProfileManager",
            "com.realsil.sdk.core.bluetooth.GlobalGatt",
            "com.realsil.sdk.dfu.utils.d_2",
            "com.realsil.sdk.bbpro.BaseBeeProManager",
            "com.realsil.sdk.bbpro.core.transportlayer.SppTransportLayer",
            "com.realsil.sdk.bbpro.tts.TtsManager",
            "com.b.a.a_2"};

    /**
     * The well-known Serial Port Profile service UUID.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    private LinkTestEnv() {
    }

    public static Application setUp() {
        for (String name : SINGLETONS) {
            try {
                // Class.forName also initializes the class, so its static initializers run before
                // the fields are reset.
                reset(Class.forName(name));
            } catch (Exception e) {
                throw new AssertionError(name, e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Foreground.init(app);
        // The core permissions are granted so the app's runtime permission checks pass.
        shadowOf(app).grantPermissions(RuntimePermissionUtil.getCorePermissions(app));
        // the phone has no LG TTS engine app to bind to
        shadowOf(app).declareActionUnbindable("com.lge.mtalk.sfbttts.IRemoteService");
        // an adapter made after the previous test's reset (by a thread it left) has that test's shadow
        ShadowBluetoothAdapter.reset();
        // Bluetooth is on at the start of every test. A test that needs it off turns it off
        // itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return app;
    }

    /**
     * Only static, non-final fields are touched. Primitives other than boolean, int and long are
     * left as they are. Booleans become false, ints and longs 0, and Strings "". Collections are
     * emptied in place, so a null collection field throws and setUp fails naming the class. Any
     * other field becomes null.
     */
    private static void reset(Class<?> c) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m)
                    || t.isPrimitive() && t != boolean.class && t != int.class && t != long.class) {
                continue;
            }
            f.setAccessible(true);
            if (t == boolean.class) {
                f.setBoolean(null, false);
            } else if (t == int.class) {
                f.setInt(null, 0);
            } else if (t == long.class) {
                f.setLong(null, 0);
            } else if (t == String.class) {
                f.set(null, "");
            } else if (Collection.class.isAssignableFrom(t)) {
                ((Collection<?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        }
    }

    /**
     * Leaves the app's headset service out of a test that drives a vendor link on its own: binding
     * to it (as the presenter does) is refused.
     */
    public static void noHeadsetService(Application app) {
        // The component bind is refused for this application only, and only for the
        // HeadsetEventHandler component.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, HeadsetEventHandler.class));
    }

    /**
     * The Realtek SDK's service of the app, created as Android does when the SDK binds to it.
     */
    public static BumblebeeService realtekService(Application app) {
        // The service is built through Robolectric so its onCreate runs. Its binder is then
        // registered as the answer to a bind for that component.
        BumblebeeService service = Robolectric.buildService(BumblebeeService.class).create().get();
        Intent bind = new Intent(app, BumblebeeService.class).setAction(IBumblebee.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BumblebeeService.class),
                service.onBind(bind));
        return service;
    }

    /** A bonded headset that is connected on A2DP, as the phone shows it after pairing. */
    public static BluetoothDevice a2dpHeadset(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(true);
        a2dp(device);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        // The bonded set is replaced, not added to, so after each call this device is the only
        // bonded one.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        return device;
    }

    /**
     * The devices connected on the A2DP profile, as every getProfileProxy caller sees them; the
     * profile stays with the system when a caller closes its proxy (StandInHeadset.Adapter).
     */
    public static void a2dp(BluetoothDevice... devices) {
        if (!(Shadow.extract(BluetoothAdapter.getDefaultAdapter()) instanceof StandInHeadset.Adapter)) {
            throw new IllegalStateException("declare @Config(shadows = StandInHeadset.Adapter.class)");
        }
        // Each call builds a new A2DP proxy with exactly the given devices and replaces the
        // previous one. Called with no devices, the list becomes empty.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        for (BluetoothDevice device : devices) {
            shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /** The headset's end of the RFCOMM (SPP) socket that a vendor link opens to the device. */
    public static Link link(BluetoothDevice device) {
        try {
            return new Link(device.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID)));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The app finds the headset on A2DP, as on a connection check, and opens its vendor link. */
    public static Link connect(Application app, BluetoothDevice device, Events events) {
        // The socket end is taken before the connection check opens the link, so it holds the
        // app's writes from the first frame on.
        Link link = link(device);
        ConnectionManager connection = ConnectionManager.getInstance(app);
        connection.setEventListener(events);
        // The callback is empty because only the vendor link the check opens matters here.
        connection.isHeadsetConnected(app, (count, lgCount, custom, name, address) -> {
        });
        await(device.getName() + " link", () -> events.has("CONNECTED"));
        return link;
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time. The looper is idled before each test of the condition,
        // so pending main-thread work runs at least once.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep lets the app's background threads, such as socket readers, make
                // progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's looper and real-time timers run until the condition holds (a minute at most). */
    public static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Unlike await, this tests the condition before running the looper. idleFor moves
        // Robolectric's clock 20 ms per round, so delayed main-thread tasks fire. The limit is a
        // minute of wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    public static final class Link {
        private final InputStream fromApp;
        private final OutputStream toApp;

        Link(BluetoothSocket socket) {
            // The names cross over: the socket's output sink is what the app writes, and its input
            // feeder is what the app reads.
            fromApp = shadowOf(socket).getOutputStreamSink();
            toApp = shadowOf(socket).getInputStreamFeeder();
        }

        /** The next n bytes the app wrote, waiting (and running the main looper) for them. */
        public byte[] read(int n) {
            // This waits until all n bytes are available, then loops because a single read may
            // return fewer.
            await(n + " bytes from the app", () -> available() >= n);
            byte[] data = new byte[n];
            try {
                int off = 0;
                while (off < n) {
                    off += fromApp.read(data, off, n - off);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return data;
        }

        /** What the app writes, read without the main looper (for a headset answering on its own thread). */
        public InputStream input() {
            return fromApp;
        }

        public int available() {
            try {
                return fromApp.available();
            } catch (IOException e) {
                // An IOException counts as nothing available.
                return 0;
            }
        }

        public void write(int... bytes) {
            write(bytes(bytes));
        }

        public void write(byte[] data) {
            try {
                toApp.write(data);
                toApp.flush();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** The headset drops the link: the app's reader sees the end of the stream. */
        public void drop() {
            try {
                // Only the direction toward the app is closed. What the app writes still reaches
                // fromApp.
                toApp.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Records what a module reports to the app, as "command arg1 arg2" and state names. */
    public static final class Events implements OnCustomEventListener {
        /**
         * Events come from the app's threads while the test polls. Iterating over the list must
         * hold its lock, as has and snapshot do.
         */
        public final List<String> received = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onStateChanged(CUSTOM_STATE state) {
            received.add(state.name());
        }

        @Override
        public void onReceiveCustomBluetoothEvent(String commandId, String... data) {
            // For example, a command with one argument is recorded as "GET_BATTERY 50", and state
            // names as "CONNECTED".
            StringBuilder sb = new StringBuilder(commandId);
            for (String d : data) {
                sb.append(' ').append(d);
            }
            received.add(sb.toString());
        }

        public boolean has(String event) {
            synchronized (received) {
                return received.contains(event);
            }
        }

        public List<String> snapshot() {
            synchronized (received) {
                return new ArrayList<>(received);
            }
        }
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so values such as 0xFF or 0xC0 can be written as
            // ints.
            b[i] = (byte) values[i];
        }
        return b;
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The mask reads the byte as unsigned, so 0xFF prints as "FF" rather than a
            // sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static List<String> list(String... s) {
        // This is a fixed-size list, compared by equals against snapshot().
        return Arrays.asList(s);
    }
}
