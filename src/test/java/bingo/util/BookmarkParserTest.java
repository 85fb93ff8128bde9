/*
 * Parses a temporary Netscape-format bookmark file into a topic tree. Each H3 folder becomes a
 * node labelled with its slash-joined path under ROOT. Each http link becomes a training document
 * of its folder's node with status 'B'. The nodes are registered with ids in preorder. A file that
 * cannot be found gives null instead of a tree.
 */
package bingo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BookmarkParserTest {

	@Test
	public void foldersBecomeTopicsAndLinksTheirTrainingDocuments() throws Exception {
		File file = File.createTempFile("bookmarks", ".html");
		file.deleteOnExit();
		// Deep sky is nested inside Astronomy and holds the javascript link that must be rejected.
		Files.write(file.toPath(), ("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<DL><p>\n"
				+ "<DT><H3 ADD_DATE=\"1\">Astronomy</H3>\n<DL><p>\n"
				+ "  <DT><A HREF=\"http://example.org/stars.html\">Stars &amp; planets</A>\n"
				+ "  <DT><H3>Deep sky</H3>\n  <DL><p>\n"
				+ "    <DT><A HREF=\"http://example.org/galaxies.html\">Galaxies</A>\n"
				+ "    <DT><A HREF=\"javascript:void(0)\">script</A>\n"
				+ "  </DL><p>\n</DL><p>\n"
				+ "<DT><H3>Cooking</H3>\n<DL><p>\n"
				+ "  <DT><A HREF=\"http://example.org/bread.html\">Bread</A>\n</DL><p>\n</DL>\n").getBytes("UTF-8"));

		BingoTreeNode root = new BookmarkParser(file.getPath()).parseBookmarks();

		assertEquals("ROOT", root.label);
		assertEquals(2, root.getChildCount());
		BingoTreeNode astronomy = (BingoTreeNode) root.getChildAt(0);
		BingoTreeNode deepSky = (BingoTreeNode) astronomy.getChildAt(0);
		assertEquals("ROOT/Astronomy", astronomy.label);
		assertEquals("ROOT/Astronomy/Deep sky", deepSky.label);
		assertEquals("ROOT/Cooking", ((BingoTreeNode) root.getChildAt(1)).label);

		BingoDocument stars = (BingoDocument) astronomy.getNodeDocuments().get(0);
		assertEquals(1, astronomy.getNodeDocuments().size());
		// The stored url has its scheme removed.
		assertEquals("example.org/stars.html", stars.getUrl());
		// The &amp; entity in the link text is decoded.
		assertEquals("Stars & planets", stars.getTitle());
		assertEquals('B', stars.getStatus());
		assertSame(astronomy, stars.getNode());
		// the script link is not accepted
		assertEquals(1, deepSky.getNodeDocuments().size());
		// Three pages in all: stars, galaxies and bread.
		assertEquals(3, root.getPathDocuments().size());

		// the topics are registered with ids in preorder
		assertEquals(4, BingoTreeNode.allClasses.size());
		assertSame(deepSky, BingoTreeNode.getNode("ROOT/Astronomy/Deep sky"));
		// Preorder ids: ROOT 1, Astronomy 2, Deep sky 3, Cooking 4.
		assertEquals(1, BingoTreeNode.getID("ROOT"));
		assertEquals(3, BingoTreeNode.getID("ROOT/Astronomy/Deep sky"));
		assertEquals(4, BingoTreeNode.getID("ROOT/Cooking"));
	}

	@Test
	public void missingFileGivesNoTree() {
		// A missing file yields null rather than an exception.
		assertNull(new BookmarkParser("/nonexistent/bookmarks.html").parseBookmarks());
	}
}
