/*
 * Part of the stand-in for the Realtek SDK's transport layers: collects the bytes that arrive
 * and hands each complete frame (see CommandContract) to a TransportLayerCallback, acks as
 * AckPacket and everything else as TransportLayerPacket (not the vendor's code).
 */
package com.realsil.sdk.bbpro.core.transportlayer;

import com.realsil.sdk.bbpro.core.protocol.CommandContract;
import com.realsil.sdk.core.logger.ZLogger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PacketReader {
    private byte[] pending = new byte[0];

    public synchronized void append(byte[] data, int length, TransportLayerCallback callback) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(pending.length + length);
        buffer.write(pending, 0, pending.length);
        buffer.write(data, 0, length);
        byte[] bytes = buffer.toByteArray();

        int pos = 0;
        while (pos < bytes.length) {
            if (bytes[pos] != CommandContract.SYNC) {
                pos++;
                continue;
            }
            if (bytes.length - pos < 3) {
                break;
            }
            int frameLength = (bytes[pos + 1] & 0xFF) | ((bytes[pos + 2] & 0xFF) << 8);
            int end = pos + 3 + frameLength + 1;
            if (end > bytes.length) {
                break;
            }
            int sum = 0;
            for (int i = pos + 1; i < end; i++) {
                sum += bytes[i];
            }
            if ((sum & 0xFF) != 0 || frameLength < 2) {
                ZLogger.w("drop invalid frame byte");
                pos++;
                continue;
            }
            dispatch(Arrays.copyOfRange(bytes, pos + 3, pos + 3 + frameLength), callback);
            pos = end;
        }
        pending = Arrays.copyOfRange(bytes, pos, bytes.length);
    }

    private static void dispatch(byte[] payload, TransportLayerCallback callback) {
        TransportLayerPacket packet = new TransportLayerPacket(payload);
        if (packet.getOpcode() == CommandContract.OPCODE_ACK && payload.length >= 5) {
            callback.onAckReceive(new AckPacket((payload[2] & 0xFF) | ((payload[3] & 0xFF) << 8), payload[4]));
        } else {
            callback.onDataReceive(packet);
        }
    }
}
