/*
 * Handles a redirect response. The document is flagged as a redirect, and the Location header
 * becomes its link while the hop limit allows. LinkHandler then queues that link, and the page is
 * stored with status 'R'.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.net.HttpURLConnection;
import java.net.URL;

public class RedirectHandler extends CrawlHandler
{
	String redirect = null;

	BingoDocument newDoc;

	UrlVerifier urlVerifier;

	public void handle(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!init(urlCrawler, toResolve, connection))
		{
			destroy();
			return;
		}

		SessionBuffer.log("Response REDIRECT ", 3);

		process();

		destroy();
	}

	public void process()
	{
		bingoDoc.setRedirect(true);

		// at most 5 redirect hops are followed
		if (bingoDoc.getHops() < URL_Crawler.maxHops)
		{
			String redirect = conn.getHeaderField("Location");

			if (redirect != null)
			{
				// Location may be relative; checkLink resolves it against the requested URL and
				// drops it if it fails the verifier's checks.
				URL target = urlVerifier.checkLink(redirect);

				if (target != null)
				{
					bingoDoc.addLink(target);
				}

				target = null;
			}

		}
	
		new LinkHandler().handle(crawler, url2r, conn);

		// Status is set after link handling and before StoreHandler, whose 'R' branch writes the
		// page and its links.
		bingoDoc.setStatus('R');

		new StoreHandler().handle(crawler, url2r, conn);
	}

	public void destroy()
	{
		super.destroy();

		newDoc = null;

		if (urlVerifier != null)
		{
			urlVerifier.destroy();
		}
		urlVerifier = null;
	}

	public boolean init(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{

		if (!super.init(urlCrawler, toResolve, connection))
		{
			return false;
		}

		urlVerifier = new UrlVerifier(toResolve);

		return true;
	}
}
