// Stand-in for the GAIA library's GaiaPacket (not the vendor's code): one frame received on the
// link, as GaiaLink parses it. Command ids with bit 0x8000 are acknowledgements (payload starts
// with the status); 0x4003 is an event notification (payload starts with the event byte).
package com.gaia.link.protocol.core;

public class GaiaPacket {
    static final int ACK_BIT = 0x8000;
    static final int EVENT_NOTIFICATION = 0x4003;

    final int vendorId;
    private final int commandId;
    private final byte[] payload;

    GaiaPacket(int vendorId, int commandId, byte[] payload) {
        this.vendorId = vendorId;
        this.commandId = commandId;
        this.payload = payload;
    }

    public int getCommandId() {
        return commandId;
    }

    public boolean isAck() {
        return (commandId & ACK_BIT) != 0;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** True if this packet carries the given command id. */
    public boolean isEvent(int command) {
        return commandId == command;
    }

    /** The notification type of an event notification, or null for other packets or events. */
    public GaiaTypes.NotifyType getType() {
        if (commandId != EVENT_NOTIFICATION || payload.length == 0) return null;
        int event = payload[0];
        GaiaTypes.NotifyType[] types = GaiaTypes.NotifyType.values();
        return event >= 0 && event < types.length ? types[event] : null;
    }

    /** The 16-bit big-endian value at this payload offset. */
    public int getParam(int offset) {
        return (payload[offset] & 0xFF) << 8 | (payload[offset + 1] & 0xFF);
    }
}
