/*
 * Stand-in for the Realtek SDK's TtsProfile: the TTS packets (opcode 11) that carry a spoken
 * caller name to the headset, and the TTS events it sends (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core.protocol;

import java.nio.charset.StandardCharsets;

public final class TtsProfile {
    private static final short OPCODE_TTS = 11;

    private TtsProfile() {
    }

    /**
     * A TTS section: type, index (uint16 LE), length (uint16 LE), then len bytes of data.
     */
    public static byte[] build(int type, int index, int len, byte[] data) {
        byte[] section = new byte[5 + len];
        section[0] = (byte) type;
        section[1] = (byte) index;
        section[2] = (byte) (index >> 8);
        section[3] = (byte) len;
        section[4] = (byte) (len >> 8);
        System.arraycopy(data, 0, section, 5, len);
        return section;
    }

    /**
     * A TTS command whose parameters are the packet type and len bytes of audio.
     */
    public static byte[] buildPacket1(byte type, byte[] data, int len) {
        byte[] params = new byte[1 + len];
        params[0] = type;
        System.arraycopy(data, 0, params, 1, len);
        return CommandContract.buildPacket(OPCODE_TTS, params);
    }

    /**
     * A TTS command carrying the first len bytes of a section built by build.
     */
    public static byte[] buildPacket2(byte[] data, int len) {
        byte[] params = new byte[len];
        System.arraycopy(data, 0, params, 0, len);
        return CommandContract.buildPacket(OPCODE_TTS, params);
    }

    public static final class Resume {
        private Resume() {
        }

        /**
         * True when the resume event's first parameter is 1.
         */
        public static boolean parse(byte[] payload) {
            return payload != null && payload.length >= 3 && payload[2] == 0x01;
        }
    }

    /**
     * Caller-ID event parameters: type (0 number, otherwise a name), length, UTF-8 text.
     */
    public static final class CallerId {
        private final int type;
        private final String callerId;

        private CallerId(int type, String callerId) {
            this.type = type;
            this.callerId = callerId;
        }

        public static CallerId builderPacket(byte[] params) {
            if (params == null || params.length < 2) {
                return null;
            }
            int length = params[1] & 0xFF;
            if (params.length < 2 + length) {
                return null;
            }
            return new CallerId(params[0] & 0xFF, new String(params, 2, length, StandardCharsets.UTF_8));
        }

        public int getType() {
            return type;
        }

        public String getCallerId() {
            return callerId;
        }
    }
}
