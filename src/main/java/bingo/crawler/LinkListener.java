package bingo.crawler;

/**
 * Interface having methods to be overridden by implementations which
 * client applications use to react to progress of the crawling process
 * for a <code>BINGOCrawler</code> object.
 *
 */
public interface LinkListener {
	/**
	 * Called from the worm thread that fired the event, so implementations run concurrently with
	 * other worms.
	 */
	public void crawled(LinkEvent e);
}
