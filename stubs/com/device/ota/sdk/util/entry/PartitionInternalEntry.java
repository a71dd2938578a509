// Stand-in for the OTA SDK's PartitionInternalEntry: the partition table in internal flash (not
// the vendor's code).
package com.device.ota.sdk.util.entry;

public class PartitionInternalEntry extends FlashImageEntry {
    public PartitionInternalEntry() {
        super(PARTITION_SECTOR, INTERNAL, "partition.bin");
    }
}
