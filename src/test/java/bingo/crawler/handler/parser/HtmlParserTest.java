package bingo.crawler.handler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.CrawlHandler;
import bingo.crawler.handler.UrlVerifier;
import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

public class HtmlParserTest {

	private BingoDocument parse(String html) throws Exception {
		// the session loads the mime tables that UrlVerifier checks links against
		SessionBuffer.getInstance();
		BingoDocument bd = UrlVerifier.string2BingoDocument("http://example.org/sky/index.html");
		new HtmlParser(null, new ByteArrayInputStream(html.getBytes("UTF-8")), bd.getUrl2r()).run();
		return bd;
	}

	private static List stems(BingoDocument bd) {
		List result = new ArrayList();
		for (Iterator it = bd.getText().iterator(); it.hasNext();) result.add(((TextItem) it.next()).stem);
		return result;
	}

	@Test
	public void pageGivesTitleStemmedTermsAndLinks() throws Exception {
		BingoDocument bd = parse("<html><head><title>Watching  the Galaxies</title>"
				+ "<script>var hidden = 1;</script></head><body>"
				+ "<h1>Telescopes</h1><p>The astronomers were observing distant galaxies.</p>"
				+ "<a href=\"planets.html\">Our planets</a> <a href=\"/stars/\">stars</a>"
				+ " <a href=\"mailto:someone@example.org\">mail</a></body></html>");

		assertEquals("Watching the Galaxies", bd.getTitle());
		List stems = stems(bd);
		assertTrue(stems.toString(), stems.contains("galaxi"));
		assertTrue(stems.contains("astronom"));
		assertTrue(stems.contains("observ"));
		assertTrue(stems.contains("telescop"));
		assertFalse("stopwords are cut", stems.contains("the"));
		assertFalse("scripts are no text", stems.contains("hidden"));
		// the last word of a title counts, one letter long as well
		assertEquals("[vitamin, c]", stems(parse("<title>Vitamin C</title>")).toString());

		assertEquals(2, bd.getLinks().size());
		assertTrue(bd.getLinks().contains(new URL("http://example.org/sky/planets.html")));
		assertTrue(bd.getLinks().contains(new URL("http://example.org/stars/")));
		assertFalse(bd.isForeign());
		assertFalse(bd.hasFrames());
		// the heading is marked for the preview, finish takes the mark out again
		String content = new String(bd.content, 0, bd.contentCounter);
		assertTrue(content.indexOf("\u0007Telescopes") >= 0);
		assertEquals("Telescopes The astronomers", HtmlParserCallback.finish(content).substring(0, 26));
	}

	/** A page whose parse fails goes to the ErrorHandler, which marks it broken. */
	@Test
	public void failedParseMarksThePageBroken() throws Exception {
		SessionBuffer.getInstance();
		BingoDocument bd = UrlVerifier.string2BingoDocument("http://example.org/sky/index.html");
		InputStream failing = new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		new HtmlParser(new CrawlHandler(), failing, bd.getUrl2r()).run();
		assertTrue(bd.isBroken());
	}

	/** A URL entry without its document fails only this parse, and the parser still leaves the handler's assistants. */
	@Test
	public void entryWithoutDocumentFailsOnlyThisParse() throws Exception {
		CrawlHandler handler = new CrawlHandler();
		handler.myAssistants = new Vector();
		HtmlParser parser = new HtmlParser(handler, new ByteArrayInputStream("<p>Stars</p>".getBytes("UTF-8")),
				new url2resolve(new URL("http://example.org/sky/index.html"), 0, null));
		handler.myAssistants.add(parser);
		parser.run();
		assertTrue(handler.myAssistants.isEmpty());
	}

	/** Terms without a stem sort as equal to each other, and before terms with one. */
	@Test
	public void termsWithoutStemCompareEqual() {
		TextItem plain = new TextItem("x"), other = new TextItem("y"), stemmed = new TextItem("stars");
		stemmed.stem = "star";
		assertEquals(0, plain.compareTo(other));
		assertEquals(0, other.compareTo(plain));
		assertTrue(plain.compareTo(stemmed) < 0 && stemmed.compareTo(plain) > 0);
	}

	@Test
	public void framesRedirectsAndForeignPagesAreMarked() throws Exception {
		BingoDocument frames = parse("<html><frameset><frame src=\"left.html\"></frameset></html>");
		assertTrue(frames.hasFrames());
		assertTrue(frames.getLinks().contains(new URL("http://example.org/sky/left.html")));

		BingoDocument redirect = parse("<html><head><meta http-equiv=\"refresh\" content=\"0; url=http://example.org/new.html\"></head></html>");
		assertTrue(redirect.hasRedirect());
		assertTrue(redirect.getLinks().contains(new URL("http://example.org/new.html")));

		BingoDocument german = parse("<p>Die Sterne und der Mond sind nicht mit dem Auge zu sehen, aber sie sind da.</p>");
		assertTrue(german.isForeign());
	}

	/** The menu entry with the text of the given language key. */
	private static JMenuItem entry(JMenuItem[] items, String key) {
		String text = LanguageConstants.getInstance().get(key);
		for (int i = 0; i < items.length; i++)
			if (items[i] != null && text.equals(items[i].getText())) return items[i];
		throw new AssertionError("no menu entry " + text);
	}

	/** Options > Text Processing > Stemming and Remove stopwords decide the terms of the next page. */
	@Test
	public void desktopCheckBoxesDecideStemmingAndStopwords() throws Exception {
		javax.swing.JMenuBar bar = BINGODesktop.getInstance().getJMenuBar();
		JMenuItem[] menus = new JMenuItem[bar.getMenuCount()];
		for (int i = 0; i < menus.length; i++) menus[i] = bar.getMenu(i);
		JMenu options = (JMenu) entry(menus, "bDGlobal");
		JMenu text = (JMenu) entry(items(options), "bDParser");
		JCheckBoxMenuItem stem = (JCheckBoxMenuItem) entry(items(text), "bDStemmer");
		JCheckBoxMenuItem cut = (JCheckBoxMenuItem) entry(items(text), "bDStopwords");
		boolean stemmed = stem.getState(), cutting = cut.getState();
		try {
			stem.setState(false);
			cut.setState(false);
			assertFalse(SessionBuffer.bSTEM || SessionBuffer.bCUT);
			assertEquals("[the, astronomers, observe, galaxies]", stems(parse("<p>The astronomers observe galaxies.</p>")).toString());
			stem.setState(true);
			cut.setState(true);
			assertEquals("[astronom, observ, galaxi]", stems(parse("<p>The astronomers observe galaxies.</p>")).toString());
		} finally {
			stem.setState(stemmed);
			cut.setState(cutting);
		}
	}

	private static JMenuItem[] items(JMenu menu) {
		JMenuItem[] items = new JMenuItem[menu.getItemCount()];
		for (int i = 0; i < items.length; i++) items[i] = menu.getItem(i);
		return items;
	}
}
