/*
 * Posts one shared update task to the Swing event thread every 100 ms while active; the task
 * copies the timer's rounded current level and its bypass flag into the two labels, a green "Gate
 * open" or a red "Gate closed". The labels are only touched on the event thread.
 */
package bribezo;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Display thread: about ten times a second shows the level the gate compares with its threshold
 * and whether the gate is open, while active.
 */
public class UIupdater extends Thread {

	private final JLabel currentLevelLabel;
	private final JLabel statusLabel;
	private final AttackReleaseTimer arTimer;
	private volatile boolean active = true;

	// the gate's state is read from the timer, which decides it; noiseGate is not needed here
	UIupdater(JLabel currentLevelLabel, JLabel statusLabel, NoiseGateProcessor noiseGate,
			AttackReleaseTimer arTimer) {
		this.currentLevelLabel = currentLevelLabel;
		this.statusLabel = statusLabel;
		this.arTimer = arTimer;
	}

	void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * One instance is reused for every post, so nothing is created per tick.
	 */
	private final Runnable update = new Runnable() {
		public void run() {
			// checked again here: the frame may have paused the display since this was queued
			if (!active)
				return;
			currentLevelLabel.setText("Current level: " + Math.round(arTimer.currentLevel));
			if (arTimer.bypass) {
				statusLabel.setText("Gate open");
				statusLabel.setForeground(Color.GREEN.darker());
			} else {
				statusLabel.setText("Gate closed");
				statusLabel.setForeground(Color.RED);
			}
		}
	};

	@Override
	public void run() {
		while (true) {
			// While inactive the thread keeps sleeping in 100 ms steps, so setActive(true) takes
			// effect within one period.
			if (active)
				SwingUtilities.invokeLater(update);
			try {
				sleep(100);
			} catch (InterruptedException ex) {
			}
		}
	}
}
