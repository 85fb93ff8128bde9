/*
 * Sets up the MySQL database for Bingo from SQL script files and records the resulting account in
 * a local data file. The constructor obtains the shared session, whose login values supply both
 * the connection settings and the script placeholder replacements. createSchema runs one script as
 * the admin user and a second as the default user, each through processFile, and then appends an
 * account line. Each open must be paired with closeConnection, because processFile executes on
 * whatever statement the last open left in stmt.
 */
package schema;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Statement;

/**
 * <h3>Bingo schema manager.</h3>
 * This class can be used to create a mysql schema.
 */
public class SchemaManagerMysql {

    /**
     * Shared session; connections come from its getters and the script placeholder values from its
     * static fields.
     */
    private SessionBufferMysql session;
    private Connection conn;
    /**
     * Statement used by processFile; the open methods set it and closeConnection resets it to
     * null, so processFile must run between the two.
     */
    private Statement stmt;
    
    public SchemaManagerMysql() {
        super();
        // Passing true shows the login dialog unless a connection was already made, which fills
        // the user, admin, host and service values; cancelling the dialog exits the program.
        session = SessionBufferMysql.getInstance(true);
    }

    public void createSchema() {
        try {
            // The admin account runs user_mysql.sql first, before the default user connects to run
            // the second script.
            openAdminConnection();
            processFile(new StringBuffer().append(SessionBufferMysql.userDir).append(System.getProperty("file.separator")).append("schema").append(System.getProperty("file.separator")).append("user_mysql.sql").toString());
            closeConnection();
            openConnection();
            processFile(new StringBuffer().append(SessionBufferMysql.userDir).append(System.getProperty("file.separator")).append("schema").append(System.getProperty("file.separator")).append("schema_speed_mysql.sql").toString());
            closeConnection();
           // Reached only when no exception escaped either script run; a single failing statement
           // is caught inside processFile and does not stop the account from being stored.
           storeDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createIndex() {
        try {
            openConnection();
            // Unlike the schema scripts, index.sql is read directly from userDir rather than from
            // its schema subfolder.
            processFile(new StringBuffer().append(SessionBufferMysql.userDir).append(System.getProperty("file.separator")).append("index.sql").toString());
            closeConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a script into commands at blank lines and at lines starting with "--", joins the
     * lines in between with spaces, drops every semicolon and executes each command on stmt. For
     * example, the lines "CREATE TABLE t (" and "a INT);" followed by a blank line run as "CREATE
     * TABLE t ( a INT) ". A failing command is printed and skipped, so the commands after it still
     * run.
     */
    public void processFile(String myFile) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(new File(myFile)));
        String line;
        StringBuffer command;
        String befehl;
    
        boolean finished = false;
        command = new StringBuffer();
        while (!finished) {
            line = reader.readLine();
            // The last command may end at end of file with no closing blank line, so it is
            // executed here.
            if ( line == null ) {
                // EOF, also Befehl ab in die DB
                if ( command.length() > 0 ) {
                    befehl = command.toString().replaceAll(";","");
                    System.out.println(befehl);
                    try {
                    stmt.execute(befehl);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                    befehl = null;
                    command = null;
                }
                finished = true;
                continue;
            }
            // Leerzeilen und Kommentare beenden den aktuellen Befehl
            if (line.trim().length() == 0 || line.startsWith("--")) {
                if ( command.length() > 0 ) {
                    befehl = command.toString().replaceAll(";","");
                    System.out.println(befehl);
                    try {
                    stmt.execute(befehl);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                    befehl = null;
                    command = new StringBuffer();
                }
                continue;
            }

            // ersetze DEFAULT-USER, PASSWORD und SERVICE woertlich; das Passwort steht in einem
            // SQL-String, also werden Backslash und Hochkomma darin verdoppelt
            line = line.replace("$user$",SessionBufferMysql.defaultUser);
            // Example: a password a'b\c is inserted into the script as a''b\\c.
            line = line.replace("$password$",SessionBufferMysql.defaultUserPasswd.replace("\\", "\\\\").replace("'", "''"));
            line = line.replace("$service$",SessionBufferMysql.sServiceName);
            command.append(line);
            command.append(" ");
        }
        reader.close();
    }

    public void DropSchema() {
    }

    public void dropIndex() {
    }
    
    /**
     * Close errors are ignored; nulling both fields makes the next open start fresh.
     */
    void closeConnection() {  
        if (stmt != null) try { stmt.close();} catch (Exception e) {}
        stmt=null;
        if (conn != null) try { conn.close();} catch (Exception e) {}
        conn=null;        
    }

    // A failed login throws, so that createSchema stops before storing the account.
    void openConnection() throws Exception {  
        try {
            this.conn = this.session.getMysqlConnection();
            this.stmt = conn.createStatement();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // A failed login throws, so that createSchema stops before storing the account.
    void openAdminConnection() throws Exception {  
        try {
            this.conn = this.session.getAdminMysqlConnection();
            this.stmt = conn.createStatement();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Appends one line user;password;host;service to bingo/data/accounts.dat under userDir. An
     * existing file is renamed to accounts.tmp and copied back line by line with a newline after
     * each line. The descriptor is then written last, without a trailing newline; on the next run,
     * the copy's newlines are what separate it from the next entry.
     */
    void storeDescriptor() throws Exception {
        String s = System.getProperty("file.separator");
        File file = new File(new StringBuffer().append(SessionBufferMysql.userDir).append(s).append("bingo").append(s).append("data").append(s).append("accounts.dat").toString());
        String descriptor = new StringBuffer().append(SessionBufferMysql.defaultUser).append(";").append(SessionBufferMysql.defaultUserPasswd).append(";").append(SessionBufferMysql.sHost).append(";").append(SessionBufferMysql.sServiceName).toString();
        BufferedWriter to;
        if (file.exists()) {
            File tmp = new File(new StringBuffer().append(SessionBufferMysql.userDir).append(s).append("bingo").append(s).append("data").append(s).append("accounts.tmp").toString());
            file.renameTo(tmp);
            file = new File(new StringBuffer().append(SessionBufferMysql.userDir).append(s).append("bingo").append(s).append("data").append(s).append("accounts.dat").toString());
            BufferedReader from = new BufferedReader(new FileReader(tmp));
            to = new BufferedWriter(new FileWriter(file));
            for (String line = from.readLine(); line != null; line = from.readLine()) {
                to.write(line);
                to.newLine();
            }

            from.close();
            tmp.delete();
        } else {
            to = new BufferedWriter(new FileWriter(file));
        }
        to.write(descriptor);
        to.flush();
        to.close();
    }
    
    public static void main(String[] s) {
        SchemaManagerMysql myManager = new SchemaManagerMysql();
        myManager.createSchema();
        // Exits with status 0 even when createSchema failed, since that method only prints its
        // exceptions.
        System.exit(0);
    }

}
