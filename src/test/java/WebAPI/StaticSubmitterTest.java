/*
 * Checks that StaticSubmitter.go writes its link array into the start_urls table of the MySQL test
 * schema, one row for each distinct link.
 */
package WebAPI;

import static org.junit.Assert.assertEquals;

import bingo.util.SessionBuffer;
import schema.SchemaManagerMysqlTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class StaticSubmitterTest {

    /** StartSubmitter's job: every start URL becomes one row of start_urls. */
    @Test
    public void goLoadsTheStartUrls() throws Exception {
        SchemaManagerMysqlTest.createTestSchema();
        // The returned SessionBuffer is not kept; the call is made with the test schema's user,
        // password, host and database before go() runs.
        SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
                SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
        Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/" + SchemaManagerMysqlTest.DB,
                SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS);
        // Emptying the table first means the count below sees only what go() inserts; rows left by
        // an earlier run would raise it.
        conn.createStatement().executeUpdate("DELETE FROM start_urls");

        new StaticSubmitter().go();

        // COUNT(DISTINCT link) equals links.length only when every link is stored and no two are
        // equal; MIN(link) is the smallest string of them.
        ResultSet rset = conn.createStatement().executeQuery("SELECT COUNT(DISTINCT link), MIN(link) FROM start_urls");
        rset.next();
        assertEquals(StaticSubmitter.links.length, rset.getInt(1));
        assertEquals("http://berufenet.arbeitsamt.de/bnet2/G/B4321100medien.html", rset.getString(2));
        conn.close();
    }
}
