/*
 * Holds the one float sample buffer that processors read and change in place; the constructor
 * sizes it to frameLength samples, and setFloatBuffer swaps in another array.
 */
package be.zenberel.tarsos.dsp;

import javax.sound.sampled.AudioFormat;

/**
 * One block of audio as float samples between -1 and 1, handed from processor to processor, each
 * changing the buffer in place. The samples are in the given format, converted to floats.
 */
public class AudioEvent {

    private float[] floatBuffer;

    public AudioEvent(AudioFormat format, int frameLength) {
        this.floatBuffer = new float[frameLength];
    }

    public float[] getFloatBuffer() {
        return floatBuffer;
    }

    public void setFloatBuffer(float[] floatBuffer) {
        this.floatBuffer = floatBuffer;
    }
}
