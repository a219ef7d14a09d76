/*
 * Keeps only the format's byte order; each sample is two bytes, the high byte first when
 * big-endian, scaled by 32768 steps per unit.
 */
package be.zenberel.tarsos.dsp.util;

import javax.sound.sampled.AudioFormat;

/**
 * Converts 16-bit signed PCM bytes, in the format's byte order, to float samples between -1 and 1
 * and back.
 */
public class AudioFloatConverter {

    private final boolean bigEndian;

    private AudioFloatConverter(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    public static AudioFloatConverter getConverter(AudioFormat format) {
        return new AudioFloatConverter(format.isBigEndian());
    }

    public void toFloatArray(byte[] in, float[] out) {
        int high = bigEndian ? 0 : 1;
        for (int i = 0; i < out.length; i++) {
            // Little-endian bytes 0x00, 0x40 form 16384, which becomes 0.5; out.length sets how
            // many samples are read, so in needs at least twice as many bytes.
            out[i] = (short) ((in[2 * i + high] << 8) | (in[2 * i + 1 - high] & 0xFF)) / 32768f;
        }
    }

    public void toByteArray(float[] in, byte[] out) {
        int high = bigEndian ? 0 : 1;
        for (int i = 0; i < in.length; i++) {
            // Clamped before splitting into bytes: 1.0 gives 32768, stored as 32767, while -1.0
            // stays -32768.
            int sample = (int) Math.max(-32768, Math.min(32767, Math.round(in[i] * 32768)));
            out[2 * i + high] = (byte) (sample >> 8);
            out[2 * i + 1 - high] = (byte) sample;
        }
    }
}
