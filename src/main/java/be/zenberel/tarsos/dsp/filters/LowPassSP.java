/*
 * Moves each output 1 − alpha of the way from the last output toward the input: one eighth per
 * sample when alpha is 0.875.
 */
package be.zenberel.tarsos.dsp.filters;

/**
 * Single-pole low-pass filter: weakens what lies above the cut-off frequency.
 */
public class LowPassSP extends SinglePoleFilter {

    public LowPassSP(float cutoff, float sampleRate) {
        super(cutoff, sampleRate);
    }

    @Override
    protected float filter(float input) {
        return lastOutput + (1 - alpha) * (input - lastOutput);
    }
}
