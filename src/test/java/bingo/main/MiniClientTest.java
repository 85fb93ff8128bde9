/*
 * Runs MiniClient.execute against a local MySQL database. It checks the returned status text:
 * counts for updates and queries, column labels and values placed in the table model, and an
 * "Error: " message for a failing query.
 */
package bingo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class MiniClientTest {

    @Test
    public void executeShowsRowsCountsAndErrors() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/bingo_test", "bingo_admin", "bingo_admin");
        DefaultTableModel model = new DefaultTableModel();
        MiniClient.execute(conn, "CREATE TEMPORARY TABLE mini (a INT)", model);
        // A trailing semicolon is accepted.
        assertEquals("2 row(s) affected", MiniClient.execute(conn, "INSERT INTO mini VALUES (1), (2);", model));
        assertEquals("2 row(s)", MiniClient.execute(conn, "SELECT a AS num FROM mini ORDER BY a", model));
        assertEquals("num", model.getColumnName(0));
        assertEquals(2, model.getValueAt(1, 0));
        assertTrue(MiniClient.execute(conn, "SELECT * FROM missing_table", model).startsWith("Error: "));
        // The failed query leaves the model without the two rows from the earlier SELECT.
        assertEquals(0, model.getRowCount());
        conn.close();
    }
}
