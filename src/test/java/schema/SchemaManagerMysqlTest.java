package schema;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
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
        for (String name : new String[] {"user_mysql.sql", "schema_speed_mysql.sql"}) {
            Files.copy(new File("schema", name).toPath(), new File(dir, "schema/" + name).toPath());
        }
        SessionBufferMysql.userDir = dir.getPath();
        SessionBufferMysql.getInstance(USER, PASS, HOST, DB);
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
            ResultSet rset = conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            rset.next();
        }
        conn.close();
        List lines = Files.readAllLines(new File(dir, "bingo/data/accounts.dat").toPath());
        assertEquals("bingo;bingo;localhost;" + DB, lines.get(lines.size() - 1));
    }
}
