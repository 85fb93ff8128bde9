package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

public class CrawlHandler {

	public Vector myAssistants;
	public URL_Crawler crawler;
	public url2resolve url2r = null;
	public HttpURLConnection conn;
	/**
	 * 524288 bytes, that is 512 KiB, is the most that readContent will buffer for one page.
	 */
	public int maxsize = 524288;
	
	public byte [] byteArray = null;			
	public int byteArraySize = 0;
	public BingoTreeNode rootNode;			
	InputStream input;
	protected SessionBuffer session = SessionBuffer.getInstance();
	protected BingoDocument bingoDoc = null;
	
	public void handle(URL_Crawler uc, url2resolve u, HttpURLConnection c) {}
	
	public void abortConnection() {
		try {
			if (conn != null) conn.disconnect();
		} catch (Exception e) { }
		conn = null;

		try {
			if (input != null) input.close();		
		} catch (Exception e) { }
		input = null;
	}
	/**
	 * @return
	 */
	public URL_Crawler getCrawler() {
		return crawler;
	}
	
	/**
	 * 
	 * @return
	 */
	public Vector getAssistants() {
		return myAssistants;
	}
	
	public void readContent() {
		if (conn == null) return;
		if (bingoDoc == null) return;
		int pagesize = bingoDoc.getContentLength();
		// A known Content-Length sizes the buffer to the page, capped at maxsize. An unknown or
		// zero length gets the full maxsize, and anything beyond it is dropped.
		if (pagesize > 0)
			byteArray = new byte [Math.min(pagesize, maxsize)];	//read in the whole page, if its length is known, up to maxsize
		else
			byteArray = new byte [maxsize];				// default length, if the contentlenzth is not provided. 

		input = null;
		int k;					// number of bytes read
		byteArraySize = 0;

		try {
			input = conn.getInputStream();
			k = 0;
			do {
				int free = byteArray.length - byteArraySize;			// amount of free memory
				// Stops once the buffer is full. Bytes after maxsize are never read.
				if (free <= 0) break;									// the buffer is full.
				k = input.read(byteArray, byteArraySize, free);			// we read an amount of free bytes or less into memory.
				if (k > 0) byteArraySize += k; 							// bytes that have been read.
			} while (k >= 0);
		}
		catch (Exception e) {
			SessionBuffer.log(e);
		}
		finally {
			// close the stream. 
			try {
				if (input != null) input.close();
			} catch (Exception e) { } 
			input = null;
			// store it into the document
			bingoDoc.setBulkSize(byteArraySize);
		}
	}
	public InputStream getContentStream() {
		if (byteArray == null) return null;
		if (byteArray.length <= 0) return null;
		// Gives null if nothing was read, or if destroy has already set the size to -1.
		if (byteArray.length < byteArraySize) return null;
		if (byteArraySize <= 0) return null;

		return new ByteArrayInputStream(byteArray, 0, byteArraySize);
	}
	
	public void destroy() {
		myAssistants = null;
		crawler = null;
		session = null;
		rootNode = null;
		bingoDoc = null;
		url2r = null;
		conn = null;
		input = null;
		byteArray = null;
		// -1 marks the handler as destroyed. getContentStream returns null from this point on.
		byteArraySize = -1;
	}

	public boolean init(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		if (uc == null) return false;
		if (u == null) 	return false;
		if (c == null) return false;
		
		crawler = uc;
		url2r = u;
		conn = c;
		bingoDoc = u.parentDoc;
		if (bingoDoc == null) return false;
		
		rootNode = SessionBuffer.getRootNode();
		if (rootNode == null) return false;

		return true;
	}
	/**
	 * initializes the handler for an existing document without a connection. 
	 * @param uc
	 * @param bd
	 * @return
	 */
	public boolean init(URL_Crawler uc, BingoDocument bd) {
		if (uc == null) return false;
		if (bd == null) 	return false;
		
		crawler = uc;
		url2r = null;
		conn = null;
		bingoDoc = bd;
		
		rootNode = SessionBuffer.getRootNode();
		if (rootNode == null) return false;

		return true;
	}
	
	/**
	 * Wartet,bis sich alle angeschlossenen Assistenten "abgemeldet"haben
	 */
	public void wait4assis() {
		if (myAssistants == null) return;
		
		while (myAssistants.size() > 0) {
			try {
				synchronized (myAssistants) {
					if (myAssistants.size() > 0) myAssistants.wait();
				}
			} catch (Exception e) {
				SessionBuffer.log(e);
			}
		}
	}
}
