/*
 * Stand-in for the Realtek SDK's BluetoothUuid: 16-bit UUIDs on the Bluetooth base UUID (not the
 * vendor's code).
 */
package com.realsil.sdk.core.bluetooth;

import java.util.Locale;
import java.util.UUID;

public final class BluetoothUuid {
    private BluetoothUuid() {
    }

    public static UUID fromShortValue(int value) {
        return UUID.fromString(String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb", value & 0xFFFF));
    }
}
