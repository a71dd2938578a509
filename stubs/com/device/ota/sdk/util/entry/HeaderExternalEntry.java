// Stand-in for the OTA SDK's HeaderExternalEntry: the image header in external flash (not the
// vendor's code).
package com.device.ota.sdk.util.entry;

public class HeaderExternalEntry extends FlashImageEntry {
    public HeaderExternalEntry() {
        super(HEADER_SECTOR, EXTERNAL, "header.bin");
    }
}
