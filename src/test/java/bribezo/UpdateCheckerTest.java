/*
 * Serves the version text from a local HTTP server and points the checker at it through the
 * bribezo.updateurl property, then checks what the info label shows afterwards.
 */
package bribezo;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpdateCheckerTest {

	private static HttpServer site;
	private static volatile String version;

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the property.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/version.txt", exchange -> {
			// version is volatile because the server's own thread reads it while the test thread
			// sets it.
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		System.setProperty("bribezo.updateurl",
				"http://127.0.0.1:" + site.getAddress().getPort() + "/version.txt");
	}

	@AfterClass
	public static void stopSite() {
		site.stop(0);
		System.clearProperty("bribezo.updateurl");
	}

	private static String labelAfterCheck(String offered) throws Exception {
		version = offered;
		BribeZoFrame.infoLabel = new JLabel("vers. 0.63");
		// Runs the check on the test thread; the label change it queues is flushed by the empty
		// invokeAndWait, since events run in order.
		new UpdateChecker().run();
		EventQueue.invokeAndWait(() -> { });
		return BribeZoFrame.infoLabel.getText();
	}

	@Test
	public void newerVersionIsShown() throws Exception {
		assertEquals("Update available: vers. 0.64", labelAfterCheck("0.64\n"));
	}

	@Test
	public void sameOrUnreadableVersionLeavesTheLabel() throws Exception {
		assertEquals("vers. 0.63", labelAfterCheck("0.63"));
		// The HTML text cannot be parsed as a number, so the checker logs it and leaves the label.
		assertEquals("vers. 0.63", labelAfterCheck("<html>not found</html>"));
	}
}
