/*
 * Stand-in for the Realtek SDK's EqParams: the DSP parameters the headset reports (not the
 * vendor's code).
 */
package com.realsil.sdk.bbpro.model;

import java.util.Locale;

public class EqParams {
    private final int sampleRate;
    private final int scenario;
    private final int a2dpEncodeOffset;
    private final int a2dpDecodeOffset;
    private final int scenarioChangeEqOffset;
    private final int dspAlwaysOnGain;

    public EqParams(int sampleRate, int scenario, int a2dpEncodeOffset, int a2dpDecodeOffset,
                    int scenarioChangeEqOffset, int dspAlwaysOnGain) {
        this.sampleRate = sampleRate;
        this.scenario = scenario;
        this.a2dpEncodeOffset = a2dpEncodeOffset;
        this.a2dpDecodeOffset = a2dpDecodeOffset;
        this.scenarioChangeEqOffset = scenarioChangeEqOffset;
        this.dspAlwaysOnGain = dspAlwaysOnGain;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getScenario() {
        return scenario;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "EqParams{sampleRate=%d, scenario=%d, a2dpEncodeOffset=0x%04X, "
                        + "a2dpDecodeOffset=0x%04X, scenarioChangeEqOffset=0x%04X, dspAlwaysOnGain=0x%04X}",
                sampleRate, scenario, a2dpEncodeOffset, a2dpDecodeOffset, scenarioChangeEqOffset, dspAlwaysOnGain);
    }
}
