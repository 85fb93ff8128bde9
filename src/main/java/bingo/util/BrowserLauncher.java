package bingo.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Shows a web page in the browser of this machine.
 */
public class BrowserLauncher {

	private BrowserLauncher() {
	}

	/**
	 * Opens the page through the desktop's browse action where Java supports it; otherwise
	 * starts the system's URL opener (rundll32 on Windows, open on Mac OS, xdg-open elsewhere).
	 * @param url the page, e.g. "http://www.example.org"
	 * @throws IOException if the URL is malformed or no browser could be started
	 */
	public static void openURL(String url) throws IOException {
		// When this is false (for example headless or without a desktop), the fallback commands
		// below are used.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (URISyntaxException e) {
				throw new IOException("Invalid URL: " + url, e);
			}
			return;
		}
		String os = System.getProperty("os.name", "").toLowerCase();
		String[] command;
		if (os.startsWith("windows"))
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		else if (os.startsWith("mac"))
			command = new String[] { "open", url };
		else
			command = new String[] { "xdg-open", url };
		// The array form runs no shell and passes the URL as one argument. The call does not wait,
		// so a failing opener is not reported.
		Runtime.getRuntime().exec(command);
	}
}
