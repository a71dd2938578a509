/*
 * Stand-in for the Realtek SDK's AudioEqPacket: one part of the headset's EQ report (event 516)
 * (not the vendor's code). Parameters: part flag (0 whole, 1 first, 2 middle, 3 last),
 * sample-rate code, then this part of the EQ data.
 */
package com.realsil.sdk.bbpro.applicationlayer;

import java.util.Arrays;

public class AudioEqPacket {
    private final int flag;
    private final byte sampleRate;
    private final byte[] payload;

    private AudioEqPacket(int flag, byte sampleRate, byte[] payload) {
        this.flag = flag;
        this.sampleRate = sampleRate;
        this.payload = payload;
    }

    public static AudioEqPacket builder(byte[] params) {
        if (params == null || params.length < 2 || (params[0] & 0xFF) > 3) {
            return null;
        }
        return new AudioEqPacket(params[0], params[1], Arrays.copyOfRange(params, 2, params.length));
    }

    /**
     * -1 for a report in one part, else 1 first, 2 middle, 3 last.
     */
    public int getFlag() {
        return flag == 0 ? -1 : flag;
    }

    public byte getEqSampleRate() {
        return sampleRate;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The parts so far followed by this one.
     */
    public byte[] wrapper(byte[] previous) {
        if (previous == null) {
            return payload;
        }
        byte[] joined = Arrays.copyOf(previous, previous.length + payload.length);
        System.arraycopy(payload, 0, joined, previous.length, payload.length);
        return joined;
    }
}
