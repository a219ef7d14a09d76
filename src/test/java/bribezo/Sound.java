/*
 * tone writes 256 frames, low byte first, with the phase taken from the absolute frame index, so
 * consecutive start values join without a jump; peak reads them back and returns the largest
 * absolute sample, 32768 for −32768.
 */
package bribezo;

/** Buffers of the program's format (16-bit little-endian mono, 44100 Hz) for the tests. */
class Sound {

	/** A 256-frame buffer of a sine tone, continuing from frame start. */
	static byte[] tone(double hz, int amplitude, long start) {
		byte[] buffer = new byte[NoiseGateProcessor.BUFFER_SIZE];
		for (int i = 0; i < buffer.length / 2; i++) {
			int s = (int) Math.round(amplitude * Math.sin(2 * Math.PI * hz * (start + i) / 44100));
			buffer[2 * i] = (byte) s;
			buffer[2 * i + 1] = (byte) (s >> 8);
		}
		return buffer;
	}

	static int peak(byte[] buffer) {
		int peak = 0;
		for (int i = 0; i < buffer.length / 2; i++)
			peak = Math.max(peak, Math.abs((short) ((buffer[2 * i + 1] << 8) | (buffer[2 * i] & 0xFF))));
		return peak;
	}
}
