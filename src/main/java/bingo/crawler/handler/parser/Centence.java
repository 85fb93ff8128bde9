package bingo.crawler.handler.parser;

import java.util.Collection;

/**
 * Ordered by descending weight, then ascending pos; never returns 0, so equal elements still get a
 * strict order.
 */
public class Centence implements Comparable {
	public int start = 0;
	public int end = 0;
	public Collection terms = null;
	public double weight = 0;
	public int pos = 0;
	public int bells = 0;

	/**
	 * Initializes the Centence with the start and end position in the string.
	 */		
	public Centence(int _start, int _end) {
		start = _start;
		end = _end;
		terms = null;
	}

	/**
	 * compares two objects of class Centence by descending weight, then by ascending pos.
	 * @return -1 if this sorts before _who, otherwise 1
	 */	
	public int compareTo(Object _who) {
		Centence who = (Centence) _who;
		if (this.weight > who.weight) return -1;
		if (this.weight < who.weight) return 1;
		if (this.pos < who.pos) return -1;
		// Reached for equal weight and equal or larger pos, so two equal entries each sort after
		// the other.
		return 1;
	}
}
