/*
 * Adds the parent directory of a fetched page as an extra link on its document, skipping URLs with
 * a query string. The directory path is resolved against the page URL by a UrlVerifier made in
 * init and released in destroy.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class ParentDirectoryHandler extends CrawlHandler
{

	private URL url;

	private File file;

	private String parentDir;

	private UrlVerifier urlVerifier;

	public void handle(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		// The base handler runs before this handler's own init, on every call.
		super.handle(urlCrawler, toResolve, connection);

		if (!init(urlCrawler, toResolve, connection))
		{
			destroy();
			return;
		}

		// Only a '?' after the first character counts; a query string ends processing without
		// adding a link.
		if (bingoDoc.getUrl().indexOf("?") > 0)
		{
			destroy();
			return;
		}

		url = toResolve.getURL();

		if (url != null)
		{
			// Example: path /a/b/c.html gives parent /a/b, which becomes "/a/b/" and is resolved
			// against the page URL; the root "/" keeps its one slash. File may use backslashes,
			// hence the replace.
			file = new File(url.getFile());

			parentDir = file.getParent();

			if (parentDir != null)
			{
				parentDir = parentDir.replace('\\', '/');
				parentDir = new StringBuffer().append(parentDir).append(
						parentDir.endsWith("/") ? "" : "/").toString();

				// checkLink returns null when the result fails its length, host, protocol or MIME
				// checks, and then nothing is added.
				URL tempURL = urlVerifier.checkLink(parentDir);

				if (tempURL != null)
				{
					bingoDoc.addLink(tempURL);
				}

				tempURL = null;
				parentDir = null;
			}
		}

		destroy();
	}

	public void destroy()
	{
		super.destroy();

		file = null;

		url = null;
		parentDir = null;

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
