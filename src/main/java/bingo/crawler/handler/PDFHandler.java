/*
 * Reads a fetched PDF's bytes, parses them with PDFParser, and sends the result down one of four
 * routes. Broken parses go to ErrorHandler. Documents the crawler has already parsed are marked
 * 'D' and stored stripped. Foreign-language ones are marked 'X', put on the root node with SVM
 * rank -1 and stored stripped. The rest get term-frequency features, are classified unless their
 * status is 'B' or 'J', and are stored.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.parser.PDFParser;
import bingo.crawler.handler.parser.StringCentenizer;
import bingo.svmlight.TFBuilder;
import bingo.util.SessionBuffer;

import java.net.HttpURLConnection;

public class PDFHandler extends CrawlHandler
{
	public static String mime = "application/pdf";

	public void handle(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!init(urlCrawler, toResolve, connection))
		{
			destroy();
			return;
		}

		readContent();

		processContent();

		if (bingoDoc.isBroken())
		{
			new ErrorHandler().handle(urlCrawler, toResolve, connection);
			destroy();
			return;
		}

		// Duplicates also drop their links, while the foreign branch keeps them.
		if (urlCrawler.isAlreadyParsed(bingoDoc))
		{
			bingoDoc.setStatus('D');
			bingoDoc.setAnchors(null);
			bingoDoc.setBulk(null);
			bingoDoc.setFeatureVector(null);
			bingoDoc.setLinks(null);
			bingoDoc.setText(null);
			bingoDoc.setTitle(null);
			bingoDoc.setPreview(null);
			
			new StoreHandler().handle(urlCrawler, toResolve, connection);
		}
		else if (bingoDoc.isForeign())
		{
			SessionBuffer.log("Fremdsprache: " + bingoDoc.getUrl(), 1);
			bingoDoc.setStatus('X');
			bingoDoc.setAnchors(null);
			bingoDoc.setBulk(null);
			bingoDoc.setFeatureVector(null);
			bingoDoc.setText(null);
			bingoDoc.setTitle(null);
			bingoDoc.setPreview(null);

			bingoDoc.setNode(session.getRootNode());
			bingoDoc.setSvmRank(new Double(-1));
			new StoreHandler().handle(urlCrawler, toResolve, connection);
			
		}
		else
		{
			bingoDoc.setFeatureVector(new TFBuilder().getTFFeatures(bingoDoc
					.getText()));

			if (!(bingoDoc.getStatus() == 'B' || bingoDoc.getStatus() == 'J'))
			{
				new ClassifierHandler().handle(urlCrawler, toResolve,
						connection);
			}

			// Preview text and, when storeStreams is set, the raw bytes are kept only for
			// documents classified off the root node.
			if (bingoDoc.getNode() != session.getRootNode())
			{
				StringCentenizer.setPreview(bingoDoc);
				if (session.storeStreams)
				{
					bingoDoc.setBulk(byteArray);
				}
			}
			new StoreHandler().handle(urlCrawler, toResolve, connection);
		}

		// Parsed content is released after storing on each of the three non-broken paths.
		this.bingoDoc.content = null;
		this.bingoDoc.contentCounter = 0;

		destroy();

	}

	public void processContent()
	{
		// run is called directly, so parsing finishes on this thread before handle continues.
		PDFParser p = new PDFParser(this, url2r);
		p.run();
		p.destroy();
		p = null;
	}

	public boolean init(URL_Crawler urlCrawler, url2resolve toResolve,
			HttpURLConnection connection)
	{
		if (!super.init(urlCrawler, toResolve, connection))
		{
			return false;
		}
		maxsize = session.getMaxsizeFor(mime);

		// PDFs whose reported length exceeds the session limit for application/pdf are skipped
		// before any content is read.
		if (bingoDoc.getContentLength() > maxsize)
		{
			return false;
		}

		return true;
	}
}
