/*
 * Runs the base handler and then parks the URL with crawler.putSuspended; if init fails, only
 * destroy runs.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;

import java.net.HttpURLConnection;

public class SuspendHandler extends CrawlHandler
{

	public void handle(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!init(urlCrawler, toResolve, connection))
		{
			destroy();
			return;
		}

		super.handle(urlCrawler, toResolve, connection);

		crawler.putSuspended(toResolve);

		destroy();

		return;
	}
}
