package bribezo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FiltersTest {

	// peak of the last of 40 buffers of a tone through a new voice filter
	private static int filtered(double hz, int amplitude) {
		Filters filters = new Filters();
		byte[] buffer = null;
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

	@Test
	public void quietInputIsRaisedOverTime() throws InterruptedException {
		Filters filters = new Filters();
		byte[] buffer = null;
		long end = System.currentTimeMillis() + 1000;
		for (int b = 0; System.currentTimeMillis() < end; b++) {
			buffer = Sound.tone(400, 300, b * 256L);
			filters.filter(buffer);
			Thread.sleep(5);
		}
		assertTrue("peak " + Sound.peak(buffer), Sound.peak(buffer) > 300 * 1.25);
	}
}
