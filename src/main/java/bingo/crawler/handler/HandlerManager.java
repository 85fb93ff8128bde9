package bingo.crawler.handler;

import bingo.crawler.frontier.url2resolve;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.net.HttpURLConnection;
import java.util.Date;

public class HandlerManager {

	// attribute der Documents:
	int 	responseCode		= 0;	//antwort-code des servers
	String 	responseMessage		= null;	//response-message des servers
	String 	contentType			= null;	//mime-type der verbindung, real ermittelt
	int 	contentLength		= -1;	//laenge des content oder -1
	String 	contentEncoding	= null;	//codierung der Zeichen des Contents
	long 	lastModified		= 0;		//letzte modifikation des contents
	long	expiration			= 0;		//Ablaufdatum der information

	private SessionBuffer session = SessionBuffer.getInstance();
	
	public CrawlHandler getHandler (url2resolve u, HttpURLConnection conn) {
		
		estimateProperties(conn);

		try {
			BingoDocument bd = u.parentDoc;
			// Only documents with status 'L' get logged.
			if (bd.getStatus() == 'L') {
				SessionBuffer.log(	
					responseCode + " -> " + 
					bd.getDepth() + " " + 
					bd.getStatus() + " " +
					bd.getUrl2r().getURL().toString() + 
					"[" + bd.getParentID() + "->]" +
					" Prio: " + bd.getPriority(), 1
				);
			}
			
			bd.setResponseCode(responseCode);
			bd.setContentType(contentType);
			bd.setContentLength(contentLength);
			bd.setLastModified(lastModified);
			bd.setContentEncoding(contentEncoding);
			bd.setExpiration(expiration);
			// The string fields are cleared after being copied into the document. responseCode and
			// the numeric fields are kept until the next estimateProperties.
			responseMessage = null;
			contentType = null;
			contentEncoding = null;

			// wir fangen die redirect-handler ab
			if (bd.getResponseCode() == 301 || bd.getResponseCode() == 302 || bd.getResponseCode() == 303 || bd.getResponseCode() == 410)
				return new RedirectHandler();
			else
			if (bd.getResponseCode() == 500)
				return new SuspendHandler();

			if (bd.getResponseCode() != 200)
				return new ErrorHandler();

			// A substring match, so types like "text/html; charset=..." are still sent to the HTML
			// handler.
			if (
				bd.getContentType().indexOf("text/html") >= 0 || 
				bd.getContentType().indexOf("text/plain") >= 0 || 
				bd.getContentType().indexOf("text/richtext") >= 0 ||
				bd.getContentType().indexOf("application/plain") >= 0
				) return new HtmlHandler();
			else
			if (bd.getContentType().indexOf("application/pdf") >= 0) 
				return new PDFHandler();

			else
				return new DefaultHandler();
		}
		catch(Exception e) {
			SessionBuffer.log(e);
		}

		return new DefaultHandler();
	}

	/**
	 * reads the response properties from the given connection. 
	 * @param conn
	 */
	public void estimateProperties(HttpURLConnection conn) {
		
		try {
			// If this call throws, the fields keep their values from an earlier call on this
			// manager.
			responseCode = conn.getResponseCode();
			if (responseCode == -1) responseCode = 501;		// "not implemented". it should not happen. 

			responseMessage = conn.getResponseMessage();
			if (responseMessage == null) responseMessage = "";
			
			contentType = conn.getContentType();								//tatsaechlicher mimetype
			if (contentType == null) contentType="text/html";					//um null's auszuschliessen
			else contentType= contentType.toLowerCase();						//besser fuer parsing?? haengt von mimeHandler ab

			contentLength = conn.getContentLength();							//aktuelle laenge des inputstreams
				
			contentEncoding = conn.getContentEncoding();						//enctypes for transfroming characters
			if (contentEncoding == null) 										
				contentEncoding = "unknown";

			lastModified = conn.getLastModified();
			// A missing Last-Modified header is treated as modified now.
			if (lastModified == 0)	 lastModified = new Date().getTime();		//page might be updated any time				

			expiration = conn.getExpiration();
		}
		catch (Exception e) {
			SessionBuffer.log(e);
		}
	}

}
