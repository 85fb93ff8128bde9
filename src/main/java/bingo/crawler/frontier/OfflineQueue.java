package bingo.crawler.frontier;

import bingo.util.BingoDocument;
import bingo.util.MyInteger;
import bingo.util.SessionBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * bingo.crawler.frontier.OfflineQueue
 * Generic crawl queue used by the crawler.
 * holds a set of urls divided into ontoclass queues.
 */
public class OfflineQueue
{
	// avoid repeated rehashing		
	static float loadFactor = 0.9f;
	
	/** ontoclass queues, keyed by ontoclass name */
	public HashMap queues;
	static int queuesSize = 200;

	/** contains IDs of visited links and urls created */
	static HashSet visitedPath;	
	static int visitedPathSize = 10000000;

	static int kenn_ich_schon = 0;

	/** timed list of slow hosts */
	static timedList slowHosts; 

	static long cleaningInterval = 60000;	

	static long bad_ttl = 300000;

	static int listsize = 7000;
	
	/** contains a map of hostnames with the number of thier current open 
	 * read processes. */
	static HashMap locks;
	static int     locksSize  = 100;
	static int     max_locks  = 4;
	
	
	public static Object semaphore = new Object();
	
	
	public OfflineQueue()
	{	// Visited Path
		visitedPath  = new HashSet(visitedPathSize, loadFactor);
		
		locks        = new HashMap(locksSize, loadFactor);
		queues        = new HashMap(queuesSize, loadFactor);
		slowHosts    = new timedList(cleaningInterval, listsize);
		
	}
	
	
	public boolean isLocked(url2resolve u)
	{	// returns false, if there is no lock
		if (u == null) return false;
		if (u.isBad()) return false;

		boolean locked;
		String host = u.getHost();
		if (host == null || host.length()<=0) return false;
		synchronized(locks)
		{	MyInteger x = (MyInteger) locks.get(host);
			host = null;
			
			// A host counts as locked once it reaches max_locks open reads (4).
			locked = (x != null && x.intValue() >= max_locks);
		}
		
		return locked;
	}
	
	public boolean isAlreadyParsed(BingoDocument bd) {
		return false;
	}
	
	/**
	 * Marks the current URL as 'locked' 
	 * so other crawlers will not parse pages on the same host
	 * @param u url2resolve currently being processed
	 */
	public void setLock(url2resolve u)
	{	if (u == null) return;
		if (u.isBad()) return;

		String host = u.getHost();
		if (host == null || host.length()<=0) return;
		
		synchronized (locks)
		{	MyInteger x = (MyInteger) locks.get(host);
			if (x == null)
				locks.put(host, new MyInteger(1));
			else
				x.increase();
			x = null;
		}
		host = null;
	}


	public void unsetLock(url2resolve u)
	{	if (u == null) return;
		String host = u.getHost();
		if (host == null || host.length()<=0) return;
		synchronized (locks)
		{	MyInteger x = (MyInteger) locks.get(host);
			if (x == null)
			{	SessionBuffer.log("Warning: lost IP in locks URL_Queue", 3);
				SessionBuffer.log("Host: "+host, 4);
				SessionBuffer.log(u.getStatus() + " =?= ", 4);
				SessionBuffer.log("URL: "+u.getURL(), 4);
			}
			else
			{	x.decrease();
				if (x.intValue() <= 0) locks.remove(host);
			}
			x = null;
		}
		host = null;		
			
		synchronized (semaphore) { semaphore.notify(); }
	}

	
	public void put(BingoDocument bd) {
		SessionBuffer.log("URL_Queue.put(bd)", 7);
		this.put(bd.getUrl2r());		
	}

	
	public void put(url2resolve u)
	{	// filter out doubles
		// Duplicates are recognised by the parent document id, not by the URL itself.
		Long key = new Long(u.parentDoc.getId());
		boolean seen = false;
		synchronized (visitedPath)
		{	if (visitedPath.contains(key)) seen = true;
			else visitedPath.add(key);
		}

		// When the link is dropped below as bad or without ontoclass, its key has already been
		// added to visitedPath.
		key = null;

		if (seen) return;
		
		if (u.isBad()) { return; }
		
		if (u.getOntoClass() == null)
        {	SessionBuffer.log("Warnung: url2resolve Ontoclass NULL", 3);
			return;
        }

		OfflineClassQueue current = null;
		// Look-up and creation happen under one lock, so each ontoclass gets exactly one queue.
		synchronized (queues)
		{
			current = (OfflineClassQueue) queues.get(u.getOntoClass());
			if (current == null)
			{
				current = new OfflineClassQueue(u.getOntoClass(), this);
				queues.put(u.getOntoClass(), current);
			}
		}
		
		current.addLink(u);
		SessionBuffer.log("---> Link added: "+u.getURL(), 7);
	}
	

	public void forget(Object u)
	{	Long key = new Long(((url2resolve)u).parentDoc.getId());
		
		// drop visited link from visited table
		synchronized (visitedPath) { visitedPath.remove(key); }
		
		key = null;
	}
	
	
	public void addVisitedPath(int k)
	{	
		Long key = new Long(k);
		synchronized(visitedPath) { visitedPath.add(key); }
		key = null;
	}
	

	public void addVisitedPath(Object x)
	{	// encapsulates the two visitedPath operations, as they are done more than often
		url2resolve u = (url2resolve) x;
		if (u.isBad()) return;

		Long key = new Long(u.parentDoc.getId());
		u = null;
		
		synchronized(visitedPath)
		{	if (visitedPath.contains(key))
			{	// already exists in table
				SessionBuffer.log("Alarm! Key bereits drin!", 3);
			}
			else
				visitedPath.add(key);
		}

		key = null;
	}


	public boolean isVisitedPath(Object x)
	{	// encapsulates the two visitedPath operations, as they are done more than often
		url2resolve u = (url2resolve) x;
		boolean result = false;
		if (u.isBad()) return result;

		Long key = new Long(u.parentDoc.getId());
		u = null;
		
		synchronized(visitedPath)
		{	result = visitedPath.contains(key);
		}

		key = null;
		return result;
	}
	

	// getBest
	/**
	 * returns url with highest priority.
	 * tries to find a class with a "not-locked-url", starting with the
	 * least accessed class.
	 * Sets a lock on the url; other crawlers will get the info from
	 * isLocked(u) to not use the same location for parsing.
	 * The lock has to be unset when processing is done. 
	 * @return url2resolve or null, if class queue empty
	 */
	public url2resolve getBest()
	{	url2resolve best = null;
		
		if (queues == null || queues.size() <= 0) return null;
		
		Object queueArray[]    = null;
		
		synchronized (queues)
		{	queueArray = queues.values().toArray();
		}
		// Sorting copies taken outside the lock puts the least-accessed class queue first.
		Arrays.sort(queueArray);
		
		for (int i=0; i<queueArray.length; i++)
		{	// choose first suitable object
			best = ((OfflineClassQueue) queueArray[i]).getBest();
			// break, if all went fine
			if (best != null) break;
		}
			
		queueArray = null;
		
		// Lock it down
		if (best != null) 
		{	setLock(best);
			if (best.getStatus() != url2resolve.RESOLVED) 
				SessionBuffer.log("Warnung: ausgegeben mit status != 0", 3);
		}
		
		return best;
	}	



	public int getNumOutgoing()
	{
		int count = 0;
		// queues.size() runs before the null check, so a null map throws here rather than
		// returning 0.
		if (queues.size() <= 0 || queues == null); else
		{
		Object classQueues[] = queues.values().toArray();
		for (int i=0; i<classQueues.length; i++)
			count = count + ((OfflineClassQueue) classQueues[i]).outgoing.size();
		classQueues = null;
		}
		
		return count;
	}


	public int getNumSuspended()
	{
		return 0;
	}


	public int getNumSlowHosts()
	{
		return 0;
	}


	public int getNumProgress()
	{
		return 0;
	}
}
