package com.lge.cc.dit.toneNtalk.model.feature;

import com.lge.cc.dit.toneNtalk.utils.Logging;
import com.lorvevel.sdk.core.link.mmi.TransportConfig;
import com.lorvevel.sdk.core.util.PacketUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Prepares the compressed caller-ID speech for sending to the headset.
 */
public class CallerIDProcessor {

    /**
     * Cuts an AMR-NB file (as CallerIDWavMaker writes it) into the packets CallerID sends one at a
     * time. Each packet is a caller-name data frame of the headset link (as END_PACKET, which ends
     * the name) holding its index byte followed by up to FRAMES_PER_PACKET whole AMR frames; the
     * headset answers with that index to ask for the next packet or the same one again.
     */
    public static class AMRHelper {
        private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
        /**
         * Frame size in bytes, header byte included, by the frame type in bits 3-6 of the header.
         */
        private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
        // 10 frames of 20 ms: 200 ms of speech per packet.
        private static final int FRAMES_PER_PACKET = 10;

        private String mAmrPath = null;

        public AMRHelper(String amrPath) {
            mAmrPath = amrPath;
        }

        /**
         * Returns an empty list when the file cannot be read or is not AMR-NB.
         */
        public List<byte[]> getPacketsList() {
            List<byte[]> packets = new ArrayList<>();
            byte[] amr = readFile();
            if (amr == null || amr.length < AMR_MAGIC.length
                    || !Arrays.equals(Arrays.copyOf(amr, AMR_MAGIC.length), AMR_MAGIC)) {
                Logging.d("not an AMR file: " + mAmrPath);
                return packets;
            }

            int offset = AMR_MAGIC.length;
            int start = offset;
            int frames = 0;
            while (offset < amr.length) {
                int size = FRAME_SIZES[(amr[offset] >> 3) & 0x0F];
                // A cut-off last frame is dropped.
                if (offset + size > amr.length) {
                    break;
                }
                offset += size;
                frames++;
                if (frames == FRAMES_PER_PACKET) {
                    packets.add(makePacket(packets.size(), amr, start, offset));
                    start = offset;
                    frames = 0;
                }
            }
            if (frames > 0) {
                packets.add(makePacket(packets.size(), amr, start, offset));
            }
            return packets;
        }

        private byte[] makePacket(int index, byte[] amr, int start, int end) {
            byte[] packet = new byte[end - start + 1];
            packet[0] = (byte) index;
            System.arraycopy(amr, start, packet, 1, end - start);
            return PacketUtil.buildCommand(TransportConfig.CALLER_NAME_DATA, packet);
        }

        private byte[] readFile() {
            File file = new File(mAmrPath);
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
                return data;
            } catch (IOException e) {
                Logging.e("read AMR file failed: " + e.getMessage());
                return null;
            }
        }
    }
}
