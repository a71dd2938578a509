package com.lge.cc.dit.toneNtalk;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a headset under Robolectric: Bluetooth on, a bonded headset of the given
 * name connected on A2DP and the headset profile, the broadcasts the system sends when it
 * connects, and the RFCOMM socket its vendor link opens (Robolectric hands every RFCOMM client the
 * same socket); what the app writes there is read off as a headset would. Also the system's part
 * for the app's services and the phone's speech engine. Test classes using it declare
 * {@code @Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})}, with
 * StandInHeadset.Running for a Realtek headset and StandInHeadset.Speech where the app's speech
 * must start.
 */
public final class StandInHeadset {

    /** One model name per vendor module (BTCustomManager picks the module by name). */
    public static final String GAIA = "LG HBS1120";
    public static final String LORVEVEL = "LG HBS830";
    public static final String REALTEK = "LG HBS-SL5";
    public static final String BES = "LG HBS-AL5";

    public static final String ADDRESS = "00:18:6B:4E:21:7C";
    /** Audio and rendering services, wearable headset. */
    private static final int HEADSET_CLASS = BluetoothClass.Service.AUDIO | BluetoothClass.Service.RENDER
            | BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;

    public final BluetoothDevice device;
    private final LinkTestEnv.Link link;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * Keeps a profile with the system after an app closes its proxy, so a later getProfileProxy
     * finds it again as on a phone (Robolectric would drop the proxy set for the test).
     */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        }
    }

    private StandInHeadset(String name) {
        device = LinkTestEnv.a2dpHeadset(name, ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, HEADSET_CLASS)));
        ShadowBluetoothAdapter host = shadowOf(BluetoothAdapter.getDefaultAdapter());
        host.setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        host.setProfileProxy(BluetoothProfile.HEADSET, headset);
        host.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);

        link = LinkTestEnv.link(device);
        Thread reader = new Thread(this::read, "StandInHeadset");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Connects a headset of this name, as the system does when the user switches it on: the
     * connection broadcasts go out and are delivered once the main looper runs.
     */
    public static StandInHeadset connect(String name) {
        StandInHeadset headset = new StandInHeadset(name);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device));
        for (String action : new String[]{BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED}) {
            context.sendBroadcast(new Intent(action)
                    .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                    .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device));
        }
        return headset;
    }

    /** Sends a frame from the headset to the app's link. */
    public void send(byte[] frame) {
        link.write(frame);
    }

    /** Everything the app has written to the headset so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private void read() {
        InputStream in = link.input();
        byte[] buffer = new byte[256];
        while (true) {
            try {
                int n = in.read(buffer);
                if (n < 0) return;
                synchronized (this) {
                    received.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The pipe reports a writer thread that has ended; wait for the next writer.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    /**
     * The system's part for the app's own services, which Robolectric only records: a start or
     * bind creates the service once, a start delivers onStartCommand, a bind hands out its onBind
     * binder, all on the main looper as Android does; the service is then listed as running. A
     * bind that resolves to no installed service (the LG TTS app) fails.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        private static final Map<ComponentName, Service> CREATED = new HashMap<>();
        private static final Map<Intent.FilterComparison, IBinder> BINDERS = new HashMap<>();
        private static final Set<ServiceConnection> HELD = new HashSet<>();
        private static int startId;

        private static Application owner;

        /** Drops the services of an earlier test (Robolectric resets only its own shadows). */
        public static void forget() {
            CREATED.clear();
            BINDERS.clear();
            HELD.clear();
            startId = 0;
            owner = RuntimeEnvironment.getApplication();
        }

        private static void check() {
            if (owner != RuntimeEnvironment.getApplication()) {
                forget();
            }
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            check();
            ComponentName name = super.startService(intent);
            if (isOwn(intent)) {
                int id = ++startId;
                post(() -> create(intent).onStartCommand(intent, 0, id));
            }
            return name;
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            check();
            if (!isOwn(intent)) {
                if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null) {
                    return super.bindService(intent, connection, flags);
                }
                HELD.add(connection);
                return false;
            }
            HELD.add(connection);
            post(() -> {
                Service service = create(intent);
                IBinder binder = BINDERS.computeIfAbsent(new Intent.FilterComparison(intent), f -> service.onBind(intent));
                connection.onServiceConnected(intent.getComponent(), binder);
            });
            return true;
        }

        /** Unbinding tells the app's own connection nothing, as on a phone. */
        @Implementation
        protected void unbindService(ServiceConnection connection) {
            if (!HELD.remove(connection)) {
                super.unbindService(connection);
            }
        }

        private static boolean isOwn(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            return intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())
                    && app.getPackageManager().resolveService(intent, 0) != null;
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        private static Service create(Intent intent) {
            ComponentName name = intent.getComponent();
            Service service = CREATED.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                CREATED.put(name, service);
                ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = name;
                running.add(info);
                shadowOf(am).setServices(running);
                service.onCreate();
            }
            return service;
        }
    }

    /**
     * The running services come as a plain ArrayList, as the system's parcelled list does (the
     * Realtek SDK casts it); Robolectric's own list is a CopyOnWriteArrayList.
     */
    @Implements(ActivityManager.class)
    public static class Running extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }

    /**
     * The phone's speech engine (Google's, speaking the default locale): it is found among the
     * installed engines, and each TextToSpeech the app makes is told on the main looper that the
     * engine is ready, as the engine's service does once bound.
     */
    @Implements(TextToSpeech.class)
    public static class Speech extends ShadowTextToSpeech {
        @RealObject
        private TextToSpeech real;

        /** Installs Google's engine on the phone unless one is there; true if it was installed. */
        public static boolean installEngine() {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent engine = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
            if (!pm.queryIntentServices(engine, 0).isEmpty()) {
                return false;
            }
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.google.android.tts";
            info.serviceInfo.name = "com.google.android.tts.service.GoogleTTSService";
            info.serviceInfo.applicationInfo = new ApplicationInfo();
            info.serviceInfo.applicationInfo.packageName = info.serviceInfo.packageName;
            info.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(pm).addResolveInfoForIntent(engine, info);
            return true;
        }

        @Implementation
        protected int initTts() {
            if (installEngine()) {
                addLanguageAvailability(Locale.getDefault());
            }
            TextToSpeech.OnInitListener listener = ReflectionHelpers.getField(real, "mInitListener");
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
            }
            return TextToSpeech.SUCCESS;
        }
    }
}
