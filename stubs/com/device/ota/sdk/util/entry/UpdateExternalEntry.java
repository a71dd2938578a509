// Stand-in for the OTA SDK's UpdateExternalEntry: the firmware image in external flash, from the
// downloaded update file (not the vendor's code).
package com.device.ota.sdk.util.entry;

import com.lorvevel.ota.flow.OtaController;

public class UpdateExternalEntry extends FlashImageEntry {
    public UpdateExternalEntry() {
        super(UPDATE_SECTOR, EXTERNAL, OtaController.updateFileName);
    }
}
