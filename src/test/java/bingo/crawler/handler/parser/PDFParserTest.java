/*
 * Builds a one-page PDF in memory with PDFBox, hands its bytes to a PDFHandler, and checks the
 * title, stemmed terms and stored text of the BingoDocument behind the handler's URL entry. Bytes
 * that are not a PDF must leave that document marked broken.
 */
package bingo.crawler.handler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bingo.crawler.handler.PDFHandler;
import bingo.crawler.handler.UrlVerifier;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;

public class PDFParserTest {

	/**
	 * Fills the handler's entry, byte buffer and byte count directly and calls processContent,
	 * which writes its results into the BingoDocument returned here.
	 */
	private BingoDocument process(byte[] bytes) {
		// the session loads the mime tables that UrlVerifier checks links against
		SessionBuffer.getInstance();
		BingoDocument bd = UrlVerifier.string2BingoDocument("http://example.org/paper.pdf");
		PDFHandler handler = new PDFHandler();
		handler.url2r = bd.getUrl2r();
		handler.byteArray = bytes;
		// The count is the whole array, so every byte of the PDF is handed over.
		handler.byteArraySize = bytes.length;
		handler.processContent();
		return bd;
	}

	@Test
	public void pdfTextBecomesTheDocumentsTerms() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PDDocument pdf = new PDDocument();
		PDPage page = new PDPage();
		pdf.addPage(page);
		pdf.getDocumentInformation().setTitle("Comets");
		PDPageContentStream cs = new PDPageContentStream(pdf, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.newLineAtOffset(50, 700);
		cs.showText("The comets are orbiting the sun.");
		cs.endText();
		cs.close();
		pdf.save(out);
		pdf.close();

		BingoDocument bd = process(out.toByteArray());

		assertEquals(false, bd.isBroken());
		assertEquals("Comets", bd.getTitle());
		List stems = new ArrayList();
		for (Iterator it = bd.getText().iterator(); it.hasNext();) stems.add(((TextItem) it.next()).stem);
		// The title's term comes first, then the body's three; "The", "are" and "the" leave no
		// terms.
		assertEquals("[comet, comet, orbit, sun]", stems.toString());
		// The stored content keeps the unstemmed words.
		assertTrue(new String(bd.content, 0, bd.contentCounter).contains("orbiting the sun"));
	}

	@Test
	public void unreadablePdfMarksTheDocumentBroken() throws Exception {
		// Plain text fails as a PDF, and the failure shows only as the broken flag, not as an
		// exception.
		assertTrue(process("no pdf at all".getBytes("UTF-8")).isBroken());
	}
}
