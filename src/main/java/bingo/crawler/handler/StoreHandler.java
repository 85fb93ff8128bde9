/*
 * Writes a crawled document to the database, choosing the DBInterface calls by its status letter.
 * init fails when session.dbConnect is off or the crawler's DBInterface is missing or invalid.
 * Every branch skips broken documents.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.db.DBInterface;

import java.net.HttpURLConnection;

public class StoreHandler extends CrawlHandler
{
	DBInterface dbinterface = null;

	public void handle(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!init(urlCrawler, toResolve, connection))
		{
			destroy();
			return;
		}

		// 'B' and 'J' go to the training store plus the nested record.
		if (bingoDoc.getStatus() == 'B' || bingoDoc.getStatus() == 'J')
		{
			if (!bingoDoc.isBroken())
			{
				dbinterface.pushTrainingDocument(bingoDoc);
				dbinterface.pushNested(bingoDoc);
			}
		}
		else if (bingoDoc.getStatus() == 'D')
		{
			if (!bingoDoc.isBroken())
			{
				dbinterface.pushDuplicate(bingoDoc);
			}
		}
		else if (bingoDoc.getStatus() == 'C')
		{
			// For 'C', pages on a class node store the page with its nested record; pages on the
			// root node store the page with its out-links.
			if (bingoDoc.getNode() != rootNode)

			{
				if (!bingoDoc.isBroken())
				{
					dbinterface.pushLink(bingoDoc);
					dbinterface.pushNested(bingoDoc);
				}
			}
			else
			{
				if (!bingoDoc.isBroken())
				{

					dbinterface.pushLink(bingoDoc);
					dbinterface.pushLinks(bingoDoc.getId(), bingoDoc.getLinks());
				}
			}
		}

		else if (bingoDoc.getStatus() == 'F' || bingoDoc.getStatus() == 'G'
				|| bingoDoc.getStatus() == 'D' || bingoDoc.getStatus() == 'R')
		{

			if (!bingoDoc.isBroken())
			{
				dbinterface.pushLink(bingoDoc);
				dbinterface.pushLinks(bingoDoc.getId(), bingoDoc.getLinks());
			}
		}
		else if (bingoDoc.getStatus() == 'L' || bingoDoc.getStatus() == 'U')
		{
			if (!bingoDoc.isBroken())
			{
				dbinterface.pushLink(bingoDoc);
				dbinterface.pushNested(bingoDoc);
			}
		}

		// Statuses that match no branch, such as 'X', write nothing.
		destroy();
		return;
	}

	public void destroy()
	{
		super.destroy();
		dbinterface = null;
	}

	public boolean init(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!super.init(urlCrawler, toResolve, connection))
		{
			return false;
		}

		if (!session.dbConnect)
		{
			return false;
		}

		if (crawler != null)
		{
			dbinterface = crawler.getDBInterface();
		}

		if (dbinterface == null || !dbinterface.isValid())
		{
			return false;
		}

		return true;

	}

}
