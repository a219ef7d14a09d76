package be.zenberel.tarsos.dsp;

/**
 * Scales the samples of an audio event by a gain in dB: 0 leaves them unchanged, +6 about doubles
 * them.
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
        float factor = (float) Math.pow(10, gain / 20);
        float[] buffer = audioEvent.getFloatBuffer();
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] *= factor;
        }
    }
}
