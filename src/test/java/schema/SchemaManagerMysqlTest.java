package schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

/**
 * Needs what CI sets up: the database bingo_test on localhost and the admin account bingo_admin
 * (password bingo_admin, all privileges with grant option). The program's account bingo
 * (password bingo) is made by user_mysql.sql.
 */
public class SchemaManagerMysqlTest {

    public static final String USER = "bingo";
    public static final String PASS = "bingo";
    public static final String HOST = "localhost";
    /**
     * Another database can be chosen with -Dtest.db. The password test builds its user name from
     * this value.
     */
    public static final String DB = System.getProperty("test.db", "bingo_test");
    public static final String ADMIN = "bingo_admin";

    /**
     * Creates the schema in the test database through the manager. The scripts are copied into a
     * fresh user dir, so accounts.dat is written there and not into the working copy.
     * @return the user dir
     */
    public static File createTestSchema() throws Exception {
        File dir = Files.createTempDirectory("bingo").toFile();
        new File(dir, "schema").mkdirs();
        new File(dir, "bingo/data").mkdirs();
        // Only these two scripts are copied, because createSchema reads them from the user dir.
        for (String name : new String[] {"user_mysql.sql", "schema_speed_mysql.sql"}) {
            Files.copy(new File("schema", name).toPath(), new File(dir, "schema/" + name).toPath());
        }
        SessionBufferMysql.userDir = dir.getPath();
        SessionBufferMysql.getInstance(USER, PASS, HOST, DB);
        // The admin account is set after getInstance, which names the program's account.
        SessionBufferMysql.adminUser = ADMIN;
        SessionBufferMysql.adminUserPasswd = ADMIN;
        // Marks the login as done, so the manager shows no login dialog.
        SessionBufferMysql.dbConnect = true;
        new SchemaManagerMysql().createSchema();
        return dir;
    }

    @Test
    public void createSchemaMakesAccountAndTablesAndStoresAccount() throws Exception {
        File dir = createTestSchema();
        // connects as the program's account
        Connection conn = SessionBufferMysql.getMysqlConnection();
        for (String table : new String[] {"Classifier", "ArchiveFiles", "BingoDocuments"}) {
            // A missing table makes the query throw, so getting through the loop shows all three
            // tables exist.
            ResultSet rset = conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            rset.next();
        }
        conn.close();
        List lines = Files.readAllLines(new File(dir, "bingo/data/accounts.dat").toPath());
        // Each account that is made is appended as the last line, in the form
        // user;password;host;database.
        assertEquals("bingo;bingo;localhost;" + DB, lines.get(lines.size() - 1));
    }

    /** The password goes into the scripts as typed, a dollar sign, backslash and quote too. */
    @Test
    public void passwordWithDollarBackslashAndQuoteIsStoredAsTyped() throws Exception {
        File dir = createTestSchema();
        // As a Java literal the password is a$1\b'c, with one backslash.
        String user = DB + "_pw", pass = "a$1\\b'c";
        SessionBufferMysql.getInstance(user, pass, HOST, DB);
        try {
            new SchemaManagerMysql().createSchema();
            Connection conn = SessionBufferMysql.getMysqlConnection();
            assertNotNull(conn);
            conn.close();
            List lines = Files.readAllLines(new File(dir, "bingo/data/accounts.dat").toPath());
            assertEquals(user + ";" + pass + ";localhost;" + DB, lines.get(lines.size() - 1));
        } finally {
            // Switches back to the program's account before the admin connection is opened for
            // cleanup.
            SessionBufferMysql.getInstance(USER, PASS, HOST, DB);
            Connection admin = SessionBufferMysql.getAdminMysqlConnection();
            Statement stmt = admin.createStatement();
            // The account may exist for localhost and for any host. IF EXISTS keeps the cleanup
            // going when either one is absent.
            stmt.execute("DROP USER IF EXISTS '" + user + "'@'localhost'");
            stmt.execute("DROP USER IF EXISTS '" + user + "'@'%'");
            admin.close();
        }
    }

    /** A failed login stops the run: no account is stored as made. */
    @Test
    public void wrongAdminPasswordStoresNoAccount() throws Exception {
        File dir = createTestSchema();
        File accounts = new File(dir, "bingo/data/accounts.dat");
        // Deleted first, so a file that exists afterwards can only have been written by this run.
        accounts.delete();
        // The admin login fails. createSchema returns without throwing, otherwise this test would
        // fail.
        SessionBufferMysql.adminUserPasswd = "wrong";
        new SchemaManagerMysql().createSchema();
        assertFalse(accounts.exists());
    }
}
