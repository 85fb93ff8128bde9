package bingo.crawler.frontier;

import bingo.util.MyInteger;
import bingo.util.SessionBuffer;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * bingo.crawler.frontier.Class_Queue
 * holds urls of one ontoclass. Manages queue capacities and user-settings
 */
public class Class_Queue implements Comparable, timedListCallback
{	// properties ----------------------------

	static float loadFactor = 1.0f;
	
	/**
	 * With the value 0, addSuspended never stores a link, because attempts is always at least 1
	 * after the increment.
	 */
	static int max_attempts = 0;
	public Object sortedQueue[];

	// Clear, when compared, if this value is reached
	public int sortedQueueCounter = 0; 

	/** number of processed batches */
	public int batchCounter = 0; 

	/** 100 Elements are handled at once */
	static int queueBatch = 100; 

	/** where to start with the search next time 
	 * used to manage the "don't try too often" problem */
	public int whereStartSearch = 0;
	
	/** How often is getBest() called next time, so that whereStartSearch is reset to
	 * sortedQueue.length-1 */
	public int accessCount = 0;
	public int accessCountBatch = 0;
	public timedListOrdered suspended;
	/** access counter, raised on every retrieval from this queue */
	public float access;
	
	/** class-wide number of instantiated URL_Queues */
	static MyInteger counter;
	public int id;
	
	/** contains hash keys of (visited links + urls created) for this ontoclass */
	public HashSet visited;
	public HashSet inserted;
	
	private URL_Queue parent;

	public int overflow = 0;
	
	static long bad_ttl = 21600000;
	static long cleaningInterval = 600000;

	public static int suspMax = 50;
	public static int queueMax = 10000;

	/** Name (identifier) of the objects ontoclass */
	public String ontoClass;
	
	// Parameters ------------------------------------------------
	private SessionBuffer session  = SessionBuffer.getInstance();
	// -----------------------------------------------------------
	
	/**
	 * Constructor. Does not instantiate objects dependant on the number of URLs.
	 */
	public Class_Queue(String myclass, URL_Queue p)
	{
		if (session.maxQueueSize > 0) queueMax = session.maxQueueSize;
		// The array holds queueMax slots plus one batch; with the defaults that is 10000 + 100 =
		// 10100 slots.
		sortedQueue = new Object[queueMax+queueBatch];
		// Every slot starts as a NaN-priority dummy, so searches skip it and sorting has a full
		// array to work on.
		for (int i=0; i<sortedQueue.length; i++) sortedQueue[i] = getDummy();
		
		// Filling runs from the top index down towards 0.
		sortedQueueCounter = sortedQueue.length-1;
		batchCounter       = 0;
		whereStartSearch   = sortedQueue.length-1;
		accessCount        = 0;
		// getBest resets its start position once every maxCrawlerThreads/2 calls, e.g. every 5
		// calls for 10 threads.
		accessCountBatch   = session.maxCrawlerThreads/2;
		
		suspended  = new timedListOrdered(cleaningInterval, suspMax, this);
 
		parent = p;
		
		// synchronize instantiation of parassociated data structures
		synchronized (getClass()) { if (counter == null) counter = new MyInteger(1); }
			
		// increase number of URL_Queue objects in synch. way
		synchronized (counter) { counter.increase(); id = counter.intValue();}
		
		ontoClass = myclass;
		overflow  = 0;
		access    = 0;
	}	
	
	/*
	 * adds a url2resolve object that a) caused a reading error b) returned the wrong
	 * mime type or c) temporarily blocked us somehow
	 */
	public void addSuspended(url2resolve link)
	{	// increase attempts and add to another list
		link.attempts++;
		if (link.attempts < max_attempts) 
		{	link.setTTL(bad_ttl);
			link.setCreated((new java.util.Date()).getTime());
			synchronized (suspended) { suspended.put(link); }
		}
	} // addSuspended
	
	/*
	 * destroys all references this url2resolve holds
	 */	
	public void destroy(url2resolve ziel)
	{	if (ziel != null)
		{	ziel.parentDoc = null;
			ziel.url       = null;
			ziel.IP        = null;
		}
	}

	public void takeBack(Object u)
	{	// insert in queue
		SessionBuffer.log("Take back", 5);
		addLink((url2resolve) u);		
	}
	
	// addLink
	/**
	 * add an url2resolve object to the queue, but only,
	 * if the list isn't too full and a creation has not yet been attempted.
	 * If we return immediately, never forget about the object 
	 * URL_Queue.getBest() will return the object and that object has to be forgotten at the end.
	 */
	public void addLink(url2resolve link)
	{	
		// ignorieren, wenn link == null
		if (link == null) return;
		if (link.isBad()) return;
		
		Object toForget[] = null;
		synchronized (sortedQueue)
		{
			// Once a batch has been sorted, inserts land at indices queueBatch-1 down to 0, the
			// slots just emptied.
			sortedQueue[sortedQueueCounter--] = link;
			batchCounter++;
			
			if (batchCounter % queueBatch == 0)
			{	// Sort and reset counter; forget some links
				// After the sort the lowest-ordered entries sit at the bottom indices; the first
				// queueBatch real links there are cleared and forgotten.
				Arrays.sort(sortedQueue);
				sortedQueueCounter = queueBatch-1;
				toForget = new Object[queueBatch];
				// where is dummy object?...
				for (int i=sortedQueueCounter; i>=0; i--)
				{	if (isDummy(sortedQueue[i])) break;
					toForget[i]     = sortedQueue[i];
					sortedQueue[i]  = getDummy();
				}
			}
		}
		
		// Inform URL_Queue.getBest() that something's going on.
		synchronized (parent.semaphore) { parent.semaphore.notify(); }
			
		synchronized (this) { notifyAll(); }
		
		// Forgetting is done outside the lock on sortedQueue, because it takes the parent's
		// visitedPath lock.
		if (toForget != null && toForget.length>0)
			for (int i=toForget.length-1; i>=0 && toForget[i] != null; i--) 
			{	forget(toForget[i]);
				toForget[i] = null;
			}
		toForget = null;
	} // addLink
	
	
	public url2resolve getDummy()
	{	url2resolve result = new url2resolve();
		// NaN marks an empty slot; isDummy tests for exactly this.
		result.setPrio(Float.NaN);
		return result;
	}
	
	
	public boolean isDummy(Object u)
	{	return Float.isNaN(((url2resolve) u).getPrio());
	}
	
	
	public void forget(Object u)
	{	// pass to caller
		parent.forget(u);
	}
	
	
	/**
	 * returns url with highest priority.
	 * @return url2resolve or null, if class queue empty
	 */
	public url2resolve getBest()
	{	url2resolve best   = null;
		
		boolean found = false;

		if (sortedQueue == null) return null;
		
		accessCount++;
		// Every accessCountBatch calls the search starts again from the top, so links that were
		// skipped as locked get another chance.
		if (accessCount > accessCountBatch) 
		{
			accessCount = 1;
			whereStartSearch = sortedQueue.length-1;
		}
		
		// Below 0 the array has been fully scanned since the last reset, and null is returned even
		// when links remain.
		if (whereStartSearch < 0) return null;
		
		// search for first url2resolve object that fullfills checks ---------------
		synchronized (sortedQueue)
		{	int pos = whereStartSearch;
			while (!found && pos >= 0)
			{	if (isDummy(sortedQueue[pos])) { pos--; continue; }
				best = (url2resolve) sortedQueue[pos];
			    if (parent.isLocked(best))
				{	best = null;
					pos--;
				}
				else
				{	access = (float) (access + 0.001);
					// The slot is refilled with a dummy rather than left null, so later sorts and
					// isDummy calls still work.
					sortedQueue[pos] = getDummy();
					found = true;
				}
			}
			// The next call resumes below the slot just taken, never above it, until the next
			// reset.
			whereStartSearch = pos-1;
		}
		
		if (found) synchronized (this) { notifyAll(); }
		return best;
	}


	/**
	 * Orders by access ascending and then by id, so the least-used queue sorts first and distinct
	 * queues never compare equal.
	 */
	public int compareTo(Object o)
	{
		int result = 0;
		if 		(o == null)                   result =  1;
		else if (access > ((Class_Queue) o).access) result =  1;
		else if (access < ((Class_Queue) o).access) result = -1;
		else if (id < ((Class_Queue) o).id)         result = -1;
		else if (id > ((Class_Queue) o).id)         result = 1;
		return result;
	}		
}
