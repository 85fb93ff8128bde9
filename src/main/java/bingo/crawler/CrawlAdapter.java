package bingo.crawler;

/**
 * Empty implementation of the callbacks defined in the CrawlListener interface.
 */
public class CrawlAdapter implements CrawlListener{

	/**
	 * Callback for event STARTED.
	 * @param evt the CrawlEvent
	 */
	public void started(CrawlEvent evt) {
	}

	/**
	 * Callback for event STOPPED.
	 * @param evt the CrawlEvent
	 */
	public void stopped(CrawlEvent evt) {
	}

	/**
	 * Callback for event CLEARED.
	 * @param evt the CrawlEvent
	 */
	public void cleared(CrawlEvent evt) {
	}

	/**
	 * Callback for event TIMED_OUT.
	 * @param evt the CrawlEvent
	 */
	public void timedOut(CrawlEvent evt) {
	}

	/**
	 * Callback for event PAUSED.
	 * @param evt the CrawlEvent
	 */
	public void paused(CrawlEvent evt){

	}
}
