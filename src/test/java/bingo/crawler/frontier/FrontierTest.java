package bingo.crawler.frontier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bingo.util.BingoDocument;
import bingo.util.MyInteger;

import java.net.URL;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class FrontierTest {

	/** Crawler threads that queue links of the same new hosts at once each count for the host. */
	@Test
	public void linksQueuedAtOnceAllCountForTheirHost() throws Exception {
		// The queue keeps its host counts in the static hostCounter, so the host names used here
		// must not occur in other tests, or their counts would add up.
		final URL_Queue queue = new URL_Queue();
		final int hosts = 2000;
		Thread[] worms = new Thread[4];
		// The barrier holds all four threads until each has its link ready, so every round puts
		// the same host, one that no thread has queued yet, four times at once.
		final CyclicBarrier together = new CyclicBarrier(worms.length);
		for (int t = 0; t < worms.length; t++) {
			final int page = t;
			worms[t] = new Thread() {
				public void run() {
					try {
						for (int h = 0; h < hosts; h++) {
							String url = "http://host" + h + ".test/page" + page + ".html";
							url2resolve link = new url2resolve(new URL(url), 0f, new BingoDocument(url, null));
							// the page id is worked out first, so that the threads put at the same time
							link.parentDoc.getId();
							together.await();
							queue.put(link);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
		}
		for (Thread worm : worms) worm.start();
		for (Thread worm : worms) worm.join();
		for (int h = 0; h < hosts; h++) {
			// Counts are keyed by the host name's hashCode, boxed as an Integer. Each host gets
			// one link per thread, so its count must equal the thread count, here 4.
			MyInteger count = (MyInteger) URL_Queue.hostCounter.get(new Integer(("host" + h + ".test").hashCode()));
			assertEquals("host" + h, worms.length, count.intValue());
		}
	}

	/** A link without a host is a bad request, not an error. */
	@Test
	public void linkWithoutHostIsBad() throws Exception {
		url2resolve u = new url2resolve(new URL("http:///index.html"), 0f, null);
		assertTrue(u.isBad());
		assertNull(u.getURL());
	}
}
