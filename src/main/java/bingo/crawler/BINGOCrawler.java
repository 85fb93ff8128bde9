package bingo.crawler;

import bingo.crawler.frontier.URL_Queue;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.HandlerManager;
import bingo.db.DBInterface;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * This is the MultiThread Web Crawling Engine.
 */
public class BINGOCrawler implements URL_Crawler, Runnable {




	private SessionBuffer session = SessionBuffer.getInstance();

	
	short HTTP_ERROR = 10;
	short HTTP_TIMEOUT = 20;
	/**
	 * Shared by every worm; finish() increments it once per document.
	 */
	public static int crawled = 0;

	
	/**
	 * destroy() calls System.gc() whenever crawled is a multiple of this, including 0.
	 */
	public static int garbageBatch = 200; // every 200 crawled documents, start garbage collection.
	
	public static URL_Queue queue;
	static Random rd;
	public static boolean stopped = false;

	public static ArrayList worms;


	static int max_worms = 50;
	int attempts = 0;
	static int max_attempts = 2;
	public static long lifetime = 30000;
	
	/**
	 * Milliseconds a worm waits for its download thread; the constructor overwrites it from the
	 * session.
	 */
	static long waitingtime = 90000;

	private static Vector crawlListeners;
	private static Vector linkListeners;
	private url2resolve ziel = null;

	public boolean ready = false;
	public DBInterface dbinterface = null;
	public HandlerManager handlerManager;
	
	private HttpURLConnection conn;

	private int state;

	
	private static final byte ERROR  = 0;
	private static final byte TIMEOUT  = 1;
	private static final byte DONE  = 2;
	private static final byte SUSPEND  = 3;
	private static final byte BAD  = 4;

	/**
	 * Creates a new BINGOCrawler object.
	 *
	 */
	public BINGOCrawler () {
		state = CrawlEvent.CLEARED;
		// The class monitor guards the one-time creation of the shared queue, worm list, listener
		// vectors and JVM network properties when several worms start at once.
		synchronized (getClass()) {
			if (queue == null) {
				queue = new URL_Queue();
			}
			if (worms == null) {
				worms = new ArrayList();
				
				// These properties are process-wide and only set when the worm list is first
				// created, so they must be set before any connection opens; later instances never
				// repeat this.
				System.setProperty("sun.net.spi.nameservice.nameservers","203.0.113.105,203.0.113.7");
				Security.setProperty("networkaddress.cache.ttl" , "500"); 
				Security.setProperty("networkaddress.cache.negative.ttl", "100");
				System.setProperty("networkaddress.cache.ttl" , "500"); 
				System.setProperty("networkaddress.cache.negative.ttl", "100");
				System.setProperty("http.agent", "Mozilla/4.0 (compatible; MSIE 6.01; Windows NT 5.0)");
				System.setProperty("http.keepAlive", "true");
				System.setProperty("http.maxConnections", "4"); 
	            System.setProperty("sun.net.client.defaultConnectTimeout", "10000");		           //connect-timeout
				System.setProperty("sun.net.client.defaultReadTimeout", "60000"); 
				System.setProperty("sun.net.inetaddr.ttl", "500"); 
				System.setProperty("sun.net.inetaddr.negative.ttl", "100"); 

			}

			if (linkListeners == null) {
				linkListeners = new Vector();
			}

			if (crawlListeners == null) {
				crawlListeners = new Vector();
			}
		}

		handlerManager = new HandlerManager();
		if (session.dbType != null) {
			dbinterface = DBInterface.getInstance();
		}
		
		// Static fields, so every new worm resets them for all worms from the current session.
		waitingtime = session.downloadTimeout;
		max_worms = session.maxCrawlerThreads;
		
	}

	/**
	 * Creates a new BINGOCrawler object.
	 *
	 * @param initial the initial URL to be resolved
	 */
	public BINGOCrawler (url2resolve initial) {
		this();
		this.ziel = initial;
		waitingtime = session.downloadTimeout;
		max_worms = session.maxCrawlerThreads;


	}

	/**
	 * Send a start signal to the crawler
	 */
	public void run() {
		ready = false;
		attempts = 0;
		
		// With a database configured but unusable, the worm leaves the pool and never starts
		// crawling; a URL it was spawned with goes back to the queue.
		if (session.dbType != null && (dbinterface == null || !dbinterface.isValid())) {
			queue.unsetLock(ziel);
			queue.takeBack(ziel);
			synchronized (worms) {
					worms.remove(this);
					worms.notifyAll();
			}
			return;
		}

		synchronized (worms) {
			// if crawler is not added so far.
			if (!worms.contains(this)) {
				worms.add(this);
			}
		}
		state = CrawlEvent.STARTED;
		sendCrawlEvent(state);

		while (true) {

			// Checked once per loop pass, so a worm notices stop() only after its current download
			// finishes or its idle wait ends.
			if (stopped) {

				if (dbinterface != null) {
					dbinterface.close();
				}

				synchronized (worms) {
						worms.remove(this);
						worms.notifyAll();
				}

				return;
			}

			if (ziel == null) {
				ziel = BINGOCrawler.queue.getBest();
			}

			// An empty frontier counts one attempt per pass; with max_attempts 2 a worm exits on
			// the third empty pass, after about two lifetime waits.
			if (ziel == null) {
				this.ready = true;
				
				// checking if worm reached max. attempts, stopping.
				if (attempts >= max_attempts) {

					// clearing all handlers and connections.
					// the DB will be closed.
					if (dbinterface != null) {
						dbinterface.close();
					}
					dbinterface = null;
					handlerManager = null;
					conn = null;

					if (worms != null) {
						synchronized (worms) {
								worms.remove(this);
								worms.notifyAll();
						}
					}
					return;
				}
				attempts++;

			} else {
				// Any URL found resets the idle count, so a busy worm never times out.
				attempts = 0;
				this.ready = false;

				// if possible start another worm.
				synchronized (worms) {

					// Spawning happens under the worm-list lock so the size check and add are
					// atomic; the new worm is added before its thread starts, which keeps the
					// count at or below max_worms.
					if (worms.size() < max_worms) {
							url2resolve tempZiel = BINGOCrawler.queue.getBest();
							
							if (tempZiel != null) {
								BINGOCrawler tmp = new BINGOCrawler(tempZiel);
								worms.add(tmp);
								new Thread(tmp).start();
								tempZiel = null;
							}
					}
				}
			}
			
			
			if (!this.ready) {

				if ( dbinterface != null ) {
					dbinterface.verifyConnection();
					// verifyConnection() cannot null the field, so only the validity test can end
					// the worm here; its URL goes back to the queue.
					if ( dbinterface == null || !dbinterface.isValid()) {
						dbinterface.close();
						queue.unsetLock(ziel);
						queue.takeBack(ziel);
						synchronized (worms) {
								worms.remove(this);
								worms.notifyAll();
						}
						return;

					} // DB-Problems ?
				}

				this.workOnIt();

			} else {

				try {
					synchronized (URL_Queue.semaphore) {
						// stop() and the queue notify this semaphore; otherwise the worm wakes
						// after lifetime milliseconds to retry.
						URL_Queue.semaphore.wait(lifetime);
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Processes the current target URL.
	 *
	 */
	public synchronized void workOnIt() {
		WormThread myWorm;
		        BingoDocument bd;
		boolean OK = ((ziel != null) && (!ziel.isBad()));

		if (OK) {
			// URLs from hosts the queue marks slow are not fetched but returned to the suspended
			// list.
			OK = !queue.hasSlowHost(ziel);

			if (OK) {
				try {
					ziel.parentDoc.setEventStatus(LinkEvent.RETRIEVING);
					sendLinkEvent(ziel.parentDoc, LinkEvent.RETRIEVING);
					
					conn = ziel.getConnection();
					myWorm = new WormThread(this, ziel, conn);
					new Thread(myWorm).start();

					synchronized (this) {
						try {
							// The download thread is expected to notify this monitor when done;
							// otherwise this returns after waitingtime.
							wait(waitingtime);
						} catch (Exception e) {
						}
					}

					// On timeout the connection is aborted and the worm waits once more, so one
					// URL can hold a worm up to twice waitingtime.
					if (!myWorm.isReady() && conn != null) {
						try {
							myWorm.abortConnection();
							conn = null;
						} catch (Exception e) {
						}

						synchronized (this) {
							try {
								wait(waitingtime);
							} catch (Exception e) {
							}
						}
					}

					// A finished download with a missing or broken document is treated as an
					// error, rolling back database changes.
					if (myWorm.isReady()) {
						// Test if document is broken.
						 bd = ziel.parentDoc;

						if (bd == null || bd.isBroken()) {
							finish(ERROR);
						} else {
							finish(DONE);
						}
					} else {
						finish(TIMEOUT);
					}
				} catch (InterruptedIOException e) {

					ziel.parentDoc.setEventStatus(LinkEvent.ERROR);
					sendLinkEvent(ziel.parentDoc, LinkEvent.ERROR,
					            new IOException("INTERRUPTED!"));
					session.log(e);
					finish(TIMEOUT);
				} catch (Exception e) {
					ziel.parentDoc.setEventStatus(LinkEvent.ERROR);
					sendLinkEvent(ziel.parentDoc, LinkEvent.ERROR, e);
					session.log(e);
					finish(ERROR);
				}
			} else {

				ziel.parentDoc.setEventStatus(LinkEvent.ERROR);
				sendLinkEvent(ziel.parentDoc, LinkEvent.ERROR, new IOException("SUSPENDED!"));
				finish(SUSPEND);
			}
		} else {
			finish(BAD);
		}
	}

	/**
	 * The crawled link is finished. Depending, on the success of the crawl, the link is
	 * either suspended, or committed. portrailed documents are NOT destroyed, and are not
	 * candidates to the GARBAGE coolector.
	 */
	public void finish (byte how) {

		try {
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
		}

		// The queue lock on the URL must be released in every outcome before the URL is requeued
		// or dropped.
		queue.unsetLock(ziel);

		if (how == DONE) {

			if (dbinterface != null ) {
				// commit of downloaded object, no errors occured.
				dbinterface.commit();
			}

			ziel.parentDoc.setEventStatus(LinkEvent.VISITED);
			sendLinkEvent(ziel.parentDoc, LinkEvent.VISITED);

			// Documents with status 'B' or 'J' keep their data; all others are stripped by
			// destroy().
			if (    ziel.parentDoc.getStatus() != 'B' &&
			        ziel.parentDoc.getStatus() != 'J') {                // object is cleaned up, if status is bad, ignore etc..
				destroy();
			}
		} else if (how == TIMEOUT) {
			if (dbinterface != null ) {
				dbinterface.rollback();
			}
			synchronized (queue) {
				queue.putSuspended(ziel);
			}
		} else if (how == SUSPEND) {
			synchronized (queue) {
				queue.putSuspended(ziel);
			}
		} else if (how == ERROR) {
			if (dbinterface != null ) {
				// rollback ...all changes of object commited to DB, because of an error.
				dbinterface.rollback();
			}

			if (    ziel.parentDoc.getStatus() != 'B' &&
			        ziel.parentDoc.getStatus() != 'J') {                // object is cleaned up, if status is bad,ignore etc..
				destroy();
			}
		} else if (how == BAD){
			if (    ziel.parentDoc.getStatus() != 'B' &&
			        ziel.parentDoc.getStatus() != 'J') {                // object is cleaned up, if status is bad,ignore etc..
				destroy();
			}
		} 

		synchronized (getClass()) {
			crawled++;
		}

		// Clearing the target and marking ready lets the run loop fetch the next URL from the
		// queue.
		ziel = null;
		ready = true;
	}

	/**
	 * Releases the data held by the current document if no listeners are
	 * registered, drops the current target and connection, and periodically
	 * triggers the garbage collector.
	 */
	public void destroy () {

		// Document data is only released when no listener is registered, since listeners may still
		// read the event's document.
		if ((linkListeners == null || linkListeners.size() <= 0) && (crawlListeners == null || crawlListeners.size() <= 0)) {

			if (ziel != null && ziel.parentDoc != null) {
				BingoDocument bd = ziel.parentDoc;
				bd.setAnchors(null);
				bd.setText(null);
				bd.setGoogle(null);
				bd.setSvmRank(null);
				bd.setFeatureVector(null);
				bd.setContentType(null);
				bd.setContentEncoding(null);
				bd.setNode(null);
				bd.setSourceLink(null);
				bd.setUrl2r(null);
				bd.setHost(null);
				bd.setFilename(null);
				bd.setDirectory(null);
				bd.setText(null);
				bd = null;
			}

			if (ziel != null) {
				ziel.parentDoc = null;
				ziel.IP = null;
				ziel.url = null;
			}
		}
		ziel = null;
		conn = null;


		// periodically start the garbage collector.
		if ((crawled % garbageBatch) == 0) {
			session.log("GARBAGE initiated", 3);
			System.gc();
		}
	}

	/**
	 * Adds a URL to the Crawling Frontier
	 *
	 * @param u An URL_Resolve object.
	 */
	public synchronized void addLink (url2resolve u) {
		queue.put(u);
	}

	/**
	 * Adds a URL to the Suspended Links of the Crawling Queue
	 *
	 * @param u An URL_Resolve object.
	 */
	public synchronized void putSuspended (url2resolve u) {
		if (queue!=null ) {
			synchronized(queue) {
				queue.putSuspended(u);
			}
		}
	}

	/**
	 * Returns if the Crawler is temporarily idle. this is changes if the crawler
	 * is really in idle mode. The crawler could run with 0 active threads and still
	 * reports false, if automatic refilling of threads (forward-crawling) is
	 * enabled and left by other idle threads
	 *
	 * @return true or false
	 */
	public boolean isIdle () {
		int countRunning = worms.size();
		session.log("--------------------------------------------", 5);
		session.log("Running Worms: " + countRunning, 5);
		session.log("--------------------------------------------", 5);

		return (countRunning == 0);
	}

	/**
	 * Sets the Threads 0 , the URL Queue to empty and clears all HashTables
	 *
	 */
	public synchronized void reset () {
		// Replaces the shared structures without stopping running worms; those keep references to
		// the old list and queue.
		worms = new ArrayList();
		queue = new URL_Queue();
		crawlListeners = new Vector();
		linkListeners = new Vector();

		crawled = 0;
		rd = new Random();
		state = CrawlEvent.CLEARED;
		sendCrawlEvent(state);
		session.log("Crawler reset: done",3);
	}

	/**
	 * Returns the number of crawled documents.
	 *
	 * @return number of documents
	 */
	public int countCrawled () {
		return crawled;
	}

	/**
	 * Returns the number of suspended URLs.
	 *
	 * @return number of suspended urls
	 */
	public int countSuspended () {

		return queue.getNumSuspended();
	}

	/**
	 *
	 * Returns the number of SlowHosts detected
	 *
	 * @return number of slow hosts
	 */
	public int countSlowHosts () {

		return queue.getNumSlowHosts();
	}

	/**
	 *
	 * Returns the number of active threads, walking around
	 * with refilling enabled, every thread returns to a the
	 * ready state temporarily and can be falsely counted
	 * as inactive.
	 *
	 * @return number of active treads
	 */
	public int countActiveThreads () {

		if (worms == null) {
			return 0;
		}

		int res = 0;

		synchronized (worms) {

			for (Iterator it = worms.iterator(); it.hasNext(); ) {
				// Worms waiting for URLs are marked ready, so they are not counted as active.
				if (!((BINGOCrawler) it.next()).ready) {
					res++;

				}
			}
		}
		return res;
	}

	/**
	 * Returns the current crawl status, so the crawler
	 * knows not to restart while its running.
	 *
	 * @return true or false
	 */
	public boolean isStopped () {
		return stopped;
	}

	/**
	 * Restarts the threads.. in the case the queue has been stopped
	 * by the spider.
	 *
	 */
	public synchronized void go () {
		stopped = false;
		new Thread(new BINGOCrawler()).start();
	}

	/**
	 * Says to Shutdown NOW. The crawler will wait for all running worms
	 * to finish their work.
	 */
	public synchronized void stop () {
		// force shutdown.
		stopped = true;

		// wakeup all sleeping worms.
		synchronized (URL_Queue.semaphore) {
			URL_Queue.semaphore.notifyAll();
		}

		session.log("Shutdown all worms.. ",3);

		// Each exiting worm notifies the list; the size is rechecked under the lock so a notify
		// between the check and wait() is not lost.
		while (worms.size() > 0) {
			try {
				synchronized (worms) {
					if (worms.size() > 0) {
						worms.wait();
					}
				}
			} catch (InterruptedException ie) {
				session.log(ie);
			}
		}
		session.log("Shutdown done.",3);

		state = CrawlEvent.STOPPED;
		sendCrawlEvent(state);
		session.log("Crawler stopped, " + worms.size()+ " worms running",3);
	}

	/**
	 * Returns the current state of the Crawler.
	 *
	 * @return current state
	 */
	public int getState () {
		return state;
	}

	/**
	 * Adds a CrawlListener to this Crawler.
	 *
	 * @param listen CrawlListener object
	 */
	public void addCrawlListener (CrawlListener listen) {
		if (!crawlListeners.contains(listen)) {
			crawlListeners.addElement(listen);
		}
	}

	/**
	 * Removes a CrawlListener from this Crawler.
	 *
	 * @param listen CrawlListener object
	 */
	public void removeCrawlListener (CrawlListener listen) {
		crawlListeners.removeElement(listen);
	}

	/**
	 * Adds a LinkListener to this Crawler.
	 *
	 * @param listen LinkListener object
	 */
	public void addLinkListener (LinkListener listen) {
		if (!linkListeners.contains(listen)) {
			linkListeners.addElement(listen);
		}
	}

	/**
	 * Removes a LinkListener from the Crawler.
	 *
	 * @param listen LinkListener object
	 */
	public void removeLinkListener (LinkListener listen) {
		linkListeners.removeElement(listen);
	}

	/**
	 * Notifies associated crawltrack listeners of a crawl event.
	 *
	 * @param id the id
	 */
	protected void sendCrawlEvent (int id) {
		CrawlEvent evt = new CrawlEvent(this, id);
		CrawlListener listen;

		for (int j = 0, len = crawlListeners.size(); j < len; j++) {
			listen = (CrawlListener) crawlListeners.elementAt(j);

			switch (id) {
				case CrawlEvent.STARTED:
					listen.started(evt);

					break;

				case CrawlEvent.STOPPED:
					listen.stopped(evt);

					break;

				case CrawlEvent.CLEARED:
					listen.cleared(evt);

					break;

				case CrawlEvent.TIMED_OUT:
					listen.timedOut(evt);

					break;

				case CrawlEvent.PAUSED:
					listen.paused(evt);

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Notifies associated crawltrack listeners of a link event.
	 *
	 * @param bd the BingoDocument object
	 * @param id the link id.
	 */
	protected void sendLinkEvent (BingoDocument bd, int id) {
		LinkEvent evt;
		LinkListener listen;

		try {
			evt = new LinkEvent(this, id, bd);
			bd.setEventStatus(id);

			for (int j = 0, len = linkListeners.size(); j < len; j++) {
				listen = (LinkListener) linkListeners.elementAt(j);

				listen.crawled(evt);
				session.log(listen + " crawled:" + bd.getUrl() + "@" + LinkEvent.eventName[id], 5);
			}
		} catch (Exception e) {
			session.log(e);
		}
	}

	/**
	 * Notifies associated crawltrack listeners of a link event.
	 *
	 * @param bd the BingoDocument object
	 * @param id the link id.
	 * @param proposedException the exception attached to the event
	 */
	protected void sendLinkEvent (BingoDocument bd, int id, Throwable proposedException) {
		LinkEvent evt;
		LinkListener listen;

		try {

			// Failure link events are suppressed once this worm's state is stopped, cleared or
			// timed out.
			if (state == CrawlEvent.STOPPED || state == CrawlEvent.CLEARED || state == CrawlEvent.TIMED_OUT) {
				return;
			}

			evt = new LinkEvent(this, id, bd, proposedException);
			bd.setEventStatus(id);
			// Every failure event also marks the document with status 'L'.
			bd.setStatus('L');

			for (int j = 0, len = linkListeners.size(); j < len; j++) {

				listen = (LinkListener) linkListeners.elementAt(j);

				listen.crawled(evt);
			}
		} catch (Exception e) {
			session.log(e);
		}
	}

	/**
	 * Returns the current used Database Connection Interface.
	 *
	 * @return DBInterface class.
	 */
	public DBInterface getDBInterface () {
		return dbinterface;
	}

	/**
	 * Returns the time an idle worm waits for new urls in the frontier.
	 *
	 * @return lifetime in milliseconds
	 */
	public long getLifetime () {
		return lifetime;
	}

	/**
	 * Sets the Lifetime of a worm.
	 *
	 * @param t lifetime in milliseconds
	 */
	public void setLifetime (long t) {
		lifetime = t;
	}

	/**
	 * Checks with the crawling queue if a BingoDocument, ie. a URL, has
	 * already been visited.
	 *
	 * @param bd the Candidate BingoDocument
	 * @return true, or false.
	 */
	public boolean isAlreadyParsed (BingoDocument bd) {
		return queue.isAlreadyParsed(bd);
	}

	/**
	 * Dispose all Link Listeners.
	 */
	public void resetLinkListeners () {
		linkListeners = new Vector();
	}

	/**
	 * Dispose all Crawl Listeners.
	 */
	public void resetCrawlListeners () {
		crawlListeners = new Vector();
	}



	
}
