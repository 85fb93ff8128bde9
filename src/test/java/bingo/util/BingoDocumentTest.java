package bingo.util;

import static org.junit.Assert.assertEquals;

import bingo.crawler.frontier.url2resolve;

import org.junit.Test;

public class BingoDocumentTest {

	/** A url has one id, whether a crawled request or a typed string gives it. */
	@Test
	public void setUrlAndSetUrl2rGiveTheSameUrlTheSameId() {
		BingoDocument crawled = new BingoDocument();
		// The crawled form carries the scheme and port 8000, the typed one neither. Both must end
		// up with the same url and id.
		crawled.setUrl2r(new url2resolve(null, "http://127.0.0.1:8000/index.html", 0, null));
		BingoDocument typed = new BingoDocument();
		typed.setURL("127.0.0.1/index.html");
		assertEquals(crawled.getUrl(), typed.getUrl());
		assertEquals(crawled.getId(), typed.getId());
	}
}
