/*
 * Looks up, for one target URL, the pages that link to it and the pages related to it. Each list
 * comes from the google table when rows exist; otherwise a fresh list is scraped and stored. main
 * reads the target and result count and calls work_google_query, which handles the 'link' rows and
 * then the 'related' rows over one database connection. Each scrape runs a google_hubs or
 * google_similar worker on its own thread, polls its status flag and copies its result vector into
 * a static field that the insert loop then reads.
 */
package bingo.google;

import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

public class google_main {
    /**
     * Set by main; step_1 and step_2 read this field, not the parameter of work_google_query, so
     * it must hold the target before any scrape runs.
     */
    static String ziel;
    static String zahl;
    /**
     * Assigned by step_1 and step_2 only on success, from the worker's result vector; stays null
     * otherwise and is read only when the matching step returned true.
     */
    static Vector vHubs = null;
    static Vector vRelated = null;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Both arguments are required; with fewer than two, an ArrayIndexOutOfBoundsException is
        // thrown before any work. zahl goes into the query string as the number of results to
        // request.
        ziel = args[0];
        zahl = args[1];
        work_google_query(ziel, zahl);
    }

    public static void work_google_query(String ziel, String zahl) {
        Connection conn = null;
        try {
            DriverManager.registerDriver(new OracleDriver());
            conn = DriverManager.getConnection("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=dbhost.example)(PORT=1521)))(CONNECT_DATA=(SID=appdb)))", "DB_USER", "DB_PASSWORD");
            // Cache check: if any 'link' row is stored for this target, no search is made and the
            // stored rows are only logged.
            PreparedStatement stmt = conn.prepareStatement("SELECT * FROM google where type='link' and url=? order by type");
            stmt.setString(1, ziel);

            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
                SessionBuffer.log("HUBS: DB successful", 3);

                do {
                    SessionBuffer.log("Ziel: " + rset.getString("TARGET"), 3);
                    SessionBuffer.log(" + Cache: " + rset.getString("CACHE"), 3);
                    SessionBuffer.log(" + Trans: " + rset.getString("TRANSLATE"), 3);
                    SessionBuffer.log(" + Kateg: " + rset.getString("CATEGORY"), 3);
                } while (rset.next());
            } else {
                // No stored rows, so scrape; this makes up to three attempts of at most 15 seconds
                // each.
                boolean status = step_1(zahl);
                // Step 1, Ergebnisse wieder in DB schreiben

                if (status == true) {
                    SessionBuffer.log("HUBS neu ermittelt:", 3);

                    // vHubs is non-null here because step_1 returns true only after assigning it.
                    // One prepared insert is reused for every record, with the type fixed to
                    // 'link'.
                    Enumeration enumeration = vHubs.elements();
                    PreparedStatement insert = conn.prepareStatement("insert into google (url, type, target, cache, translate, category) values (?, 'link', ?, ?, ?, ?)");

                    while (enumeration.hasMoreElements()) {

                        // Each element is the four-slot array built by the parser: target, cache
                        // link, translation link and category link. Any slot the page did not
                        // supply is null.
                        String[] elem = (String[]) enumeration.nextElement();

                        insert.setString(1, ziel);

                        SessionBuffer.log("URL: " + elem[0], 3);
                        insert.setString(2, elem[0]);

                        SessionBuffer.log(" + Cache: " + elem[1], 3);
                        insert.setString(3, elem[1]);

                        SessionBuffer.log(" + Trans: " + elem[2], 3);
                        insert.setString(4, elem[2]);

                        SessionBuffer.log(" + Kateg: " + elem[3], 3);
                        insert.setString(5, elem[3]);

                        insert.executeUpdate();

                    }
                } else {
                    SessionBuffer.log("HUBS gescheitert", 3);
                }
            }

            // The same cache-or-scrape sequence for 'related' rows; it runs whether or not the
            // link step found or stored anything.
            stmt = conn.prepareStatement("SELECT * FROM google where type='related' and url=? order by type");
            stmt.setString(1, ziel);
            rset = stmt.executeQuery();
            if (rset.next()) {
                SessionBuffer.log("RELATED: DB successful", 3);
                // Step 2, Ergebnisse in DB erhalten
                do {
                    SessionBuffer.log("Ziel: " + rset.getString("TARGET"), 3);
                    SessionBuffer.log(" + Cache: " + rset.getString("CACHE"), 3);
                    SessionBuffer.log(" + Trans: " + rset.getString("TRANSLATE"), 3);
                    SessionBuffer.log(" + Kateg: " + rset.getString("CATEGORY"), 3);
                } while (rset.next());
            } else {

                boolean status = step_2(zahl);
                // Step 2, Ergebnisse wieder in DB schreiben

                if (status == true) {
                    SessionBuffer.log("RELATED neu ermittelt:", 3);

                    Enumeration enumeration = vRelated.elements();
                    PreparedStatement insert = conn.prepareStatement("insert into google (url, type, target, cache, translate, category) values (?, 'related', ?, ?, ?, ?)");

                    while (enumeration.hasMoreElements()) {

                        String[] elem = (String[]) enumeration.nextElement();

                        insert.setString(1, ziel);

                        SessionBuffer.log("URL: " + elem[0], 3);
                        insert.setString(2, elem[0]);

                        SessionBuffer.log(" + Cache: " + elem[1], 3);
                        insert.setString(3, elem[1]);

                        SessionBuffer.log(" + Trans: " + elem[2], 3);
                        insert.setString(4, elem[2]);

                        SessionBuffer.log(" + Kateg: " + elem[3], 3);
                        insert.setString(5, elem[3]);

                        insert.executeUpdate();

                    }
                } else {
                    SessionBuffer.log("RELATED gescheitert", 3);
                }
            }

        } catch (SQLException e) {
            // Any SQL failure ends both steps at that point; rows inserted before it are not
            // rolled back here.
            SessionBuffer.log(e);
        } finally {
            // Closing the connection also closes its statements and result sets, on an error too.
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                SessionBuffer.log(e);
            }
        }
    }

    /**
     * Runs google_hubs on a worker thread and polls its flag every 500 ms. An attempt counts as
     * done only if the flag turns true within 15000 ms, which is 30 polls. Each timed-out attempt
     * is followed by a 10 s pause, and at most three attempts are made, so a target that never
     * finishes costs about 3 × (15 + 10) = 75 s.
     */
    private static boolean step_1(final String zahl) {
        boolean fertig = false;

        int versuche = 0;
        do {

            versuche++;
            try {
                google_hubs prozess = new google_hubs(ziel, zahl);

                Thread loader = new Thread(prozess);
                loader.start();
                int ticker = 0;
                do {
                    Thread.sleep(500);
                    ticker += 500;
                    // A worker that gets a non-200 response, or an exception, ends without setting
                    // the flag, so that attempt always runs the full 15 s.
                    fertig = prozess.getStatus();
                } while (fertig == false && ticker < 15000);
                if (fertig) {
                    vHubs = prozess.getResults();
                    // interrupt only requests a stop; the worker thread is not joined.
                    loader.interrupt();
                } else {
                    // Hier durch Wartezeit herangekommen, also Prozess abbrechen
                    // und neu starten
                    loader.interrupt();
                    Thread.sleep(10000);
                }


            } catch (InterruptedException ie) {
                SessionBuffer.log(ie);
                // An interrupt of this polling thread ends the whole JVM with status 1 instead of
                // returning false.
                System.exit(1);
            }
        } while (fertig == false && versuche < 3);

        return fertig;
    }

    /**
     * Same retry and timing scheme as step_1, but it runs google_similar and stores the results in
     * vRelated.
     */
    private static boolean step_2(final String zahl) {
        boolean fertig = false;

        int versuche = 0;
        do {

            versuche++;
            try {
                google_similar prozess = new google_similar(ziel, zahl);

                Thread loader = new Thread(prozess);
                loader.start();
                int ticker = 0;
                do {
                    Thread.sleep(500);
                    ticker += 500;
                    fertig = prozess.getStatus();
                } while (fertig == false && ticker < 15000);
                if (fertig) {
                    vRelated = prozess.getResults();
                    loader.interrupt();
                } else {
                    // Hier durch Wartezeit herangekommen, also Prozess abbrechen
                    // und neu starten
                    loader.interrupt();
                    Thread.sleep(10000);
                }


            } catch (InterruptedException ie) {
                SessionBuffer.log(ie);
                System.exit(1);
            }
        } while (fertig == false && versuche < 3);

        return fertig;
    }
}
