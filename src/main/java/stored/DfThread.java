/*
 * Computes document frequencies for one node of the class tree and stores them in ClassFeatures.
 * It then removes itself from the parent's myAssistants list and wakes the waiting parent. Each
 * thread opens, commits and closes its own connection, so threads for different classes run
 * independently.
 */
package stored;

import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

@SuppressWarnings("unchecked")
class DfThread implements Runnable {
    private berechne_df parent;
    private BingoTreeNode myClass;
    private int ID;
    private Connection conn;
    private Statement stmt;
    private ResultSet rset;
    private SessionBuffer session;
    private int howMany;

    public DfThread (berechne_df p, BingoTreeNode c, int h) {
        parent = p;
        myClass = c;
        ID = myClass.ID;
        session = SessionBuffer.getInstance();
        howMany = h;
    }

    @SuppressWarnings("deprecation")
	public void run () {
      	int batchSize = session.getBatchSize();
      	try {
            conn = session.getDBConnection();
            stmt = conn.createStatement();

            // N counts distinct documents with status B or M whose class name starts with this
            // node's label, so a node also covers classes whose names extend its label.
            PreparedStatement countStmt = conn.prepareStatement("SELECT count(distinct ID) AS N FROM DocumentFeatures WHERE ID IN "
                    + "  (SELECT ID FROM bingodocuments WHERE status in ( 'B', 'M' ) and Class_ID IN "
                    + "    (SELECT Class_ID FROM Classes WHERE Name LIKE ?)) ");
            countStmt.setString(1, myClass.label + "%");

            ResultSet rset = countStmt.executeQuery();
            rset.next();
            int N = rset.getInt("N");
            countStmt.close();

            PreparedStatement termStmt = conn.prepareStatement("SELECT term, count(distinct ID) AS DF FROM DocumentFeatures WHERE ID IN "
                    + "  (SELECT ID FROM bingodocuments WHERE status in ( 'B', 'M' ) and Class_ID IN "
                    + "    (SELECT Class_ID FROM Classes WHERE Name LIKE ?)) "
                    + " GROUP BY term ORDER BY DF DESC");
            termStmt.setString(1, myClass.label + "%");
            rset = termStmt.executeQuery();

            PreparedStatement pstmt = conn.prepareStatement("INSERT INTO ClassFeatures (Term, DF, IDF, Class_ID) VALUES (?, ?, ?, ?)");
            // The root keeps every term; other nodes keep only the howMany terms with the highest
            // DF, because rows arrive in descending DF order.
            if (myClass.isRoot() == true)
               howMany = Integer.MAX_VALUE;
            int added = 0;
            while (rset.next() && added < howMany) {
            	pstmt.setString(1, rset.getString("TERM"));
            	pstmt.setInt(2, rset.getInt("DF"));
            	// IDF is stored as the plain ratio N/DF, cast to double first to avoid integer
            	// division; with N 200 and DF 50 it is 4.0.
            	pstmt.setDouble(3, (double) N / rset.getInt("DF"));
            	pstmt.setInt(4, myClass.ID);
            	pstmt.addBatch();
                // Flushes when added is 0, batchSize, 2*batchSize and so on; with batchSize 100
                // the first flush sends one row and later ones send 100 each, and the call after
                // the loop sends whatever remains.
                if (added % batchSize == 0) {
                    pstmt.executeBatch();
                }
                added++;
        	}
            pstmt.executeBatch();
            pstmt.close();

            conn.commit();
            System.out.println("DF/IDF for CLASS: " + myClass.label + " (" + added + ")");

        	rset.close();
        	termStmt.close();
        	stmt.close();
        	conn.close();
      	} catch (Exception e) {
            e.printStackTrace();
      	}
      	// This block also runs after a caught exception, so the parent's wait loop still sees this
      	// thread leave the list.
      	synchronized (parent.myAssistants) {
            parent.myAssistants.remove(this);
            parent.myAssistants.notifyAll();
    	}
    }

}
