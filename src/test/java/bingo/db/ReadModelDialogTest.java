/*
 * Runs the stored-tree round trip from the dialog side. A tree is pushed through DBInterface, then
 * a ReadModelDialog lists it and loads it into the session, and a second dialog deletes it. The
 * dialog's private table is reached through reflection. Buttons are pressed by calling
 * actionPerformed with the localized "load" and "delButton" strings. Schema and session setup in
 * connect must run before any dialog is built.
 */
package bingo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bingo.language.LanguageConstants;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import schema.SchemaManagerMysqlTest;

/**
 * The desktop's Topic Tree > Save tree > To database (DBInterface.pushModel) and Load tree >
 * From database (ReadModelDialog), with the dialog's buttons pressed in code, unshown.
 */
public class ReadModelDialogTest {

    /**
     * Supplies the action command strings used to press the dialog's buttons.
     */
    private static final LanguageConstants lc = LanguageConstants.getInstance();

    @BeforeClass
    public static void connect() throws Exception {
        SchemaManagerMysqlTest.createTestSchema();
        SessionBuffer.getInstance(SchemaManagerMysqlTest.USER, SchemaManagerMysqlTest.PASS,
                SchemaManagerMysqlTest.HOST, SchemaManagerMysqlTest.DB);
    }

    @Test
    public void storedTreeIsListedLoadedAndRemoved() throws Exception {
        String label = "ROOT/Loaded" + System.nanoTime();
        BingoTreeNode root = new BingoTreeNode("ROOT");
        root.add(new BingoTreeNode(label));
        SessionBuffer.getInstance().setRootNode(root);
        // Taken before the push, so the stored timestamp is at least this value. One second is
        // subtracted in the check below because the date is shown in whole seconds. For example,
        // 12:00:00.700 is shown as 12:00:00, and before - 1000 formats as 11:59:59.
        long before = System.currentTimeMillis();
        DBInterface dbi = DBInterface.getInstance();
        dbi.pushModel(0);
        dbi.close();

        ReadModelDialog dialog = new ReadModelDialog(null);
        JTable table = table(dialog);
        // newest first, with the millisecond timestamp shown as a date
        String shown = (String) table.getValueAt(0, 1);
        // Plain string comparison works because yyyy-MM-dd HH:mm:ss is fixed-width with the most
        // significant fields first, so lexical order equals time order.
        assertTrue(shown.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(before - 1000))) >= 0);
        // The id of the newest row is kept to prove later that delete removed it.
        String id = (String) table.getValueAt(0, 0);

        SessionBuffer.getInstance().setRootNode(new BingoTreeNode("OTHER"));
        // No row is selected before load; the check expects the just-pushed tree, listed first, to
        // end up as the session root.
        dialog.actionPerformed(new ActionEvent(dialog, 0, lc.get("load")));
        assertEquals(label, ((BingoTreeNode) SessionBuffer.getRootNode().getChildAt(0)).label);

        dialog = new ReadModelDialog(null);
        table = table(dialog);
        // Delete acts on the selected row, so row 0, the newest tree, is selected explicitly.
        table.setRowSelectionInterval(0, 0);
        dialog.actionPerformed(new ActionEvent(dialog, 0, lc.get("delButton")));
        // The same table object is read again, so this expects the dialog to refresh its rows in
        // place after deleting.
        for (int row = 0; row < table.getRowCount(); row++) {
            assertFalse(id.equals(table.getValueAt(row, 0)));
        }
        dialog.dispose();
    }

    /**
     * The field is looked up by the name "table", so renaming it fails this test at run time, not
     * at compile time.
     */
    private static JTable table(ReadModelDialog dialog) throws Exception {
        java.lang.reflect.Field field = ReadModelDialog.class.getDeclaredField("table");
        field.setAccessible(true);
        return (JTable) field.get(dialog);
    }
}
