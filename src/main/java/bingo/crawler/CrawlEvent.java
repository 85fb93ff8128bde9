package bingo.crawler;

public class CrawlEvent {
	private URL_Crawler crawler;
	private int id;
	/**
	 * Event ids passed to CrawlListener callbacks; BINGOCrawler.sendCrawlEvent dispatches on
	 * exactly these five values, ignoring others.
	 */
	public static final int STARTED     = 0;
	public static final int STOPPED     = 1;
	public static final int CLEARED     = 2;
	public static final int TIMED_OUT = 3;
	public static final int PAUSED      = 4;

	/**
	 * Constructor.
	 * @param cq the Crawler
	 * @param id the event id.
	 */
	public CrawlEvent (URL_Crawler cq, int id) {
		crawler = cq;
		this.id = id;
	}

	/**
	 * Gets the Crawler that dispatched the event. 
	 * @return Crawler Object.
	 */
	public URL_Crawler getCrawler () {
		return crawler;
	}

	/**
	 * GEts the ID of the event.
	 * @return the event id.
	 */
	public int getID () {
		return id;
	}

}
