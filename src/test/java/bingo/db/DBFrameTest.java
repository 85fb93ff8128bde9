/*
 * Tests the database window against a MySQL test schema. Before each test the three tables are
 * emptied and refilled with three documents, the bookmark topic tree is set as the session's root,
 * and a new DBFrame loads the rows and is sorted. Each test then drives the frame or its search
 * dialog with action commands looked up by language key. It checks the table view, the Status
 * column in the database, or the topic tree and training window.
 */
package bingo.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bingo.base.BaseFrame;
import bingo.crawler.handler.UrlVerifier;
import bingo.language.LanguageConstants;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BookmarkParser;
import bingo.util.SessionBuffer;
import bingo.util.TableSorter;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import schema.SchemaManagerMysqlTest;

/**
 * The database window on three stored documents: astro1 (Astronomy, with features), cook1
 * (Cooking, with features) and sport1 (no class, no features). Needs a display.
 */
public class DBFrameTest {

    private static final String SITE = "http://127.0.0.1:8000/";
    private DBFrame frame;
    private BingoTreeNode root;

    @BeforeClass
    public static void connect() throws Exception {
        // Runs once for the class; the session is opened on the test schema, so every
        // getDBConnection below talks to it.
        SchemaManagerMysqlTest.createTestSchema();
        SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
                SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
    }

    @Before
    public void storeDocuments() throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        Statement stmt = conn.createStatement();
        // Emptying all three tables makes each test start from exactly the rows inserted below.
        for (String table : new String[] {"bingodocuments", "documentfeatures", "classes"})
            stmt.executeUpdate("DELETE FROM " + table);
        stmt.executeUpdate("INSERT INTO classes VALUES (1,'ROOT'),(2,'ROOT/Astronomy'),(3,'ROOT/Cooking')");
        PreparedStatement doc = conn.prepareStatement("INSERT INTO bingodocuments "
                + "(ID, URL, Hostname, Status, Class_ID, PageRank, Mime) VALUES (?,?,'127.0.0.1','C',?,?,'text/html')");
        PreparedStatement feature = conn.prepareStatement("INSERT INTO documentfeatures (ID, Term, TF) VALUES (?,?,1)");
        // Each row holds the page, Class_ID, PageRank and one feature term. Class_ID 0 matches no
        // class row, so sport1 has no class, and a null term stores no feature, which the frame
        // shows as "false".
        Object[][] docs = {{"astro1.html", 2, 0.1, "star"}, {"cook1.html", 3, 0.3, "bread"}, {"sport1.html", 0, 0.2, null}};
        for (Object[] d : docs) {
            // The stored ID is the one string2BingoDocument derives for the same URL.
            long id = UrlVerifier.string2BingoDocument(SITE + d[0]).getId();
            doc.setLong(1, id);
            doc.setString(2, SITE + d[0]);
            doc.setInt(3, (Integer) d[1]);
            doc.setDouble(4, (Double) d[2]);
            doc.executeUpdate();
            if (d[3] == null) continue;
            feature.setLong(1, id);
            feature.setString(2, (String) d[3]);
            feature.executeUpdate();
        }
        // The inserts are committed before the frame reads them.
        conn.commit();
        conn.close();
        // the topic tree whose class names the stored documents carry
        root = new BookmarkParser("bingo/data/bookmarks.html").parseBookmarks();
        SessionBuffer.getInstance().setRootNode(root);
        frame = new DBFrame();
        // run is called directly on this thread, so the table is filled before it is sorted.
        frame.run();
        // sorted by PAGERANK, descending: cook1, sport1, astro1
        ((TableSorter) frame.table.getModel()).sortByColumn(5, false);
    }

    /**
     * The frame's commands are the localized button texts, so a key is turned into its text before
     * dispatch.
     */
    private void press(String key) {
        frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED,
                LanguageConstants.getInstance().get(key)));
    }

    /**
     * Returns a view row, which after sorting differs from the model row; -1 if the URL is not
     * shown.
     */
    private int viewRow(String page) {
        for (int r = 0; r < frame.table.getRowCount(); r++)
            if ((SITE + page).equals(frame.table.getValueAt(r, 1))) return r;
        return -1;
    }

    /**
     * Reads the database directly on its own connection; null means the row no longer exists.
     */
    private String status(String page) throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        ResultSet rset = conn.createStatement().executeQuery(
                "SELECT Status FROM bingodocuments WHERE URL = '" + SITE + page + "'");
        String result = rset.next() ? rset.getString(1) : null;
        conn.close();
        return result;
    }

    @Test
    public void selectListsTheStoredDocumentsWithClassAndFeatureFlag() {
        assertEquals(3, frame.dbTableModel.getRowCount());
        int astro = viewRow("astro1.html");
        // astro1 has the lowest PageRank, 0.1, so in descending order it is the last of three
        // rows: view row 2.
        assertEquals(2, astro);
        assertEquals("ROOT/Astronomy", frame.table.getValueAt(astro, 2));
        assertEquals("C", frame.table.getValueAt(astro, 7));
        assertEquals("true", frame.table.getValueAt(astro, 10));
        assertEquals("false", frame.table.getValueAt(viewRow("sport1.html"), 10));
    }

    /** Search reads an empty cell (sport1 has no class) as empty text; Close hides the window every time. */
    @Test
    public void searchPassesEmptyCellsAndCloseWorksEveryTime() throws Exception {
        // The dialog works on the frame in the private static field dbFrame, so the test points
        // that field at its own frame and restores the old value afterwards.
        Field single = DBFrame.class.getDeclaredField("dbFrame");
        single.setAccessible(true);
        Object before = single.get(null);
        single.set(null, frame);
        try {
            DBSearchDialog dialog = new DBSearchDialog();
            // The upper-case query still selects only astro1's row, so the match ignores case.
            dialog.text1.setText("ASTRO");
            dialog.actionPerformed(new ActionEvent(dialog, 0, LanguageConstants.getInstance().get("searchButton")));
            assertArrayEquals(new int[] {viewRow("astro1.html")}, frame.table.getSelectedRows());
        } finally {
            single.set(null, before);
        }
        // A second round checks that the window can be shown and closed again.
        for (int i = 0; i < 2; i++) {
            frame.setVisible(true);
            press("close");
            assertFalse(frame.isVisible());
        }
    }

    /** Refreshes that overlap list each document once. */
    @Test
    public void overlappingRefreshesListEachDocumentOnce() throws Exception {
        // Eight loads run at once on the same frame; three rows afterwards means overlapping loads
        // add no duplicates.
        Thread[] loads = new Thread[8];
        for (int i = 0; i < loads.length; i++) (loads[i] = new Thread(frame)).start();
        for (Thread load : loads) load.join();
        assertEquals(3, frame.dbTableModel.getRowCount());
    }

    @Test
    public void removingTheFalseOnesDeletesThemInTheDatabase() throws Exception {
        // sport1 is the only row flagged false, so only its database row is deleted and its status
        // reads null.
        press("deleteFalse");
        assertEquals(null, status("sport1.html"));
        assertEquals("C", status("astro1.html"));
        assertEquals("C", status("cook1.html"));
        // lets the reselection the action started finish
        Thread.sleep(1000);
    }

    @Test
    public void addingToTrainingDataMovesTheDocumentIntoItsTopicAndTheTrainingWindow() throws Exception {
        // The view row is needed because the table is sorted.
        frame.setSelectedIndex(viewRow("astro1.html"));
        press("trainingButton");
        // The training action sets the stored status to M.
        assertEquals("M", status("astro1.html"));
        // The root's first child is the Astronomy topic, which matches the stored class name
        // ROOT/Astronomy.
        BingoTreeNode astronomy = (BingoTreeNode) root.getChildAt(0);
        ArrayList urls = new ArrayList();
        for (Iterator it = astronomy.getNodeDocuments().iterator(); it.hasNext();)
            urls.add(((BingoDocument) it.next()).getUrl2r().getURL().toString());
        // the three bookmarks and the stored document
        assertEquals(4, urls.size());
        assertTrue(urls.contains(SITE + "astro1.html"));

        // DBToBaseThread adds it to the training data window
        BaseFrame bf = BaseFrame.getInstance();
        // The window is filled by another thread, so the test polls up to 20 times, 100 ms apart.
        // Column 0 holds host and path without the scheme, and column 1 holds the status.
        boolean shown = false;
        for (int i = 0; i < 20 && !shown; i++) {
            for (int r = 0; r < bf.baseTable.getRowCount(); r++)
                shown |= "127.0.0.1/astro1.html".equals(bf.baseTable.getValueAt(r, 0))
                        && "M".equals(bf.baseTable.getValueAt(r, 1));
            if (!shown) Thread.sleep(100);
        }
        assertTrue(shown);
    }
}
