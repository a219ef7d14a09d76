/*
 * Starts the whole program once with preferences preset so it auto-activates on DEVICE, while a
 * daemon thread writes a tone into the FIFO named by BRIBEZO_IN and the output lands in the file
 * named by BRIBEZO_OUT. All tests share that frame and its threads, so each restores what the
 * others rely on; Swing state is touched only on the event thread.
 */
package bribezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.SystemTray;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as a user starts it, on the sound card stand-in: the surefire configuration points
 * ALSA at stubs/sound-card/asound.conf, reading the microphone from the FIFO target/microphone
 * and playing into target/speaker.raw.
 */
public class BribeZoFrameTest {

	private static final String DEVICE = "null [default]";
	private static BribeZoFrame frame;
	/**
	 * Volatile because the feeder thread reads it for every block while tests change it.
	 */
	private static volatile int microphoneAmplitude = 16000;
	private static Object restoredThreshold;
	private static String versionLabel;

	@BeforeClass
	public static void startWithAutoActivate() throws Exception {
		File microphone = new File(System.getenv("BRIBEZO_IN"));
		microphone.delete();
		// Opening a FIFO for writing blocks until the program's input line opens it for reading.
		new ProcessBuilder("mkfifo", microphone.getPath()).start().waitFor();
		Thread feeder = new Thread(() -> feed(microphone));
		feeder.setDaemon(true);
		feeder.start();

		Preferences prefs = Preferences.userRoot().node("BribeZo");
		prefs.clear();
		prefs.put("inputID", DEVICE);
		prefs.put("outputID", DEVICE);
		prefs.putInt("Threshold", 20);
		prefs.putBoolean("autoactivateID", true);
		// With the update check off, the info label keeps its start text.
		prefs.putBoolean("checkforupdates", false);
		EventQueue.invokeAndWait(() -> frame = new BribeZoFrame());
		// read before the other tests change them
		restoredThreshold = ((JSpinner) field("thresholdSpinner")).getValue();
		versionLabel = BribeZoFrame.infoLabel.getText();
	}

	// plays a 400 Hz tone of microphoneAmplitude into the FIFO at the real-time rate, in 4096-byte
	// writes that the device's 512-byte reads take whole; reopens whenever the device is reopened
	private static void feed(File microphone) {
		long frame = 0;
		while (true) {
			// Once the reader closes the FIFO, the next write fails and the outer loop reopens it,
			// waiting for the next reader.
			try (FileOutputStream out = new FileOutputStream(microphone)) {
				while (true) {
					// Eight 512-byte blocks are 2048 frames, about 46 ms at 44100 Hz, hence the 46
					// ms sleep; frame keeps the tone's phase continuous across blocks.
					byte[] chunk = new byte[4096];
					for (int i = 0; i < chunk.length; i += 512, frame += 256)
						System.arraycopy(Sound.tone(400, microphoneAmplitude, frame), 0, chunk, i, 512);
					out.write(chunk);
					Thread.sleep(46);
				}
			} catch (IOException | InterruptedException closed) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(String name) throws Exception {
		Field field = BribeZoFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(frame);
	}

	/**
	 * A checked exception from the task is wrapped, and invokeAndWait then reports it as an
	 * InvocationTargetException.
	 */
	private static <T> T onEventThread(Callable<T> task) throws Exception {
		Object[] result = new Object[1];
		EventQueue.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Re-evaluates the condition on the event thread every 50 ms and fails with what after 8
		// seconds.
		long end = System.currentTimeMillis() + 8000;
		while (!onEventThread(condition)) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void startRestoresSettingsAndActivatesOnTheDevice() throws Exception {
		JComboBox<String> input = field("inputComboBox");
		assertEquals(DEVICE, input.getSelectedItem());
		assertEquals(20, restoredThreshold);
		assertTrue(versionLabel.startsWith("vers. 0.63"));
		assertTrue(frame.noiseGate.isAlive());
		assertFalse(((JButton) field("activateButton")).isEnabled());
		assertTrue(((JCheckBox) field("autoactivateCheckBox")).isSelected());
		assertTrue(frame.prefs.getBoolean("autoactivateID", false));
	}

	@Test
	public void loudSoundOpensTheGateToTheSpeakerAndTheDisplayFollows() throws Exception {
		JLabel status = field("statusLabel");
		// Amplitude 16000 gives a level of about 34.5, so the label must read a two-digit number
		// from 30 up.
		microphoneAmplitude = 16000;
		waitFor("gate opens", () -> status.getText().equals("Gate open"));
		File speaker = new File(System.getenv("BRIBEZO_OUT"));
		// The speaker file keeps growing; a peak above 15000 shows the tone got through almost
		// unchanged.
		waitFor("loud sound played", () -> Sound.peak(Files.readAllBytes(speaker.toPath())) > 15000);
		assertTrue(((JLabel) field("currentLevelLabel")).getText().matches("Current level: [3-9]\\d"));
		// Amplitude 100 gives a level of only about 0.2.
		microphoneAmplitude = 100;
		waitFor("gate closes", () -> status.getText().equals("Gate closed"));
	}

	@Test
	public void muteSilencesAndShowsItUntilUnmute() throws Exception {
		JButton mute = field("muteButton");
		JLabel status = field("statusLabel");
		// The same press dispatched twice mutes and then unmutes.
		MouseEvent press = new MouseEvent(mute, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
		EventQueue.invokeAndWait(() -> mute.dispatchEvent(press));
		assertTrue(frame.noiseGate.isMuted());
		Thread.sleep(300);
		assertEquals("Currently muted", onEventThread(status::getText));
		EventQueue.invokeAndWait(() -> mute.dispatchEvent(press));
		assertFalse(frame.noiseGate.isMuted());
		waitFor("display resumes", () -> status.getText().startsWith("Gate"));
	}

	@Test
	public void settingsWindowStoresAndAppliesEachBoxAndResets() throws Exception {
		SettingsFrame settings = onEventThread(() -> SettingsFrame.getInstance(frame));
		assertSame(settings, onEventThread(() -> SettingsFrame.getInstance(frame)));
		// Clicks every component in order, the reset button included, so each preference box flips
		// from its starting value.
		for (Component box : settings.getContentPane().getComponents())
			EventQueue.invokeAndWait(((AbstractButton) box)::doClick);
		assertTrue(frame.prefs.getBoolean("voicefilter", false));
		Field voiceFilter = NoiseGateProcessor.class.getDeclaredField("voiceFilter");
		voiceFilter.setAccessible(true);
		assertTrue(voiceFilter.get(frame.noiseGate) != null);
		// minimizeToTray flips from true to false, while minimizeonlaunch and checkforupdates flip
		// from false to true.
		assertFalse(frame.prefs.getBoolean("minimizeToTray", true));
		assertTrue(frame.prefs.getBoolean("minimizeonlaunch", false));
		assertTrue(frame.prefs.getBoolean("checkforupdates", false));
		assertTrue(frame.noiseGate.isUsingDriftCompensation());

		JSlider volume = field("volumeSlider");
		EventQueue.invokeAndWait(() -> volume.setValue(-10));
		assertEquals(-10, frame.noiseGate.userVolume);
		// Index 5 is the reset button, after the four preference boxes and the drift box.
		JButton reset = (JButton) settings.getContentPane().getComponent(5);
		EventQueue.invokeAndWait(reset::doClick);
		assertEquals(0, frame.noiseGate.userVolume);
		assertEquals(1000, ((JSpinner) field("releaseTimeSpinner")).getValue());
		// Puts minimize-to-tray back on and the voice filter off, as the tray test and the others
		// expect.
		EventQueue.invokeAndWait(() -> {
			settings.dispose();
			frame.setMinToTray(true);
			frame.setVoiceFilter(false);
		});
	}

	@Test
	public void iconifyHidesToTheTrayAndDeiconifyBringsBack() throws Exception {
		EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
		// One tray icon while hidden, none once restored.
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		assertFalse(frame.isVisible());
		EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_DEICONIFIED)));
		assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
		assertTrue(frame.isVisible());
	}

	@Test
	public void savedSettingsAreTheShownOnes() throws Exception {
		JSpinner threshold = field("thresholdSpinner");
		EventQueue.invokeAndWait(() -> threshold.setValue(33));
		// savePrefs is private, so it is called by reflection on the event thread.
		Method savePrefs = BribeZoFrame.class.getDeclaredMethod("savePrefs");
		savePrefs.setAccessible(true);
		onEventThread(() -> savePrefs.invoke(frame));
		assertEquals(33, frame.prefs.getInt("Threshold", 0));
		assertEquals(DEVICE, frame.prefs.get("outputID", null));

		// no device listed, so nothing is selected: saving keeps the stored name
		JComboBox<String> input = field("inputComboBox");
		EventQueue.invokeAndWait(() -> input.setSelectedItem(null));
		onEventThread(() -> savePrefs.invoke(frame));
		// Reselects DEVICE for the other tests.
		EventQueue.invokeAndWait(() -> input.setSelectedItem(DEVICE));
		assertEquals(DEVICE, frame.prefs.get("inputID", null));
	}
}
