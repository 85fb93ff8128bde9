/*
 * Pairs one URL with a Vector of anchor TextItems that addText appends to; the constructors
 * without a list start with an empty Vector, while the two-argument one stores the given Vector
 * itself.
 */
package bingo.crawler.handler.parser;

import java.io.Serializable;
import java.util.Vector;

public class URLAnchors implements Serializable {
		public String url;
		public Vector anchors; // TextItem
		public URLAnchors (String u, Vector t) {
			url = u;	anchors = t; 
		}
		public URLAnchors (String u) {
			url = u;	anchors = new Vector();
		}
		public URLAnchors () {
			url = null;	anchors = new Vector();
		}
		public String getURL() { return url; }
		public Vector getAnchorTerms() {return anchors; }
		public void addText(TextItem it) {
		   anchors.add(it);
		}
		public void setURL(String u) { url = u; }
}
