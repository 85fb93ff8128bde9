package bingo.crawler;

import java.util.Vector;

/**
 * Helpers for computing a priority from a list of single priorities.
 */
public class Priority {
	
	/**
	 * Empty list yields 0. Example: 0.2, 0.4, 0.9 averages to 0.5. Elements must be Double.
	 */
	public static double getAverage(Vector singlePriorities) {
		if (singlePriorities.size()==0) return 0;
		double d=0;
		for (int i=0;i<singlePriorities.size();i++)
			d+=((Double)singlePriorities.elementAt(i)).doubleValue();
		d=d/(double)singlePriorities.size();
		return d;
	}
	
	/**
	 * Empty list yields 0; otherwise the last element's value.
	 */
	public static double getLast(Vector singlePriorities) {
		if (singlePriorities.size()==0) return 0;
		return ((Double)singlePriorities.lastElement()).doubleValue();
	}
}
