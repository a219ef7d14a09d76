/*
 * Drives process directly with generated tone buffers, no sound device needed, and checks the
 * output peak: level reporting, the timer's opening and fading close, then bypass, volume,
 * clipping, mute and the voice filter.
 */
package bribezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoiseGateProcessorTest {

	private final NoiseGateProcessor gate = new NoiseGateProcessor();

	private int through(byte[] buffer) {
		gate.process(buffer);
		return Sound.peak(buffer);
	}

	@Test
	public void levelIsRmsOfFullScale() {
		byte[] full = Sound.tone(1000, 32767, 0);
		// A full-scale sine has an RMS of 1/√2 of full scale, −3.01 dB; amplitude 16384 is half of
		// that, level 35.4.
		assertEquals(-3.01, NoiseGateProcessor.getdB(full), 0.05);
		through(Sound.tone(1000, 16384, 0));
		assertEquals(35.4, gate.getLevel(), 0.2);
		through(new byte[NoiseGateProcessor.BUFFER_SIZE]);
		// All zeros give an RMS of 0.
		assertEquals(0, gate.getLevel(), 0);
	}

	@Test
	public void timerOpensOnLoudInputAndClosesWithFadeAfterRelease() throws InterruptedException {
		AttackReleaseTimer timer = new AttackReleaseTimer(30, 200, 15, gate);
		timer.setDaemon(true);
		timer.start();
		// Before the timer has seen any loud input, the gate gain is 0 and the output is silent.
		assertEquals("closed at start", 0, through(Sound.tone(400, 16000, 0)));
		long frame = 0, end = System.currentTimeMillis() + 1000;
		int out = 0;
		while (out == 0 && System.currentTimeMillis() < end) {
			out = through(Sound.tone(400, 16000, frame += 256));
			Thread.sleep(5);
		}
		assertTrue("opens on loud input: " + out, out > 15900);
		long quietFrom = System.currentTimeMillis();
		boolean faded = false;
		end = quietFrom + 1500;
		while (out > 0 && System.currentTimeMillis() < end) {
			out = through(Sound.tone(400, 1000, frame += 256));
			// A 1000 tone under a fading gain below 0.9 peaks between 0 and 900, which shows at
			// least one buffer was caught mid-fade.
			faded |= out > 0 && out < 900;
			Thread.sleep(5);
		}
		assertEquals("closes on quiet input", 0, out);
		assertTrue("held for the release time", System.currentTimeMillis() - quietFrom >= 100);
		assertTrue("fades out", faded);
	}

	@Test
	public void muteVolumeAndVoiceFilterShapeTheOutput() {
		gate.setBypass(true);
		assertEquals(10000, through(Sound.tone(400, 10000, 0)), 1);
		gate.userVolume = -6;
		// −6 dB is a factor of about 0.501.
		assertEquals(5012, through(Sound.tone(400, 10000, 0)), 2);
		gate.userVolume = 5;
		// 30000 × 1.778 exceeds the range; the negative peak is clamped at −32768, whose absolute
		// value is 32768.
		assertEquals("clipped to -32768..32767", 32768, through(Sound.tone(400, 30000, 0)));
		gate.setMute(true);
		assertEquals("muted", 0, through(Sound.tone(400, 10000, 0)));
		gate.setMute(false);
		gate.userVolume = 0;
		gate.setVoiceFilter(true);
		int high = 0;
		for (int b = 0; b < 20; b++)
			high = through(Sound.tone(10000, 10000, b * 256L));
		assertTrue("voice filter weakens a high tone: " + high, high < 4000);
	}
}
