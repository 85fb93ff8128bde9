package bingo.crawler.handler.parser;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.PDFHandler;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Takes the text of a fetched PDF file and hands it to an HtmlParserCallback, so the document gets
 * content, terms and language mark just as an HTML page does. The title comes from the PDF's
 * document information, if it has one. A file that cannot be read marks the document broken.
 */
public class PDFParser implements Runnable {

	PDFHandler handler;
	url2resolve url2r;
	BingoDocument bd;

	public PDFParser(PDFHandler handler, url2resolve u2r) {
		this.handler = handler;
		this.url2r = u2r;
		// Results are written to the document of the url2resolve.
		this.bd = u2r.parentDoc;
	}

	public void run() {
		InputStream in = handler.getContentStream();
		if (in == null) {
			bd.setBroken(true);
			return;
		}
		PDDocument pdf = null;
		try {
			pdf = PDDocument.load(in);
			String text = new PDFTextStripper().getText(pdf);
			String title = pdf.getDocumentInformation().getTitle();
			// The title is set before the callback exists; the callback never sees a TITLE tag, so
			// flush keeps this title and stems it ahead of the text.
			if (title != null) title = HtmlParserCallback.finish(title);
			if (title != null && title.length() > 0) bd.setTitle(title);

			HtmlParserCallback callback = new HtmlParserCallback(bd);
			char[] chars = text.toCharArray();
			// The whole text is one chunk: no emphasis marks, no links, no anchors.
			callback.handleText(chars, 0);
			callback.flush();
			callback.destroy();
		} catch (Exception e) {
			SessionBuffer.log(e);
			bd.setBroken(true);
		} finally {
			try {
				if (pdf != null) pdf.close();
				// The stream is closed here even when loading failed; errors while closing are
				// ignored.
				in.close();
			} catch (Exception e) {}
		}
	}

	public void destroy() {
		handler = null;
		url2r = null;
		bd = null;
	}
}
