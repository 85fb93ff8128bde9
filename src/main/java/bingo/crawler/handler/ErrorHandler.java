package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;

import java.net.HttpURLConnection;

public class ErrorHandler extends CrawlHandler {

	/**
	 * the ErrorHandler marks the document of a failed request as broken. 
	 */
	public void handle(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		super.handle(uc, u, c);
		
		bingoDoc = u.parentDoc;
		if (bingoDoc != null) bingoDoc.setBroken(true);
		destroy();
	}

	public void destroy() {
		super.destroy();
	}
}
