/*
 * Builds a short preview for a crawled document: its content is split into sentence spans, the
 * valid spans are stemmed and scored against the document's tree-node centroid, and the ranked
 * spans are joined up to about 400 characters. setPreview runs createCentences, parseCentences and
 * annotate in that order, since annotate reads the terms parseCentences fills and then drops them.
 */
package bingo.crawler.handler.parser;

import bingo.svmlight.Feature;
import bingo.svmlight.TFBuilder;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**** Splits the string to centences ****/

public abstract class StringCentenizer {


	public static ArrayList createCentences(char [] input) {
		if (input == null || input.length <= 0) 
		return null;
		return createCentences(input, input.length);
	}
	
	
	public static ArrayList createCentences(char [] input, int size) {
		if (input == null || input.length <= 0 || size >= input.length || size <= 0) 
		return null;
		ArrayList ret = new ArrayList(100);
		int posStart = 0;
		int posEnd = 0;
		int posCentence = 0;
		while (posStart < size) {
			posEnd = posStart;
			int bells = 0;
			// Scans to the next '!', '.' or '?', or to index size-1, counting BELL characters on
			// the way; the span end includes the terminator.
			while(    input[posEnd] !='!' && input[posEnd] !='.' && input[posEnd] !='?'
				   && (posEnd < size-1 )
				  ) 
			{
				if (input[posEnd] == HtmlParserCallback.BELL) //bells
					bells++;
				posEnd++;
			}
			// Keeps spans with posEnd - posStart > 10: in "Hello there world." the '.' is at 17,
			// so 0..17 is kept, while "Hi there." (end 8) is dropped; pos numbers kept spans from
			// 1.
			if (
			     (posStart < posEnd - 10 ) // cut short centences
			   ) 
			{
				Centence c = new Centence(posStart, posEnd);
				posCentence++;
				c.pos = posCentence;
				c.bells = bells;
				ret.add(c);
			}
			posStart = posEnd + 1;
		}
		return ret;
	}

	public static void parseCentences(char [] input, ArrayList colList) {
		if (colList == null || colList.size() <= 0 || input == null || input.length <= 0) 
		return;
		Iterator i = colList.iterator();
		while (i.hasNext()) {
			Centence c = (Centence) i.next();
			if (c == null || c.start < 0 || c.end >= input.length
			    || c.start >= c.end
			   )
			  continue;
			c.terms = new StemmerDriver().stem(input, c.start, c.end);
		}
		i = null;
	}

	
	public static String annotate(char [] doc, Collection col, BingoTreeNode centroid) {
		if (centroid == null || col == null || col.size() <= 0 || doc == null || doc.length <= 0 )
		return null;
		Iterator i = col.iterator();
		while (i.hasNext()) {
			Centence c = (Centence) i.next();
			c.weight = 0.0;
			Collection tfIndex = TFBuilder.getTFFeatures(c.terms);
			Object [] cent = BingoTreeNode.documentMapping(tfIndex);
			if (cent == null || cent.length <= 0) {
				cent = null;
				tfIndex = null;
				c.terms = null; c = null;
				continue;
			}
			int i1 = 0;
			for (i1 = 0; i1 < cent.length; i1++) {
				double w = centroid.getLocalFeatureWeight(((Feature) cent[i1]).getTerm());
				if (w > 0.0)
					c.weight += w;
			}
			// Spans holding BELL characters get their score multiplied by that count, e.g. 2.5
			// with 2 bells becomes 5.0.
			if (c.bells > 0) {
				c.weight *= ((double)c.bells);
			}
			cent = null;
			tfIndex = null;
			c.terms = null; c = null;
		}
		Object [] cent = col.toArray();
		// Order comes from Centence's own compareTo; the loop below stops at the first entry whose
		// weight is not positive.
		Arrays.sort(cent);
		StringBuffer sb = new StringBuffer(500);
		int numChars = 0;
		for (int i2 = 0; 
			 numChars <= 400  && i2 < cent.length && ((Centence)cent[i2]).weight > 0.0; i2++
			 ) 
		{
			// Spans count end - start + 1 chars: at numChars 100, a span 200..249 (49 < 300) goes
			// in whole and numChars becomes 150; a span that does not fit is cut to 400 - numChars
			// chars and numChars set to 500 to end the loop.
			if ( ((Centence)cent[i2]).end -((Centence)cent[i2]).start < 400 - numChars ) {
					sb.append(doc, ((Centence)cent[i2]).start, ((Centence)cent[i2]).end - ((Centence)cent[i2]).start + 1 );
					numChars += ((Centence)cent[i2]).end - ((Centence)cent[i2]).start + 1;
			}
			else {
					sb.append(doc, ((Centence)cent[i2]).start, 400 - numChars);
					numChars = 500;
			}
			sb.append(' ');
		}
		cent = null;
		return sb.toString();
	}
	static String nopreview = "NO Preview";
	public static void setPreview(BingoDocument d) {
		// Missing or empty content gets the fixed "NO Preview" text, as does an empty annotation
		// result.
		if (d == null || d.contentCounter <= 0 || d.content == null || d.content.length <= 0) {
			if (d != null)
				d.setPreview(nopreview);
			return;
		}
		char [] doc = d.content;
		int size = d.contentCounter;
		ArrayList centences = createCentences(doc, size);
		parseCentences(doc, centences);
		String preview = annotate(doc, centences, d.getNode());
		if (preview != null && preview.length() > 0 )
			d.setPreview(HtmlParserCallback.finish(preview));
		else d.setPreview(nopreview);
		preview = null; centences = null; doc = null;
	}
	
}
