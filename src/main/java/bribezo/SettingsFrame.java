/*
 * Builds the single settings window on first request and shows it on each one; four preference
 * boxes store their state under their key on every click, two of them also apply it to the frame,
 * the drift box changes only the noise gate, and the last button resets the frame.
 */
package bribezo;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The settings window, one per program: each box is stored in the frame's preferences as soon as
 * it changes.
 */
public class SettingsFrame extends JFrame {

	private static SettingsFrame instance;
	private final BribeZoFrame frame;

	/**
	 * The frame argument is used only on the first call; later calls return the same window, made
	 * visible and raised.
	 */
	static SettingsFrame getInstance(BribeZoFrame frame) {
		if (instance == null)
			instance = new SettingsFrame(frame);
		instance.setVisible(true);
		instance.toFront();
		return instance;
	}

	private SettingsFrame(final BribeZoFrame frame) {
		this.frame = frame;
		setTitle("BribeZo Settings");
		setIconImage(frame.getIconImage());
		// Closing hides rather than disposes, so the kept instance can be shown again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setResizable(false);
		// One column, one row per component in the order added: the four preference boxes, drift
		// compensation, then the reset button at index 5.
		getContentPane().setLayout(new GridLayout(0, 1));

		final JCheckBox minToTrayBox = prefBox("Minimize to tray", "minimizeToTray", true);
		prefBox("Minimize on launch", "minimizeonlaunch", false);
		final JCheckBox voiceFilterBox = prefBox("Voice filter", "voicefilter", false);
		prefBox("Check for updates on start", "checkforupdates", true);
		minToTrayBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.setMinToTray(minToTrayBox.isSelected());
			}
		});
		voiceFilterBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.setVoiceFilter(voiceFilterBox.isSelected());
			}
		});

		// stored by the frame's savePrefs on quit
		final JCheckBox driftBox = new JCheckBox("Drift compensation",
				frame.noiseGate.isUsingDriftCompensation());
		driftBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.noiseGate.setUseDriftCompensation(driftBox.isSelected());
			}
		});
		getContentPane().add(driftBox);

		JButton resetButton = new JButton("Reset to defaults");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.resetToDefaults();
			}
		});
		getContentPane().add(resetButton);
		pack();
		setLocationRelativeTo(frame);
	}

	// a check box shown from and stored at once under key in the frame's preferences
	private JCheckBox prefBox(String text, final String key, boolean defaultValue) {
		// The box starts from the stored value, or from defaultValue when the key is absent.
		final JCheckBox box = new JCheckBox(text, frame.prefs.getBoolean(key, defaultValue));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.prefs.putBoolean(key, box.isSelected());
			}
		});
		getContentPane().add(box);
		return box;
	}
}
