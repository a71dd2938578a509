/*
 * Stand-in for the Realtek SDK's BluetoothHelper: small Bluetooth helpers over the platform's
 * BluetoothAdapter (not the vendor's code).
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BluetoothHelper {
    private BluetoothHelper() {
    }

    /**
     * A 6-byte address as sent over the air, least significant byte first, in "AA:BB:CC:DD:EE:FF"
     * form; null when fewer than 6 bytes are given.
     */
    public static String convertMac(byte[] addr) {
        if (addr == null || addr.length < 6) {
            return null;
        }
        StringBuilder builder = new StringBuilder(17);
        for (int i = 5; i >= 0; i--) {
            builder.append(String.format(Locale.US, "%02X", addr[i] & 0xFF));
            if (i > 0) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * The bonded devices that have a link up, when the adapter reports the given profile
     * (a BluetoothProfile constant) as connected; an empty list otherwise.
     */
    public static List<BluetoothDevice> getConnectedBluetoothDevices(int profile) {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()
                || adapter.getProfileConnectionState(profile) != BluetoothProfile.STATE_CONNECTED) {
            return devices;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.isConnected()) {
                devices.add(device);
            }
        }
        return devices;
    }

    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
