package bingo.crawler.handler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.CrawlHandler;
import bingo.crawler.handler.UrlVerifier;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The result and directory page parsers read a page from a pipe and hand its links to the crawler. */
public class GoogleParserTest {

	/** The links that the parsers hand to the crawler, as "status url". */
	private final List queued = new ArrayList();

	/**
	 * Each link is recorded as "status url", so a check covers both its kind ('L' or 'D') and its
	 * target.
	 */
	private final URL_Crawler crawler = (URL_Crawler) Proxy.newProxyInstance(URL_Crawler.class.getClassLoader(),
			new Class[] {URL_Crawler.class}, (proxy, method, args) -> {
				if (method.getName().equals("addLink")) {
					// The status is read from the document the queued link carries, which the
					// parser marks as a category or a page.
					BingoDocument child = ((url2resolve) args[0]).parentDoc;
					queued.add(child.getStatus() + " " + ((url2resolve) args[0]).getURL());
				}
				return null;
			});

	private static BingoDocument page() {
		// the session loads the mime tables that UrlVerifier checks links against
		SessionBuffer.getInstance();
		return UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/search.html");
	}

	/** Writes the page into the pipe and runs the parser, as the handler's assistant thread would. */
	private List parse(boolean directory, BingoDocument bd, String html) throws Exception {
		queued.clear();
		// The parser is built before the write because it connects to this pipe, and writing to an
		// unconnected PipedOutputStream throws. Nothing reads until run, on this same thread, so
		// each page must fit in the pipe's buffer.
		PipedOutputStream out = new PipedOutputStream();
		Runnable parser;
		if (directory) {
			GoogleDirectoryParser p = new GoogleDirectoryParser(new CrawlHandler(), out, bd.getUrl2r());
			p.crawler = crawler;
			parser = p;
		} else {
			GoogleParser p = new GoogleParser(new CrawlHandler(), out, bd.getUrl2r());
			p.crawler = crawler;
			parser = p;
		}
		out.write(html.getBytes("UTF-8"));
		out.close();
		parser.run();
		return queued;
	}

	private static final String HIT = "<p><a href=\"http://127.0.0.1:8000/%s\">%s</a><br>"
			+ "<a href=\"/search?q=cache:%1$s\">Cached</a> - <a href=\"/search?q=related:%1$s\">Similar pages</a></p>";

	/** Each result's target goes to the crawler as a link; a note before the first result changes nothing. */
	@Test
	public void resultPageQueuesItsTargets() throws Exception {
		String hits = String.format(HIT, "astro1.html", "Stars") + String.format(HIT, "cook1.html", "Soups")
				+ "<div class=nav><table><tr><td>Result page: 1</td></tr></table></div></body></html>";
		String head = "<html><body><table><tr><td>Results 1 - 2</td></tr></table>";
		BingoDocument bd = page();
		assertEquals("[L http://127.0.0.1:8000/astro1.html, L http://127.0.0.1:8000/cook1.html]",
				parse(false, bd, head + hits).toString());
		assertFalse(bd.isBroken());

		bd = page();
		// A note paragraph between the header and the first hit still gives two queued links.
		assertEquals(2, parse(false, bd, head + "<p>Pages not yet cached are left out.</p>" + hits).size());
		assertFalse(bd.isBroken());
	}

	/** Categories go to the crawler as 'D', web pages as 'L'; related categories are left out. */
	@Test
	public void directoryPageQueuesCategoriesAndPages() throws Exception {
		BingoDocument bd = page();
		// The category under Related categories, sport/, must be absent even though it is a link
		// on the page.
		assertEquals("[D http://127.0.0.1:8000/astro/, L http://127.0.0.1:8000/cook1.html]", parse(true, bd,
				"<html><body><b>Categories</b><br><a href=\"http://127.0.0.1:8000/astro/\">Astronomy</a>"
				+ "<b>Related categories</b><br><a href=\"http://127.0.0.1:8000/sport/\">Sport</a>"
				+ "<b>Web Pages</b><br><a href=\"http://127.0.0.1:8000/cook1.html\">Soups</a></body></html>").toString());
		assertFalse(bd.isBroken());
	}

	/** A parser whose pipe cannot be set up marks the page broken and still leaves the handler's assistants. */
	@Test
	public void failedPipeStillUnregistersTheParser() throws Exception {
		// This stream is already connected, so the parser's own connect throws an IOException.
		// That is how the failed pipe comes about, and both parsers share it.
		PipedOutputStream taken = new PipedOutputStream(new PipedInputStream());
		CrawlHandler handler = new CrawlHandler();
		handler.myAssistants = new Vector();
		BingoDocument results = page(), directory = page();
		Runnable[] parsers = {new GoogleParser(handler, taken, results.getUrl2r()),
				new GoogleDirectoryParser(handler, taken, directory.getUrl2r())};
		for (int i = 0; i < parsers.length; i++) {
			handler.myAssistants.add(parsers[i]);
			parsers[i].run();
			// Each parser must take itself out of myAssistants even when its pipe fails, so this
			// is checked after every run.
			assertTrue(handler.myAssistants.isEmpty());
		}
		assertTrue(results.isBroken() && directory.isBroken());
	}
}
