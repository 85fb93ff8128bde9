package bingo.crawler.handler.parser;

import bingo.crawler.handler.UrlVerifier;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Gathers a page into its BingoDocument: the title, the visible text (as content for the preview
 * and as stemmed terms), the links with their anchor texts, frames, forms and meta refresh
 * redirects. Text inside headings and bold tags is marked with a bell character, which
 * StringCentenizer counts to weigh the sentence; finish removes the marks again.
 */
public class HtmlParserCallback extends HTMLEditorKit.ParserCallback {

	/**
	 * A control character, so finish turns it into a blank and it never shows in a finished title.
	 */
	static final char BELL = 0x7;

	BingoDocument bd;
	UrlVerifier verifier;
	StringBuffer content = new StringBuffer(4096);
	StringBuffer title = null;
	ArrayList anchors = new ArrayList();
	URLAnchors anchor = null;
	boolean inTitle = false;
	/**
	 * Counts open SCRIPT and STYLE tags, so text stays suppressed until the last one closes; an
	 * unmatched end tag never takes it below 0.
	 */
	int skipDepth = 0;
	/**
	 * Counts open heading and bold tags the same way; nesting such as B inside H1 still marks
	 * until both close.
	 */
	int emphasis = 0;

	public HtmlParserCallback(BingoDocument bd) {
		this.bd = bd;
		verifier = new UrlVerifier(bd.getUrl2r());
		// The term list is created only if missing, so flush appends to terms the document already
		// has.
		if (bd.getText() == null) bd.setText(new LinkedList());
	}

	public void handleText(char[] data, int pos) {
		if (skipDepth > 0) return;
		if (inTitle) {
			// Title text goes to neither the content nor the anchor terms.
			title.append(data);
			return;
		}
		// One mark per text chunk inside emphasis, not one per word.
		if (emphasis > 0) content.append(BELL);
		content.append(data);
		// The blank keeps neighbouring chunks from running into one word.
		content.append(' ');
		if (anchor != null) {
			// stem takes an inclusive end, hence length - 1; an empty chunk gives end -1 and no
			// terms.
			Iterator it = StemmerDriver.stem(data, 0, data.length - 1).iterator();
			while (it.hasNext()) anchor.addText((TextItem) it.next());
		}
	}

	public void handleComment(char[] data, int pos) {}

	public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		if (t == HTML.Tag.TITLE) {
			inTitle = true;
			// A second TITLE start replaces the buffer, so only the last title's text is kept.
			title = new StringBuffer();
		} else if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) {
			skipDepth++;
		} else if (t == HTML.Tag.A) {
			URL link = addLink(a.getAttribute(HTML.Attribute.HREF));
			// Anchor text is gathered only for links that the verifier accepts.
			if (link != null) anchor = new URLAnchors(link.toString());
		} else if (t == HTML.Tag.FRAME) {
			addFrame(a);
		} else if (t == HTML.Tag.FORM) {
			bd.setHasForms(true);
		} else if (isEmphasis(t)) {
			emphasis++;
		} else if (t.breaksFlow()) {
			content.append(' ');
		}
	}

	public void handleEndTag(HTML.Tag t, int pos) {
		if (t == HTML.Tag.TITLE) {
			inTitle = false;
		} else if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) {
			if (skipDepth > 0) skipDepth--;
		} else if (t == HTML.Tag.A) {
			// Anchors are stored at the end tag, also when they got no text.
			if (anchor != null) anchors.add(anchor);
			anchor = null;
		} else if (isEmphasis(t)) {
			if (emphasis > 0) emphasis--;
		} else if (t.breaksFlow()) {
			content.append(' ');
		}
	}

	public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		if (t == HTML.Tag.FRAME) {
			addFrame(a);
		} else if (t == HTML.Tag.META) {
			// <meta http-equiv="refresh" content="0; url=next.html">
			Object equiv = a.getAttribute(HTML.Attribute.HTTPEQUIV);
			Object value = a.getAttribute(HTML.Attribute.CONTENT);
			// Only http-equiv "refresh" counts, in any letter case.
			if (equiv == null || value == null || !equiv.toString().equalsIgnoreCase("refresh")) return;
			String refresh = value.toString();
			// The lower-cased copy only finds the position; the URL is cut from the original,
			// keeping its case. "0; URL=Next.html" gives "Next.html".
			int p = refresh.toLowerCase().indexOf("url=");
			if (p < 0) return;
			if (addLink(refresh.substring(p + 4).trim()) != null) bd.setRedirect(true);
		} else if (t.breaksFlow()) {
			content.append(' ');
		}
	}

	/**
	 * Hands everything gathered to the document: title, content, terms (title first), anchors,
	 * and marks it foreign when it holds more stopwords of other languages than of its own.
	 */
	public void flush() {
		if (title != null) {
			String s = finish(title.toString());
			if (s.length() > 0) bd.setTitle(s);
		}

		int size = content.length();
		// The array is one char longer than the text, its last char '\0'; contentCounter holds the
		// real length.
		char[] chars = new char[size + 1];
		content.getChars(0, size, chars, 0);
		bd.content = chars;
		bd.contentCounter = size;

		// Title terms go in before the content terms; stem numbers positions from 1 again for each
		// call.
		if (bd.getTitle() != null) {
			char[] t = bd.getTitle().toCharArray();
			bd.getText().addAll(StemmerDriver.stem(t, 0, t.length - 1));
		}
		if (size > 0) bd.getText().addAll(StemmerDriver.stem(chars, 0, size - 1));

		bd.setAnchors(anchors);

		SessionBuffer session = SessionBuffer.getInstance();
		int own = 0, foreign = 0;
		Iterator it = StemmerDriver.parse(chars).iterator();
		while (it.hasNext()) {
			String word = (String) it.next();
			// A word on both lists counts only as own.
			if (session.isStopword(word)) own++;
			else if (session.isForeignStopword(word)) foreign++;
		}
		// A tie, including a page without any stopwords, leaves the page not foreign.
		bd.setForeign(foreign > own);
	}

	public void destroy() {
		bd = null;
		verifier = null;
		content = null;
		title = null;
		anchors = null;
		anchor = null;
	}

	/**
	 * Plain text for showing: control characters (the bell marks among them) become blanks, runs
	 * of blanks become one, and the ends are trimmed.
	 */
	public static String finish(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		boolean blank = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// U+00A0 is listed separately because Character.isWhitespace is false for the
			// non-breaking space.
			if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '\u00a0') {
				blank = true;
				continue;
			}
			if (blank && sb.length() > 0) sb.append(' ');
			blank = false;
			sb.append(c);
		}
		return sb.toString();
	}

	private void addFrame(MutableAttributeSet a) {
		if (addLink(a.getAttribute(HTML.Attribute.SRC)) != null) bd.setHasFrames(true);
	}

	/**
	 * Resolves the link against the page and adds it to the document's links.
	 */
	private URL addLink(Object href) {
		if (href == null) return null;
		// A link the verifier rejects yields null and is not added.
		URL link = verifier.checkLink(href.toString());
		if (link == null) return null;
		bd.addLink(link);
		return link;
	}

	private static boolean isEmphasis(HTML.Tag t) {
		return t == HTML.Tag.H1 || t == HTML.Tag.H2 || t == HTML.Tag.H3 || t == HTML.Tag.H4
				|| t == HTML.Tag.H5 || t == HTML.Tag.H6 || t == HTML.Tag.B || t == HTML.Tag.STRONG
				|| t == HTML.Tag.EM;
	}
}
