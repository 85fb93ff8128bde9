package stored.mi;

import bingo.db.DBInterface;
import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/** Class MiStore
 *  gets results from MiManager and puts them into database, runs as its own thread.
 */
public class MiStore implements Runnable {

  /**
   * Supplies the batch size used for database writes.
   */
  SessionBuffer session;
  /** Hinweis auf den Parent */
  MiManager parent = null;
  /** Vermittler zur Datenbank */
  DBInterface dbinterface;
  /** actual database connection handler*/
  Connection conn;
  /** actual prepared statement */
  PreparedStatement pstmt;
  /** results object */
  Vector results;
  /** batch size for database transfers */
  int batchSize;
  /** number of results added to the batch so far */
  int done;
  /** random generator */
  Random rd;

  /** constructor for MiStore */
  public MiStore(MiManager p) {
    session = SessionBuffer.getInstance();
    batchSize = session.getBatchSize();
    dbinterface = DBInterface.getInstance();
    done = 0;
    parent = p;
    conn = dbinterface.conn;
    rd = new Random();
  }

  /** run() as long as there is something to be computed
   */
  public void run() {
    try {
      pstmt = conn.prepareStatement("UPDATE ClassFeatures SET MI=? WHERE Term=? and " +
                                    "Class_ID=?");
      // The count of assistants includes this store itself, so more than one means workers are
      // still running.
      while (parent.getNumAssistants() > 1 ||     //worker threads still running
             parent.getNumTasks() > 0 ||          //not yet ready
             parent.getNumResults() > 0) {        //results to store
        // Takes the whole pending vector, so the manager never changes it while it is being
        // written here.
        results = parent.getResults();
        if (results != null && results.size() != 0) {
          Enumeration en = results.elements();
          while (en.hasMoreElements()) {
            MiTask res = (MiTask)en.nextElement();
            // Adds a random amount in [0, 0.0001) to the stored MI value.
            pstmt.setDouble(1, res.getMI() + rd.nextDouble() / 10000);
            pstmt.setString(2, res.getTerm());
            pstmt.setInt(3, res.getID());
            pstmt.addBatch();
            // Sends the batch every batchSize rows counted over the whole run; the call after the
            // loop sends the rest.
            if (++done%batchSize == 0) {
              pstmt.executeBatch();
            }
          }
          pstmt.executeBatch();
        }
        else {
          // Polls every 100 ms while no results are waiting.
          try { Thread.sleep(100); }
          catch (Exception e) { e.printStackTrace(); }
        }
      }
      pstmt.close();
      // Changes are committed only once, after all results are written.
      conn.commit();
      conn.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      // nothing was committed: release the connection, MiManager.go() reports the failure
      parent.storeFailure = e;
      try { conn.close(); } catch (Exception e2) { e2.printStackTrace(); }
    }
    // thread finished, signal this
    synchronized (parent.myAssistants) {
      // Leaving the list and notifying wakes MiManager.go().
      parent.myAssistants.remove(this);
      parent.myAssistants.notifyAll();
    }
  }
}
