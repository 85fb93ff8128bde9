package schema;

import com.mysql.jdbc.Driver;
import bingo.util.LoginDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <h3>Session buffer.</h3>
 * This class manages Bingo system parameters. It stores those parameters in its only object.
 * To get it, you should call the static method getInstance(). Finally, you can optionally create a database-connection.
 * Use getMysqlConnection for it.
 */
public class SessionBufferMysql {
    public static Hashtable stopWords;
    public static Driver mysqlDriver = null;
    public static int maxProcessingThreads = 20;
    public static int maxStorageThreads = 10;
    public static int batchSize = 100;
    /**
     * 524288 bytes is 512 × 1024, i.e. 0.5 MB.
     */
    public static int chunkSize = 524288;  // 0.5 MB Chunks
    public static boolean dbConnect = false;
    public static String sHost;
    public static String sServiceName;
    public static String userDir = null;
    public static String dataDir = null;
    public static String defaultUser;
    public static String defaultUserPasswd;
    public static String adminUser;
    public static String adminUserPasswd;
    public static Connection mysqlConnection=null;

/**
 * The session-buffers instance.
 */
private static SessionBufferMysql sessionBuffer = null;

/**
 * dataDir is always userDir/sources, and is recomputed only when the single instance is first
 * created.
 */
protected SessionBufferMysql() {
   String s = System.getProperty("file.separator");
   if (userDir==null) userDir = System.getProperty("user.dir");
   dataDir = new StringBuffer().append(userDir).append(s).append("sources").toString();
}

/**
 * Throws if stopWords has not been set, since the field starts null.
 */
public boolean isStopword(String s) {
    return stopWords.containsKey(s);
}
        
public Enumeration getStopwords() {
    return stopWords.elements();
}


/**
 * Returns a new MySQL connection
 * @return the connection.
 * @see java.sql.Connection
 */
public static synchronized Connection getMysqlConnection () {
    Connection oc=null;

    try {
        if (mysqlDriver == null) {
            mysqlDriver = new Driver();
            DriverManager.registerDriver(mysqlDriver);
        }
        String url = new StringBuffer().append("jdbc:mysql://").append(sHost).append("/").append(sServiceName).toString();

        try {
                oc = DriverManager.getConnection(url, defaultUser, defaultUserPasswd);
                oc.setAutoCommit(false);
                dbConnect = true;
        } catch (Exception e) {
                e.printStackTrace();
        }
        // If getConnection failed, oc is still null, so this throws; the outer handler then sets
        // dbConnect false and null is returned.
        oc.setAutoCommit(false);
        dbConnect = true;

    } catch ( Exception q ) {
        q.printStackTrace();
        dbConnect = false;
    }
    return oc;
}

/**
 * Returns a new MySQL connection for the admin user
 * @return the connection.
 * @see java.sql.Connection
 */
public static synchronized Connection getAdminMysqlConnection () {
   Connection oc=null;

   try {
       if (mysqlDriver == null) {
	    mysqlDriver = new Driver();
	    DriverManager.registerDriver(mysqlDriver);
       }
	String url = new StringBuffer().append("jdbc:mysql://").append(sHost).append("/").append(sServiceName).toString();
	try {
		oc = DriverManager.getConnection(url, adminUser, adminUserPasswd);
		oc.setAutoCommit(false);
		dbConnect = true;
	} catch (Exception e) {
	}
	oc.setAutoCommit(false);
	dbConnect = true;
   } catch ( Exception q ) {
	q.printStackTrace();
	dbConnect = false;
   }
	return oc;
}

/**
 * Returns the session-buffers instance.
 * If the session-buffer hasn't been initialized yet, yet initiate it.
 * @return The session-buffers instance.
 */
public static synchronized SessionBufferMysql getInstance() {
	if ( sessionBuffer == null ) {
            sessionBuffer = new SessionBufferMysql();
	}
        return sessionBuffer;
}

/**
 * Returns the session-buffers instance.
 * If the session-buffer hasn't been initialized yet, yet initiate it.
 * @param user  mysql-user.
 * @param pass  mysql-user's password.
 * @param host  mysql-servers name.
 * @param serviceName  mysql-servers service name.
 * @return The session-buffers instance.
 */
public static SessionBufferMysql getInstance(String user, String pass, String host, String serviceName) {
	defaultUser = user;
	defaultUserPasswd = pass;
	sHost = host;
	sServiceName = serviceName;
	if ( sessionBuffer == null ) {
            sessionBuffer = new SessionBufferMysql();
	}
	return sessionBuffer;
}

/**
 * Returns the session-buffers instance.
 * If the session-buffer hasn't been initialized yet, yet initiate it.
 * If the login dialog is not confirmed, terminate the system.
 * @return The session-buffers instance.
 */
public static SessionBufferMysql getInstance(boolean connect) {
	if ( !dbConnect && connect ) {
            LoginDialog lDialog = new LoginDialog(true);
            if (lDialog.isOK()) {
		defaultUser = lDialog.getUser();
		defaultUserPasswd = lDialog.getPassword();
		adminUser = lDialog.getAdminUser();
		adminUserPasswd = lDialog.getAdminPassword();
		sHost = lDialog.getHost();
		sServiceName = lDialog.getSID();
		lDialog = null;
            } else {
		System.exit(0);
            }
	}
	if ( sessionBuffer == null ) {
            sessionBuffer = new SessionBufferMysql();
	}
	return sessionBuffer;
}

public static int getBatchSize() {
    return batchSize;
}

public static int getChunkSize() {
    return chunkSize;
}

}
