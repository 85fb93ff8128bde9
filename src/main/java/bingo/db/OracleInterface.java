/*
 * Implements the same model and archive storage as MySQLInterface for Oracle, using the
 * DBInterface fields conn, stmt, pstmt, rset and session. Blobs are never written as parameters.
 * Each row is first inserted without its blob, then re-selected FOR UPDATE so the BLOB locator can
 * be written through its output stream, and then committed. Reads go the other way, casting the
 * result set to OracleResultSet to obtain the BLOB and stream or copy its bytes. Classifier IDs
 * are computed as one more than the current maximum ID.
 */
package bingo.db;

import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

public class OracleInterface extends DBInterface {

    /**
     * Sets the session explicitly, since every model push and pull reads or writes it.
     */
    public OracleInterface() {
        super();
        session = SessionBuffer.getInstance();
    }

    /**
     * Like the MySQL version, it serializes the root tree node while it is prepared for
     * serialization, restores it afterwards, and logs any failure instead of throwing it.
     */
    public synchronized void pushModel(int iteration) throws Exception {
        BingoTreeNode rootNode = SessionBuffer.getRootNode();
        if (rootNode == null) {
            return;
        }

        SessionBuffer.log("OracleInterface: prepareSerialization", 7);

        rootNode.prepareSerialization();

        SessionBuffer.log("OracleInterface: Serialization prepared!", 7);
        int mType = session.getModellingType();

        try {
            // The default of 1 covers an empty table, where MAX returns NULL and getInt gives 0,
            // so the result is also 1. With a maximum of 7, the new ID is 8.
            int id = 1;
            rset = stmt.executeQuery("SELECT MAX(ID) FROM CLassifier");
            if (rset.next()) {
                id = rset.getInt(1) + 1;
            }
            rset.close();
            rset = null;

            // The Classifier column is not filled here. Its BLOB is written through the locator
            // selected below. The timestamp comes from the database clock through sysdate.
            pstmt = conn.prepareStatement("INSERT INTO Classifier (ID, Timestamp, Type, Step) VALUES (?, sysdate, ?, ? )");
            pstmt.setInt(1, id);
            pstmt.setInt(2, mType);
            pstmt.setInt(3, iteration);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;

            // FOR UPDATE locks the row just inserted so its BLOB locator can be written in this
            // transaction.
            pstmt = conn.prepareStatement("SELECT Classifier FROM Classifier WHERE ID = ? for UPDATE ");
            pstmt.setInt(1, id);
            rset = pstmt.executeQuery();
            // The row was inserted above in the same transaction, so next() is expected to find
            // it.
            rset.next();
            BLOB blob = ((OracleResultSet) rset).getBLOB("CLASSIFIER");
            OutputStream blobOut = blob.getBinaryOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(blobOut);
            SessionBuffer.log("OracleInterface: writeObject(rootNode)", 7);

            oos.writeObject(rootNode);
            SessionBuffer.log("OracleInterface: writing done!", 7);

            // The object stream is flushed before the blob stream, and both are closed before the
            // commit, so every serialized byte reaches the BLOB first.
            oos.flush();
            blobOut.flush();
            blobOut.close();
            blobOut = null;
            oos = null;
            rset.close();
            rset = null;
            pstmt.close();
            pstmt = null;
            // One commit makes both the row and its BLOB content permanent.
            conn.commit();
        } catch (Exception e) {
            SessionBuffer.log(e);
        }
        // Runs whether the store succeeded or not, because failures are caught above.
        rootNode.restoreSerialization();
    }

    /**
     * Missing IDs return without changing the session. Otherwise the model is deserialized
     * straight from the BLOB stream and installed with its modelling type. Errors propagate to the
     * caller.
     */
    public synchronized void pullModel(int id) throws Exception {
        pstmt = conn.prepareStatement("SELECT Classifier, Type FROM Classifier WHERE id=? ");
        pstmt.setInt(1, id);
        rset = pstmt.executeQuery();
        if (!rset.next()) {
            rset.close();
            pstmt.close();
            return;
        }
        BLOB blob = ((OracleResultSet) rset).getBLOB("CLASSIFIER");
        InputStream blobIn = blob.getBinaryStream();
        ObjectInputStream ois = new ObjectInputStream(blobIn);
        BingoTreeNode newRootNode = (BingoTreeNode) ois.readObject();
        if (newRootNode != null) {
            newRootNode.restoreSerialization();
            session.setRootNode(newRootNode);
            session.setModellingType(rset.getInt(2));
        }
        ois.close();
        blobIn.close();
        rset.close();
        pstmt.close();

    }
    // default values of title and preview if those fields are empty
    static String noTitle = "NO Title";
    static String noPreview = "NO Preview";

    // statements to insert and modify data on Oracle DB
    static String pushPreviewsQuery =
            "INSERT INTO ArchiveFiles (ID, Title, Preview) VALUES (?,?,?)";
    /**
     * Selects the Source locator FOR UPDATE so the bytes can be written into it after the row
     * exists.
     */
    static String pushBlobQuery =
            "SELECT Source FROM ArchiveFiles WHERE ID=? FOR UPDATE";

    /**
     * Title and preview are replaced by placeholders when null or empty. The preview row is
     * committed before the blob step, so a blob failure still leaves the row. The blob is written
     * only when streams are stored and 0 < contentLength <= content.length; then the first
     * contentLength bytes are written.
     */
    public synchronized void pushPreviews(long ID, String title, String preview, byte[] content, int contentLength) {
        if (title == null || title.length() <= 0) {
            title = noTitle;
        }
        if (preview == null || preview.length() <= 0) {
            preview = noPreview;
        }
        PreparedStatement pstmt = null;
        OracleResultSet rset = null;
        try {
            pstmt = conn.prepareStatement(pushPreviewsQuery);
            pstmt.setLong(1, ID);
            pstmt.setString(2, title);
            pstmt.setString(3, preview);
            pstmt.execute();
            pstmt.close();
            pstmt = null;
            conn.commit();

            if (SessionBuffer.storeStreams
                    && content != null && content.length > 0 && contentLength <= content.length
                    && contentLength > 0) {

                pstmt = conn.prepareStatement(pushBlobQuery);
                pstmt.setLong(1, ID);
                rset = (OracleResultSet) pstmt.executeQuery();
                // The row was committed just above, so the locked select is expected to return it.
                rset.next();
                BLOB blob = rset.getBLOB(1);
                // Blob positions start at 1: writing starts at the first byte of the locked locator.
                OutputStream out = blob.getBinaryOutputStream(1L);
                out.write(content, 0, contentLength);
                out.flush();
                out.close();
                out = null;
                rset.close();
                rset = null;
                // The commit ends the transaction and with it the row lock taken by FOR UPDATE.
                conn.commit();
                pstmt.close();
                pstmt = null;
            }
        } catch (Exception e) {
            // A duplicate ID fails the insert with ORA-00001 before the blob step, so the existing
            // row is kept and the error is not logged.
            String message = e.getMessage();
            // duplicate-key errors are not logged
            if (message == null || !message.startsWith("ORA-00001")) {
                SessionBuffer.log(e);
            }
            // closes what the failure left open
            try { if (rset != null) rset.close(); } catch (Exception e1) {}
            try { if (pstmt != null) pstmt.close(); } catch (Exception e2) {}
        }
    }

    /**
     * Rows are ordered by descending ID, so the first row is the newest model. When the table is
     * empty, nothing changes. Only the root node is replaced, not the modelling type.
     */
    public synchronized void pullLatestModel() {
        try {
            rset = stmt.executeQuery("SELECT Classifier FROM Classifier ORDER BY ID DESC");
            if (!rset.next()) {
                return;
            }
            BLOB blob = ((OracleResultSet) rset).getBLOB("CLASSIFIER");
            InputStream blobIn = blob.getBinaryStream();
            ObjectInputStream ois = new ObjectInputStream(blobIn);
            BingoTreeNode node = (BingoTreeNode) ois.readObject();
            if (node != null) {
                node.restoreSerialization();
                session.setRootNode(node);
            }
            ois.close();
            blobIn.close();
            rset.close();
        } catch (Exception e) {
            SessionBuffer.log(e);
        }
    }

    /**
     * Returns null when no row has the ID or when a read fails. Otherwise the whole Source BLOB is
     * copied from position 1 for its full length, and bulk is set only when that copy is
     * non-empty.
     */
    public synchronized BingoDocument pullArchiveFile(long id) {
        try {
            BingoDocument ret = null;
            pstmt = conn.prepareStatement("SELECT title, preview, source FROM Archivefiles WHERE ID=?");
            pstmt.setLong(1, id);
            rset = pstmt.executeQuery();
            if (!rset.next()) {
                rset.close();
                pstmt.close();
                return ret;
            }
            ret = new BingoDocument();
            ret.setTitle(rset.getString("title"));
            ret.setPreview(rset.getString("preview"));
            BLOB blob = ((OracleResultSet) rset).getBLOB("source");
            byte[] source = blob.getBytes(1, (int) blob.length());
            if (source != null && source.length > 0) {
                ret.setBulk(source);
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
