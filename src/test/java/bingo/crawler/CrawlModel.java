package bingo.crawler;

import bingo.LocalSite;
import bingo.db.DBInterface;
import bingo.svmlight.Feature;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BookmarkParser;
import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.biojava.stats.svm.LinearKernel;
import org.biojava.stats.svm.SMOTrainer;
import org.biojava.stats.svm.SimpleSVMTarget;
import org.biojava.stats.svm.tools.SVM_Light;

import schema.SchemaManagerMysqlTest;

/**
 * Test set-up of the crawler tests (no test itself): the schema in the test database, the local
 * site, and a topic tree trained on bingo/data/bookmarks.html. The bookmarked pages are fetched
 * with the crawler as the model-building job does (FeatureDialog: status 'B', depth 0, no
 * database); every term of a topic's pages is one of its features, and each topic's model is
 * trained with biojava's SMO trainer and a linear kernel.
 */
public class CrawlModel {

	/**
	 * Trained once per JVM and reused; training fetches pages and runs the SVM trainer.
	 */
	private static BingoTreeNode root;

	public static synchronized BingoTreeNode setUp() throws Exception {
		LocalSite.start();
		if (root == null) {
			SchemaManagerMysqlTest.createTestSchema();
			SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
					SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
			root = train();
		}
		// Set again on every call, as other tests put their own root node into the session.
		SessionBuffer.getInstance().setRootNode(root);
		// a crawler without links that earlier tests queued and did not fetch
		SessionBuffer.getCrawler().reset();
		clearTables();
		DBInterface dbi = DBInterface.getInstance();
		// The classes table was just emptied, so the tree's classes are written again for crawled
		// pages to refer to.
		dbi.pushClasses(root);
		dbi.commit();
		dbi.close();
		return root;
	}

	public static void clearTables() throws Exception {
		Connection conn = SessionBuffer.getDBConnection();
		Statement st = conn.createStatement();
		for (String t : new String[] {"bingodocuments", "links", "documentfeatures", "archivefiles", "duplicates", "terms", "start_urls", "classes"})
			st.executeUpdate("DELETE FROM " + t);
		// Committed explicitly, so the deletes hold even when the connection does not auto-commit.
		conn.commit();
		conn.close();
	}

	/**
	 * Runs the crawler until its last worm has gone (at most a minute). Worms waiting for the
	 * host's lock count as inactive, so no active worm is no sign of the end.
	 */
	public static void waitForCrawler(URL_Crawler crawler) throws Exception {
		// The first sleep lets the worms start, so isIdle() is not read before any worm runs; then
		// 60 one-second checks.
		Thread.sleep(1000);
		for (int i = 0; i < 60 && !crawler.isIdle(); i++) Thread.sleep(1000);
	}

	private static BingoTreeNode train() throws Exception {
		SessionBuffer session = SessionBuffer.getInstance();
		BingoTreeNode tree = new BookmarkParser("bingo/data/bookmarks.html").parseBookmarks();
		session.setRootNode(tree);

		// fetch and parse the bookmarked pages
		String dbType = SessionBuffer.dbType;
		int depth = SessionBuffer.maxCrawlingDepth;
		// Fetching here uses no database and depth 0, so only the bookmarked pages are loaded; the
		// old values are put back after.
		SessionBuffer.dbType = null;
		SessionBuffer.dbConnect = false;
		SessionBuffer.maxCrawlingDepth = 0;
		BINGOCrawler crawler = SessionBuffer.getCrawler();
		crawler.reset();
		crawler.setLifetime(500);
		for (Iterator it = tree.getPathDocuments().iterator(); it.hasNext();) {
			crawler.addLink(((BingoDocument) it.next()).getUrl2r());
		}
		crawler.go();
		waitForCrawler(crawler);
		// Reset again, so links found on the bookmarked pages do not stay queued for the tests.
		crawler.reset();
		SessionBuffer.dbType = dbType;
		SessionBuffer.dbConnect = true;
		SessionBuffer.maxCrawlingDepth = depth;

		// features: the terms found in at least two pages of a topic, numbered over the tree
		tree.termMapping = new HashMap();
		for (Enumeration e = tree.children(); e.hasMoreElements();) {
			BingoTreeNode topic = (BingoTreeNode) e.nextElement();
			topic.localFeatures = new HashMap();
			HashMap df = new HashMap();
			for (Iterator it = topic.getPathDocuments().iterator(); it.hasNext();) {
				BingoDocument bd = (BingoDocument) it.next();
				// Every bookmarked page must have been fetched; a missing one fails here instead
				// of training on nothing.
				if (bd.getFeatureVector() == null) throw new IllegalStateException("not fetched: " + bd.getUrl());
				for (Iterator f = bd.getFeatureVector().iterator(); f.hasNext();) {
					Object term = ((Feature) f.next()).getTerm();
					// "1" on the first sighting, "2" on any later one; a term in pages a and b
					// ends as "2", one only in a stays "1".
					df.put(term, df.containsKey(term) ? "2" : "1");
				}
			}
			for (Iterator it = df.keySet().iterator(); it.hasNext();) {
				Object term = it.next();
				if (df.get(term).equals("1")) continue;
				Integer id = (Integer) tree.termMapping.get(term);
				// Ids start at 1 and are shared by all topics: the first new term gets 1, and a
				// term kept in both topics keeps its first id.
				if (id == null) tree.termMapping.put(term, id = new Integer(tree.termMapping.size() + 1));
				topic.localFeatures.put(id, new Double(1.0));
			}
		}
		// Runs only after every topic's local features are set.
		tree.buildGlobalFeatures();
		for (Enumeration e = tree.children(); e.hasMoreElements();) {
			BingoTreeNode topic = (BingoTreeNode) e.nextElement();
			SimpleSVMTarget target = new SimpleSVMTarget();
			// The topic's own pages are positives, the other pages negatives.
			add(tree, target, topic.getPathDocuments(), 1.0);
			add(tree, target, topic.getOppositePathDocuments(), -1.0);
			SMOTrainer trainer = new SMOTrainer();
			// C is the SVM's soft-margin cost; epsilon is the trainer's tolerance.
			trainer.setC(10);
			trainer.setEpsilon(1e-6);
			topic.classifier = trainer.trainModel(target, new LinearKernel(), null);
		}
		return tree;
	}

	private static void add(BingoTreeNode tree, SimpleSVMTarget target, List docs, double label) {
		for (Iterator it = docs.iterator(); it.hasNext();) {
			Object[] features = tree.classMapping(BingoTreeNode.documentMapping(((BingoDocument) it.next()).getFeatureVector()));
			// SVM-light lines begin with a label; "0" only fills that place, the real label is
			// passed beside the vector.
			target.addItemTarget(SVM_Light.parseExample("0 " + BingoTreeNode.getLightString(features)).getVector(), label);
		}
	}

}
