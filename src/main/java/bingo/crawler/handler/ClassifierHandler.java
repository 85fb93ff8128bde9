/*
 * Sets the crawled document's classification according to SessionBuffer.useSVMClassifier, after
 * init has bound the crawler, request, connection and document and found a root node. Every path
 * ends in destroy, which drops the references held for this one call.
 */
package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.net.HttpURLConnection;

public class ClassifierHandler extends CrawlHandler {
	
	public BingoTreeNode rootNode;

	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#handle(bingo.crawler.URL_Crawler, bingo.crawler.frontier.url2resolve, java.net.HttpURLConnection)
	 */
	public void handle(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		super.handle(uc, u, c);
		
		if (!init(uc, u, c)) {
			destroy();
			return;
		}
		// Setting 0 marks the document 'U' under the root node with rank 0; setting 2 marks it 'C'
		// and keeps its rank; any other value lets the root node classify it.
		if (SessionBuffer.useSVMClassifier == 0) {
			bingoDoc.setStatus('U');
			bingoDoc.setNode(rootNode);
			bingoDoc.setSvmRank(new Double(0));
		} else if (SessionBuffer.useSVMClassifier == 2) {
			bingoDoc.setStatus('C');
			bingoDoc.setSvmRank(bingoDoc.getSvmRank());
		} else {
			rootNode.classify(bingoDoc);
			bingoDoc.setStatus('C');
		}
		
		destroy();
	}
	
	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#destroy()
	 */
	public void destroy() {
		super.destroy();
		rootNode = null;
	}
	
	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#init(bingo.crawler.URL_Crawler, bingo.crawler.frontier.url2resolve, java.net.HttpURLConnection)
	 */
	public boolean init(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		// Base init already fails when any argument, the request's document or the root node is
		// null.
		if (!super.init(uc, u, c)) return false;
		
		rootNode = SessionBuffer.getRootNode();
		if (rootNode == null) return false;
		
		return true;
	}

}
