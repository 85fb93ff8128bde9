package bingo.crawler.frontier;

import bingo.util.MyInteger;
import bingo.util.SessionBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * bingo.crawler.frontier.OfflineClassQueue
 * holds urls of one ontoclass. Manages queue capacities and user-settings
 */
public class OfflineClassQueue implements Comparable
{	// properties ----------------------------

	static float loadFactor = 1.0f;
	
	public ArrayList outgoing;   

	/** access counter, raised on every retrieval from this queue */
	public float access;
	
	/** class-wide number of instantiated URL_Queues */
	static MyInteger counter;
	public int id;
	
	/** contains hash keys of (visited links + urls created) for this ontoclass */
	public HashSet visited;
	public HashSet inserted;
	
	private OfflineQueue parent;

	public int overflow = 0;
	
	public static int outMax = 200;

	/** Name (identifier) of the objects ontoclass */
	public String ontoClass;
	
	// Parameters ------------------------------------------------
	private SessionBuffer session  = SessionBuffer.getInstance();
	// -----------------------------------------------------------
	
	/**
	 * Constructor. Does not instantiate objects dependant on the number of URLs.
	 */
	public OfflineClassQueue(String myclass, OfflineQueue p)
	{
		// Capacity is 1.5 × outMax, here 300, above the 200 entries the list is allowed to hold.
		outgoing = new ArrayList((int)(1.5*outMax));
 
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
	 * destroys all references this url2resolve holds
	 */	
	public void destroy(url2resolve ziel)
	{	if (ziel != null)
		{	ziel.parentDoc = null;
			ziel.url       = null;
			ziel.IP        = null;
		}
	}
	
	
	public void addLink(url2resolve link)
	{
		url2resolve toForget   = null;
		
		synchronized (outgoing)
		{
			// The list stays sorted, so binarySearch gives the insertion point; a negative result
			// -(p)-1 is turned back into p.
			int insertPosition = Collections.binarySearch(outgoing, link);				
			if (insertPosition < 0) insertPosition = -insertPosition-1;
				
			int currentSize = outgoing.size(); 
			if (currentSize < outMax) outgoing.add(insertPosition,link); 
			else
			{
				// When full, index 0 holds the lowest entry. It is dropped, and the new link goes
				// in one place lower because the removal shifted the list.
				if (insertPosition > 0)  
				{   // insertion and shifting all smaller elements down
					toForget =(url2resolve) outgoing.get(0);
					outgoing.remove(0);
					outgoing.add(insertPosition-1, link);
				}
				else toForget = link;
			}
		}
		
		synchronized (this) { notifyAll(); }
		
		// Forgetting happens outside the list lock, for the same reason as in Class_Queue.
		if (toForget != null) forget(toForget);
		toForget = null;
	} // addLink
	
	
	public void forget(Object u)
	{	// pass to caller
		parent.forget(u);
	}
	
	
	/**
	 * returns url with highest priority.
	 * @return url2resolve or null, if class queue empty
	 */
	public url2resolve getBest()
	{	
		url2resolve best   = null;
		boolean found = false;

		// search for first url2resolve object that fullfills checks ---------------
		synchronized (outgoing)
		{	if (outgoing.size() <= 0) return null;

			found = false;
			// The scan runs from the highest-sorted end down to the first link whose host is not
			// locked.
			int pos = outgoing.size()-1; 
			while (!found && pos >= 0)
			{	best = (url2resolve) outgoing.get(pos);
			    if (parent.isLocked(best))
				{	best = null;
					pos--;
				}
				else
				{	//increase access frequency of the last / currently used node
					access = (float) (access + 0.001);
					outgoing.remove(pos);
					found = true;
				}
			}
		}
		
		if (found) synchronized (this) { notifyAll(); }
		return best;
	}


	public int compareTo(Object o)
	{
		int result = 0;
		if 		(o == null)                   result =  1;
		else if (access > ((OfflineClassQueue) o).access) result =  1;
		else if (access < ((OfflineClassQueue) o).access) result = -1;
		else if (id < ((OfflineClassQueue) o).id)         result = -1;
		else if (id > ((OfflineClassQueue) o).id)         result = 1;
		return result;
	}		
}
