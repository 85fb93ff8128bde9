package stored.linkanal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bingo.crawler.handler.UrlVerifier;
import bingo.db.DBInterface;
import bingo.util.SessionBuffer;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import schema.SchemaManagerMysqlTest;

/**
 * Link analysis on the graph a->b, a->c, b->c, c->a, stored as the program stores links
 * (DBInterface.pushLinks), with one bingodocuments row per page.
 */
public class WebRankerTest {

    private static final String[] PAGES = {"a", "b", "c"};
    /**
     * IDs of a, b and c, filled in by insertGraph. read() finds the scores by these IDs.
     */
    private static final long[] ID = new long[3];

    @BeforeClass
    public static void insertGraph() throws Exception {
        SchemaManagerMysqlTest.createTestSchema();
        SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
                SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
        Connection conn = SessionBuffer.getDBConnection();
        Statement stmt = conn.createStatement();
        // Empties both tables, so the graph holds only these three pages and their links.
        stmt.executeUpdate("DELETE FROM links");
        stmt.executeUpdate("DELETE FROM bingodocuments");
        PreparedStatement insert = conn.prepareStatement(
                "INSERT INTO bingodocuments (ID, URL, Status, Class_ID) VALUES (?,?,'C',?)");
        for (int i = 0; i < 3; i++) {
            String url = "http://127.0.0.1:8000/" + PAGES[i] + ".html";
            // the ID the page gets as a crawled document
            ID[i] = UrlVerifier.string2BingoDocument(url).getId();
            insert.setLong(1, ID[i]);
            insert.setString(2, url);
            // a is in class 1, and b and c are in class 2. The BlockRank and topic tests depend on
            // this split.
            insert.setInt(3, i == 0 ? 1 : 2);
            insert.executeUpdate();
        }
        // Committed so that the separate connection DBInterface uses can see the rows.
        conn.commit();
        conn.close();
        DBInterface dbi = DBInterface.getInstance();
        dbi.pushLinks(ID[0], Arrays.asList(url("b"), url("c")));
        dbi.pushLinks(ID[1], Arrays.asList(url("c")));
        dbi.pushLinks(ID[2], Arrays.asList(url("a")));
        dbi.commit();
        dbi.close();
    }

    private static URL url(String page) throws Exception {
        return new URL("http://127.0.0.1:8000/" + page + ".html");
    }

    /** column of the three documents, in the order a, b, c */
    private static double[] read(String column) throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        ResultSet rset = conn.createStatement().executeQuery("SELECT ID, " + column + " FROM bingodocuments");
        HashMap values = new HashMap();
        while (rset.next()) values.put(Long.valueOf(rset.getLong(1)), Double.valueOf(rset.getDouble(2)));
        conn.close();
        double[] result = new double[3];
        // A page with no row gives null here, and the unboxing then throws NullPointerException.
        for (int i = 0; i < 3; i++) result[i] = ((Double) values.get(Long.valueOf(ID[i]))).doubleValue();
        return result;
    }

    @Test
    public void hitsScoresAreStoredOnTheLinkedDocuments() throws Exception {
        WebRanker ranker = new WebRanker();
        ranker.createGraph();
        ranker.calculateHITS(50, 2);
        double[] auth = read("AuthScore");
        double[] hub = read("HubScore");
        // c is linked from a and b, a (the best hub) links to b and c
        assertTrue(auth[2] > auth[1] && auth[2] > auth[0]);
        assertTrue(hub[0] > hub[1] && hub[0] > hub[2]);
        // Both score sets are normalised to sum to 1.
        assertEquals(1.0, auth[0] + auth[1] + auth[2], 1e-4);
        assertEquals(1.0, hub[0] + hub[1] + hub[2], 1e-4);
    }

    @Test
    public void pageRankAndBlockRankAreStoredAsPageRank() throws Exception {
        WebRanker ranker = new WebRanker();
        ranker.createGraph_zd();
        ranker.calculatePageRank_zd(100, 2);
        double[] pr = read("PageRank");
        // stationary: c gets all of b and half of a, a gets all of c
        assertEquals(1.0, pr[0] + pr[1] + pr[2], 1e-4);
        // Without a random jump, a and c would tie at 0.4 and b would hold 0.2. c beats a only
        // through the jump, because c gathers rank from two pages.
        assertTrue(pr[2] > pr[0] && pr[0] > pr[1]);

        ranker.createGraph();
        // topic 2 (b and c) only: the BlockRank moves rank from a to that topic
        WebRanker.BlockPer[][] pers = {{ranker.new BlockPer(2, 1f)}};
        ranker.calculateBlockRank(100, 2, pers);
        double[] br = read("PageRank");
        assertEquals(1.0, br[0] + br[1] + br[2], 1e-3);
        // Compares against the PageRank stored above, so the two runs must stay in this order.
        assertTrue(br[0] < pr[0] && br[2] > pr[2]);
    }

    @Test
    public void topicPageRankKeepsItsTotalWhenTheClassHasAPageOutsideTheGraph() throws Exception {
        Connection conn = SessionBuffer.getDBConnection();
        Statement stmt = conn.createStatement();
        // The classes are replaced so that the name ROOT/Topic resolves to class 2.
        stmt.executeUpdate("DELETE FROM classes");
        stmt.executeUpdate("INSERT INTO classes (Name, Class_ID) VALUES ('ROOT', 1), ('ROOT/Topic', 2)");
        // a page of the topic (with b and c) that no link leads to or from
        stmt.executeUpdate("INSERT INTO bingodocuments (ID, URL, Status, Class_ID) "
                + "VALUES (4711, 'http://127.0.0.1:8000/d.html', 'C', 2)");
        conn.commit();
        try {
            WebRanker ranker = new WebRanker();
            ranker.createGraph();
            // The topic holds b, c and d. d is not in the graph, so its share must go to b and c,
            // keeping the total at 1.
            ranker.calculatePageRankper(100, 2, "ROOT/Topic", 3f);
            double[] pr = read("PageRank");
            assertEquals(1.0, pr[0] + pr[1] + pr[2], 1e-3);
        } finally {
            // Removes d so that other tests see only the three graph pages.
            stmt.executeUpdate("DELETE FROM bingodocuments WHERE ID = 4711");
            conn.commit();
            conn.close();
        }
    }
}
