package bribezo;

import be.zenberel.tarsos.dsp.AudioEvent;
import be.zenberel.tarsos.dsp.GainProcessor;
import be.zenberel.tarsos.dsp.filters.HighPass;
import be.zenberel.tarsos.dsp.filters.LowPassSP;
import be.zenberel.tarsos.dsp.util.AudioFloatConverter;

import java.util.ArrayList;

public class Filters {

	AudioFloatConverter converter;
	AudioEvent event;
	LowPassSP lowPassFilter;
	HighPass highPassFilter;
	GainProcessor gainProcessor;
	int lowcut = 40;
	int highcut = 1500;
	float currentGain = 1;
	private final float[] floatBuffer;

	public Filters() {
		converter = AudioFloatConverter.getConverter(NoiseGateProcessor.signedFormat);
		event = new AudioEvent(NoiseGateProcessor.signedFormat, 256);
		// Cut-offs and 44100 Hz are fixed here; later changes to lowcut or highcut have no effect.
		lowPassFilter = new LowPassSP(highcut, 44100.0F);
		highPassFilter = new HighPass(lowcut, 44100.0F);
		gainProcessor = new GainProcessor(1.0);
		// floatBuffer backs the event, so conversion fills the buffer the filters and gain
		// change in place.
		floatBuffer = new float[256];
		event.setFloatBuffer(floatBuffer);

	}

	public void filter(byte[] audioByteArray) {

		// convert the byte array to float audio
		converter.toFloatArray(audioByteArray, floatBuffer);

		// process audio event
		lowPassFilter.process(event);
		highPassFilter.process(event);
		// Measured on the input bytes, before filtering and gain.
		float db = NoiseGateProcessor.getdB(audioByteArray);
		calculateGainCompensator(db);
		gainProcessor.process(event);

		// convert it back to bytes
		converter.toByteArray(floatBuffer, audioByteArray);
	}
	long gainAttackTime = 30;
	long lastSample = System.currentTimeMillis();
	ArrayList<Float> dbLevels = new ArrayList<>();
	private void calculateGainCompensator(float db) {

		long currentTime = System.currentTimeMillis();
		dbLevels.add(db);
		// At most every 30 ms the gain moves 0.1: up to about 5 below -28 dB, down to about 0.5
		// above -8 dB, else toward 1.
		if (currentTime - lastSample >= gainAttackTime) {
			float averageDb = meanAverage(dbLevels);
			if (averageDb < -28 && currentGain < 5) {
				currentGain = (float) (currentGain + 0.1);
			} else if (averageDb > -8 && currentGain > 0.5) {
				currentGain = (float) (currentGain - 0.1);
			} else if (currentGain < 1) {
				currentGain = (float) (currentGain + 0.1);
			} else if (currentGain > 1) {
				currentGain = (float) (currentGain - 0.1);
			}
			gainProcessor.setGain(currentGain);
			dbLevels.clear();
			lastSample = currentTime;
		}
	}
	private static float meanAverage(ArrayList<Float> list) {
		float sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i);
		}
		// A value is always added before this call, so the list is never empty.
		return sum / list.size();
	}
}
