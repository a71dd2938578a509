// Stand-in for the OTA SDK's BootcodeExternalEntry: the bootcode image in external flash, from the
// downloaded bootcode file (not the vendor's code).
package com.device.ota.sdk.util.entry;

import com.lorvevel.ota.flow.OtaController;

public class BootcodeExternalEntry extends FlashImageEntry {
    public BootcodeExternalEntry() {
        super(BOOTCODE_SECTOR, EXTERNAL, OtaController.bootcodeFileName);
    }
}
