/*
 * Runs a gate-control loop on its own thread: while not muted, it pushes the current bypass flag
 * to the NoiseGateProcessor, then samples the gate's level for the attack or release length in
 * milliseconds and averages it. With bypass off, an average at or above the threshold turns bypass
 * on and stops the fade-out. With bypass on, an average below the threshold turns it off, starts
 * the fade-out and restarts the attack clock. The threshold is volatile so that adjustThreshold
 * can change it from another thread.
 */
package bribezo;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AttackReleaseTimer extends Thread {

	private long storedAttackTime;
	private long storedReleaseTime;
	int attackLength;
	int releaseLength;
	boolean bypass;
	private final ArrayList<Float> levelArray;
	volatile int threshold;
	private final NoiseGateProcessor noiseGate;
	float currentLevel;
	private volatile boolean mute = false;
	AttackReleaseTimer(int attackTimeMs, int releaseTimeMs, int threshold, NoiseGateProcessor noiseGate) {
		levelArray = new ArrayList<>();
		this.threshold = threshold;
		this.attackLength = attackTimeMs;
		this.releaseLength = releaseTimeMs;
		this.noiseGate = noiseGate;
	}

	public void calculateAttack() throws InterruptedException {
		createLevelArray(noiseGate, attackLength);
		if (System.currentTimeMillis() - storedAttackTime > attackLength) {
			if (getLevelArrayAverage() >= threshold) {
				bypass = true;
				noiseGate.setFadeOut(false);
				storedReleaseTime = System.currentTimeMillis();
				System.out.println("bypass on");
			} else {
				bypass = false;
			}
		}
	}

	public void calculateRelease() throws InterruptedException {
		createLevelArray(noiseGate, releaseLength);
		if (System.currentTimeMillis() - storedReleaseTime > releaseLength) {
			if (getLevelArrayAverage() >= threshold) {
				bypass = true;
				// Restarting the release clock while the level stays high means release only
				// triggers after a full window below the threshold.
				storedReleaseTime = System.currentTimeMillis();
			} else {
				bypass = false;
				noiseGate.setFadeOut(true);
				System.out.println("bypass off");
				storedAttackTime = System.currentTimeMillis();
			}
		}
	}

	private float getLevelArrayAverage() {
		float sum = 0;
		int levelsSampled = 0;
		try {
			
			for (int i = 0; i < levelArray.size(); i++) {
				sum = sum + levelArray.get(i);
				levelsSampled++;
			}
			
			
		} catch (NullPointerException n) {
			
		}
		// With no samples the division is 0/0, giving NaN, and NaN >= threshold is false, so the
		// callers treat an empty window as below the threshold.
		float average = sum / levelsSampled;
		currentLevel = average;
		return average;
	}

	public void createLevelArray(NoiseGateProcessor noiseGate, int arrayTimeRange) throws InterruptedException {
		levelArray.clear();
		long startTime = System.currentTimeMillis(); // Create new startTime
		long lastSampleTime = System.currentTimeMillis();
		// A level is added only once more than 1 ms has passed since the last one, so with
		// sleep(1) a 50 ms range gathers about 25 levels and blocks the caller for those 50 ms.
		while (System.currentTimeMillis() - startTime < arrayTimeRange) {
			if (System.currentTimeMillis() - lastSampleTime > 1) {
				levelArray.add(noiseGate.getLevel());
				lastSampleTime = System.currentTimeMillis();
			}
			sleep(1);

		}
	}

	public void adjustThreshold(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public void run() {
		bypass = false;
		storedAttackTime = System.currentTimeMillis();
		storedReleaseTime = System.currentTimeMillis();
		while (true) {
			if (!mute) {
				noiseGate.setBypass(bypass);
				if (!bypass) {
					try {
						calculateAttack();
					} catch (InterruptedException ex) {
					}
				} else if (bypass) {
					try {
						calculateRelease();
					} catch (InterruptedException ex) {
					}
				}
			} else {
				try {

					sleep(100);

				} catch (InterruptedException ex) {
					Logger.getLogger(AttackReleaseTimer.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
		}
	}

	public void setMute(boolean mute) {
		if (mute) {
			noiseGate.setMute(true);
			this.mute = true;
		} else {
			noiseGate.setMute(false);
			this.mute = false;
		}
	}

	public boolean isMuted() {
		return noiseGate.isMuted();
	}
}
