/*
 * Moves audio from the input line to the output line one 512-byte buffer at a time: each buffer is
 * measured, optionally voice-filtered, scaled by the gate's gain and the user volume, and written
 * out. Other threads only set volatile fields and read the level back, while setupGate swaps the
 * lines under lineLock, which run holds for each read, process and write.
 */
package bribezo;

import be.zenberel.tarsos.dsp.util.AudioFloatConverter;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The audio thread: reads the input line buffer by buffer, measures it, lets it through to the
 * output line while the gate is open and writes silence while it is closed.
 */
public class NoiseGateProcessor extends Thread {

	// 44100 Hz, 16-bit, mono, signed, little-endian: the format Filters converts
	static final AudioFormat signedFormat = new AudioFormat(44100, 16, 1, true, false);
	static final int BUFFER_SIZE = 512; // bytes: 256 frames
	// buffers over which the sound fades to silence as the gate closes
	private static final int FADE_BUFFERS = 4;

	final DataLine.Info targetDataLineInfo = new DataLine.Info(TargetDataLine.class, signedFormat);
	final DataLine.Info sourceDataLineInfo = new DataLine.Info(SourceDataLine.class, signedFormat);

	volatile int userVolume = 0; // dB, from the Volume Boost slider
	private volatile boolean bypass = false;
	private volatile boolean fadeOut = false;
	private volatile boolean mute = false;
	private volatile boolean driftCompensation = false;
	private volatile Filters voiceFilter; // null while the voice filter is off
	private volatile float level;
	/**
	 * Not volatile: only process, on the audio thread, reads and writes it.
	 */
	private float fade = 0; // gain of the gate itself, 0 closed to 1 open
	private static final AudioFloatConverter converter = AudioFloatConverter.getConverter(signedFormat);
	/**
	 * Reused by every process call, so process must not run on two threads at once.
	 */
	private final float[] samples = new float[BUFFER_SIZE / 2];

	// setupGate swaps the lines while run uses them; fair, so the event thread gets its turn
	private final ReentrantLock lineLock = new ReentrantLock(true);
	private String inputMixer, outputMixer;
	private String selectedInputLineName = "", selectedOutputLineName = "";
	private TargetDataLine input;
	private SourceDataLine output;

	String[] getMixerNames(Line.Info lineInfo) {
		ArrayList<String> names = new ArrayList<>();
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (AudioSystem.getMixer(info).isLineSupported(lineInfo))
				names.add(info.getName());
		}
		return names.toArray(new String[0]);
	}

	void setInputMixer(String name) {
		inputMixer = name;
	}

	void setOutputMixer(String name) {
		outputMixer = name;
	}

	String getSelectedInputLineName() {
		return selectedInputLineName;
	}

	String getSelectedOutputLineName() {
		return selectedOutputLineName;
	}

	/**
	 * Takes the first mixer with a matching name; a null or unknown name throws, and setupGate
	 * logs it.
	 */
	private static Mixer getMixer(String name) throws LineUnavailableException {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (info.getName().equals(name))
				return AudioSystem.getMixer(info);
		}
		throw new LineUnavailableException("no sound device named " + name);
	}

	/** (Re)opens the input and output lines on the chosen mixers and starts them. */
	void setupGate() {
		lineLock.lock();
		try {
			// Old lines are closed and the fields cleared first, so after a failed open run finds
			// no line and idles.
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			input = null;
			output = null;
			TargetDataLine in = (TargetDataLine) getMixer(inputMixer).getLine(targetDataLineInfo);
			in.open(signedFormat);
			in.start();
			// Set only once open and start succeed; the selected names likewise change only on
			// success.
			input = in;
			selectedInputLineName = inputMixer;
			SourceDataLine out = (SourceDataLine) getMixer(outputMixer).getLine(sourceDataLineInfo);
			out.open(signedFormat);
			out.start();
			output = out;
			selectedOutputLineName = outputMixer;
		} catch (LineUnavailableException | IllegalArgumentException ex) {
			Logger.getLogger(NoiseGateProcessor.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			lineLock.unlock();
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		while (true) {
			boolean open;
			lineLock.lock();
			try {
				open = input != null && output != null;
				if (open) {
					// read blocks until the buffer is full, which paces the loop at the input
					// rate; the fair lock lets a waiting setupGate in between two buffers.
					int read = input.read(buffer, 0, buffer.length);
					// With drift compensation on, more than 2048 queued bytes, about 23 ms of
					// audio, means this buffer is dropped.
					process(buffer);
					// drop the buffer while the output line already holds more than four
					if (!driftCompensation
							|| output.getBufferSize() - output.available() <= 4 * BUFFER_SIZE)
						output.write(buffer, 0, read);
				}
			} finally {
				lineLock.unlock();
			}
			if (!open) {
				try {
					sleep(100); // no device open: wait for the next activation
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	/** Measures one input buffer and turns it into the output in place. */
	void process(byte[] buffer) {
		// Taken from the raw input, before filter and gain: a sine of amplitude 16384 has RMS
		// about 0.354, so the level is 35.4.
		level = rms(buffer) * 100;
		// Read once so a concurrent setVoiceFilter(false) cannot null it between the check and the
		// call.
		Filters filters = voiceFilter;
		if (filters != null)
			filters.filter(buffer);
		float from;
		// Mute wins, then bypass opens at once, then fadeOut lowers the gain by 0.25 per buffer
		// down to 0; with none of them set the gate shuts at once.
		if (!mute && bypass)
			from = fade = 1;
		else if (!mute && fadeOut) {
			from = fade;
			fade = Math.max(0, fade - 1f / FADE_BUFFERS);
		} else
			from = fade = 0;
		// Decibels to a factor: −6 gives about 0.501, +5 about 1.778.
		float volume = (float) Math.pow(10, userVolume / 20.0);
		converter.toFloatArray(buffer, samples);
		// Fading from 1 to 0.75, sample 0 gets 1 − 0.25/256 and the last sample exactly 0.75,
		// where the next buffer starts.
		for (int i = 0; i < samples.length; i++) {
			// while fading, the gate's gain moves evenly across the buffer, so there are no clicks
			samples[i] *= volume * (from + (fade - from) * (i + 1) / samples.length);
		}
		converter.toByteArray(samples, buffer); // clipped to the 16-bit range
	}

	/** RMS of a buffer of the program's format, 1 at full scale. */
	private static float rms(byte[] buffer) {
		float[] samples = new float[buffer.length / 2];
		converter.toFloatArray(buffer, samples);
		double sum = 0;
		for (float s : samples)
			sum += s * s;
		return (float) Math.sqrt(sum / samples.length);
	}

	/** The buffer's RMS level in dB relative to full scale. */
	static float getdB(byte[] buffer) {
		// A full-scale sine gives about −3.01 dB; an all-zero buffer gives negative infinity.
		return (float) (20 * Math.log10(rms(buffer)));
	}

	/** The last input buffer's RMS as a percentage of full scale. */
	float getLevel() {
		return level;
	}

	void setBypass(boolean bypass) {
		this.bypass = bypass;
	}

	void setFadeOut(boolean fadeOut) {
		this.fadeOut = fadeOut;
	}

	void setMute(boolean mute) {
		this.mute = mute;
	}

	boolean isMuted() {
		return mute;
	}

	void setVoiceFilter(boolean active) {
		// Each activation builds a new Filters with fresh state; null stops filtering from the
		// next buffer on.
		voiceFilter = active ? new Filters() : null;
	}

	void setUseDriftCompensation(boolean use) {
		driftCompensation = use;
	}

	boolean isUsingDriftCompensation() {
		return driftCompensation;
	}
}
