/*
 * Puts one link into a new frontier, runs that frontier's watcher on its own thread while standard
 * output goes to a buffer, and asks the watcher for a full report and then to end. The report must
 * show one host cached by name, the ROOT class queue and the queued link. The sleeps give the
 * watcher thread time to act on each request.
 */
package bingo.crawler.frontier;

import static org.junit.Assert.assertTrue;

import bingo.crawler.handler.UrlVerifier;
import bingo.util.BingoDocument;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class QueueWatcherTest {

	/** The frontier opens its watcher; Full prints every class queue and its best link. */
	@Test
	public void fullReportShowsTheClassQueues() throws Exception {
		URL_Queue queue = new URL_Queue();
		BingoDocument bd = UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/astro4.html");
		queue.put(bd.getUrl2r());
		QueueWatcher watcher = new QueueWatcher(queue);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the watcher thread's prints reach the buffer at once, and the finally
		// block restores the real stream even if a sleep is interrupted.
		System.setOut(new PrintStream(printed, true));
		try {
			new Thread(watcher).start();
			Thread.sleep(50);
			watcher.showFull();
			Thread.sleep(400);
			watcher.showEnd();
			Thread.sleep(300);
		} finally {
			System.setOut(out);
		}
		String report = printed.toString();
		assertTrue(report, report.contains("Cached by Name: 1"));
		assertTrue(report, report.contains("Queue-Summary: ROOT"));
		assertTrue(report, report.contains("http://127.0.0.1:8000/astro4.html"));
		watcher.dispose();
	}
}
