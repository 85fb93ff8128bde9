package bingo.util;

import bingo.crawler.handler.UrlVerifier;
import bingo.crawler.handler.parser.HtmlParserCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a browser bookmark file (<DT><H3>folder</H3><DL> ... <DT><A HREF="...">title</A> ...
 * </DL>) into a new topic tree: each folder becomes a topic below its parent folder's topic, the
 * top-level folders below "ROOT", and each bookmarked link becomes a training document (status
 * 'B') of the topic of its folder.
 */
public class BookmarkParser {

	/**
	 * Matches only opening and closing DL, H3 and A tags. Group 1 is "/" on a closing tag and
	 * group 3 holds the attributes. The \b keeps tags such as "<abbr>" or "<address>" from
	 * matching as A.
	 */
	private static final Pattern TAG = Pattern.compile("<(/?)(dl|h3|a)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	/**
	 * The value is in group 2 when double-quoted, in group 3 when single-quoted, and in group 4
	 * when unquoted.
	 */
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

	private String fileName;

	public BookmarkParser(String fileName) {
		this.fileName = fileName;
		// UrlVerifier checks links against the session's allowed mime types
		SessionBuffer.getInstance();
	}

	/**
	 * Returns the root of the new tree, or null if the file cannot be read. The tree's topics
	 * become BingoTreeNode.allClasses; setting it as the session's root is left to the caller.
	 */
	public BingoTreeNode parseBookmarks() {
		String html;
		try {
			html = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			SessionBuffer.log(e);
			return null;
		}

		BingoTreeNode root = new BingoTreeNode("ROOT");
		LinkedList path = new LinkedList();
		BingoTreeNode current = root;
		String folder = null;

		// Used only to find a closing tag whatever its case. Its indexes are applied to html.
		String lower = html.toLowerCase();
		Matcher m = TAG.matcher(html);
		int from = 0;
		// from is moved past the text of each H3 and A, so tags inside a title are not read as
		// structure.
		while (m.find(from)) {
			from = m.end();
			boolean closing = m.group(1).length() > 0;
			String tag = m.group(2).toLowerCase();
			if (tag.equals("dl")) {
				if (!closing) {
					// a list opens the folder named just before it; the outermost list is ROOT
					path.addLast(current);
					// The pending folder name is used up here. A DL with no H3 before it, such as
					// the outermost one, stays in the current topic.
					if (folder != null) current = child(current, folder);
					folder = null;
				} else if (!path.isEmpty()) {
					current = (BingoTreeNode) path.removeLast();
				}
			} else if (!closing) {
				int end = lower.indexOf("</" + tag, from);
				// An H3 or A that is never closed ends the parse, and the topics and bookmarks
				// read so far are kept.
				if (end < 0) break;
				String text = HtmlParserCallback.finish(decode(html.substring(from, end).replaceAll("<[^>]*>", "")));
				// The search goes on at the closing tag, which TAG then meets as a closing H3 or A
				// and passes over.
				from = end;
				if (tag.equals("h3")) {
					folder = text;
				} else {
					Matcher h = HREF.matcher(m.group(3));
					if (h.find()) addBookmark(current, decode(h.group(2) != null ? h.group(2) : h.group(3) != null ? h.group(3) : h.group(4)), text);
				}
			}
		}
		// Runs once, after the whole tree is built.
		root.registerClasses();
		return root;
	}

	/**
	 * The topic of the folder below parent, made if it is not there yet.
	 */
	private BingoTreeNode child(BingoTreeNode parent, String folder) {
		// The label is the full path, e.g. "ROOT/News/Sports". A "/" inside a folder name becomes
		// a space so that it cannot be taken for a separator.
		String label = parent.label + "/" + folder.replace('/', ' ');
		Enumeration e = parent.children();
		while (e.hasMoreElements()) {
			BingoTreeNode node = (BingoTreeNode) e.nextElement();
			if (node.label.equals(label)) return node;
		}
		BingoTreeNode node = new BingoTreeNode(label);
		parent.add(node);
		return node;
	}

	/**
	 * Links that UrlVerifier does not accept are skipped.
	 */
	private void addBookmark(BingoTreeNode node, String url, String title) {
		BingoDocument bd = UrlVerifier.string2BingoDocument(url);
		if (bd == null) {
			SessionBuffer.log("Bookmark skipped: " + url, 4);
			return;
		}
		bd.setNode(node);
		bd.setStatus('B');
		bd.setTitle(title);
		bd.setContentType(UrlVerifier.guessContentTypeFromName(bd.getUrl2r().getURL().getFile()));
		node.addDocument(bd);
	}

	private static String decode(String s) {
		// &amp; comes last, so "&amp;lt;" ends as "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
