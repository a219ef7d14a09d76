/*
 * Pushes continuous sine tones through a new Filters, one 256-frame buffer after another, and
 * judges the peak of the last buffer: a 400 Hz tone keeps over 80 % while 10 kHz drops below a
 * third of it, and over 600 ms a mid tone stays between 7000 and 8500, a loud one falls under
 * 20000 and a quiet one rises by a quarter.
 */
package bribezo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FiltersTest {

	// peak of the last of 40 buffers of a tone through a new voice filter
	private static int filtered(double hz, int amplitude) {
		Filters filters = new Filters();
		byte[] buffer = null;
		// 40 buffers are 10240 frames, about 232 ms of tone, before the peak is taken.
		for (int b = 0; b < 40; b++) {
			buffer = Sound.tone(hz, amplitude, b * 256L);
			filters.filter(buffer);
		}
		return Sound.peak(buffer);
	}

	@Test
	public void voiceBandPassesAndHighToneIsWeakened() {
		int voice = filtered(400, 10000);
		int high = filtered(10000, 10000);
		assertTrue("voice " + voice, voice > 8000);
		assertTrue("high " + high, high < voice / 3);
	}

	// peak of the last buffer of a 400 Hz tone fed to a new voice filter for 600 ms
	private static int filteredFor600ms(int amplitude) throws InterruptedException {
		Filters filters = new Filters();
		byte[] buffer = null;
		long end = System.currentTimeMillis() + 600;
		// Bounded by wall-clock time with 5 ms pauses, so the buffer count varies between runs.
		for (int b = 0; System.currentTimeMillis() < end; b++) {
			buffer = Sound.tone(400, amplitude, b * 256L);
			filters.filter(buffer);
			Thread.sleep(5);
		}
		return Sound.peak(buffer);
	}

	@Test
	public void midLevelInputKeepsItsLevelAndLoudInputIsLowered() throws InterruptedException {
		int mid = filteredFor600ms(8000);
		assertTrue("mid " + mid, mid > 7000 && mid < 8500);
		int loud = filteredFor600ms(30000);
		assertTrue("loud " + loud, loud < 20000);
	}

	@Test
	public void quietInputIsRaisedOverTime() throws InterruptedException {
		int quiet = filteredFor600ms(300);
		assertTrue("quiet " + quiet, quiet > 300 * 1.25);
	}
}
