/*
 * Turns text items into term-frequency features: items are sorted, and each run of equal stems
 * becomes one Feature with the run's length as its count. getMaxTF finds the largest weight in a
 * collection.
 */
package bingo.svmlight;

import bingo.crawler.handler.parser.TextItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class TFBuilder {

	/**
	 * Guards the array overload, which needs at least one item: null gives null, and an empty
	 * collection gives a new empty list.
	 */
	public static LinkedList getTFFeatures(Collection textItems) {
		if (textItems == null) return null;
		if (textItems.size() <= 0) return new LinkedList();
		Object[] items = textItems.toArray();
		LinkedList result = getTFFeatures(items);
		items=null;
		return result;
	}
	
  public static LinkedList getTFFeatures(Object[] items) {
  	// Sorts the given array in place by TextItem's natural order; counting assumes that order puts
  	// equal stems next to each other.
  	Arrays.sort(items);
  	LinkedList resultKette = new LinkedList();
  	int currentPos = 0;
  	double currentCount = 1.0;
  	for (int i=1; i<items.length; i++) {
  		if (((TextItem) items[currentPos]).stem.compareTo(((TextItem)items[i]).stem) == 0) {
  			currentCount++;
  		} else {
  			// Prepends, so the list ends up in reverse sorted order: if the sorted stems are a, a,
  			// b, the result is [(b,1), (a,2)].
  			resultKette.add(0, new Feature(((TextItem) items[currentPos]).stem, currentCount));
  			currentPos = i;
  			currentCount = 1.0;
  		}
  	}
  	// The last run is added after the loop.
  	resultKette.add(0, new Feature(((TextItem) items[currentPos]).stem, currentCount));
  	
		items=null;
		return resultKette;	
	}

	/**
	 * Returns -1 for null and 0 for an empty collection. Otherwise it returns the largest weight
	 * of the features.
	 */
	public static double getMaxTF(Collection f) {
		if (f == null) return -1.0;
		if (f.size()==0) return 0.0;
		Object[] features = f.toArray();
		double result = ((Feature) features[0]).getWeight();
		for (int i=1; i<features.length; i++)
			result = Math.max(result, ((Feature) features[i]).getWeight());
		features = null;
		return result;
	}
}
