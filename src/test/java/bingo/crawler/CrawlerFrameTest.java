package bingo.crawler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.UrlVerifier;
import bingo.language.LanguageConstants;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import graph.WebGraph;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

public class CrawlerFrameTest {

	private static LanguageConstants lc = LanguageConstants.getInstance();

	/** Class label of every page in the crawler frame's table, by URL. */
	static HashMap tableClasses(CrawlerFrame frame) {
		HashMap result = new HashMap();
		// Column 0 holds the host-and-file URL, column 1 the class label.
		for (int r = 0; r < frame.crawlerTable.getRowCount(); r++)
			result.put(frame.crawlerTable.getValueAt(r, 0), frame.crawlerTable.getValueAt(r, 1));
		return result;
	}

	/** Sets the start URL in the RootDialog's table, as typed in, and takes it with OK. */
	static void setStartURL(String url) {
		RootDialog dialog = RootDialog.getInstance();
		// Emptying the roots first makes the new row row 0 and the only start URL.
		dialog.setRoots(new Vector());
		// RootDialog's commands are these literal German words, not LanguageConstants texts.
		dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "Neu"));
		// The table is reached as the view of the scroll pane in the first content slot; a layout
		// change breaks this.
		JTable table = (JTable) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView();
		table.setValueAt(url, 0, 0);
		dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "OK"));
	}

	/** Crawls the local site from its start page with the frame's Start. */
	static CrawlerFrame crawl(boolean offline) throws Exception {
		SessionBuffer.useLinkTable = false;
		// offlineCrawling decides which crawler Start creates.
		SessionBuffer.offlineCrawling = offline;
		OfflineCrawler.lifetime = 500;
		CrawlerFrame frame = CrawlerFrame.getInstance();
		// Reset first, so URLs from an earlier crawl do not join this one.
		frame.actionPerformed(new ActionEvent(frame.miReset, 0, lc.get("bDCrawlerReset")));
		setStartURL("http://127.0.0.1:8000/index.html");
		assertEquals(1, frame.getCrawlerURLs().size());
		frame.actionPerformed(new ActionEvent(frame.miStart, 0, lc.get("bDCrawlerStart")));
		// Start returns while worms still run, so the crawl is awaited here.
		CrawlModel.waitForCrawler(frame.crawler);
		return frame;
	}

	/** url (host and file) => class label of the pages in the visualization's graph */
	static HashMap graphClasses(WebGraph graph) throws Exception {
		Field f = WebGraph.class.getDeclaredField("nodeList");
		f.setAccessible(true);
		HashMap result = new HashMap();
		for (Iterator it = ((List) f.get(graph)).iterator(); it.hasNext();) {
			Object node = it.next();
			Field url = node.getClass().getDeclaredField("url"), label = node.getClass().getDeclaredField("label");
			url.setAccessible(true);
			label.setAccessible(true);
			result.put(url.get(node), label.get(node));
		}
		return result;
	}

	@Test
	public void focusedCrawlFromTheFrameClassifiesStoresAndDrawsThePages() throws Exception {
		CrawlModel.setUp();
		// Visualization is on only for this crawl, so the graph fills; it is switched off again
		// for later crawls.
		CrawlerFrame.getInstance().miVis.setState(true);
		CrawlerFrame frame = crawl(false);
		CrawlerFrame.getInstance().miVis.setState(false);

		HashMap classes = tableClasses(frame);
		assertEquals(classes.toString(), "ROOT/Astronomy", classes.get("127.0.0.1/astro4.html"));
		assertEquals("ROOT/Astronomy", classes.get("127.0.0.1/astro5.html"));
		assertEquals("ROOT/Cooking", classes.get("127.0.0.1/cook4.html"));
		assertEquals("ROOT/Cooking", classes.get("127.0.0.1/cook5.html"));
		// Pages that match no topic keep the ROOT label.
		assertEquals("ROOT", classes.get("127.0.0.1/sport1.html"));
		assertEquals("ROOT", classes.get("127.0.0.1/sport2.html"));
		// Seven pages: index, astro4, astro5, cook4, cook5, sport1 and sport2.
		assertEquals(7, frame.crawler.countCrawled());
		Field vis = CrawlerFrame.class.getDeclaredField("visualization");
		vis.setAccessible(true);
		HashMap graph = graphClasses(((Visualization) vis.get(frame)).graph);
		assertEquals(graph.toString(), "ROOT/Astronomy", graph.get("127.0.0.1/astro4.html"));
		// get is null whether sport1 has no node or a node without label; sport2's node must
		// exist.
		assertEquals(null, graph.get("127.0.0.1/sport1.html"));
		assertTrue(graph.containsKey("127.0.0.1/sport2.html"));

		Connection conn = SessionBuffer.getDBConnection();
		// LEFT JOIN keeps documents without a class row; here keys are full URLs with scheme and
		// port, unlike the table's host and file.
		ResultSet rs = conn.createStatement().executeQuery("SELECT d.URL, c.Name, d.SvmScore, d.Status "
				+ "FROM bingodocuments d LEFT JOIN classes c ON c.Class_ID = d.Class_ID");
		HashMap stored = new HashMap();
		while (rs.next()) stored.put(rs.getString(1), rs.getString(2));
		conn.close();
		assertEquals(stored.toString(), "ROOT/Astronomy", stored.get("http://127.0.0.1:8000/astro4.html"));
		assertEquals("ROOT/Cooking", stored.get("http://127.0.0.1:8000/cook5.html"));
		assertEquals("ROOT", stored.get("http://127.0.0.1:8000/sport1.html"));
	}

	/** The offline crawler walks the stored pages and links and shows their stored classes. */
	@Test
	public void offlineCrawlShowsTheStoredClasses() throws Exception {
		CrawlModel.setUp();
		// The online crawl stores pages and links first; the offline crawl reads them back.
		crawl(false);
		CrawlerFrame frame = crawl(true);
		assertTrue(frame.crawler instanceof OfflineCrawler);
		HashMap classes = tableClasses(frame);
		assertEquals(classes.toString(), "ROOT/Astronomy", classes.get("127.0.0.1/astro5.html"));
		assertEquals("ROOT/Cooking", classes.get("127.0.0.1/cook4.html"));
		assertEquals("ROOT", classes.get("127.0.0.1/sport2.html"));
		assertEquals(7, frame.crawler.countCrawled());
		// Remove takes the selected row only; the other pages keep theirs
		int rows = frame.crawlerTable.getRowCount();
		frame.table.setRowSelectionInterval(0, 0);
		frame.actionPerformed(new ActionEvent(frame, 0, lc.get("delButton")));
		assertEquals(rows - 1, frame.crawlerTable.getRowCount());
	}

	/** Pasted pages go in at the selected row in their order; the start URLs keep their own labels. */
	@Test
	public void pasteAndStartURLsKeepEachPagesRowAndLabel() throws Exception {
		CrawlerFrame frame = CrawlerFrame.getInstance();
		Vector docs = new Vector(), labels = new Vector();
		for (String page : new String[] {"astro4", "cook4", "sport1"}) {
			docs.add(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/" + page + ".html"));
			labels.add(page);
		}
		frame.updateTable(docs, labels);
		SessionBuffer session = SessionBuffer.getInstance();
		session.clearURLBuffer();
		session.addURLtoBuffer(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/astro5.html"));
		session.addURLtoBuffer(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/cook5.html"));
		frame.table.setRowSelectionInterval(1, 1);
		frame.actionPerformed(new ActionEvent(frame, 0, lc.get("paste")));
		// Pasted rows get ROOT-LINK and go in at row 1, before cook4; the labels of the rows
		// already there keep their places.
		assertEquals("[astro4, ROOT-LINK, ROOT-LINK, cook4, sport1]", frame.getLabels().toString());
		// Row 2 holds the second pasted page.
		assertEquals("127.0.0.1/cook5.html", ((BingoDocument) frame.getCrawlerURLs().get(2)).getUrl());

		// Start URLs...: delete the first row, OK
		RootDialog dialog = RootDialog.getInstance();
		// The dialog starts from the frame's URLs; after deleting astro4 its OK writes the list
		// back, and each remaining row keeps its own label.
		dialog.setRoots(frame.getCrawlerURLs());
		JTable table = (JTable) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView();
		table.setRowSelectionInterval(0, 0);
		dialog.actionPerformed(new ActionEvent(dialog, 0, "L\u00f6schen"));
		dialog.actionPerformed(new ActionEvent(dialog, 0, "OK"));
		assertEquals("[ROOT-LINK, ROOT-LINK, cook4, sport1]", frame.getLabels().toString());
	}

	/** Search selects the rows that contain the text in any column. */
	@Test
	public void searchSelectsMatchingRows() throws Exception {
		CrawlerFrame frame = CrawlerFrame.getInstance();
		Vector docs = new Vector(), labels = new Vector();
		for (String url : new String[] {"http://127.0.0.1:8000/astro4.html", "http://127.0.0.1:8000/cook4.html"}) {
			docs.add(UrlVerifier.string2BingoDocument(url));
			labels.add("ROOT-LINK");
		}
		frame.updateTable(docs, labels);
		frame.table.clearSelection();
		CrawlerSearchDialog dialog = new CrawlerSearchDialog();
		// Upper case while the URLs are lower case: the match ignores case and finds only row 1,
		// cook4.
		dialog.text1.setText("COOK");
		dialog.actionPerformed(new ActionEvent(dialog, 0, lc.get("searchButton")));
		assertEquals(1, frame.table.getSelectedRows().length);
		assertEquals(1, frame.table.getSelectedRow());
	}

	/** Classify runs the selected pages through the topic tree and shows their new classes. */
	@Test
	public void classifyButtonClassifiesTheSelectedPages() throws Exception {
		BingoTreeNode root = CrawlModel.setUp();
		final CrawlerFrame frame = CrawlerFrame.getInstance();
		BingoDocument astro = (BingoDocument) BingoTreeNode.getNode("ROOT/Astronomy").getNodeDocuments().get(0);
		BingoDocument page = UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/new.html");
		// With astro's features the page should be classified under Astronomy.
		page.setFeatureVector(astro.getFeatureVector());
		Vector docs = new Vector(), labels = new Vector();
		docs.add(page);
		labels.add("ROOT-LINK");
		frame.updateTable(docs, labels);
		// Before Classify, a new page shows the plain ROOT label.
		assertEquals("ROOT", frame.crawlerTable.getValueAt(0, 1));
		frame.table.setRowSelectionInterval(0, 0);
		// the dialog is modal: the button's action returns when it has closed itself
		Thread t = new Thread() {
			public void run() {
				frame.actionPerformed(new ActionEvent(frame, 0, lc.get("classifyButton")));
			}
		};
		t.start();
		// Bounded wait of 20 seconds, so a dialog that never closes fails the test instead of
		// hanging it.
		t.join(20000);
		assertFalse(t.isAlive());
		assertEquals("ROOT/Astronomy", page.getClassString());
		assertTrue(page.getSvmRank() > 0);
		assertEquals("ROOT/Astronomy", frame.crawlerTable.getValueAt(0, 1));
	}

	/** IconDialog's Save keeps the icons in bingo/data/iconfile.dat; the next start reads them back into the graph. */
	@Test
	public void savedIconsAreReadBackAtTheNextStart() throws Exception {
		File file = new File("bingo/data/iconfile.dat");
		byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		// Deleted so the first dialog starts from no saved icons.
		file.delete();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 20 x 20 image; its width is checked later.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
		Visualization vis = Visualization.getInstance();
		try {
			IconDialog dialog = new IconDialog(vis);
			dialog.myIcons.put("ROOT/Astronomy", png.toByteArray());
			dialog.myIcons.put(LinkEvent.eventName[LinkEvent.DOWNLOADED], png.toByteArray());
			dialog.actionPerformed(new ActionEvent(dialog, 0, lc.get("idSave")));
			dialog.dispose();
			// Icons are cleared from the graph, so any page icon afterwards comes from reading the
			// saved file.
			vis.graph.removeIcons();

			IconDialog next = new IconDialog(vis);
			assertArrayEquals(png.toByteArray(), (byte[]) next.myIcons.get("ROOT/Astronomy"));
			// Only class icons are rows; the DOWNLOADED event icon is not listed.
			assertEquals(1, next.actionTable.getRowCount());
			assertEquals("ROOT/Astronomy", next.actionTable.getValueAt(0, 0));
			// Delete Class takes the class's icon with its row
			next.actionTable.setRowSelectionInterval(0, 0);
			next.actionPerformed(new ActionEvent(next, 0, lc.get("idDeleteClass")));
			assertFalse(next.myIcons.containsKey("ROOT/Astronomy"));
			// the downloaded event's icon is the graph's page icon again
			assertEquals(20, new ImageIcon(vis.graph.pageIcon).getIconWidth());
			next.dispose();
		} finally {
			file.delete();
			if (before != null) Files.write(file.toPath(), before);
		}
	}

	/**
	 * Stop waits for the worms; a worm spawned with a link while the database is gone hands the
	 * link back to the queue and leaves, for the crawler and for the offline crawler.
	 */
	@Test
	public void stopEndsWhenASpawnedWormFindsNoDatabase() throws Exception {
		CrawlModel.setUp();
		try {
			BINGOCrawler crawler = SessionBuffer.getCrawler();
			crawler.addLink(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/astro4.html").getUrl2r());
			// getBest takes the link out of the queue.
			url2resolve link = BINGOCrawler.queue.getBest();
			// The host is filled to its limit, so the link has to come back while the host is
			// full.
			fillTheHost();
			BINGOCrawler worm = new BINGOCrawler(link);
			// The worm's database is closed before it runs, so it finds no database.
			worm.dbinterface.close();
			// Registered as a worm, so stop() waits for it.
			BINGOCrawler.worms.add(worm);
			stopWhileSpawning(crawler, worm, BINGOCrawler.worms);
			assertTrue(servedFromTheQueue(link));

			OfflineCrawler offline = new OfflineCrawler();
			offline.reset();
			OfflineCrawler.queue.put(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/cook4.html").getUrl2r());
			link = OfflineCrawler.queue.getBest();
			OfflineCrawler offlineWorm = new OfflineCrawler(link);
			offlineWorm.dbinterface.close();
			OfflineCrawler.worms.add(offlineWorm);
			stopWhileSpawning(offline, offlineWorm, OfflineCrawler.worms);
			// The offline queue must hand back the very same link object.
			assertSame(link, OfflineCrawler.queue.getBest());
		} finally {
			// The stopped flags are static; clearing them lets later crawls run.
			BINGOCrawler.stopped = false;
			OfflineCrawler.stopped = false;
		}
	}

	/** Starts the worm once stop() waits for the worms, and asserts that stop() then returns. */
	private static void stopWhileSpawning(final URL_Crawler crawler, Runnable worm, Object worms) throws Exception {
		Thread stop = new Thread() {
			public void run() {
				crawler.stop();
			}
		};
		// A daemon thread, so a stop() that never returns does not keep the JVM alive.
		stop.setDaemon(true);
		stop.start();
		// Waits up to 5 seconds for stop() to be waiting on the worm list before the worm starts.
		for (int i = 0; i < 100 && stop.getState() != Thread.State.WAITING; i++) Thread.sleep(50);
		new Thread(worm).start();
		stop.join(5000);
		// Read before notifyAll, which would let a waiting stop() finish and hide the failure.
		boolean waiting = stop.isAlive();
		// a stop() still waiting is woken, so that it gives the crawler free for the next tests
		synchronized (worms) {
			worms.notifyAll();
		}
		assertFalse(waiting);
	}

	/** A worm whose database goes away while it holds a link hands the link back to the queue. */
	@Test
	public void wormThatLosesTheDatabaseHandsItsLinkBack() throws Exception {
		CrawlModel.setUp();
		// The service name is static; it is kept for the finally block.
		String database = SessionBuffer.sServiceName;
		try {
			SessionBuffer.getCrawler().addLink(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/astro4.html").getUrl2r());
			url2resolve link = BINGOCrawler.queue.getBest();
			fillTheHost();
			BINGOCrawler worm = new BINGOCrawler(link);
			// the server is gone: the connection is closed and a new one cannot be opened
			SessionBuffer.sServiceName = "bingo_gone";
			worm.dbinterface.conn.close();
			Thread t = new Thread(worm);
			t.start();
			t.join(10000);
			assertFalse(t.isAlive());
			assertTrue(servedFromTheQueue(link));
		} finally {
			SessionBuffer.sServiceName = database;
		}
	}

	/** Queues more pages of the local site's host, up to the frontier's 200 links a host. */
	private static void fillTheHost() {
		// 199 more pages plus the link already queued make the 200.
		for (int i = 1; i < 200; i++)
			SessionBuffer.getCrawler().addLink(UrlVerifier.string2BingoDocument("http://127.0.0.1:8000/more" + i + ".html").getUrl2r());
	}

	/** Takes the queued links, releasing each host lock, until the given one comes or none is left. */
	private static boolean servedFromTheQueue(url2resolve link) {
		for (url2resolve u; (u = BINGOCrawler.queue.getBest()) != null; ) {
			// Releases the host lock that getBest took for the link it handed out.
			BINGOCrawler.queue.unsetLock(u);
			// Compared by identity: the handed-back object must be the same link.
			if (u == link) return true;
		}
		return false;
	}

	/** The offline crawler finishes a link without a page and leaves the worm list when its queue is empty. */
	@Test
	public void offlineWormFinishesALinkWithoutPage() throws Exception {
		CrawlModel.setUp();
		new OfflineCrawler().reset();
		OfflineCrawler.lifetime = 500;
		OfflineCrawler worm = new OfflineCrawler(new url2resolve(new URL("http://127.0.0.1:8000/index.html"), 0f, null));
		OfflineCrawler.worms.add(worm);
		Thread t = new Thread(worm);
		t.start();
		t.join(10000);
		// The worm takes itself off the worm list when it ends.
		assertFalse(OfflineCrawler.worms.contains(worm));
	}
}
