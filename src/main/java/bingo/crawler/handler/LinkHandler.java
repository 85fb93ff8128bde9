/*
 * Turns a document's links into new crawl entries for the crawler. init loads the links into ziele
 * and fails when there are none. handle then expands frame links, a single redirect target, or a
 * random sample of plain links, checked in that order. Each link passes canCrawl and
 * UrlVerifier.verifyURL, a child BingoDocument gets node, depth, priority and focus data, and its
 * url2resolve goes to crawler.addLink.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.util.BingoDocument;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class LinkHandler extends CrawlHandler
{
	Collection ziele;

	/**
	 * These values are matched against session.crawlStrategy in getPrio; FIFO and any unknown
	 * value fall to the default priority of 1.
	 */
	static final int CLASSIFIER_DEPTH_FIRST = 0;

	static final int CLASSIFIER_BREADTH_FIRST = 1;

	static final int CLASSIFIER = 2;

	static final int DEPTH_FIRST = 3;

	static final int BREADTH_FIRST = 4;

	static final int FIFO = 5;

	public void handle(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{

		if (!init(urlCrawler, toResolve, connection))
		{
			destroy();
			return;
		}

		// Seeds fromNode with the page's own node when none was inherited, so canCrawl's
		// descendant test has a node to check against.
		if (bingoDoc.fromNode == null)
		{
			bingoDoc.fromNode = bingoDoc.getNode();
		}

		if (bingoDoc.hasFrames())
		{
			processFrames();
		}
		else if (bingoDoc.hasRedirect())
		{
			processRedirect();
		}
		else
		{
			processPlain();
		}

		destroy();

	}

	/**
	 * Same dispatch for a document built elsewhere; fromNode is not seeded here and stays as the
	 * caller set it.
	 */
	public void handle(URL_Crawler urlCrawler, BingoDocument document)
	{

		if (!init(urlCrawler, document))
		{
			return;
		}

		if (bingoDoc.hasFrames())
		{
			processFrames();
		}
		else if (bingoDoc.hasRedirect())
		{
			processRedirect();
		}
		else
		{
			processPlain();
		}

		destroy();

	}

	public void destroy()
	{
		super.destroy();
		ziele = null;
	}

	public boolean init(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!super.init(urlCrawler, toResolve, connection))
		{
			return false;
		}

		ziele = bingoDoc.getLinks();

		if (ziele == null || ziele.size() <= 0)
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	public boolean init(URL_Crawler urlCrawler, BingoDocument document)
	{
		if (!super.init(urlCrawler, document))
		{
			return false;
		}

		ziele = bingoDoc.getLinks();

		if (ziele == null || ziele.size() <= 0)
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	public boolean canCrawl(URL target)
	{
		if (target == null)
		{
			return false;
		}

		// Without softFocus the current node must exist, must not be the root, and must satisfy
		// fromNode.isNodeDescendant; otherwise every link of the page is refused.
		if (!session.softFocus)
		{
			if (bingoDoc.getNode() == null || bingoDoc.fromNode == null
					|| bingoDoc.getNode().isRoot())
			{
				return false;
			}
			if (!bingoDoc.fromNode.isNodeDescendant(bingoDoc.getNode()))
			{
				return false;
			}
		}

		if (session.hostCrawling)
		{
			url2resolve u1 = bingoDoc.getUrl2r();

			if (u1 == null)
			{
				return false;
			}

			String host1 = u1.getHost();
			String host2 = target.getHost();

			if (host1 == null || host2 == null || host1.length() == 0
					|| host2.length() == 0)
			{
				return false;
			}

			host1 = host1.toLowerCase().trim();
			host2 = host2.toLowerCase().trim();

			if (!host1.equals(host2))
			{
				return false;
			}

			host1 = null;
			host2 = null;
		}

		return true;

	}

	public void processPlain()
	{


		// With a maxCrawlingDepth of 3, a page at depth 3 adds no links.
		if (bingoDoc.getDepth() >= session.maxCrawlingDepth)
		{
			return;
		}

		// Pages on the root node or on no node may spread only while their class distance stays
		// within maxTunnelDistance.
		if (bingoDoc.getNode() == rootNode || bingoDoc.getNode() == null)
		{
			if (bingoDoc.getClassDistance() > session.maxTunnelDistance)
			{
				return;
			}
		}

		ArrayList linksArray = new ArrayList(ziele);

		// Links are drawn in random order without replacement, up to linksPerDoc of them.
		Random rd = new Random(System.currentTimeMillis());

		int linkCount = 0;

		// Rejected links do not count toward linksPerDoc, so drawing goes on until the limit is
		// met or the copy is empty.
		while (linksArray.size() > 0 && linkCount < session.linksPerDoc)
		{

			int nextPos = rd.nextInt(linksArray.size());
			URL tmp = (URL) linksArray.get(nextPos);
			linksArray.remove(nextPos);

			if (!canCrawl(tmp))
			{
				continue;
			}

			url2resolve tempU = UrlVerifier.verifyURL(tmp);
			tmp = null;
			if (tempU == null)
			{
				continue;
			}

			BingoDocument target = new BingoDocument();
			target.setUrl2r(tempU);
			target.setNode(bingoDoc.getNode());

			if (!session.softFocus)
			{
				target.fromNode = bingoDoc.fromNode;
			}

			target.setStatus('L');
			target.setDepth(bingoDoc.getDepth() + 1);

			// Children of unclassified pages halve the priority and add one class step, e.g. 0.8
			// and 2 become 0.4 and 3; other children take getPrio of the SVM rank and distance 0.
			if (bingoDoc.getNode() == null || bingoDoc.getNode() == rootNode)
			{
				target.setPriority((float) (bingoDoc.getPriority() / 2.0));
				target.setClassDistance(bingoDoc.getClassDistance() + 1);

			}
			else
			{
				double prio = bingoDoc.getSvmRank();
				target.setPriority(getPrio(prio));
				target.setClassDistance(0);

			}

			crawler.addLink(target.getUrl2r());
			linkCount++;

		}

		linksArray = null;
		rd = null;
	}

	public void processFrames()
	{
		// Pages reached through a frame do not expand their own frames.
		if (bingoDoc.fromFrame)
		{
			return;
		}

		Iterator it = ziele.iterator();

		int linkCount = 0;

		while (it.hasNext() && linkCount < session.linksPerDoc)
		{
			URL tmp = (URL) it.next();

			if (!canCrawl(tmp))
			{
				continue;
			}

			url2resolve tempU = UrlVerifier.verifyURL(tmp);

			tmp = null;

			if (tempU == null)
			{
				continue;
			}

			BingoDocument target = new BingoDocument();
			target.setUrl2r(tempU);
			target.setNode(bingoDoc.getNode());

			if (!session.softFocus)
			{
				target.fromNode = bingoDoc.fromNode;
			}
			// Frame children keep the parent's depth, so a frameset and its frames sit at the same
			// level.
			target.setPriority(bingoDoc.getPriority());
			target.setClassDistance(bingoDoc.getClassDistance());
			target.setStatus(bingoDoc.getStatus());
			target.setDepth(bingoDoc.getDepth());
			target.fromFrame = true;

			crawler.addLink(target.getUrl2r());
			linkCount++;

		}

		it = null;

		return;

	}

	public void processRedirect()
	{
		Iterator it = ziele.iterator();

		int linkCount = 0;

		// at most 5 redirect hops are followed
		if (bingoDoc.getHops() >= URL_Crawler.maxHops)
		{
			return;
		}

		// Only the first link is examined: the counter rises before the checks, so a rejected
		// first link ends the loop. The child keeps depth and status but gets one more hop.
		while (it.hasNext() && linkCount < 1)
		{
			linkCount++;
			URL tmp = (URL) it.next();

			if (!canCrawl(tmp))
			{
				continue;
			}

			url2resolve tempU = UrlVerifier.verifyURL(tmp);
			tmp = null;
			if (tempU == null)
			{
				continue;
			}

			BingoDocument target = new BingoDocument();
			target.setUrl2r(tempU);
			target.setNode(bingoDoc.getNode());

			if (!session.softFocus)
			{
				target.fromNode = bingoDoc.fromNode;
			}
			target.setPriority(bingoDoc.getPriority());
			target.setHops(bingoDoc.getHops() + 1);
			target.setDepth(bingoDoc.getDepth());
			target.setStatus(bingoDoc.getStatus());

			crawler.addLink(target.getUrl2r());

		}
		it = null;

		return;
	}

	/**
	 * Uses the current page's depth, not the child's. With svmscore 0.8 and depth 2:
	 * CLASSIFIER_DEPTH_FIRST gives 1.6, CLASSIFIER_BREADTH_FIRST about 0.27, CLASSIFIER 0.8,
	 * DEPTH_FIRST 2, BREADTH_FIRST about 0.33.
	 */
	public float getPrio(double svmscore)
	{
		float result = (float) svmscore;

		float depth = bingoDoc.getDepth();

		switch (session.crawlStrategy)
		{
		case CLASSIFIER_DEPTH_FIRST:
			result *= depth;
			break;
		case CLASSIFIER_BREADTH_FIRST:
			result /= depth + 1;
			break;
		case CLASSIFIER:
			break;
		case DEPTH_FIRST:
			result = depth;
			break;
		case BREADTH_FIRST:
			result = 1 / (depth + 1);
			break;
		default:
			result = 1;
		}
		return result;

	}

}
