// Stand-in for the OTA SDK's PartitionExternalEntry: the partition table in external flash (not
// the vendor's code).
package com.device.ota.sdk.util.entry;

public class PartitionExternalEntry extends FlashImageEntry {
    public PartitionExternalEntry() {
        super(PARTITION_SECTOR, EXTERNAL, "partition.bin");
    }
}
