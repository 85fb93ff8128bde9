package bingo.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import schema.SchemaManagerMysqlTest;
import searchstub.SearchStub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search queries go through the JVM's HTTP proxy setting to the search stand-in, which answers
 * from the test site's pages and links.
 */
public class GoogleSearchTest {

    /**
     * The page whose links and related pages the stub answers from the test site.
     */
    static final String PAGE = "http://127.0.0.1:8000/astro4.html";
    static SearchStub stub;

    @BeforeClass
    public static void startSearchStub() throws Exception {
        // Serves the files under src/test/resources/site as if they lived at that address.
        stub = new SearchStub("src/test/resources/site@http://127.0.0.1:8000/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start(0) picks a free port. Its number becomes the proxy port, so every plain-http
        // request of this JVM reaches the stub.
        System.setProperty("http.proxyPort", String.valueOf(stub.start(0)));
    }

    @AfterClass
    public static void stopSearchStub() {
        // Cleared so that later tests in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stub.stop();
    }

    /** google_similar parses the related: result page into target and cache link records. */
    @Test
    public void similarParsesTheRelatedPages() {
        // The result count is passed as the string "3", and exactly that many records are expected
        // back.
        google_similar gs = new google_similar(PAGE, "3");
        gs.run();
        // run keeps a failure in getException instead of throwing, so it is checked before the
        // results.
        assertNull(gs.getException());
        assertEquals(3, gs.getResults().size());
        String[] first = (String[]) gs.getResults().get(0);
        // cook4 shares two pages with astro4: both are linked from index, both link to index
        assertEquals("http://127.0.0.1:8000/cook4.html", first[0]);
        // The cache link is a search URL with "cache:" put before the target.
        assertEquals("http://www.google.de/search?q=cache:http://127.0.0.1:8000/cook4.html", first[1]);
    }

    /**
     * google_main stores the link: and related: results in the google table, through the Oracle
     * driver stand-in; a second run finds them stored and adds nothing.
     */
    @Test
    public void mainStoresTheResultsOnce() throws Exception {
        SchemaManagerMysqlTest.createTestSchema();
        String url = "jdbc:mysql://localhost/" + SchemaManagerMysqlTest.DB;
        System.setProperty("oraclestub.url", url);
        System.setProperty("oraclestub.user", SchemaManagerMysqlTest.USER);
        System.setProperty("oraclestub.password", SchemaManagerMysqlTest.PASS);
        Class.forName("oraclestub.OracleStubDriver");
        Connection conn = DriverManager.getConnection(url, SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS);
        // Emptied so that the counts below come from these two runs only.
        conn.createStatement().executeUpdate("DELETE FROM google");

        google_main.main(new String[] {PAGE, "10"});
        // The second run must find the rows and add none, or the 3 and 6 below would double.
        google_main.main(new String[] {PAGE, "10"});

        ResultSet rset = conn.createStatement().executeQuery(
                "SELECT type, COUNT(*), MIN(target) FROM google WHERE url = '" + PAGE + "' GROUP BY type ORDER BY type");
        rset.next();
        // astro2, astro5 and index link to astro4
        assertEquals("link", rset.getString(1));
        assertEquals(3, rset.getInt(2));
        assertEquals("http://127.0.0.1:8000/astro2.html", rset.getString(3));
        rset.next();
        assertEquals("related", rset.getString(1));
        assertEquals(6, rset.getInt(2));
        conn.close();
    }
}
