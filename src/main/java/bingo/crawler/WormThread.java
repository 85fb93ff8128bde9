package bingo.crawler;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.CrawlHandler;

import java.net.HttpURLConnection;

public class WormThread implements Runnable
{
	private BINGOCrawler parent;
	
	// for acquiring document ----------------------------
	HttpURLConnection conn;
	// stored connection for later processing
	private url2resolve u;
	// ---------------------------------------------------	
	boolean ready = false;
	CrawlHandler crawlHandler;

	/**
	 * The connection is handed in already opened; the handler picked in run() reads from it.
	 */
	public WormThread(BINGOCrawler c, url2resolve url2r, HttpURLConnection cn)
	{
		parent = c;
		u      = url2r;
		conn   = cn;

		ready = false;
	}
	
	// Aktionen, die jeder Thread haben soll ***********************************	
	public void run()
	{	// run
		// ready stays false until the handler returns, so isReady() reports finished only after
		// handling is done.
		ready = false;
		
		// get responsible handler
		crawlHandler = parent.handlerManager.getHandler(u, conn);		
		// act
		crawlHandler.handle(parent, u, conn);
		
		ready = true;
		// free crawlHandler
		crawlHandler = null;
		// Bescheid geben, dass was los ist
		synchronized (parent) { parent.notifyAll(); }
	} // run

	
	public boolean isReady()
	{	// isReady	
		return ready;
	} // isReady

	/**
	 * Before run() has picked a handler, crawlHandler is null; the exception this raises is
	 * swallowed.
	 */
	public void abortConnection()
	{
		try
		{
			crawlHandler.abortConnection();
		}
		catch (Exception any)
		{
			// ignore
		}
		conn = null;
	}	
}
