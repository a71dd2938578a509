/*
 * Stand-in for the Realtek DFU SDK's OTA device information (shrunk name c.f_2 with the fields
 * and methods the app and GattDfuTask use) (not the vendor's code).
 *
 * The device-info value is this stand-in's own, 9 bytes: IC type, OTA version, flags (bit 0
 * buffer check, bit 1 AES, bit 2 AES on every block rather than the first of each packet),
 * update mechanism, max buffer-check size (uint16 LE), temp buffer size in 4 KiB units
 * (uint16 LE), supported work modes (bit 0 normal 0, bit 1 silent 16, bit 2 extension 17,
 * bit 3 mode 18). Image versions are 5-byte entries: type, version (uint32 LE).
 */
package com.realsil.sdk.dfu.c;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class f_2 {
    private static final int[] WORK_MODES = {0, 16, 17, 18};

    /**
     * IC type.
     */
    public int h;
    /**
     * OTA version: 0 reads patch and app versions, 1 reads the image version list.
     */
    public int i;
    /**
     * Largest buffer the device checks at once.
     */
    public int t;
    /**
     * Device temp buffer, in 4 KiB units.
     */
    public int u;

    private final int protocolType;
    private int flags;
    private int updateMechanism;
    private int workModeMask;
    private int appVersion;
    private int patchVersion;
    private int patchExtensionVersion;
    private byte[] macAddress;
    private final List<e_2> imageVersions = new ArrayList<>();

    /**
     * protocolType: the link the information came over (2 for GATT).
     */
    public f_2(int protocolType) {
        this.protocolType = protocolType;
    }

    public void a(byte[] data) {
        a(data, 0);
    }

    /**
     * Reads the device-info value starting at offset; a value that is too short leaves the
     * information unchanged.
     */
    public void a(byte[] data, int offset) {
        if (data == null || data.length < offset + 9) {
            return;
        }
        h = data[offset] & 0xFF;
        i = data[offset + 1] & 0xFF;
        flags = data[offset + 2] & 0xFF;
        updateMechanism = data[offset + 3] & 0xFF;
        t = (data[offset + 4] & 0xFF) | ((data[offset + 5] & 0xFF) << 8);
        u = (data[offset + 6] & 0xFF) | ((data[offset + 7] & 0xFF) << 8);
        workModeMask = data[offset + 8] & 0xFF;
    }

    public List<e_2> b() {
        return imageVersions;
    }

    public void b(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Reads the joined image version values; null clears the list.
     */
    public void b(byte[] versions) {
        imageVersions.clear();
        if (versions == null) {
            return;
        }
        for (int pos = 0; pos + 5 <= versions.length; pos += 5) {
            int version = (versions[pos + 1] & 0xFF) | ((versions[pos + 2] & 0xFF) << 8)
                    | ((versions[pos + 3] & 0xFF) << 16) | ((versions[pos + 4] & 0xFF) << 24);
            imageVersions.add(new e_2(versions[pos] & 0xFF, version));
        }
    }

    /**
     * Whether the device checks each buffer's CRC.
     */
    public boolean c() {
        return (flags & 0x01) != 0;
    }

    public void c(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public void d(int patchExtensionVersion) {
        this.patchExtensionVersion = patchExtensionVersion;
    }

    /**
     * The device's MAC address, least significant byte first.
     */
    public void d(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Whether image data is sent AES-encrypted.
     */
    public boolean e() {
        return (flags & 0x02) != 0;
    }

    /**
     * 1 when every 16-byte block is encrypted, 0 when only the first block of each packet is.
     */
    public int f() {
        return (flags & 0x04) != 0 ? 1 : 0;
    }

    /**
     * Update mechanism: 1 activates each image before the next, 3 sends images into the temp
     * buffer and activates when it is full.
     */
    public int k() {
        return updateMechanism;
    }

    /**
     * The MAC address read from the device in "AA:BB:.." form, or null.
     */
    public String getMacAddress() {
        return BluetoothHelper.convertMac(macAddress);
    }

    public List<g_2> getSupportedWorkModes() {
        List<g_2> modes = new ArrayList<>();
        for (int bit = 0; bit < WORK_MODES.length; bit++) {
            if ((workModeMask & (1 << bit)) != 0) {
                modes.add(new g_2(WORK_MODES[bit]));
            }
        }
        return modes;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "OtaDeviceInfo{protocol=%d, icType=%d, otaVersion=%d, flags=0x%02X, "
                        + "mechanism=%d, maxBufferCheckSize=%d, tempBuffer=%dx4K, workModes=0x%02X, app=0x%08X, "
                        + "patch=0x%08X, patchExtension=0x%04X, mac=%s, images=%s}",
                protocolType, h, i, flags, updateMechanism, t, u, workModeMask, appVersion, patchVersion,
                patchExtensionVersion, getMacAddress(), imageVersions);
    }
}
