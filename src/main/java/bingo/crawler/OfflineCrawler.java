package bingo.crawler;

import bingo.crawler.frontier.OfflineQueue;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.UrlVerifier;
import bingo.db.DBInterface;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

/**
 * A worm: each instance runs one thread that pulls links from the shared static queue and may
 * spawn further worms up to max_worms.
 */
public class OfflineCrawler implements URL_Crawler, Runnable {

	private SessionBuffer session = SessionBuffer.getInstance();
	
	// Message
	short 
	HTTP_ERROR = 10,
	HTTP_TIMEOUT = 20;
	
	public static int
	/**
	 * Amount of crawled links. 
	 */
	crawled = 0,
	/**
	 * Amount of Links after which the GarbageCollector is started. .
	 */
	garbageBatch = 200;
	
	/**
	 * queue with all ressources.
	 * */
	public static OfflineQueue queue;

	static Random rd;
	
	/**
	 * Indicates that all worms have to be stopped.
	 */
	public static boolean stopped = false;
	
	/**
	 * List of running worms.
	 */
	public static Vector worms ;

	/**
	 * Amount of allowed worms.
	 */
	static int max_worms = 50;

	/**
	 * Amount of unsuccessful attempts with empty queue.
	 */
	int 
	attempts = 0;
	
	static int 
	/**
	 * Amount of attempts with empty queue after waintingtime
	 *  before destroying.
	 */
	max_attempts = 2;
	
	/**
	 * How long should a worm search for a link?
	 */
	public static long lifetime = 30*1000;
	
	/**
	 * How long should a worm wait for loading a link?
	 */
	static long waitingtime = 90*1000; // default=90 Seconds

	
	// Listener Collections for Crawl- and LinkEvents ------------------------
	private static Vector 
	/**
	 * Listeners informed about the state of the crawler.
	 */
	crawlListeners,
	/**
	 * Listeners informed about the state of the downloaded links.
	 */
	linkListeners;
	//---------------------------------------------------------------------------
	
	//-----------------------------------------------------------------------------
	private url2resolve ziel = null;
	
	/**
	 * Instance wants new Link, else wants to die.
	 */
	public boolean ready = false;
	
	/*
	 * Connection to the database.
	 */
	public DBInterface dbinterface = null;

	private int state=CrawlEvent.CLEARED;
	
	// Status Konstanten
	private static final byte
	ERROR = 0,
	TIMEOUT = 1,
	DONE = 2,
	SUSPEND = 3,
	BAD = 4;
	
	/**
	 * an empty worm to be started
	 */
	public OfflineCrawler() {
		
		// Locking on the class makes the lazy creation of the shared static structures happen once
		// even when several worms are constructed at the same time.
		synchronized (getClass()) {
			if (queue == null) queue = new OfflineQueue();
			if (worms == null) worms = new Vector();
			if (linkListeners == null) linkListeners = new Vector();
			if (crawlListeners == null) crawlListeners = new Vector();
		}
		// Get the database interface
		if (session.dbType != null)
			dbinterface = DBInterface.getInstance();
		
		// These statics are overwritten by every construction, so the latest session settings
		// apply to all worms.
		waitingtime = session.downloadTimeout;
		max_worms = session.maxCrawlerThreads;
	}
	
	/**
	 * make a worm with delivering the initial link
	 * @param initial
	 */
	public OfflineCrawler(url2resolve initial) {
		this();
		ziel = initial;
		waitingtime = session.downloadTimeout;
		max_worms = session.maxCrawlerThreads;
	}
	
	
	public void run() {
		ready = false;
		attempts = 0;
		
		// With a database configured, a worm without a valid connection leaves the worm list and
		// ends before doing any work; a link it was spawned with goes back to the queue.
		if (session.dbType != null) {
			if( (dbinterface == null || !dbinterface.isValid()) ){
				queue.unsetLock(ziel);
				if (ziel != null && ziel.parentDoc != null) {
					queue.forget(ziel);
					queue.put(ziel);
				}
				synchronized (worms) {
					worms.remove(this);
					worms.notifyAll();
				}
				return;
			}
		}
		
		// A worm spawned by another is already in the list; the check keeps it from being added
		// twice.
		synchronized (worms) {
			if (! worms.contains(this)) {
				worms.add(this);
			
			}
		}
		// fire Event informing that crawler is running
		state = CrawlEvent.STARTED;
		sendCrawlEvent(state);
		
		// Main loop: exits on stop, or after max_attempts empty polls of lifetime milliseconds
		// each (with the defaults 2 × 30 s).
		while (true) {
			if (stopped) {
				if (dbinterface != null) dbinterface.close();
				synchronized (worms) {
					worms.remove(this);
					worms.notifyAll();
				}
				return;
			}
			// Wenn Queue leer => ziel = null. 
			// Vielleicht erzeugten die Threads neue URLs.
			if ( ziel == null )
				ziel = queue.getBest();
			// No link available: the worm counts an attempt and waits on the queue semaphore
			// instead of working.
			if (ziel == null) {
				
				ready = true;
				
				// Nach max_attempts erloschen wir
				if (attempts >= max_attempts) {
					if (dbinterface != null) dbinterface.close();
					dbinterface = null; 
					if (worms != null)
						synchronized (worms) {
							worms.remove(this);
							worms.notifyAll();
						}
					return;
				} else
					attempts++;
			} else {
				// Zurücksetzen für neue Versuche
				attempts = 0;

				ready = false;
				// neuen Thread erzeugen?
				synchronized (worms) {
					// Spawning happens under the worms lock so the size check and the add cannot
					// race, keeping the count at or below max_worms.
					if (worms.size() < max_worms) {
						url2resolve tempZiel = queue.getBest();
						if (tempZiel != null) {
							// neuen Thread erzeugen.
							OfflineCrawler tmp=new OfflineCrawler(tempZiel);
							// The child is listed before its thread starts so stop() and isIdle()
							// already count it.
							worms.add(tmp);
							new Thread(tmp).start();
							tempZiel = null;
						}
					}
				}
			}
			
		
			if ( ! ready ) {
				if (dbinterface != null) {
					dbinterface.verifyConnection();
					
					if (dbinterface == null || !dbinterface.isValid()) {
						dbinterface.close();
						queue.unsetLock(ziel);
						if (ziel.parentDoc != null) {
							queue.forget(ziel);
							queue.put(ziel);
						}
						synchronized (worms) {
							worms.remove(this);
							worms.notifyAll();
						}
						return;
					}
				}
				
				workOnIt();
			} else {
				try {
					// Wakes early when the queue or stop() notifies the semaphore; an interrupt
					// just repeats the loop.
					synchronized (queue.semaphore) {
						queue.semaphore.wait(lifetime);
					}
				} catch (InterruptedException ie) {
				}
			}
		}
	}// END MAIN-Loop
	
	
	
	/**
	 * Fills the current document from the database, queues its outgoing links and finishes with
	 * DONE, even when filling failed.
	 */
	public synchronized void workOnIt() {
		
		
		
		BingoDocument doc = ziel.parentDoc;
		
		// A target without a parent document is finished at once.
		if (doc == null) {
			finish(OfflineCrawler.DONE);
			return;
		}
		
		doc.setEventStatus(LinkEvent.RETRIEVING);
		sendLinkEvent(doc, LinkEvent.RETRIEVING);
		
		try {
			dbinterface.fillDocument(doc);
		} catch (Exception e) {
			doc.setEventStatus(LinkEvent.ERROR);
			sendLinkEvent(doc, LinkEvent.ERROR, new IOException("Download Problem!"));
			session.log(e);
		}
		
		// add the links
		Collection links = doc.getLinks();
		if (links != null && links.size() > 0) {
			for (Iterator it = links.iterator(); it.hasNext();) {
				// the stored links are URLs; each becomes a document of its own
				BingoDocument bd = UrlVerifier.string2BingoDocument(it.next().toString());
				url2resolve u2r = (bd == null) ? null : bd.getUrl2r();
				if (u2r != null)
					this.addLink( u2r );
			}
		}
		
		
		finish(OfflineCrawler.DONE);
		
	} // workOnIt()
	
	
	/**
	 * Releases the queue lock on the target, reports status 8, counts the link and clears the
	 * target so the loop fetches a new one.
	 */
	public void finish(byte how) {
		
		queue.unsetLock(ziel);
		
		switch (how) {
		case DONE:
			// a target without a parent document has nothing to report
			if (ziel.parentDoc == null) break;
			ziel.parentDoc.setEventStatus(LinkEvent.VISITED);
			sendLinkEvent(ziel.parentDoc,LinkEvent.VISITED);
			// Documents with status 'B' or 'J' keep their data; all others are stripped by
			// destroy().
			if( ziel.parentDoc.getStatus() == 'B' || ziel.parentDoc.getStatus() == 'J'){
				
			} else {
				destroy();
			}
			break;
		}
		
		synchronized(getClass()){crawled++;}
		ziel=null;
		ready = true;
	}
	
	/**
	 * Drops references held by the finished document and target so they can be collected; not
	 * while listeners are registered, since they may still show the event's document.
	 */
	public void destroy() {

		if ((linkListeners == null || linkListeners.size() <= 0) && (crawlListeners == null || crawlListeners.size() <= 0)) {
			if( ziel != null && ziel.parentDoc != null ){
				BingoDocument bd = ziel.parentDoc;
			
				bd.setAnchors(null);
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
			}
			if( ziel != null ){
				ziel.parentDoc = null;
				ziel.url = null;
				ziel.IP = null;
			}
		}
		
		ziel=null;
		
		
		// A GC runs when the count is a multiple of garbageBatch, e.g. 0, 200, 400; only finish()
		// increments it.
		if (crawled % garbageBatch == 0) {
			session.log("GARBAGE initiated", 3);
			System.gc();
		}
	}
	
	public synchronized void addLink(url2resolve link) {
		if (link==null) return;
		queue.put(link);
	}
	
	
	/**
	 * Idle means no listed worms, no links in progress and none outgoing.
	 */
	public boolean isIdle() {
		
		int countRunning = worms.size();
		int countProgress = queue.getNumProgress();
		int countOut = queue.getNumOutgoing();
		session.log("--------------------------------------------", 5);
		session.log("Running Worms: "+countRunning, 5);
		session.log("Progress: "+countProgress, 5);
		session.log("outgoing: "+countOut, 5);
		session.log("--------------------------------------------", 5);

		if (countRunning + countProgress + countOut == 0)
			return true;
		return false;
	}
	
	/**
	 * Replaces all shared structures; worms still running keep references to the old queue and
	 * list.
	 */
	public synchronized void reset() {
		
		worms = new Vector();
		queue = new OfflineQueue();
		
		crawlListeners = new Vector();
		linkListeners = new Vector();

		crawled = 0;
		rd = new Random();
		
		state = CrawlEvent.CLEARED;
		sendCrawlEvent(state);
		session.log("Crawler reset: done", 3);
	}
	
	public int countCrawled() {
		return crawled;
	}
	public int countSuspended() {
		return queue.getNumSuspended();
	}
	public int countSlowHosts() {
		return queue.getNumSlowHosts();
	}
	public int countActiveThreads() {
		int res = 0;
		synchronized(worms) {
			for (Enumeration enumeration = worms.elements();
			enumeration.hasMoreElements();) {
				OfflineCrawler curr= (OfflineCrawler)enumeration.nextElement();
				if (!curr.ready) res++;
			}
		}
		return res;
	}
	
	public boolean isStopped() {return stopped;}
	
	public synchronized void go()  {
		stopped = false;
		new Thread(new OfflineCrawler()).start();
	}
	
	/**
	 * Sets the flag, wakes waiting worms, then blocks until every worm has removed itself and
	 * notified the list.
	 */
	public synchronized void stop() {
		stopped = true;
		// auf zum letzten War, alle wachrütteln
		synchronized(queue.semaphore) {
			queue.semaphore.notifyAll();
		}
		
		session.log("Shutdown all worms.. ",3);
		// Warten bis ALLE toten worms collected
		while (worms.size() > 0)
			try {
				synchronized(worms) {
					if (worms.size() > 0) worms.wait();
				}
			} catch (InterruptedException ie) {
				session.log(ie);
			}
			session.log("Shutdown done.",3);
			// Nun ist ein Paar toter Worms gefallen...
			state=CrawlEvent.STOPPED;
			sendCrawlEvent(state);
			session.log("Crawler stopped, "+worms.size()+" worms running",3);
	}
	public int getState() {
		return state;
	}
	
	public void addCrawlListener(CrawlListener listen) {
		if (!crawlListeners.contains(listen)) crawlListeners.addElement(listen);
	}

	public void removeCrawlListener(CrawlListener listen) {
		crawlListeners.removeElement(listen);
	}
	
	public void addLinkListener(LinkListener listen) {
		if (!linkListeners.contains(listen)) linkListeners.addElement(listen);
	}
	
	public void removeLinkListener(LinkListener listen) {
		linkListeners.removeElement(listen);
	}
	
	protected void sendCrawlEvent(int id) {
		
		CrawlEvent evt = new CrawlEvent(this,id);
		int len = crawlListeners.size();
		for (int j=0; j<len; j++) {
			CrawlListener listen = (CrawlListener)crawlListeners.elementAt(j);
			// Ids 0 to 4 map to started, stopped, cleared, timedOut and paused; other ids reach no
			// listener.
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
			}
		}
	}
	
	protected void sendLinkEvent(BingoDocument bd, int id) {
		try {
			LinkEvent evt = new LinkEvent(this,id,bd);
			bd.setEventStatus(id);
			int len = linkListeners.size();

			for (int j=0; j<len; j++) {
				LinkListener listen = (LinkListener)linkListeners.elementAt(j);
				listen.crawled(evt);
				session.log(listen+" crawled:"+bd.getUrl()+"@"+LinkEvent.eventName[id], 5);
			}
		} catch (Exception e) {
			session.log(e);
		}
	}
	
	/**
	 * Error variant: skipped while state is 1, 2 or 3, otherwise marks the document with status
	 * 'L'.
	 */
	protected void sendLinkEvent(BingoDocument bd, int id, Throwable exception) {
		try {
			// stopped, cleared or timed out
			if (state == CrawlEvent.STOPPED ||
				state == CrawlEvent.CLEARED ||
				state == CrawlEvent.TIMED_OUT)
				return;
			LinkEvent evt = new LinkEvent(this,id,bd,exception);
			bd.setEventStatus(id);
			bd.setStatus('L');
			int len = linkListeners.size();
			for (int j=0; j<len; j++) {
				LinkListener listen = (LinkListener)linkListeners.elementAt(j);
				listen.crawled(evt);
			}
		} catch (Exception e) {
			session.log(e);
		}
	}
	
	public DBInterface getDBInterface(){
		return dbinterface;
	}
	public long getLifetime(){ return lifetime; }
	public void  setLifetime(long t){ lifetime = t; }
	
	public void putSuspended( url2resolve u ){
		
	}

	public boolean isAlreadyParsed( BingoDocument bd ){
		return queue.isAlreadyParsed( bd );
	}

	public void resetLinkListeners() {
		linkListeners = new Vector();
	}
	
	public void resetCrawlListeners() {
		crawlListeners = new Vector();
	}	
}
