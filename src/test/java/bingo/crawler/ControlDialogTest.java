/*
 * Edits the crawler settings dialog by writing into its private fields through reflection and
 * firing its buttons by their localized labels, then reads the static settings of SessionBuffer.
 * Each test puts back in finally what it changed (the user properties file, the thread count, the
 * stemmer language, the field texts), so later tests start from the same values.
 */
package bingo.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import bingo.language.LanguageConstants;
import bingo.util.SessionBuffer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

public class ControlDialogTest {

	/**
	 * Reads a private field by name from ControlDialog, such as cbr1 or cb5, with access checks
	 * turned off.
	 */
	private static Object control(ControlDialog dialog, String name) throws Exception {
		Field f = ControlDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dialog);
	}

	private static void press(ControlDialog dialog, String key) {
		// The command is the localized label, which the dialog compares against its actions.
		dialog.actionPerformed(new ActionEvent(dialog, 0, LanguageConstants.getInstance().get(key)));
	}

	/** Cancel leaves the session alone; Save sets it and writes the file that the next start reads. */
	@Test
	public void savedSettingsGoToTheSessionAndTheUserFile() throws Exception {
		SessionBuffer session = SessionBuffer.getInstance();
		File userFile = new File("bingo/data/config.user.properties");
		// A null snapshot marks a file that did not exist, so finally deletes it instead of
		// writing it back.
		byte[] before = userFile.exists() ? Files.readAllBytes(userFile.toPath()) : null;
		int threads = SessionBuffer.maxCrawlerThreads;
		try {
			ControlDialog dialog = ControlDialog.getInstance();
			((JTextField) control(dialog, "cbr1")).setText("7");
			((JComboBox) control(dialog, "cbg2")).setSelectedItem("German");
			// Cancel after editing cbr1 to 7 must leave maxCrawlerThreads at its old value.
			press(dialog, "cancel");
			assertEquals(threads, SessionBuffer.maxCrawlerThreads);

			// Save reads the fields still edited above: 7 threads and German.
			press(dialog, "cDSaveConfig");
			assertEquals(7, SessionBuffer.maxCrawlerThreads);
			// the language names the stemmer class and the stopword folder
			assertEquals("German", session.getStemmerLanguage());
			// String.valueOf on the Class object gives the "class " prefix followed by its name.
			assertEquals("class net.sf.snowball.ext.GermanStemmer", String.valueOf(SessionBuffer.stemClass));
			Properties saved = new Properties();
			try (FileInputStream in = new FileInputStream(userFile)) {
				saved.load(in);
			}
			assertEquals("7", saved.getProperty("maxCrawlerThreads"));
			assertEquals("German", saved.getProperty("stemmerLanguage"));
			// This test does not set crawlStrategy; the saved file is expected to carry the value
			// 2 for it.
			assertEquals("2", saved.getProperty("crawlStrategy"));
		} finally {
			if (before == null) userFile.delete();
			else Files.write(userFile.toPath(), before);
			SessionBuffer.maxCrawlerThreads = threads;
			session.setStemmerLanguage("English");
		}
	}

	/** A number field that holds a word stops OK with a message naming it; the session keeps every setting. */
	@Test
	public void okWithAWordInANumberFieldChangesNoSetting() throws Exception {
		final ControlDialog dialog = ControlDialog.getInstance();
		int tunnel = SessionBuffer.maxTunnelDistance;
		JTextField tunnelField = (JTextField) control(dialog, "cb4"), depthField = (JTextField) control(dialog, "cb5");
		tunnelField.setText("7");
		depthField.setText("abc");
		try {
			// press runs on its own thread because the modal error message would otherwise block
			// this thread until the dialog was closed.
			Thread ok = new Thread() {
				public void run() {
					press(dialog, "ok");
				}
			};
			ok.start();
			JOptionPane message = null;
			// Polls every 100 ms, up to 100 times, for a showing JDialog whose first content
			// component is a JOptionPane, then disposes it so that press can return.
			for (int i = 0; i < 100 && message == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						message = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						w.dispose();
					}
			}
			// Waits up to 5 s for press to finish after the message has been closed.
			ok.join(5000);
			assertNotNull(message);
			// The message is the cDDepth label, ": " and the bad text, so the depth field is the
			// one reported.
			assertEquals(LanguageConstants.getInstance().get("cDDepth") + ": abc", message.getMessage());
			// The tunnel field held a valid 7, yet maxTunnelDistance is unchanged: one bad field
			// keeps every setting.
			assertEquals(tunnel, SessionBuffer.maxTunnelDistance);
		} finally {
			// Writes the session values back into both fields so a later OK reads valid numbers.
			tunnelField.setText(String.valueOf(SessionBuffer.maxTunnelDistance));
			depthField.setText(String.valueOf(SessionBuffer.maxCrawlingDepth));
		}
	}
}
