/*
 * Subclasses supply the per-sample formula; process feeds it each sample in order and then records
 * that input and its result, so the formula always sees the previous pair, also across buffer
 * boundaries.
 */
package be.zenberel.tarsos.dsp.filters;

import be.zenberel.tarsos.dsp.AudioEvent;

/**
 * A single-pole IIR filter: filters an event's buffer in place and keeps its state from one
 * buffer to the next.
 */
public abstract class SinglePoleFilter {

    /** RC / (RC + dt) for the cut-off frequency, RC = 1 / (2 pi cutoff), dt = 1 / sampleRate. */
    protected final float alpha;
    protected float lastInput;
    protected float lastOutput;

    protected SinglePoleFilter(float cutoff, float sampleRate) {
        float rc = (float) (1 / (2 * Math.PI * cutoff));
        // Example: a cut-off of 1000 Hz at 44100 Hz gives rc ≈ 1.59e-4 s, dt ≈ 2.27e-5 s and alpha
        // ≈ 0.875.
        alpha = rc / (rc + 1 / sampleRate);
    }

    protected abstract float filter(float input);

    public void process(AudioEvent audioEvent) {
        float[] buffer = audioEvent.getFloatBuffer();
        for (int i = 0; i < buffer.length; i++) {
            float output = filter(buffer[i]);
            lastInput = buffer[i];
            lastOutput = output;
            buffer[i] = output;
        }
    }
}
