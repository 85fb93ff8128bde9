/*
 * Parses a results page on its own thread, reading HTML from a pipe connected to the output stream
 * given to the constructor, and lets GoogleParserCallback fill the parent document's google list
 * with GoogleItems. Afterwards it turns each item's non-null target, category and translate URLs
 * into new documents. Categories are marked 'D' and the others 'L', and each goes to the crawler
 * through finish, which copies node and priority and adds one to class distance. Any failure in
 * setup or parsing marks the parent broken. Whatever happens, the finally block removes this
 * runnable from the parent's assistants, notifies waiting threads and clears its fields.
 */
package bingo.crawler.handler.parser;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.CrawlHandler;
import bingo.crawler.handler.UrlVerifier;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class GoogleParser implements Runnable {
	SessionBuffer session;
	PipedInputStream in = null;
	Reader reader = null;
	HTMLEditorKit.ParserCallback callback = null;
	url2resolve url2r; 
	URL_Crawler crawler;
	UrlVerifier urlVerifier;
	GoogleItem google;
	BingoDocument bd = null;
	BingoDocument temp = null;
	
	public CrawlHandler parent;
	
	public GoogleParser(CrawlHandler p, PipedOutputStream out, url2resolve u2r) {
		parent = p;
		url2r = u2r;
		session = SessionBuffer.getInstance();
		crawler = session.getCrawler();
		bd = u2r.parentDoc;
		
		// A pipe that is already connected, or any other setup error, marks the parent broken, and
		// run then treats the page as having nothing to parse.
		try {
			in = new PipedInputStream(out);
			reader = new BufferedReader(new InputStreamReader(in));
			callback = new GoogleParserCallback(bd);
			
		} catch (Exception e) {
			bd.setBroken(true);
		}
	}
	
	public void run() {
		try {
			// A constructor failure leaves the document broken; the finally block still
			// unregisters from the assistants.
			if (bd.isBroken()) return;
			
			try {
				// Blocks on the pipe until the writer closes it, so the item list is complete only
				// after parse returns.
				new ParserDelegator().parse(reader, callback, true);
				reader.close();
				in.close();
								
				// One item can yield up to three links: for example, target, category and
				// translate all set give two 'L' documents and one 'D'. An exception on any item
				// abandons the rest of the list and marks the parent broken.
				Iterator it = bd.getGoogle().iterator();
				while (it.hasNext()) {					
					google = (GoogleItem)it.next();
					if (google.getTarget() != null) {
						temp = UrlVerifier.string2BingoDocument(google.getTarget());
						if (temp != null) {
							temp.setStatus('L');
							finish(temp);							
						}
					}
					if (google.getCategory() != null) {
						temp = UrlVerifier.string2BingoDocument(google.getCategory());
						if (temp != null) {
							temp.setStatus('D');		
							finish(temp);
						}
					}
					if (google.getTranslate() != null) {						
						temp = UrlVerifier.string2BingoDocument(google.getTranslate());
						if (temp != null)  {							
							temp.setStatus('L');
							finish(temp);
						}
					}	
				}
			} catch (Exception e) {
				bd.setBroken(true);
			}
			
		} finally {
			// unregister from the parent's assistants and wake up waiting threads
			Vector register = parent.getAssistants();
			if (register != null) {					
				synchronized (register) {			
					register.remove(this);
					register.notifyAll();
				}
				register = null;
			}
			destroy();
		}
	}
		
	/**
	 * Children take the parent's node and priority, with class distance one larger, and go to
	 * the crawler.
	 */
	public void finish(BingoDocument tmp) {
		tmp.setNode(bd.getNode());
		tmp.setPriority(bd.getPriority());
		tmp.setClassDistance(bd.getClassDistance()+1);
		crawler.addLink(tmp.getUrl2r());
	}
	
	public void destroy() {
		bd = null;
		temp = null;
		url2r = null;
		session = null;
		crawler = null;
		reader = null;
		callback = null;
		in = null;
		if (urlVerifier != null) urlVerifier.destroy();
		urlVerifier = null;
		google = null;
		parent = null;
		reader = null;
		in = null;
	}
}
