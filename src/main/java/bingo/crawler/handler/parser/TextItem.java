package bingo.crawler.handler.parser;

import java.io.Serializable;

/**
* used to keep the terms with their position 
* continuous term is set by position = 0
*/
public class TextItem implements Serializable, Comparable {
		public String term = null; //original term
		/**
		 * Stays null when the term is not in the dictionary.
		 */
		public String stem = null; // not null, if exist in the dictionary
		public int position = 0; // continuous terms are set position=0
		public boolean isStopword = false;
		
		public TextItem (String t, int p) {
				term = t;
				position = p;
		}
		public TextItem (String t) {
				this.term = t;
				this.position = 0;
		}
		/**
		 * Items with a null stem sort before those with one, and equal to each other; a null
		 * argument always counts as smaller.
		 */
		public int compareTo(Object item) {
			if (item != null && ((TextItem)item).stem == null && this.stem == null) return 0;
			if (item == null || ((TextItem)item).stem == null)
			return 1;
			if (this.stem == null) return -1;
			return this.stem.compareTo(((TextItem)item).stem);
		}
}
