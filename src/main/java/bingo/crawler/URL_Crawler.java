package bingo.crawler;

import bingo.crawler.frontier.url2resolve;
import bingo.db.DBInterface;
import bingo.util.BingoDocument;

/**
 * Interface which all URL crunching classes should implement
 *
 */
public interface URL_Crawler {
	
	/**
	 * Collect and compute up to this distance from the start
	 * point of the crawler.
	 */
	int maxHops = 5;


	/**
	 * Adds a link to the tail of the queue.
	 * 
	 * @param link the link to be added
	 */
	public void addLink(url2resolve link);
	
	/**
	 * returns the interface to the database
	 * @return dbinterface
	 */
	public DBInterface getDBInterface();
	
	/**
	 * adds a listener object to get informed while crawling
	 * @param listen
	 */
	public void addLinkListener(LinkListener listen);
	
	/**
	 * removes a link listener.
	 * @param listen
	 */
	public void removeLinkListener(LinkListener listen);
	
	/**
	 * adds a crawl listener object to get informed while crawling ended.
	 * @param listen
	 */
	public void addCrawlListener(CrawlListener listen);
	
	public void removeCrawlListener(CrawlListener listen);	
	
	/**
	 * starts the crawler.
	 *
	 */
	public void go();
	
	/**
	 * stops the crawler.
	 *
	 */
	public void stop();
	
	/**
	 * Resets the internal datastructures.
	 */
	public void reset();
	
	/**
	 * Stores the link where the host might be momentarily unreachable.
	 * @param url
	 */
	public void putSuspended(url2resolve url);
	
	/**
	 * Provides the number of crunched URLs
	 * @return number crunched URLs
	 */
	public int countCrawled();
	
	/**
	 * Returns the number of links not currently processed.
	 *
	 * @return the number of links not currently processed
	 */
	public int countSuspended();
	
	/**
	 * Retourniert die Anzahl der gerade überlasteten Hosts.
	 *
	 * @return die Anzahl der gerade überlasteten Hosts
	 */
	public int countSlowHosts();
	
	
	/**
	 * How many threads are running right now?
	 * @return number of active threads
	 */
	public int countActiveThreads();
	
	
	/**
	 * Returns the flag determining if the Crawler is in a stopped State.
	 *
	 * @return the flag determining if the Crawler is in a stopped State
	 */
	public boolean isStopped();
	
	/**
	 * Returns true if there are no more locks on the crawler or in the queue.
	 *
	 * @return flag indicating crawler or queue being live.
	 */
	public boolean isIdle();
	
	/**
	 * Returns the amount of milliseconds a worm lives without
	 * something in the queue.
	 * @return lifetime of worm
	 */
	public long getLifetime();

	/**
	 * Modifies the amount of miliseconds a worm will live
	 * without new URLs.
	 * @param t new lifetime for worm
	 */
	public void  setLifetime(long t);	
		
	/**
	 * Checks if that URL has already been parsed.
	 * @param bd
	 * @return boolean whether the URL has already been parsed
	 */
	public boolean isAlreadyParsed( BingoDocument bd );
	
	/**
	 * Resets the linklisteners so the attached table won't grow.
	 *
	 */
	public void resetLinkListeners();
	
	/**
	 * Resets the crawllisteners.
	 *
	 */
	public void resetCrawlListeners();
}
