/*
 * Stand-in for the Realtek SDK's BluetoothGattImpl: GATT helpers (not the vendor's code).
 */
package com.realsil.sdk.core.bluetooth.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class BluetoothGattImpl {
    private static final int[] PROPERTIES = {
            BluetoothGattCharacteristic.PROPERTY_BROADCAST,
            BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_INDICATE,
            BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
            BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS};
    private static final String[] NAMES = {
            "BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE", "NOTIFY", "INDICATE", "SIGNED_WRITE",
            "EXTENDED_PROPS"};

    private BluetoothGattImpl() {
    }

    /**
     * The characteristic property bits as names, e.g. "properties: READ | NOTIFY".
     */
    public static String parseProperty2(int properties) {
        StringBuilder builder = new StringBuilder("properties:");
        String separator = " ";
        for (int i = 0; i < PROPERTIES.length; i++) {
            if ((properties & PROPERTIES[i]) != 0) {
                builder.append(separator).append(NAMES[i]);
                separator = " | ";
            }
        }
        return builder.toString();
    }

    /**
     * Clears the platform's cache of the remote services, so the next discovery reads them again.
     */
    public static boolean refresh(BluetoothGatt gatt) {
        return gatt != null && gatt.refresh();
    }
}
