/*
 * Scales each sample of the event's buffer in place by the gain; with gain 0.5 a sample of 0.8
 * becomes 0.4, and results above 1 are not clipped.
 */
package be.zenberel.tarsos.dsp;

/**
 * Multiplies the samples of an audio event by a gain: 1 leaves them unchanged, 2 doubles them.
 */
public class GainProcessor {

    private double gain;

    public GainProcessor(double gain) {
        setGain(gain);
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public void process(AudioEvent audioEvent) {
        float[] buffer = audioEvent.getFloatBuffer();
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] *= gain;
        }
    }
}
