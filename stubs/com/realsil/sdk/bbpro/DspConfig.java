/*
 * Stand-in for the Realtek SDK's DspConfig: turns speaker EQ bands (frequency, gain, Q) into the
 * DSP's biquad coefficient blocks and back (not the vendor's code).
 *
 * A block is 204 bytes, little-endian: stage count (1 byte), fraction bits of the coefficients
 * (1 byte), global gain in 0.01 dB (int16, the headroom that keeps boosted bands from
 * clipping), then 10 stages of peaking-filter coefficients b0, b1, b2, a1, a2 (int32 fixed point,
 * a0 = 1). calculateEq gives a 12-byte header and block for 44.1 kHz (sample-rate code 3), then
 * the same for 48 kHz (code 4); the header is code, 0, block length (uint16), sample rate
 * (uint32), 4 reserved bytes.
 */
package com.realsil.sdk.bbpro;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DspConfig {
    public static final int BIQUAD_PEAKING = 0;

    private static final int MAX_STAGES = 10;
    private static final int FRACTION_BITS = 28;
    private static final int BLOCK_SIZE = 4 + MAX_STAGES * 5 * 4;
    private static final int HEADER_SIZE = 12;
    private static final int PARSE_HEADER_SIZE = 8;

    public static class SigProcEQ_T {
        public int StageNum;
        public double GlobalGain;
        public int SampleFreq;
        public int Accuracy;
        public double[] Freq;
        public double[] Gain;
        public double[] Q;
        public int[] BiquadType;
    }

    /**
     * Reads the block that follows an 8-byte header and recovers each stage's frequency, gain
     * and Q for the given sample rate.
     */
    public SigProcEQ_T parseEq(byte[] data, int sampleFreq) {
        if (data == null || data.length < PARSE_HEADER_SIZE + BLOCK_SIZE) {
            throw new IllegalArgumentException("EQ data too short");
        }
        ByteBuffer bb = ByteBuffer.wrap(data, PARSE_HEADER_SIZE, BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        SigProcEQ_T eq = new SigProcEQ_T();
        eq.StageNum = Math.min(bb.get() & 0xFF, MAX_STAGES);
        eq.Accuracy = bb.get() & 0xFF;
        eq.GlobalGain = bb.getShort() / 100.0;
        eq.SampleFreq = sampleFreq;
        eq.Freq = new double[eq.StageNum];
        eq.Gain = new double[eq.StageNum];
        eq.Q = new double[eq.StageNum];
        eq.BiquadType = new int[eq.StageNum];
        double scale = 1L << eq.Accuracy;
        for (int i = 0; i < eq.StageNum; i++) {
            double b0 = bb.getInt() / scale;
            bb.getInt();
            bb.getInt();
            double a1 = bb.getInt() / scale;
            double a2 = bb.getInt() / scale;
            // peaking filter: a2 = (1 - alpha/A) / n, b0 = (1 + alpha*A) / n, a1 = -2cos(w0) / n,
            // with n = 1 + alpha/A
            double alphaOverA = (1 - a2) / (1 + a2);
            double n = 1 + alphaOverA;
            double alphaTimesA = b0 * n - 1;
            double w0 = Math.acos(Math.max(-1, Math.min(1, -a1 * n / 2)));
            eq.Freq[i] = round(w0 * sampleFreq / (2 * Math.PI));
            if (alphaOverA > 0 && alphaTimesA > 0) {
                eq.Gain[i] = round(20 * Math.log10(alphaTimesA / alphaOverA));
                eq.Q[i] = round(Math.sin(w0) / (2 * Math.sqrt(alphaOverA * alphaTimesA)));
            }
            eq.BiquadType[i] = BIQUAD_PEAKING;
        }
        return eq;
    }

    /**
     * The 44.1 kHz and 48 kHz blocks with their headers, or null when a band cannot be built
     * (bad stage count, frequency at or above half the sample rate, Q not positive, or a
     * coefficient out of range).
     */
    public byte[] calculateEq(int stageNum, double[] gains, double[] freq, double[] q) {
        if (stageNum < 1 || stageNum > MAX_STAGES || gains == null || freq == null || q == null
                || gains.length < stageNum || freq.length < stageNum || q.length < stageNum) {
            return null;
        }
        ByteBuffer out = ByteBuffer.allocate(2 * (HEADER_SIZE + BLOCK_SIZE)).order(ByteOrder.LITTLE_ENDIAN);
        int[][] rates = {{3, 44100}, {4, 48000}};
        for (int[] rate : rates) {
            byte[] block = buildBlock(stageNum, gains, freq, q, rate[1]);
            if (block == null) {
                return null;
            }
            out.put((byte) rate[0]).put((byte) 0).putShort((short) BLOCK_SIZE).putInt(rate[1]).putInt(0);
            out.put(block);
        }
        return out.array();
    }

    private static byte[] buildBlock(int stageNum, double[] gains, double[] freq, double[] q, int sampleFreq) {
        ByteBuffer bb = ByteBuffer.allocate(BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        double maxGain = 0;
        for (int i = 0; i < stageNum; i++) {
            maxGain = Math.max(maxGain, gains[i]);
        }
        bb.put((byte) stageNum).put((byte) FRACTION_BITS).putShort((short) Math.round(-maxGain * 100));
        double scale = 1L << FRACTION_BITS;
        for (int i = 0; i < stageNum; i++) {
            if (freq[i] <= 0 || freq[i] >= sampleFreq / 2.0 || q[i] <= 0) {
                return null;
            }
            double a = Math.pow(10, gains[i] / 40);
            double w0 = 2 * Math.PI * freq[i] / sampleFreq;
            double alpha = Math.sin(w0) / (2 * q[i]);
            double n = 1 + alpha / a;
            double[] coefficients = {
                    (1 + alpha * a) / n,
                    -2 * Math.cos(w0) / n,
                    (1 - alpha * a) / n,
                    -2 * Math.cos(w0) / n,
                    (1 - alpha / a) / n};
            for (double c : coefficients) {
                if (Math.abs(c) >= 1 << (31 - FRACTION_BITS)) {
                    return null;
                }
                bb.putInt((int) Math.round(c * scale));
            }
        }
        return bb.array();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
