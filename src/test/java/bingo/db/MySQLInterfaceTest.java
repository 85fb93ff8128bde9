/*
 * Checks the database interface against a freshly created test schema. One test stores a topic
 * tree carrying an SVM model and reads it back; the other stores a document preview with its
 * content bytes and reads it back as an archive file. The class setup runs in a fixed order:
 * create the schema, open the session buffer with the test credentials, then take the shared
 * DBInterface and require it to be valid. Both tests key their rows on System.nanoTime so rows
 * left from earlier runs cannot match.
 */
package bingo.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import org.biojava.stats.svm.LinearKernel;
import org.biojava.stats.svm.SimpleSVMClassifierModel;
import org.biojava.stats.svm.SparseVector;
import org.junit.BeforeClass;
import org.junit.Test;

import schema.SchemaManagerMysqlTest;

/**
 * Runs on the test database of SchemaManagerMysqlTest, whose schema it creates first.
 */
public class MySQLInterfaceTest {

    /**
     * Shared by both tests and set once in connect.
     */
    private static DBInterface db;

    @BeforeClass
    public static void connect() throws Exception {
        SchemaManagerMysqlTest.createTestSchema();
        SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
                SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
        db = DBInterface.getInstance();
        assertTrue(db.isValid());
    }

    @Test
    public void pushedModelComesBackWithItsClassifier() throws Exception {
        BingoTreeNode root = new BingoTreeNode("ROOT");
        // a new label each run, so an older row cannot pass for this one
        String label = "ROOT/Sport" + System.nanoTime();
        BingoTreeNode sport = new BingoTreeNode(label);
        root.add(sport);
        SparseVector item = new SparseVector();
        item.put(1, 2.0);
        // The model has one support vector {1:2.0} with alpha 0.5 and threshold 0.25. The linear
        // kernel of the item with itself is 2*2 = 4, so 0.5*4 = 2.0 is combined with the
        // threshold. The final check needs only the stored and original scores to agree, not this
        // value.
        SimpleSVMClassifierModel model = new SimpleSVMClassifierModel(new LinearKernel());
        model.addItemAlpha(item, 0.5);
        model.setThreshold(0.25);
        sport.classifier = model;
        SessionBuffer session = SessionBuffer.getInstance();
        session.setRootNode(root);
        db.pushModel(3);
        // Pushing leaves the model on the in-memory node in place.
        assertTrue(sport.classifier != null);

        // Replacing the root means the checks below pass only if pullLatestModel installs the
        // stored tree.
        session.setRootNode(new BingoTreeNode("OTHER"));
        db.pullLatestModel();
        BingoTreeNode pulled = SessionBuffer.getRootNode();
        assertEquals("ROOT", pulled.label);
        BingoTreeNode child = (BingoTreeNode) pulled.getChildAt(0);
        assertEquals(label, child.label);
        // Matching scores within 1e-9 show that the support vector, alpha and threshold came back,
        // not merely some classifier object.
        assertEquals(model.classify(item), child.classifier.classify(item), 1e-9);
    }

    @Test
    public void previewsAndFirstContentBytesComeBackAsArchiveFile() {
        long id = System.nanoTime();
        // The bulk check below depends on this flag being on.
        SessionBuffer.storeStreams = true;
        // The title is empty and only 3 of the 4 bytes are expected back. So an empty title reads
        // back as "NO Title", and the last argument limits how many content bytes are stored.
        db.pushPreviews(id, "", "a preview", new byte[] {1, 2, 3, 4}, 3);
        BingoDocument doc = db.pullArchiveFile(id);
        assertEquals("NO Title", doc.getTitle());
        assertEquals("a preview", doc.getPreview());
        assertArrayEquals(new byte[] {1, 2, 3}, doc.getBulk());
        // An id that was never pushed yields null rather than an empty document.
        assertNull(db.pullArchiveFile(id + 1));
    }
}
