/*
 * Stand-in for the Realtek SDK's AckPacket: the headset's acknowledgement of a command
 * (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core.transportlayer;

public class AckPacket {
    private final int toAckId;
    private final byte status;

    public AckPacket(int toAckId, byte status) {
        this.toAckId = toAckId;
        this.status = status;
    }

    public int getToAckId() {
        return toAckId;
    }

    public byte getStatus() {
        return status;
    }
}
