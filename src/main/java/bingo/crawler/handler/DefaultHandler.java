package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;

import java.net.HttpURLConnection;

public class DefaultHandler extends CrawlHandler {

	/**
	 * the default implementation of a crawl-handler does nothing with the document. 
	 */
	public void handle(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		super.handle(uc, u, c);
	}

}
