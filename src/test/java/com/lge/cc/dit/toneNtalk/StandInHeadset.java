package com.lge.cc.dit.toneNtalk;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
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

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.BTCustomManager;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.GaiaModule;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.RealtekHeadset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import com.lorvevel.sdk.core.link.mmi.TransportConfig;
import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.dfu.a.a.a_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import util.CrcUtils;

import static com.lge.cc.dit.toneNtalk.model.manager.connectivity.LinkTestEnv.bytes;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a headset under Robolectric: Bluetooth on, a bonded headset of the given
 * name connected on A2DP and the headset profile, the broadcasts the system sends when it
 * connects, and the RFCOMM socket its vendor link opens (Robolectric hands every RFCOMM client the
 * same socket); what the app writes there is read off as a headset would. Also the system's part
 * for the app's services and the phone's speech engine. Test classes using it declare
 * {@code @Config(shadows = {StandInHeadset.Adapter.class, StandInHeadset.Services.class})}, with
 * StandInHeadset.Running for a Realtek headset (and StandInHeadset.Gatt for its firmware update),
 * StandInHeadset.Speech where the app's speech must start and StandInHeadset.Device where one
 * headset follows another.
 */
public final class StandInHeadset {

    /** One model name per vendor module (BTCustomManager picks the module by name). */
    public static final String GAIA = "LG HBS1120";
    public static final String LORVEVEL = "LG HBS830";
    public static final String REALTEK = "LG HBS-SL5";
    public static final String BES = "LG HBS-AL5";
    /** The model with a pedometer (GAIA), whose activity tracker counts the wearer's steps. */
    public static final String PEDOMETER = "LG HBSA100";

    public static final String ADDRESS = "00:18:6B:4E:21:7C";
    /** Audio and rendering services, wearable headset. */
    private static final int HEADSET_CLASS = BluetoothClass.Service.AUDIO | BluetoothClass.Service.RENDER
            | BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;

    /** The firmware a Lorvevel headset reports until it is updated: version, then region. */
    public static final String FIRMWARE = "1.0.0.1";
    /** The version of a Realtek headset's image until it is updated. */
    public static final String REALTEK_FIRMWARE = "1.0.0";
    /** A Realtek DFU target: its IC type, and the type (id) of the image it reports and takes. */
    private static final int IC_TYPE = 4;
    private static final int IMAGE_TYPE = 0x09;
    /**
     * 2 bytes image type + 4 version + 4 data length + 2 CRC = 12. dfu reads the version at offset
     * 2, the length at 6 and the CRC at 10.
     */
    private static final int HEADER = 12;

    public final BluetoothDevice device;
    private final String name;
    /**
     * restart replaces it on the main looper while the reader thread and the test thread use it.
     */
    private volatile LinkTestEnv.Link link;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** The firmware a Lorvevel or Realtek headset reports and updates; null for a headset that answers nothing itself. */
    private volatile String firmware;
    /** How far the app's frames have been answered. */
    private int answered;
    private final ByteArrayOutputStream flash = new ByteArrayOutputStream();
    /** The update commands taken, by their opcode's low byte. */
    private final List<String> steps = new ArrayList<>();
    /**
     * Index 0 is the reset: 0x0F00 has low byte 0, and answer records it by hand.
     */
    private static final String[] UPDATE_STEPS = {"reset", "config", "inquiry", "bootcode", "init",
            "config register", "unlock", "erase", "program"};
    /** Steps the pedometer counted and has not reported yet; -1 while its activity tracker is off. */
    private int counted = -1;
    /** How often the pedometer reports, as the app set it (ms); 0 until then. */
    private volatile long interval;
    /**
     * A single instance, so removeCallbacks finds the report already posted.
     */
    private final Runnable report = this::report;
    /** Reports go out on the main looper's clock, as the app's own delays pass. */
    private final Handler clock = new Handler(Looper.getMainLooper());
    private static final int GAIA_EVENT = 0x4003;
    /** Realtek DFU control point commands, by opcode. */
    private static final String[] DFU_STEPS = {"", "start", "receive image", "validate", "activate and reset",
            "reset", "image info"};
    /** Whether the image a Realtek headset was sent checked out. */
    private volatile boolean validated;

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

    /**
     * Gives each headset its own RFCOMM socket, as on a phone (Robolectric hands every device the
     * same one), for a test where the app moves from one headset's link to another's.
     */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        private BluetoothSocket socket;

        @Implementation
        protected synchronized BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // One socket per shadow, so each device keeps its own across calls.
            if (socket == null) {
                socket = Shadow.newInstanceOf(BluetoothSocket.class);
            }
            return socket;
        }
    }

    private StandInHeadset(String name, String firmware) {
        this.name = name;
        this.firmware = firmware;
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
        // An Rtk headset with firmware is answered by RealtekHeadset on the link and by the GATT
        // interceptor. No reader thread is started for it.
        if (realtek()) {
            new RealtekHeadset(link);
            shadowOf(device).setGattConnectionInterceptor(this::gattConnected);
            return;
        }
        // The loop never ends on its own. As a daemon it does not keep the test JVM alive.
        Thread reader = new Thread(this::read, "StandInHeadset");
        reader.setDaemon(true);
        reader.start();
    }

    /** Whether this is a Realtek headset that answers itself (its SPP link and its GATT side). */
    private boolean realtek() {
        // A null firmware makes even an Rtk-named headset answer nothing itself.
        return firmware != null && BTCustomManager.isSupportRtk(name);
    }

    /**
     * Connects a headset of this name, as the system does when the user switches it on: the
     * connection broadcasts go out and are delivered once the main looper runs.
     */
    public static StandInHeadset connect(String name) {
        return connect(name, null);
    }

    /**
     * Connects a Lorvevel or Realtek headset that answers its link itself: it reports this firmware
     * and the battery, and takes an update (OTA) as the device does, keeping the image written to
     * its flash. The reset that applies an update restarts it: the link drops, the headset is gone
     * for a second, then connects again reporting the version the new image carries. A Realtek
     * headset answers its SPP link as RealtekHeadset does and takes the update over GATT (see
     * {@link Gatt}).
     */
    public static StandInHeadset connect(String name, String firmware) {
        StandInHeadset headset = new StandInHeadset(name, firmware);
        // Broadcasts go CONNECTING to CONNECTED. Receivers get them only when the main looper
        // runs.
        headset.announce(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothProfile.STATE_CONNECTING,
                BluetoothProfile.STATE_CONNECTED);
        return headset;
    }

    /**
     * A firmware update as the headset's maker ships it, written under target/firmware. For a
     * Lorvevel headset a zip with the bootcode and the image, whose first line names its version;
     * for a Realtek headset a zip with an image file as the DFU SDK's image reader reads it: a
     * 12-byte header (image type, version, data length, CRC-16 of the data) and the data.
     */
    public static Path firmwareZip(String model, String version) throws IOException {
        // For example, "LG HBS-SL5" and "1.0.1" give the prefix "LG_HBS-SL5_1.0.1_".
        String prefix = model.replace(' ', '_') + "_" + version + "_";
        File zip = new File("target/firmware/" + prefix + "update.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (BTCustomManager.isSupportRtk(model)) {
                // Bytes 0..255 repeat, so the CRC covers non-zero data. The length is 3000.
                byte[] data = new byte[3000];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) i;
                }
                out.putNextEntry(new ZipEntry(prefix + "image.bin"));
                // Little-endian short type, int version, int length, short CRC, 12 bytes in all.
                // This is the header dfu stores and checks.
                out.write(ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN).putShort((short) IMAGE_TYPE)
                        .putInt(imageVersion(version)).putInt(data.length)
                        .putShort((short) CrcUtils.calculateCrc(data, 0, data.length)).array());
                out.write(data);
                // try-with-resources closes the zip before the path is returned, so the caller
                // reads a finished file.
                return zip.toPath();
            }
            out.putNextEntry(new ZipEntry(prefix + "bootcode.bin"));
            out.write(new byte[600]);
            out.putNextEntry(new ZipEntry(prefix + "image.bin"));
            // restart reads this first line back from flash to learn the new version.
            out.write(("LORVEVEL " + version + "\n").getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[3000]);
        }
        return zip.toPath();
    }

    /** The image in a firmware zip (the entry whose name has "image"): what an update should leave on the headset. */
    public static byte[] firmwareImage(Path zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The first entry with "image" in its name is taken. The bootcode entry is
                // skipped.
                if (e.getName().contains("image")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            }
        }
        throw new AssertionError("no image in " + zip);
    }

    /** The firmware the headset reports now. */
    public String firmware() {
        return firmware;
    }

    /** The update commands the headset took, in order. */
    public synchronized List<String> updateSteps() {
        List<String> runs = new ArrayList<>();
        // Runs of equal steps collapse, e.g. data, data, data, validate gives "data x3",
        // "validate".
        for (int i = 0, j; i < steps.size(); i = j) {
            for (j = i; j < steps.size() && steps.get(j).equals(steps.get(i)); j++) {
            }
            runs.add(steps.get(i) + (j - i > 1 ? " x" + (j - i) : ""));
        }
        return runs;
    }

    /** The image the last update wrote to the headset's flash. */
    public synchronized byte[] flashed() {
        return flash.toByteArray();
    }

    private void announce(String acl, int previous, int state) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(acl).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        for (String action : new String[]{BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED}) {
            context.sendBroadcast(new Intent(action)
                    .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                    .putExtra(BluetoothProfile.EXTRA_STATE, state)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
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
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                // the link is polled, as a restart replaces it
                InputStream in = link.input();
                // Reading only what is available never blocks on an old link. A restart's new link
                // is picked up on the next 5 ms poll.
                int n = in.available() > 0 ? in.read(buffer) : 0;
                // End of stream ends the reader thread for good.
                if (n < 0) return;
                if (n > 0) {
                    synchronized (this) {
                        received.write(buffer, 0, n);
                    }
                    // With no firmware, bytes are only answered once walk has switched the tracker
                    // on. Until then they are kept unanswered and answered stays put.
                    if (firmware != null) {
                        answer();
                    } else if (tracking()) {
                        answerPedometer();
                    }
                    continue;
                }
            } catch (IOException e) {
                // The pipe reports a writer thread that has ended; wait for the next writer.
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException stop) {
                return;
            }
        }
    }

    /**
     * Answers each whole frame the app wrote (kind, opcode LE, length LE, payload) as a Lorvevel
     * headset: settings reads with an indication (0x83) of the value, update commands with a reply
     * (0x82, status 0 first), and the reset (0x0F00) by restarting on the flashed image.
     */
    private void answer() {
        byte[] all = received();
        // The frame header is 5 bytes. A frame whose payload has not fully arrived is left for the
        // next read.
        while (all.length >= answered + 5) {
            int kind = all[answered] & 0xFF;
            int op = (all[answered + 1] & 0xFF) | (all[answered + 2] & 0xFF) << 8;
            int length = (all[answered + 3] & 0xFF) | (all[answered + 4] & 0xFF) << 8;
            if (all.length < answered + 5 + length) {
                return;
            }
            byte[] payload = Arrays.copyOfRange(all, answered + 5, answered + 5 + length);
            // Advanced before answering, so a frame is never answered twice, even if the reply
            // restarts the link.
            answered += 5 + length;
            if (kind == 0x01 && op == TransportConfig.OP_FW_VERSION) {
                frame(0x83, op, firmware.getBytes(StandardCharsets.US_ASCII));
            } else if (kind == 0x01 && op == TransportConfig.OP_BATTERY) {
                frame(0x83, op, (byte) 80);
            } else if (kind == 0x02 && op == 0x0F00) {
                synchronized (this) {
                    steps.add(UPDATE_STEPS[0]);
                }
                // The reset gets no reply. The headset restarts instead.
                restart();
            } else if (kind == 0x02) {
                frame(0x82, op, update(op, payload));
            }
        }
    }

    /**
     * The wearer walks this many steps. The first walk switches the activity tracker on, which
     * the headset tells the app (a pedometer status event); from then on it answers the app's
     * pedometer commands and reports the steps it counted at the interval the app sets.
     */
    public synchronized void walk(int count) {
        // Only the first walk sends the status event. Later walks just add steps.
        if (counted < 0) {
            counted = 0;
            gaia(GAIA_EVENT, GaiaModule.GAIA_EVENT_PEDO_STATUS, 1);
        }
        counted += count;
    }

    private synchronized boolean tracking() {
        return counted >= 0;
    }

    /**
     * Answers each whole GAIA frame the app wrote (FF, version, flags, length, vendor BE, command
     * BE, payload): the tracker's status (on), and the reporting interval, whose reports it starts.
     */
    private void answerPedometer() {
        byte[] all = received();
        // The length is one byte at offset 3 after an 8-byte header, so a payload holds at most
        // 255 bytes.
        while (all.length >= answered + 8 && all.length >= answered + 8 + (all[answered + 3] & 0xFF)) {
            int command = (all[answered + 6] & 0xFF) << 8 | all[answered + 7] & 0xFF;
            byte[] payload = Arrays.copyOfRange(all, answered + 8, answered + 8 + (all[answered + 3] & 0xFF));
            answered += 8 + payload.length;
            if (command == GaiaModule.COMMAND_GET_PEDO_STATUS) {
                gaia(command | GaiaModule.TOP_BIT, 1);
            } else if (command == GaiaModule.COMMAND_SET_TRANSFER_INTERVAL_PEDO_DATA_REQ) {
                gaia(command | GaiaModule.TOP_BIT, 0);
                // The app sends seconds, big-endian. For example 00 0A gives 10 s, which is 10000
                // ms.
                interval = ((payload[0] & 0xFF) << 8 | payload[1] & 0xFF) * 1000L;
                // Removing first makes a new interval replace the running schedule instead of
                // adding a second one.
                clock.removeCallbacks(report);
                clock.postDelayed(report, interval);
            }
        }
    }

    /** Reports the steps counted since the last report (a pedometer data event: activity 1, steps BE). */
    private void report() {
        int count;
        // walk runs on the test thread, so the count is read and zeroed under the lock.
        synchronized (this) {
            count = counted;
            counted = 0;
        }
        if (count > 0) {
            // Steps go out as two bytes big-endian: 300 steps gives 0x01, 0x2C.
            gaia(GAIA_EVENT, GaiaModule.GAIA_EVENT_PEDO_DATA, 1, count >> 8, count);
        }
        // Rescheduled even when there were no steps, so reporting keeps going at the set interval.
        clock.postDelayed(report, interval);
    }

    /** Sends a GAIA frame of the headset's vendor (0x000A) to the app. */
    private void gaia(int command, int... payload) {
        // The flags byte (2) and the vendor high byte (4) stay 0.
        byte[] frame = new byte[8 + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = 1;
        frame[3] = (byte) payload.length;
        frame[5] = 0x0A;
        frame[6] = (byte) (command >> 8);
        frame[7] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            frame[8 + i] = (byte) payload[i];
        }
        link.write(frame);
    }

    /** The reply to an update command: internal flash, the image from the update sector on. */
    private synchronized byte[] update(int op, byte[] payload) {
        steps.add(UPDATE_STEPS[op & 0xFF]);
        switch (op) {
            case TransportConfig.OTA_INQUIRY:
                return new byte[]{0, 0};
            case TransportConfig.OTA_INIT:
                return new byte[]{0, 4, 1, 0};
            case TransportConfig.OTA_ERASE:
                // Erase empties flash, so each update's image starts from the first program
                // command after it.
                flash.reset();
                return new byte[]{0};
            case TransportConfig.OTA_PROGRAM:
                // The first 4 payload bytes are not kept. Only the rest goes to flash.
                flash.write(payload, 4, payload.length - 4);
                return new byte[]{0};
            default:
                return new byte[]{0};
        }
    }

    private void frame(int kind, int op, byte... payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) kind;
        frame[1] = (byte) op;
        frame[2] = (byte) (op >> 8);
        // The payload length is 16 bits little-endian, like the opcode.
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        link.write(frame);
    }

    /**
     * Restarts on the flashed image, whose first line names its version ("LORVEVEL 1.0.1"): the
     * link drops and the headset leaves A2DP, then a second later it is back on a new link.
     */
    private void restart() {
        // Without MULTILINE, ^ matches only at the start of the flash. An Rtk image starts with
        // its binary header, so it never matches there, and the version set at activation stands.
        Matcher image = Pattern.compile("^LORVEVEL (\\S+)").matcher(new String(flashed(), StandardCharsets.US_ASCII));
        if (image.find()) {
            firmware = image.group(1) + firmware.substring(firmware.lastIndexOf('.'));
        }
        // The link drops at once. The disconnection broadcasts follow on the main looper, and the
        // reconnect comes 1000 ms later on the looper's clock.
        link.drop();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            shadowOf(device).setConnected(false);
            LinkTestEnv.a2dp();
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP,
                    BluetoothProfile.STATE_DISCONNECTED);
            announce(BluetoothDevice.ACTION_ACL_DISCONNECTED, BluetoothProfile.STATE_CONNECTED,
                    BluetoothProfile.STATE_DISCONNECTED);
        });
        main.postDelayed(() -> {
            // a new RFCOMM socket for the new link
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            LinkTestEnv.a2dpHeadset(name, ADDRESS);
            // The reader thread polls link, so it moves to this one by itself.
            link = LinkTestEnv.link(device);
            if (realtek()) {
                new RealtekHeadset(link);
            }
            announce(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothProfile.STATE_CONNECTING,
                    BluetoothProfile.STATE_CONNECTED);
        }, 1000);
    }

    /**
     * The headset's GATT side, as a Realtek DFU target: the OTA service with the device
     * information and image version that the DFU SDK reads, and the DFU service with its data and
     * control point characteristics. The device information is the DFU SDK stand-in's layout: IC
     * type, OTA version 1 (image versions are listed), no buffer check or encryption, each image
     * activated on its own, a 4 KiB buffer check size, a 32 x 4 KiB temp buffer, and the silent
     * work mode (16).
     */
    private void gattConnected(BluetoothGatt connection) {
        // Without the Gatt shadow, writes would only be recorded and the DFU would never get an
        // answer.
        if (!(Shadow.extract(connection) instanceof Gatt)) {
            throw new IllegalStateException("declare @Config(shadows = StandInHeadset.Gatt.class)");
        }
        Gatt side = Shadow.extract(connection);
        // Ties the shadow back to this headset so writeCharacteristic reaches dfu.
        side.headset = this;
        BluetoothGattService ota = new BluetoothGattService(a_2.c_2.b, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(readable(a_2.c_2.i, bytes(IC_TYPE, 1, 0, 1, 0x00, 0x10, 32, 0, 0x02)));
        // 5 bytes: the image type, then the running version as a little-endian int.
        ota.addCharacteristic(readable(BluetoothUuid.fromShortValue(0xFFE0), ByteBuffer.allocate(5)
                .order(ByteOrder.LITTLE_ENDIAN).put((byte) IMAGE_TYPE).putInt(imageVersion(firmware)).array()));
        BluetoothGattService dfu = new BluetoothGattService(a_2.a_3.a, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(a_2.a_3.b,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(a_2.a_3.c,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The descriptor lets the app enable notifications on the control point.
        control.addDescriptor(new BluetoothGattDescriptor(a_2.a, BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu.addCharacteristic(control);
        side.addDiscoverableService(ota);
        side.addDiscoverableService(dfu);
        side.notifyConnection(ADDRESS);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Takes a write to the DFU service as a Realtek target. Data packets add to the image after its
     * header. A control point command (opcode, then its fields little-endian) is answered, where
     * the DFU SDK waits for it, with a notification: 0x10, the opcode, status 1 (done) or 5 (the
     * image does not check out), then any values. The image info is the running image's version
     * and nothing received yet (so each update starts anew); the start brings the image header;
     * validation checks the image's length and CRC against it; activation runs the new image after
     * the restart that follows, as a reset does the old one.
     */
    private void dfu(Gatt side, BluetoothGattCharacteristic written) {
        byte[] value = written.getValue();
        int op = value[0] & 0xFF;
        synchronized (this) {
            // Data packets are appended raw after the stored header. They get no reply.
            if (a_2.a_3.b.equals(written.getUuid())) {
                steps.add("data");
                flash.write(value, 0, value.length);
                return;
            }
            // An opcode with no name is recorded in hex.
            steps.add(op < DFU_STEPS.length ? DFU_STEPS[op] : "0x" + Integer.toHexString(op));
        }
        byte[] image = flashed();
        ByteBuffer header = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        switch (op) {
            case 0x06:
                int running = imageVersion(firmware);
                // The version is sent from its low 16 bits, then four zero bytes: nothing received
                // yet.
                side.notification(written, bytes(0x10, op, 1, running, running >> 8, 0, 0, 0, 0));
                break;
            case 0x01:
                synchronized (this) {
                    flash.reset();
                    // Bytes 1..12 of the start command are the image header. flash then holds only
                    // the header, and data appends after it.
                    flash.write(value, 1, HEADER);
                }
                // A new start cancels an earlier validation.
                validated = false;
                side.notification(written, bytes(0x10, op, 1));
                break;
            case 0x03:
                // The CRC is written as a short, so it is compared as one.
                validated = image.length >= HEADER && image.length - HEADER == header.getInt(6)
                        && (short) CrcUtils.calculateCrc(image, HEADER, image.length - HEADER) == header.getShort(10);
                side.notification(written, bytes(0x10, op, validated ? 1 : 5));
                break;
            case 0x04:
                if (validated) {
                    // Without a validated image, the reset that follows restarts on the old
                    // version.
                    firmware = version(header.getInt(2));
                }
                // fall through: the reset
            case 0x05:
                // The GATT side disconnects before the link restarts.
                side.notifyDisconnection(ADDRESS);
                restart();
                break;
            default:
                // 0x02 sends the image from the offset the info gave
                break;
        }
    }

    /** A Realtek image version as the app reads it: major in the top byte, minor and patch in the low two. */
    private static int imageVersion(String version) {
        // Needs at least three parts; more are ignored. Each part should stay under 256, or it
        // runs into its neighbour. Example: "1.0.1" gives 0x01000001.
        String[] parts = version.split("\\.");
        return Integer.parseInt(parts[0]) << 24 | Integer.parseInt(parts[1]) << 8 | Integer.parseInt(parts[2]);
    }

    private static String version(int imageVersion) {
        // The inverse of imageVersion. >>> keeps a major of 128 or more positive: 0x01000001 gives
        // "1.0.1".
        return (imageVersion >>> 24) + "." + (imageVersion >> 8 & 0xFF) + "." + (imageVersion & 0xFF);
    }

    /**
     * A GATT connection to the headset as the system makes it, on Robolectric's shadow: what the
     * app writes reaches the stand-in headset (the shadow alone only records it), which answers with
     * notifications.
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt real;
        private volatile StandInHeadset headset;

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // The shadow records the write first. The headset sees it only when that succeeded and
            // a headset is attached.
            boolean written = super.writeCharacteristic(characteristic);
            if (written && headset != null) {
                headset.dfu(this, characteristic);
            }
            return written;
        }

        private void notification(BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            // The value is also set on the characteristic, for callbacks that read it from there.
            getGattCallback().onCharacteristicChanged(real, characteristic, value);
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
        /**
         * Static, because each context has its own shadow. The maps outlive a test until check
         * finds a new application.
         */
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

        /**
         * A new application means a new test, so the state is reset lazily on first use.
         */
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
                // Start ids count from 1 within a test.
                int id = ++startId;
                post(() -> create(intent).onStartCommand(intent, 0, id));
            }
            return name;
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            check();
            if (!isOwn(intent)) {
                // A foreign service that resolves goes to Robolectric. One that does not resolve
                // fails, and its connection is held so unbindService does not pass it on.
                if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null) {
                    return super.bindService(intent, connection, flags);
                }
                HELD.add(connection);
                return false;
            }
            HELD.add(connection);
            post(() -> {
                Service service = create(intent);
                // Cached per intent as the filter compares it. A rebind gets the same binder, and
                // onBind runs once per distinct intent.
                IBinder binder = BINDERS.computeIfAbsent(new Intent.FilterComparison(intent), f -> service.onBind(intent));
                connection.onServiceConnected(intent.getComponent(), binder);
            });
            return true;
        }

        /** Unbinding tells the app's own connection nothing, as on a phone. */
        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // Held connections are dropped silently. Only the others reach Robolectric.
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
                // The service is listed as running before onCreate runs, so a check from onCreate
                // finds it.
                CREATED.put(name, service);
                ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                // Copied and extended, so services listed earlier stay listed.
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
            // An engine already installed is left alone and not added twice.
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
                // The default locale is made available only when this call installed the engine.
                addLanguageAvailability(Locale.getDefault());
            }
            // The listener passed to the TextToSpeech constructor; null if the app passed none.
            TextToSpeech.OnInitListener listener = ReflectionHelpers.getField(real, "mInitListener");
            if (listener != null) {
                // Posted, so onInit runs after the constructor has returned, as with a bound
                // engine.
                new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
            }
            return TextToSpeech.SUCCESS;
        }
    }
}
