/*
 * Fetches the whole body, trims it and parses it as a float; only a strictly larger number changes
 * the label, on the event thread. Any failure, such as no connection or text that is not a number,
 * is logged as a warning and leaves the label as it was.
 */
package bribezo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Reads the newest version number from the website and tells on the info label when it is newer
 * than this one. The system property bribezo.updateurl replaces the address.
 */
public class UpdateChecker implements Runnable {

	@Override
	public void run() {
		String url = System.getProperty("bribezo.updateurl", BribeZoFrame.weburl + "version.txt");
		try (InputStream in = new URL(url).openStream()) {
			final float newest = Float.parseFloat(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
			if (newest > BribeZoFrame.CURRENT_VERSION) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						BribeZoFrame.infoLabel.setText("Update available: vers. " + newest);
					}
				});
			}
		} catch (Exception ex) {
			Logger.getLogger(UpdateChecker.class.getName()).log(Level.WARNING, "update check failed", ex);
		}
	}
}
