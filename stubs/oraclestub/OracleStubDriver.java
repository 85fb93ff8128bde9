/*
 * Stand-in for the Oracle server that bingo.google.google_main connects to (none runs here): a JDBC
 * driver that accepts jdbc:oracle:thin: URLs and hands out a connection to the local MariaDB
 * instead, named by the settings
 *   oraclestub.url       e.g. jdbc:mysql://localhost/bingo
 *   oraclestub.user      account (default: the one the code gives)
 *   oraclestub.password
 * Selected with -Djdbc.drivers=oraclestub.OracleStubDriver, which makes DriverManager load it when
 * the first connection is asked for. On loading it deregisters the Oracle drivers registered so
 * far (they would connect to the host the URL names) and registers itself, so it is found before
 * any Oracle driver registered later. The host in the Oracle URL is never contacted.
 */
package oraclestub;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStubDriver implements Driver {

    static final String PREFIX = "jdbc:oracle:thin:";

    static {
        try {
            for (Driver driver : Collections.list(DriverManager.getDrivers())) {
                if (driver.acceptsURL(PREFIX + "@localhost:1521:x")) DriverManager.deregisterDriver(driver);
            }
            DriverManager.registerDriver(new OracleStubDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String target = System.getProperty("oraclestub.url");
        if (target == null) throw new SQLException("oraclestub.url is not set: no database for " + url);
        // The oraclestub settings override the user and password passed in info, which a real
        // driver would use.
        String user = System.getProperty("oraclestub.user", info.getProperty("user"));
        String password = System.getProperty("oraclestub.password", info.getProperty("password"));
        return DriverManager.getConnection(target, user, password);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
