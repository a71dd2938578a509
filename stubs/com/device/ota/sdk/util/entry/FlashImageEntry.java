// Stand-in for the OTA SDK's FlashImageEntry (not the vendor's code): one image the headset may
// ask for in its init reply, named by start sector and region (0 internal, 1 external flash),
// with the file in the app's files folder that holds it.
package com.device.ota.sdk.util.entry;

public class FlashImageEntry {
    static final byte INTERNAL = 0, EXTERNAL = 1;
    static final byte HEADER_SECTOR = 0, PARTITION_SECTOR = 1, BOOTCODE_SECTOR = 2, CONFIG_SECTOR = 3, UPDATE_SECTOR = 4;

    private final byte startSector;
    private final byte region;
    private final String filePath;

    FlashImageEntry(byte startSector, byte region, String filePath) {
        this.startSector = startSector;
        this.region = region;
        this.filePath = filePath;
    }

    public byte getStartSector() {
        return startSector;
    }

    public byte getRegion() {
        return region;
    }

    public String getFilePath() {
        return filePath;
    }
}
