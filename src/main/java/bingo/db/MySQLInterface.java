package bingo.db;

import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;

/**
 * Stores and loads the classifier tree as a Java-serialized blob in the Classifier table.
 */
public class MySQLInterface extends DBInterface {

    /**
     * Does nothing when there is no root node. Failures inside are logged, not rethrown.
     */
    public synchronized void pushModel(int iteration) throws Exception {
        BingoTreeNode rootNode = SessionBuffer.getRootNode();
        if (rootNode == null) {
            return;
        }

        int mType = session.getModellingType();

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(rootNode);
            oos.flush();
            baos.flush();
            // Milliseconds since the epoch, stored in the Timestamp column.
            long timestamp = System.currentTimeMillis();

            pstmt = conn.prepareStatement("INSERT INTO Classifier (Timestamp, Type, Step, Classifier) VALUES ( ?, ?, ?, ?)");
            pstmt.setLong(1,timestamp);
            pstmt.setInt(2, mType);
            pstmt.setInt(3, iteration);
            pstmt.setBytes(4, baos.toByteArray());
            pstmt.executeUpdate();
            pstmt.close();

        } catch (Exception e) {
            SessionBuffer.log(e);
        }
    }

    /**
     * An unknown id returns with the session unchanged. The Type column restores the modelling
     * type together with the tree.
     */
    public synchronized void pullModel(int id) throws Exception {
        pstmt = conn.prepareStatement("SELECT Classifier, Type FROM Classifier WHERE id = ?");
        pstmt.setInt(1, id);
        rset = pstmt.executeQuery();
        if (!rset.next()) {
        	pstmt.close();
            return;
        }
        Blob blob = rset.getBlob(1);
        // Reads the blob through a 1 MiB buffer (1024 * 1024 = 1048576 bytes).
        BufferedInputStream buf = new BufferedInputStream(blob.getBinaryStream(), 1024 * 1024);
        ObjectInputStream ois = new ObjectInputStream(buf);
        BingoTreeNode newnode = (BingoTreeNode) ois.readObject();
        if (newnode != null) {
            newnode.restoreSerialization();
            session.setRootNode(newnode);
            session.setModellingType(rset.getInt(2));
        }
        rset.close();
        pstmt.close();

    }

	@Override
	public synchronized void pushBody(BingoDocument bd) {
	}

	@Override
	public synchronized void pushPreviews(long ID, String title, String preview, byte[] content, int contentLength) {
	}

	@Override
	public synchronized void pullLatestModel() {
	}

	@Override
	public BingoDocument pullArchiveFile(long id) {
		return null;
	}
}
