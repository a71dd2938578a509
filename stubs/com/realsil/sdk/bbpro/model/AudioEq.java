/*
 * Stand-in for the Realtek SDK's AudioEq: a speaker EQ as bands of frequency, Q and gain
 * (not the vendor's code). The default is ten octave bands from 32 Hz to 16 kHz, Q 1.41, flat.
 */
package com.realsil.sdk.bbpro.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AudioEq implements Parcelable {
    private static final double[] DEFAULT_FREQ = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    private static final double DEFAULT_Q = 1.41;

    private final int stageNum;
    private final double[] freq;
    private final double[] q;
    private final double[] gains;

    public AudioEq() {
        stageNum = DEFAULT_FREQ.length;
        freq = DEFAULT_FREQ.clone();
        q = new double[stageNum];
        Arrays.fill(q, DEFAULT_Q);
        gains = new double[stageNum];
    }

    public AudioEq(int stageNum, double[] freq, double[] q, double[] gains) {
        this.stageNum = stageNum;
        this.freq = freq;
        this.q = q;
        this.gains = gains;
    }

    protected AudioEq(Parcel in) {
        stageNum = in.readInt();
        freq = in.createDoubleArray();
        q = in.createDoubleArray();
        gains = in.createDoubleArray();
    }

    public static final Creator<AudioEq> CREATOR = new Creator<AudioEq>() {
        @Override
        public AudioEq createFromParcel(Parcel in) {
            return new AudioEq(in);
        }

        @Override
        public AudioEq[] newArray(int size) {
            return new AudioEq[size];
        }
    };

    public int getStateNum() {
        return stageNum;
    }

    public double[] getFreq() {
        return freq;
    }

    public double[] getQ() {
        return q;
    }

    public double[] getGains() {
        return gains;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stageNum);
        dest.writeDoubleArray(freq);
        dest.writeDoubleArray(q);
        dest.writeDoubleArray(gains);
    }
}
