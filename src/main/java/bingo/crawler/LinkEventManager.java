/*
 * Turns each VISITED link event into a new row of the crawler frame's table, labelled with depth,
 * class distance and content type. Documents without a node are first hung under the session's
 * root node.
 */
package bingo.crawler;

import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

public class LinkEventManager extends Thread implements LinkListener {

	private CrawlerFrame crawlerFrame=null; 
	
private SessionBuffer session = SessionBuffer.getInstance();
	
	
	public LinkEventManager(CrawlerFrame cf) {
		crawlerFrame = cf;
	}
	
	public void crawled(LinkEvent e) {
		// the link has been finished
		if (e.getID() == LinkEvent.VISITED) work(e);
	}
	
	public synchronized void work(LinkEvent linkEvent) {
		if (linkEvent.getID() != LinkEvent.VISITED) return;
		
		BingoDocument bd = linkEvent.getLink();
		if (bd.getNode() == null) bd.setNode(session.getRootNode());
		
		// Depth 2, class distance 1 and type text/html give the label "2<1> [text/html] ".
		if (crawlerFrame!=null)
			// notify the frame to insert a new entry in the table
			crawlerFrame.addNewTableEntry(bd,
			String.valueOf(	""+bd.getDepth()+"<"+String.valueOf(bd.getClassDistance())+">"+
							" ["+bd.getContentType()+"] "));
		
	}
}
