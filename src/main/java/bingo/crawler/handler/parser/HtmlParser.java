/*
 * Parses one fetched HTML page on its own thread, feeding the given input stream through the Swing
 * HTML parser into an HtmlParserCallback bound to the request's parent document, then flushing the
 * callback. Setup or parsing failures are handed to ErrorHandler for the request rather than
 * thrown. Afterwards the parser removes itself from the parent handler's assistants under that
 * vector's lock, notifies waiting threads and releases its streams and callback in destroy.
 */
package bingo.crawler.handler.parser;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.CrawlHandler;
import bingo.crawler.handler.ErrorHandler;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.swing.text.html.parser.ParserDelegator;

public class HtmlParser implements Runnable {
	SessionBuffer session;
	InputStream in = null;
	Reader reader = null;
	HtmlParserCallback callback = null;
	url2resolve url2r; 
	private BingoDocument bd;
	
	public CrawlHandler parent; 
	
	public HtmlParser(CrawlHandler p, InputStream input, url2resolve u2r) {
		session = SessionBuffer.getInstance();
		parent = p;
		url2r = u2r;
				
		try {				
			in = input;
			bd = u2r.parentDoc;
			// A missing parent document fails this parser like any other setup error.
			if (bd == null) throw new NullPointerException("no parent document");
			reader = new InputStreamReader(in);
			callback = new HtmlParserCallback(bd);			
			
		} catch (Exception e) {
			// Setup failures close whatever streams exist and pass the request to ErrorHandler.
			if (in != null) try { in.close(); } catch (Exception e2) { }
			if (reader != null) try { reader.close(); } catch (Exception e2) { }
			new ErrorHandler().handle(parent.getCrawler(), url2r, null); 
		}
	}
	
	public void run() {
		try {
			if (bd.isBroken()) { 
				// broken documents are not parsed
			} else {
				new ParserDelegator().parse(reader, callback, true);
				reader.close();
				in.close();
				// flush runs only when parse returns normally; an exception skips it and goes to
				// ErrorHandler instead.
				callback.flush();
			}
		} catch (Exception e) {				
			if (parent != null) new ErrorHandler().handle(parent.getCrawler(), url2r, null);
		} finally {
			Vector register = null;
			if (parent != null) register = parent.getAssistants();
			if (register != null) {
				synchronized (register) {
					register.remove(this);
					register.notifyAll();
				}
				register = null;
			}
		}
		// destroy runs after unregistering and closes the streams again, ignoring errors, in case
		// parsing failed before run closed them.
		destroy();
	}
		
	public void destroy() {
		session = null;
		if (reader != null)  try { reader.close(); } catch (Exception e) {}
		reader = null;
		if (in != null) try { in.close(); } catch (Exception e) {}
		in = null;
		if (callback != null) callback.destroy();
		callback = null;
		url2r = null;
		bd = null;
		parent = null;
	}
}
