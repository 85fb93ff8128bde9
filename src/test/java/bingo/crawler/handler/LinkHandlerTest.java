/*
 * Runs a LinkHandler against a proxy crawler that records each link passed to addLink, and counts
 * how many of a page's five links get queued under different focus settings. The focus, link limit
 * and depth live in static SessionBuffer fields shared by the whole run, so the test saves them
 * and puts them back in finally.
 */
package bingo.crawler.handler;

import static org.junit.Assert.assertEquals;

import bingo.crawler.URL_Crawler;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BookmarkParser;
import bingo.util.SessionBuffer;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class LinkHandlerTest {

	/** The links that the handler hands to the crawler. */
	private final List queued = new ArrayList();

	/**
	 * The dynamic proxy returns null for every method, and only addLink records anything (its
	 * first argument), so any other crawler call does nothing.
	 */
	private final URL_Crawler crawler = (URL_Crawler) Proxy.newProxyInstance(URL_Crawler.class.getClassLoader(),
			new Class[] {URL_Crawler.class}, (proxy, method, args) -> {
				if (method.getName().equals("addLink")) queued.add(args[0]);
				return null;
			});

	/**
	 * Clearing first makes each count cover a single handle call.
	 */
	private int queue(BingoDocument page) {
		queued.clear();
		new LinkHandler().handle(crawler, page);
		return queued.size();
	}

	/** A page's links are queued up to "links per document"; with hard focus only from pages at or below the anchor topic. */
	@Test
	public void linksPerDocumentAndHardFocusDecideTheQueuedLinks() throws Exception {
		BingoTreeNode root = new BookmarkParser("bingo/data/bookmarks.html").parseBookmarks();
		SessionBuffer.getInstance().setRootNode(root);
		BingoDocument page = UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/astro4.html");
		LinkedList links = new LinkedList();
		for (int i = 1; i <= 5; i++) links.add(new URL("http://127.0.0.1:8000/astro" + i + ".html"));
		page.setLinks(links);
		page.setNode((BingoTreeNode) root.getChildAt(0));
		boolean softFocus = SessionBuffer.softFocus;
		int linksPerDoc = SessionBuffer.linksPerDoc, depth = SessionBuffer.maxCrawlingDepth;
		try {
			SessionBuffer.softFocus = true;
			SessionBuffer.linksPerDoc = 3;
			SessionBuffer.maxCrawlingDepth = 5;
			// Soft focus: five links and a limit of three, so exactly three are queued.
			assertEquals(3, queue(page));

			SessionBuffer.softFocus = false;
			// With hard focus the page's fromNode decides: from the root three links are still
			// queued, and from the root's second child none are.
			page.fromNode = root;
			assertEquals(3, queue(page));
			page.fromNode = (BingoTreeNode) root.getChildAt(1);
			assertEquals(0, queue(page));
		} finally {
			SessionBuffer.softFocus = softFocus;
			SessionBuffer.linksPerDoc = linksPerDoc;
			SessionBuffer.maxCrawlingDepth = depth;
		}
	}
}
