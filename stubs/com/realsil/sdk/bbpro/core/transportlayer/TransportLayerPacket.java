/*
 * Stand-in for the Realtek SDK's TransportLayerPacket: one event from the headset (not the
 * vendor's code). The payload is opcode (uint16 LE) then parameters.
 */
package com.realsil.sdk.bbpro.core.transportlayer;

import java.util.Arrays;

public class TransportLayerPacket {
    private final byte[] payload;

    public TransportLayerPacket(byte[] payload) {
        this.payload = payload;
    }

    public int getOpcode() {
        return (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8);
    }

    public byte[] getParameters() {
        return Arrays.copyOfRange(payload, 2, payload.length);
    }

    public byte[] getPayload() {
        return payload;
    }
}
