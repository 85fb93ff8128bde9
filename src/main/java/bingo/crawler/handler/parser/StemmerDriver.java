package bingo.crawler.handler.parser;

import bingo.util.SessionBuffer;
import bingo.util.Tokenizer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Splits text into words and turns them into terms as the session's settings say: stopwords are
 * cut (bCUT), words are replaced by their WordNet synonym (bWN) and stemmed repeatStemmer times
 * with the session's snowball stemmer (bSTEM).
 */
public class StemmerDriver {

	/**
	 * The words of the given text, lower-cased, in their order. Used for stopword files.
	 */
	public static Collection parse(char[] data) {
		ArrayList result = new ArrayList();
		Tokenizer tokenizer = new Tokenizer(data);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// Tokens that do not start with a letter, such as "3d", are dropped.
			if (token.length() > 0 && Character.isLetter(token.charAt(0)))
				result.add(token.toLowerCase());
		}
		return result;
	}

	/**
	 * The terms of input[start..end] (end included) as TextItems: term is the word as written,
	 * stem the lower-cased word after synonym lookup and stemming, position counts the words of
	 * the span from 1. Stopwords are left out with bCUT; otherwise they stay, marked isStopword
	 * and not stemmed.
	 */
	public static Collection stem(char[] input, int start, int end) {
		SessionBuffer session = SessionBuffer.getInstance();
		LinkedList result = new LinkedList();
		// A too-large end only shortens the span.
		end = Math.min(end, input.length - 1);
		if (start > end) return result;

		Object stemmer = null;
		Method stemMethod = null;
		if (SessionBuffer.bSTEM && SessionBuffer.stemClass != null) {
			try {
				// A new stemmer for each call. If it cannot be created, words stay unstemmed
				// instead of the call failing.
				stemmer = SessionBuffer.stemClass.newInstance();
				stemMethod = SessionBuffer.stemClass.getMethod("stem");
			} catch (Exception e) {
				SessionBuffer.log(e);
				stemmer = null;
			}
		}

		// The copy lets the tokenizer see only input[start..end].
		char[] span = new char[end - start + 1];
		System.arraycopy(input, start, span, 0, span.length);
		Tokenizer tokenizer = new Tokenizer(span);
		int position = 0;
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			if (word.length() == 0 || !Character.isLetter(word.charAt(0)))
				continue;
			// Positions are counted before the stopword cut, so with bCUT the numbers skip where
			// stopwords stood.
			position++;
			String term = word.toLowerCase();
			boolean isStopword = session.isStopword(term);
			// The stopword test uses the lower-cased word before any synonym lookup.
			if (isStopword && SessionBuffer.bCUT)
				continue;

			TextItem item = new TextItem(word, position);
			item.isStopword = isStopword;
			if (!isStopword) {
				if (SessionBuffer.bWN)
					term = session.lookupDictionary(term);
				if (stemmer != null)
					term = stemWord(stemmer, stemMethod, term);
			}
			item.stem = term;
			result.add(item);
		}
		return result;
	}

	private static String stemWord(Object stemmer, Method stemMethod, String term) {
		try {
			net.sf.snowball.SnowballProgram program = (net.sf.snowball.SnowballProgram) stemmer;
			// Each pass stems the previous result; repeatStemmer of 0 or less leaves the term
			// unchanged.
			for (int i = 0; i < SessionBuffer.repeatStemmer; i++) {
				program.setCurrent(term);
				stemMethod.invoke(stemmer);
				term = program.getCurrent();
			}
		} catch (Exception e) {
			SessionBuffer.log(e);
		}
		return term;
	}
}
