/*
 * Drives BaseFrame through its menu actions and checks the rows of baseTable, the session's URL
 * buffer and the topic tree. Before each test the bookmark file is parsed again and set as the
 * session root, so changes a test makes to the tree do not reach the next one. Cut and copy fill
 * the URL buffer that paste later reads.
 */
package bingo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bingo.language.LanguageConstants;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BookmarkParser;
import bingo.util.SessionBuffer;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The table rules of the training data window on the imported bookmarks (bingo/data/bookmarks.html:
 * astro1-3 under Astronomy, cook1-3 under Cooking). Needs a display.
 */
public class BaseFrameTest {

    private final SessionBuffer session = SessionBuffer.getInstance();
    private BaseFrame frame;
    private BingoTreeNode astronomy, cooking;

    @Before
    public void importBookmarks() {
        frame = BaseFrame.getInstance();
        BingoTreeNode root = new BookmarkParser("bingo/data/bookmarks.html").parseBookmarks();
        session.setRootNode(root);
        // Child order follows the bookmarks file: index 0 is Astronomy and index 1 is Cooking.
        astronomy = (BingoTreeNode) root.getChildAt(0);
        cooking = (BingoTreeNode) root.getChildAt(1);
    }

    /**
     * The command is the localized label of the key, not the key itself, so the frame matches its
     * actions against LanguageConstants text.
     */
    private void menu(String key) {
        frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED,
                LanguageConstants.getInstance().get(key)));
    }

    private String url(int row) {
        return (String) frame.baseTable.getValueAt(row, 0);
    }

    @Test
    public void cutCopyPasteAndRemoveWorkOnTheTableRows() {
        frame.buildTable(new Vector(astronomy.getNodeDocuments()));
        // Rows 1 and 2 are astro2 and astro3; cutting them leaves astro1 and puts astro3 at buffer
        // index 1.
        frame.table.setRowSelectionInterval(1, 2);
        menu("cut");
        assertEquals(1, frame.baseTable.getRowCount());
        assertEquals("127.0.0.1/astro3.html", ((BingoDocument) session.getURLBuffer().get(1)).getUrl());
        // the table is a working list: the topic keeps its documents
        assertEquals(3, astronomy.getNodeDocuments().size());

        // pasted rows go in at the selected row, in their order
        frame.buildTable(new Vector(cooking.getNodeDocuments()));
        // The table now lists cook1, cook2, cook3, so the two buffered rows go in between cook1
        // and cook2.
        frame.setSelectedIndex(1);
        menu("paste");
        assertEquals(Arrays.asList("127.0.0.1/cook1.html", "127.0.0.1/astro2.html", "127.0.0.1/astro3.html",
                "127.0.0.1/cook2.html", "127.0.0.1/cook3.html"),
                Arrays.asList(url(0), url(1), url(2), url(3), url(4)));

        // copy without a selection takes every row
        frame.table.clearSelection();
        menu("copy");
        // Five rows: cook1, the two pasted rows, cook2 and cook3.
        assertEquals(5, session.getURLBuffer().size());

        frame.setSelectedIndex(1);
        // Removing row 1 (astro2) moves astro3 and cook2 up by one row.
        menu("delButton");
        assertEquals(Arrays.asList("127.0.0.1/cook1.html", "127.0.0.1/astro3.html", "127.0.0.1/cook2.html"),
                Arrays.asList(url(0), url(1), url(2)));

        menu("deleteTable");
        assertEquals(0, frame.baseTable.getRowCount());
    }

    @Test
    public void insertingWithoutACategoryAsksForOneAndAddsNothing() throws Exception {
        BaseDialog dialog = new BaseDialog(frame);
        // text1 is private, so reflection reaches the field that insertURL reads.
        java.lang.reflect.Field field = BaseDialog.class.getDeclaredField("text1");
        field.setAccessible(true);
        ((JTextField) field.get(dialog)).setText("http://127.0.0.1:8000/astro4.html");
        AtomicReference<Object> message = new AtomicReference<>();
        // insertURL shows a modal message and blocks; this thread polls every 100 ms, up to 300
        // times, records the option pane's message and disposes its window on the event thread,
        // which lets insertURL return.
        new Thread(() -> {
            for (int i = 0; i < 300 && message.get() == null; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        message.set(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                        EventQueue.invokeLater(w::dispose);
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        }).start();
        assertFalse(dialog.insertURL());
        assertEquals("Category?", message.get());
        // Six is astro1-3 plus cook1-3, so astro4 was not added anywhere.
        assertEquals(6, session.getRootNode().getPathDocuments().size());
        dialog.dispose();
    }

    @Test
    public void removingTheFalseOnesDropsDocumentsWithoutFeaturesFromTheTree() {
        BingoDocument astro1 = (BingoDocument) astronomy.getNodeDocuments().get(0);
        // Only astro1 gets a feature vector, so of the six documents it alone is kept.
        astro1.setFeatureVector(Arrays.asList("star"));
        menu("deleteFalse");
        assertEquals(Arrays.asList(astro1), session.getRootNode().getPathDocuments());
        assertEquals(0, cooking.getNodeDocuments().size());
    }
}
