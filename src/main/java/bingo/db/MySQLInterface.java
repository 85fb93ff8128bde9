/*
 * Stores and loads classifier models and archived documents in MySQL through JDBC, using the conn,
 * stmt, pstmt, rset and session fields that come from DBInterface. Every method that touches these
 * shared fields is synchronized on the instance. pushModel serializes the session's root tree node
 * to bytes and inserts it as a Classifier row. pullModel and pullLatestModel deserialize such a
 * row and install it as the session's root node. pushPreviews inserts an ArchiveFiles row and may
 * then fill its Source blob, which pullArchiveFile reads back into a BingoDocument. pushBody does
 * nothing.
 */
package bingo.db;

import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;

public class MySQLInterface extends DBInterface {

    /**
     * Does nothing when the session has no root node. Otherwise the whole tree is serialized into
     * memory and stored as one row tagged with the modelling type and the given iteration.
     */
    public synchronized void pushModel(int iteration) throws Exception {
        BingoTreeNode rootNode = SessionBuffer.getRootNode();
        if (rootNode == null) {
            return;
        }

        // As in OracleInterface: the models are kept in serializable fields while the tree is
        // written, and put back afterwards even when storing fails.
        rootNode.prepareSerialization();
        int mType = session.getModellingType();

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(rootNode);
            oos.flush();
            baos.flush();
            // The timestamp is stored in milliseconds since the epoch, which is how
            // ReadModelDialog reads it back.
            long timestamp = System.currentTimeMillis();

            // No ID is supplied, so the row's ID is left to the database.
            pstmt = conn.prepareStatement("INSERT INTO Classifier (Timestamp, Type, Step, Classifier) VALUES ( ?, ?, ?, ?)");
            pstmt.setLong(1,timestamp);
            pstmt.setInt(2, mType);
            pstmt.setInt(3, iteration);
            pstmt.setBytes(4, baos.toByteArray());
            pstmt.executeUpdate();
            pstmt.close();
            conn.commit();

        } catch (Exception e) {
            SessionBuffer.log(e);
        }
        // Runs on success and on failure, because the catch above swallows the exception.
        rootNode.restoreSerialization();
    }

    /**
     * An ID with no row returns without changing the session. Otherwise the blob is read through a
     * 1 MB buffer and deserialized. The modelling type is taken from column 2 only when the node
     * is not null. Errors propagate to the caller.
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

	/**
	 * Intentionally empty: document bodies are not stored by this class.
	 */
	public synchronized void pushBody(BingoDocument bd) {
	}

    // default values of title and preview if those fields are empty
    static String noTitle = "NO Title";
    static String noPreview = "NO Preview";

    /**
     * Inserts the row without Source. The blob is added afterwards by pushBlobQuery on the same
     * ID.
     */
    static String pushPreviewsQuery =
            "INSERT INTO ArchiveFiles (ID, Title, Preview) VALUES (?,?,?)";
    static String pushBlobQuery =
            "UPDATE ArchiveFiles SET Source = ? WHERE ID = ?";

    /**
     * Null or empty title and preview are replaced by the placeholder texts. The preview row is
     * committed before the blob is written, so a blob failure still leaves the row. The blob is
     * written only when streams are stored and 0 < contentLength <= content.length; then the
     * first contentLength bytes are stored.
     */
	@Override
	public synchronized void pushPreviews(long ID, String title, String preview, byte[] content, int contentLength) {
        if (title == null || title.length() <= 0) {
            title = noTitle;
        }
        if (preview == null || preview.length() <= 0) {
            preview = noPreview;
        }
        try {
            PreparedStatement pstmt = conn.prepareStatement(pushPreviewsQuery);
            pstmt.setLong(1, ID);
            pstmt.setString(2, title);
            pstmt.setString(3, preview);
            pstmt.execute();
            pstmt.close();
            conn.commit();

            if (SessionBuffer.storeStreams
                    && content != null && content.length > 0 && contentLength <= content.length
                    && contentLength > 0) {
                pstmt = conn.prepareStatement(pushBlobQuery);
                // Example: with 500 content bytes and contentLength 200, the stream covers bytes 0
                // to 199. A contentLength of 600 would already have skipped this block.
                pstmt.setBinaryStream(1, new ByteArrayInputStream(content, 0, contentLength), contentLength);
                pstmt.setLong(2, ID);
                pstmt.executeUpdate();
                pstmt.close();
                conn.commit();
            }
        } catch (Exception e) {
            // A duplicate ID fails the insert before the blob step, so the existing row is left as
            // it was.
            String message = e.getMessage();
            // duplicate-key errors are not logged
            if (message == null || !message.startsWith("Duplicate entry")) {
                SessionBuffer.log(e);
            }
        }
	}

	/**
	 * Loads the row with the highest ID. Unlike pullModel, it replaces only the root node and
	 * leaves the modelling type unchanged. When the table is empty, nothing changes, and errors
	 * are only logged.
	 */
	@Override
	public synchronized void pullLatestModel() {
        try {
            rset = stmt.executeQuery("SELECT Classifier FROM Classifier ORDER BY ID DESC LIMIT 1");
            if (rset.next()) {
                ObjectInputStream ois = new ObjectInputStream(
                        new BufferedInputStream(rset.getBinaryStream(1), 1024 * 1024));
                BingoTreeNode node = (BingoTreeNode) ois.readObject();
                if (node != null) {
                    node.restoreSerialization();
                    session.setRootNode(node);
                }
                ois.close();
            }
            rset.close();
        } catch (Exception e) {
            SessionBuffer.log(e);
        }
	}

	/**
	 * Returns null when no row has the ID or when a query fails. Bulk is set only when Source is
	 * non-empty, so a document stored without a blob comes back with title and preview only.
	 */
	@Override
	public synchronized BingoDocument pullArchiveFile(long id) {
        try {
            BingoDocument ret = null;
            pstmt = conn.prepareStatement("SELECT Title, Preview, Source FROM ArchiveFiles WHERE ID = ?");
            pstmt.setLong(1, id);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                ret = new BingoDocument();
                ret.setTitle(rset.getString(1));
                ret.setPreview(rset.getString(2));
                byte[] source = rset.getBytes(3);
                if (source != null && source.length > 0) {
                    ret.setBulk(source);
                }
            }
            rset.close();
            pstmt.close();
            return ret;
        } catch (Exception e) {
            SessionBuffer.log(e);
            return null;
        }
	}
}
