/*
 * Rebuilds the Classes and ClassFeatures tables from the class tree under the session's root node.
 * go clears both tables and inserts one Classes row per node. It then starts one DfThread per node
 * and blocks until every thread has removed itself from myAssistants. The count passed to the
 * constructor limits how many terms each non-root class keeps.
 */
package stored;

import bingo.db.DBInterface;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class berechne_df {
   /**
    * Shared with DfThread: each thread is added before it starts and removes itself with
    * notifyAll, which drives the wait loop in go.
    */
   public Vector myAssistants;
   private SessionBuffer session;
   private int max_anzahl_terme;
   private Connection conn;

   // Main-Method
   public static void main(String [] args) {
      if ((args == null) || (args.length == 0)) {
         System.out.println("Usage: java berechne_df <number of terms>");
      } else {
         // login, then the topic tree of the latest stored model
         SessionBuffer.getInstance(true);
         DBInterface.getInstance().pullLatestModel();
         // The argument must be an integer; anything else makes parseInt throw before any table is
         // changed.
         new berechne_df(Integer.parseInt(args[0])).go();
         System.exit(0);
      }
   }

   /**
    * Konstruktor: anzahl begrenzt die Anzahl der Terme, die je Klasse gespeichert werden.
    */
   public berechne_df(int anzahl) {
		max_anzahl_terme=anzahl; // begrenzte Anzahl von Termen in die Tabelle schreiben
        session = SessionBuffer.getInstance();
        conn = session.getDBConnection();
   }

   public void go() {
      try {
         myAssistants = new Vector();
         session = SessionBuffer.getInstance();

         Statement stmt = conn.createStatement();
         // Both tables are cleared, so each run replaces all earlier results.
         stmt.executeUpdate("DELETE FROM ClassFeatures");
         stmt.executeUpdate("DELETE FROM Classes");

         PreparedStatement pstmt = conn.prepareStatement("insert into classes (name, class_id) values (?, ?)");

         Collection allClasses = SessionBuffer.getRootNode().allClasses.values();
         Iterator it = allClasses.iterator();
         while (it.hasNext()) {
            BingoTreeNode current = (BingoTreeNode)it.next();
            String myClass = current.label;
            System.out.println(myClass);
            pstmt.setString(1, myClass);
            pstmt.setInt(2, current.ID);
            pstmt.addBatch();
         }
         it = null;

         pstmt.executeBatch();
         conn.commit();
         stmt.close();
         pstmt.close();

         // The class rows are committed before any thread starts, so the threads' queries on
         // Classes see the new names.
         starteThreads(allClasses);
         while (true) {
            if (myAssistants.size() > 0) {
               synchronized(myAssistants) {
                  try {
                     // Checks the size again while holding the lock, so a thread that finished
                     // between the first check and here cannot leave this loop waiting for a
                     // notify that has already happened.
                     if (myAssistants.size() > 0)
                        myAssistants.wait();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            } else {
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void starteThreads(Collection all) {
      Iterator it = all.iterator();
      while (it.hasNext()) {
         BingoTreeNode current = (BingoTreeNode)it.next();
         DfThread assi = new DfThread(this, current, max_anzahl_terme);
         synchronized(myAssistants) {
            // Added before start, so a thread can never remove itself before it is listed.
            myAssistants.add(assi);
         }
         Thread t = new Thread(assi);
         t.start();
      }
      it = null;
   }

}
