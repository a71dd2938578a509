// Stand-in for the OTA SDK's UpdateInternalEntry: the firmware image in internal flash, from the
// downloaded update file (not the vendor's code).
package com.device.ota.sdk.util.entry;

import com.lorvevel.ota.flow.OtaController;

public class UpdateInternalEntry extends FlashImageEntry {
    public UpdateInternalEntry() {
        super(UPDATE_SECTOR, INTERNAL, OtaController.updateFileName);
    }
}
