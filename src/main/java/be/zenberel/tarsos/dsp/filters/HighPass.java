/*
 * Computes y = alpha·(previous y + x − previous x), so a constant input decays by the factor alpha
 * every sample.
 */
package be.zenberel.tarsos.dsp.filters;

/**
 * Single-pole high-pass filter: weakens what lies below the cut-off frequency.
 */
public class HighPass extends SinglePoleFilter {

    public HighPass(float cutoff, float sampleRate) {
        super(cutoff, sampleRate);
    }

    @Override
    protected float filter(float input) {
        return alpha * (lastOutput + input - lastInput);
    }
}
