package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;

import java.net.HttpURLConnection;

public class FrameHandler extends CrawlHandler {

	/**
	 * the FrameHandler stores all links of frame-documents. 
	 */
	public void handle(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		super.handle(uc, u, c);
		
		if (!init(uc, u, c)) {
			destroy();
			return;
		}
		
		bingoDoc.setStatus('F');
		// 888 is not a real HTTP status. This handler uses it to mark a frame document.
		bingoDoc.setResponseCode(888);

		// execute for the link-administration
		LinkHandler lh = new LinkHandler();
		// The sub-handlers get this handler's copies of crawler, url and connection, and they are
		// called before destroy clears those fields.
		lh.handle(crawler, url2r, conn);
		
		// store the document. 
		StoreHandler sh = new StoreHandler();
		sh.handle(crawler, url2r, conn);
		
		destroy();
	}
	
	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#destroy()
	 */
	public void destroy() {
		super.destroy();
	}
	
	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#init(bingo.crawler.URL_Crawler, bingo.crawler.frontier.url2resolve, java.net.HttpURLConnection)
	 */
	public boolean init(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		return super.init(uc, u, c);
	}

}
