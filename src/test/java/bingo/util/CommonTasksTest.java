package bingo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bingo.LocalSite;
import bingo.crawler.BINGOCrawler;
import bingo.crawler.handler.UrlVerifier;
import bingo.language.LanguageConstants;
import bingo.svmlight.SVMModelBuilder;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import schema.SchemaManagerMysqlTest;
import stored.berechne_df;
import stored.mi.MiManager;

/**
 * The model-building jobs of the desktop on the test database, with the bookmarked pages of
 * bingo/data/bookmarks.html served by LocalSite. The class first runs the steps of the
 * bookmark job below its dialogs (file choice, numbers, SVM window): import, fetch, store,
 * index, DF, MI, feature import, SVM, store the model, prepare the crawler, drop the index.
 */
public class CommonTasksTest {

    private static final String ASTRO1 = LocalSite.BASE + "astro1.html";
    private static CommonTasks tasks;
    /**
     * Counted between indexCreate and indexDrop, since afterwards none remain.
     */
    private static int indexesWhileTraining;

    @BeforeClass
    public static void modelFromBookmarks() throws Exception {
        // The schema and session come first. LocalSite must run before the bookmarked pages are
        // fetched.
        SchemaManagerMysqlTest.createTestSchema();
        SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
                SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
        LocalSite.start();
        // Emptied so that every count in the tests comes from this class's run alone.
        for (String table : new String[] {"bingodocuments", "links", "documentfeatures", "terms",
                "archivefiles", "classifier"}) {
            update("DELETE FROM " + table);
        }
        tasks = CommonTasks.getInstance();
        SessionBuffer session = SessionBuffer.getInstance();
        // importBookmarks below its file dialog
        session.setRootNode(new BookmarkParser("bingo/data/bookmarks.html").parseBookmarks());
        assertTrue(tasks.crawlBookmarks());
        assertTrue(tasks.elementsToDB());
        assertTrue(tasks.indexCreate());
        indexesWhileTraining = count("SELECT COUNT(*) FROM information_schema.statistics "
                + "WHERE table_schema = DATABASE() AND index_name <> 'PRIMARY'");
        // buildModel below its number dialogs and the SVM window
        new berechne_df(20).go();
        // Set before the MI run, which is also given 10.
        session.setFeaturesPerClass(10);
        new MiManager(10).go();
        new BingoFeatureReader().importClassFeatures();
        // Trains on the class features imported just before.
        new SVMModelBuilder().buildAllModels();
        assertTrue(tasks.pushModel());
        assertTrue(tasks.initCrawlerFromDB());
        // Last step, so the tests see no indexes besides the primary keys.
        assertTrue(tasks.indexDrop());
    }

    @Test
    public void bookmarkJobStoresPagesFeaturesScoresAndModel() throws Exception {
        // the bookmarked pages, stored at depth 0 (a crawl from the database adds deeper ones)
        assertEquals(6, count("SELECT COUNT(*) FROM bingodocuments WHERE Status = 'B' AND Depth = 0"));
        assertTrue(count("SELECT COUNT(*) FROM terms") > 0);
        // Checks the indexes indexCreate had built while training.
        assertTrue(indexesWhileTraining >= 9);
        assertEquals(0, count("SELECT COUNT(*) FROM information_schema.statistics "
                + "WHERE table_schema = DATABASE() AND index_name <> 'PRIMARY'"));
        // DF keeps 20 terms for each topic and every term for the root; MI rates the topics'
        assertEquals(20, count("SELECT COUNT(*) FROM classfeatures c, classes k WHERE "
                + "c.Class_ID = k.Class_ID AND k.Name = 'ROOT/Astronomy' AND c.MI IS NOT NULL"));
        assertTrue(count("SELECT COUNT(*) FROM classfeatures WHERE Class_ID = 1") > 20);
        // the SVM of each topic, trained through temp/train.bat, ranks its own pages positive
        assertEquals(6, count("SELECT COUNT(*) FROM bingodocuments WHERE SvmScore > 0 AND Depth = 0"));
        // No svm_ files are left in temp after training.
        assertEquals(0, new File("temp").list((d, name) -> name.startsWith("svm_")).length);
        // pushModel ran once, so there is exactly one stored model.
        assertEquals(1, count("SELECT COUNT(*) FROM classifier"));
        // initCrawlerFromDB marks the stored pages as visited.
        assertTrue(visited(ASTRO1));
    }

    @Test
    public void modelFromDBLoadsTheStoredTreeWithItsModels() throws Exception {
        // A bare root, so modelFromDB must load the stored tree.
        SessionBuffer.getInstance().setRootNode(new BingoTreeNode("ROOT"));
        tasks.modelFromDB();
        BingoTreeNode astronomy = BingoTreeNode.getNode("ROOT/Astronomy");
        assertNotNull(astronomy.classifier);
        BingoDocument page = (BingoDocument) astronomy.getNodeDocuments().get(0);
        assertTrue(astronomy.validate(page).doubleValue() > 0);
    }

    @Test
    public void crawlFromDBOffersTheUnvisitedLinksOfTheTopics() throws Exception {
        // Started before the call, since modelCrawlFromDB blocks on the number dialog.
        answerNumberDialog("10");
        tasks.modelCrawlFromDB();
        // astro4 is linked from the astronomy pages but was never fetched
        assertTrue(visited(LocalSite.BASE + "astro4.html"));
        assertFalse(visited(LocalSite.BASE + "sport2.html"));
        // the offered links start the crawler; stop it, the other tests need no crawl
        SessionBuffer.getCrawler().stop();
    }

    @Test
    public void retrainReadsTheTrainingPagesBackFromTheDatabase() throws Exception {
        // The training data is removed first, so the three cooking pages must come back from the
        // database.
        SessionBuffer.getRootNode().removeTrainingData();
        assertTrue(CommonTasks.elementsFromDB());
        BingoTreeNode cooking = BingoTreeNode.getNode("ROOT/Cooking");
        assertEquals(3, cooking.getNodeDocuments().size());
        BingoDocument page = (BingoDocument) cooking.getNodeDocuments().get(0);
        assertTrue(page.getFeatureVector().size() > 0);
    }

    @Test
    public void treeWrittenToFileComesBackWithItsModels() throws Exception {
        // the desktop's Topic Tree > Save/Load to file, below the file dialogs
        File file = File.createTempFile("tree", ".zip");
        BingoTreeNode root = SessionBuffer.getRootNode();
        // Classifiers are cleared only while writing and restored right after.
        root.prepareSerialization();
        FileInterface.writeZippedObject(root, file.getPath());
        root.restoreSerialization();
        BingoTreeNode read = (BingoTreeNode) FileInterface.readZippedObject(file.getPath());
        read.restoreSerialization();
        SessionBuffer.getInstance().setRootNode(read);
        assertNotNull(BingoTreeNode.getNode("ROOT/Cooking").classifier);
        file.delete();
    }

    @Test
    public void cancelledFeatureDialogsSelectNothing() throws Exception {
        SessionBuffer session = SessionBuffer.getInstance();
        session.setFeaturesPerClass(10);
        // the MI step of the training jobs
        answerNumberDialog(null);
        assertFalse(tasks.berechneMI());
        // the desktop's Features > MI and DF
        for (String key : new String[] {"bDComputeMI", "bDComputeDF"}) {
            answerNumberDialog(null);
            // Sends the desktop's menu command with its language text, as the menu would.
            BINGODesktop.getInstance().actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_PERFORMED, LanguageConstants.getInstance().get(key)));
        }
        assertEquals(10, session.getFeaturesPerClass());
    }

    @Test
    public void storingScoresPassesOverATrainingPageWithoutNode() throws Exception {
        BingoTreeNode root = SessionBuffer.getRootNode();
        // a training page whose node was cleared, as the crawler clears the pages it is done with
        BingoDocument page = new BingoDocument();
        page.setNode(null);
        root.addDocument(page);
        try {
            new SVMModelBuilder().classifyTrainingSamples();
        } finally {
            // Removed in finally, so the other tests see the original documents.
            root.documents.remove(page);
        }
        // Still six: the page without a node neither fails the run nor adds a score.
        assertEquals(6, count("SELECT COUNT(*) FROM bingodocuments WHERE SvmScore > 0 AND Depth = 0"));
    }

    @Test
    public void svmTrainingRunsFromAFolderWithASpaceInItsPath() throws Exception {
        // the program's folder, reached through a path with a space
        File dir = Files.createTempDirectory("bingo dir").toFile();
        File temp = new File(dir, "temp");
        Files.createSymbolicLink(temp.toPath(), new File("temp").getAbsoluteFile().toPath());
        String userDir = System.getProperty("user.dir");
        // Restored in finally, along with the features, the link and the folder.
        System.setProperty("user.dir", dir.getPath());
        SVMModelBuilder builder = new SVMModelBuilder();
        BingoTreeNode root = SessionBuffer.getRootNode();
        BingoTreeNode topic = (BingoTreeNode) root.getChildAt(0);
        try {
            builder.initFeatures();
            assertNotNull(builder.buildModel(root, topic.getPathDocuments(), topic.getOppositePathDocuments()));
        } finally {
            System.setProperty("user.dir", userDir);
            builder.deleteFeatures();
            temp.delete();
            dir.delete();
        }
    }

    @Test
    public void miRunWhoseValuesCannotBeStoredFails() throws Exception {
        // the database refuses every MI value while the column is renamed
        alterMIColumn("MI", "MI_away");
        try {
            // MiManager must throw a RuntimeException. The finally block renames the column back
            // for the later tests.
            new MiManager(10).go();
            fail("the MI run passed without storing its values");
        } catch (RuntimeException expected) {
        } finally {
            alterMIColumn("MI_away", "MI");
        }
    }

    static void alterMIColumn(String from, String to) throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        Statement stmt = conn.createStatement();
        // give up after seconds, not a day, should another connection still hold the table
        stmt.execute("SET SESSION lock_wait_timeout = 10");
        stmt.executeUpdate("ALTER TABLE classfeatures RENAME COLUMN " + from + " TO " + to);
        conn.close();
    }

    static boolean visited(String url) {
        // Asks the crawler's shared queue, so the result depends on the crawls run before.
        return BINGOCrawler.queue.isVisitedPath(UrlVerifier.string2BingoDocument(url).getUrl2r());
    }

    /** Closes the next number dialog with the given number, or cancels it (Escape) for null, from another thread. */
    static void answerNumberDialog(String number) {
        // Polls up to 300 times at 100 ms, about 30 seconds, then gives up without answering.
        new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof NumberInDialog && w.isShowing()) {
                        NumberInDialog nid = (NumberInDialog) w;
                        // Swing components are changed only on the event thread.
                        EventQueue.invokeLater(() -> {
                            // The text field is the first component of the dialog's content pane.
                            javax.swing.JTextField field = (javax.swing.JTextField)
                                    nid.getContentPane().getComponent(0);
                            if (number == null) {
                                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED,
                                        System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
                                return;
                            }
                            // The text is set before dispose, so the caller reads it once the
                            // dialog closes.
                            field.setText(number);
                            nid.dispose();
                        });
                        return;
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    /**
     * Reads the first column of the first row and closes the connection each time.
     */
    static int count(String sql) throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        Statement stmt = conn.createStatement();
        ResultSet rset = stmt.executeQuery(sql);
        rset.next();
        int n = rset.getInt(1);
        conn.close();
        return n;
    }

    static void update(String sql) throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        conn.createStatement().executeUpdate(sql);
        // Committed explicitly, so the deletion holds even on a connection that does not
        // auto-commit.
        conn.commit();
        conn.close();
    }
}
