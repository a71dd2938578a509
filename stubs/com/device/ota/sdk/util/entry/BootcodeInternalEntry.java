// Stand-in for the OTA SDK's BootcodeInternalEntry: the bootcode image in internal flash, from the
// downloaded bootcode file (not the vendor's code).
package com.device.ota.sdk.util.entry;

import com.lorvevel.ota.flow.OtaController;

public class BootcodeInternalEntry extends FlashImageEntry {
    public BootcodeInternalEntry() {
        super(BOOTCODE_SECTOR, INTERNAL, OtaController.bootcodeFileName);
    }
}
