/*
 * Stand-in for the Realtek DFU SDK's GATT UUID table (shrunk names as GattDfuTask uses them)
 * (not the vendor's code). The OTA and DFU services are this stand-in's own; the CCCD, Device
 * Information service and PnP ID are the Bluetooth SIG's.
 */
package com.realsil.sdk.dfu.a.a;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;

import java.util.UUID;

public interface a_2 {
    /**
     * Client characteristic configuration descriptor.
     */
    UUID a = BluetoothUuid.fromShortValue(0x2902);

    /**
     * DFU service: service, data, control point.
     */
    interface a_3 {
        UUID a = UUID.fromString("5405c358-69da-4111-b2e0-c33f28cec7a9");
        UUID b = UUID.fromString("967b9afb-ba43-4d56-a289-18581467afc8");
        UUID c = UUID.fromString("d2d606d9-e0b2-439c-9b33-f4da427f6e2d");
    }

    /**
     * Device Information service and its PnP ID.
     */
    interface b_2 {
        UUID a = BluetoothUuid.fromShortValue(0x180A);
        UUID e = BluetoothUuid.fromShortValue(0x2A50);
    }

    /**
     * OTA service: service, enter OTA mode, MAC address, patch, app and patch extension versions,
     * device info, and the value written to enter OTA mode. Image versions are the
     * characteristics 0xFFE0 upwards of this service.
     */
    interface c_2 {
        UUID b = UUID.fromString("3f046fc3-ce5e-4cf4-9f55-59f633488f88");
        UUID c = UUID.fromString("e42b8844-6479-47aa-b499-4723c7f4855a");
        UUID d = UUID.fromString("47d44f40-347e-4676-aaf4-0d6db5237e70");
        UUID e = UUID.fromString("847bd3d0-18d4-4924-a719-e294bcaf25c7");
        UUID f = UUID.fromString("f4c40aae-4d82-46f9-839a-72fdcba1937a");
        UUID g = UUID.fromString("4f996cf3-5ad2-49d4-b351-2d4c86387694");
        UUID i = UUID.fromString("a5eef221-ac43-4026-bf3f-13343d6ccd74");
        byte[] k = {0x01};
    }
}
