package bingo.crawler.handler;

import bingo.crawler.URL_Crawler;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.parser.HtmlParser;
import bingo.crawler.handler.parser.StringCentenizer;
import bingo.svmlight.TFBuilder;
import bingo.util.SessionBuffer;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * the HtmLHandler analyzes the contents of "text/html"-pages. it hands the links on to the LinkHandler, and handles redirects. 
 */
public class HtmlHandler extends CrawlHandler {

	public static String mime="text/html";	// the content-type, that is caught by the handler.
	
	/**
	 *  we override the process method of the CrawlHandler. we need to destroy the document, when it has been obtained in order to assure, that not too much memory is kept by the application. 
	 */
	public void handle(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		if (!init(uc, u, c)) {
			destroy();
			return;
		}

		// readContent has to run before processContent, because the parser reads from the buffered
		// bytes.
		readContent();

		processContent();

		// handle an error, for example a damaged html-file. 
		if (bingoDoc.isBroken()) {
			(new ErrorHandler()).handle(uc, u, c);
			destroy();
			return;
		}
		
		// das document ist ein  redirect-document.
		if (bingoDoc.hasRedirect()) {
			// store the anchors, which are already present for this document. 
			(new LinkHandler()).handle(uc,u,c);
			bingoDoc.setStatus('R');
			(new StoreHandler()).handle(uc,u,c);
		} else
		if (bingoDoc.hasFrames()) {
			// store the anchors, which are present for this document. 
			(new LinkHandler()).handle(uc,u,c);
			bingoDoc.setStatus('F');
			(new StoreHandler()).handle(uc,u,c);
		} else
		if (uc.isAlreadyParsed(bingoDoc)) {
			
			// switch documents to already parsed-status. 
			bingoDoc.setStatus('D');				// the document has been parsed before. 
			// A page that was parsed before is stored as 'D' with all its parsed data dropped, so
			// it is neither classified nor followed again.
			bingoDoc.setAnchors(null);			// we do not parse any anchors here. 			
			bingoDoc.setBulk(null);				// default does not hold the bulk-document. 
			bingoDoc.setFeatureVector(null);
			bingoDoc.setLinks(null);				// from now on, there are no useful links to consider
			bingoDoc.setText(null);				// the text has not been parsed. 
			bingoDoc.setTitle(null);				// the text has not been parsed. 
			bingoDoc.setPreview(null);
			(new StoreHandler()).handle(uc,u,c);

		} 
		else
		{
			//wenn der Content nicht deutsch ist, wird per svm auch nicht klassifiziert 
			if (bingoDoc.isForeign()) {
				SessionBuffer.log("Fremdsprache: " + bingoDoc.getUrl(), 1);
				
				// we see the document as done. 
				bingoDoc.setStatus('X');
				bingoDoc.setAnchors(null);			// we do not parse any anchors here. 			
				bingoDoc.setBulk(null);				// default does not hold the bulk-document. 
				bingoDoc.setFeatureVector(null);	
				bingoDoc.setText(null);				// the text has not been parsed. 
				bingoDoc.setTitle(null);				// the text has not been parsed. 
				bingoDoc.setPreview(null);
				// Foreign-language pages skip classification and are put at the root with rank -1.
				// Their links are still recorded.
				bingoDoc.setNode(SessionBuffer.getRootNode());
				bingoDoc.setSvmRank(new Double(-1));
				
				// store the anchor-structure to the document. 
				(new LinkHandler()).handle(uc,u,c);
				(new StoreHandler()).handle(uc,u,c);
			}
			//sonst ist es ein deutsches Dokument , beliebig klassifizierbar 
			else
			{
				// parse the document-corpus and store the terms. 
				bingoDoc.setFeatureVector(new TFBuilder().getTFFeatures(bingoDoc.getText()));

				// calculate the classified node to the document in the ontological structure. 
				if (bingoDoc.getStatus() != 'B' && bingoDoc.getStatus() != 'J') {
					(new ClassifierHandler()).handle(uc, u, c);
				}
			
				// Only pages classified below the root get a preview and, if configured, keep
				// their raw bytes.
				if (bingoDoc.getNode() != rootNode) {
					StringCentenizer.setPreview(bingoDoc);			
					// keep the raw stream with the document, if configured. 
					if (SessionBuffer.storeStreams) 
						bingoDoc.setBulk(byteArray);
				}
						
					(new StoreHandler()).handle(uc,u,c);

				// store the anchor-structure to the document. 
				(new LinkHandler()).handle(uc,u,c);
			}
		}
		// wir saeubern das document aus den webclient raus. 
		bingoDoc.content = null;
		bingoDoc.contentCounter = 0;
		
		destroy();
	}
	
	public void processContent() {
		InputStream is = null;
		try {
			is = getContentStream();
			if (is == null) {
				bingoDoc.setBroken(true);
				return;
			}
			
			// create the parser and read in the html content. 
			HtmlParser htmlParser = new HtmlParser(this, is, url2r);
			htmlParser.run();
			is.close();		// and close the content stream. 
			is = null;
			
			// clear the parser. 
			htmlParser.destroy();
			htmlParser = null;
			is = null;
		}
		catch (Exception e) {
			try {
				// is may be null here. The NullPointerException this causes is caught and ignored.
				is.close(); 
			} catch(Exception ex) { }
			
			bingoDoc.setBroken(true);
			is = null;
			return;
		}

	}
	
	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#init(bingo.crawler.URL_Crawler, bingo.crawler.frontier.url2resolve, java.net.HttpURLConnection)
	 */
	public boolean init(URL_Crawler uc, url2resolve u, HttpURLConnection c) {
		if (!super.init(uc, u, c)) return false;
		
		// The size limit depends on the mime type of the handler and replaces the default of 512
		// KiB.
		this.maxsize = SessionBuffer.getMaxsizeFor(mime);

		SessionBuffer.log("### maxsize: " + maxsize + " cL: " + bingoDoc.getContentLength(), 10);
		
		// to long not processable documents should not be loaded up. 
		if (bingoDoc.getContentLength() > maxsize) {
			return false;
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see bingo.crawler.handler.CrawlHandler#destroy()
	 */
	public void destroy() {
		super.destroy();
	}

}
