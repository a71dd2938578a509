// Stand-in for the OTA SDK's HeaderInternalEntry: the image header in internal flash (not the
// vendor's code).
package com.device.ota.sdk.util.entry;

public class HeaderInternalEntry extends FlashImageEntry {
    public HeaderInternalEntry() {
        super(HEADER_SECTOR, INTERNAL, "header.bin");
    }
}
