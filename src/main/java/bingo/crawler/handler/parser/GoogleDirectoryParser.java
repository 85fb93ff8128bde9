/*
 * Runs on its own thread to parse HTML read from a pipe whose writing end is passed to the
 * constructor, letting GoogleDirectoryParserCallback collect directory items into the parent
 * document's google list. Once parsing ends, each item whose link string2BingoDocument accepts
 * becomes a new document, marked 'D' for a directory item or 'L' otherwise, and goes to the
 * crawler through finish. Any failure marks the parent document broken instead of throwing.
 * Whatever happens, the finally block removes this runnable from the parent's assistants, notifies
 * waiting threads and clears its fields.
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

public class GoogleDirectoryParser implements Runnable {
	SessionBuffer session;
	PipedInputStream in = null;
	Reader reader = null;
	HTMLEditorKit.ParserCallback callback = null;
	url2resolve url2r; 
	URL_Crawler crawler;
	GoogleDirectoryItem google;
	BingoDocument bd = null;
	BingoDocument tmp = null;
	
	public CrawlHandler parent;
	
	public GoogleDirectoryParser(CrawlHandler p, PipedOutputStream out, url2resolve u2r) {
		parent = p;
		url2r = u2r;
		session = SessionBuffer.getInstance();
		crawler = session.getCrawler();
		bd = u2r.parentDoc;
		
		// Connecting to the pipe fails if its writing end is already connected; the document is
		// then marked broken, so run only unregisters.
		try {
			in = new PipedInputStream(out);
			reader = new BufferedReader(new InputStreamReader(in));
			callback = new GoogleDirectoryParserCallback(bd);
			
		} catch (Exception e) {
			bd.setBroken(true);
		}
	}
	
	public void run() {
		try {
			// Broken documents are skipped; the finally block still unregisters them from the
			// parent's assistants.
			if (bd.isBroken()) return;
			
			try {
				// Blocks on the pipe until the writer closes it; true makes the parser ignore
				// charset directives in the page.
				new ParserDelegator().parse(reader, callback, true);
				reader.close();
				in.close();
								
				Iterator it = bd.getGoogle().iterator();
				while (it.hasNext()) {					
					google = (GoogleDirectoryItem)it.next();					
					tmp = UrlVerifier.string2BingoDocument(google.getLink());
					// Links that string2BingoDocument rejects come back null and are skipped.
					if (tmp == null) continue;
					if (google.isDirectory()) tmp.setStatus('D'); else 
						tmp.setStatus('L');
					finish(tmp);					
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
	 * Each child inherits node and priority and sits one step further from the class than its
	 * parent, and goes to the crawler.
	 */
	public void finish(BingoDocument temp) {
		temp.setNode(bd.getNode());
		temp.setPriority(bd.getPriority());
		temp.setClassDistance(bd.getClassDistance()+1);
		crawler.addLink(temp.getUrl2r());
	}
	
	public void destroy() {
		bd = null;
		tmp = null;
		url2r = null;
		session = null;
		crawler = null;
		reader = null;
		callback = null;
		in = null;
		google = null;
		reader = null;
		in = null;
		parent = null;
		tmp = null;
	}
}
