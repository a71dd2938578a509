// Stand-in for the OTA SDK's ConfigEntry: the configuration image in internal flash (not the
// vendor's code).
package com.device.ota.sdk.util.entry;

public class ConfigEntry extends FlashImageEntry {
    public ConfigEntry() {
        super(CONFIG_SECTOR, INTERNAL, "config.bin");
    }
}
