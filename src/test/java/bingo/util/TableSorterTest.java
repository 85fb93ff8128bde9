/*
 * Checks that TableSorter orders a URLClassTableModel's rows in its view and maps view edits back
 * to model rows.
 */
package bingo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TableSorterTest {

    @Test
    public void sortsNumbersByValueAndWritesEditsToTheModelRow() {
        URLClassTableModel model = new URLClassTableModel();
        TableSorter sorter = new TableSorter(model);
        // Sorting is set before any row exists, so later rows are sorted too; by value -0.5 < 9 <
        // 10 gives c, b, a, where text order would put 10 before 9.
        sorter.sortByColumn(1, true);
        model.setColumnNames(new String[] { "URL", "SVM" });
        model.addRow(new Object[] { "a", "10" });
        model.addRow(new Object[] { "b", "9" });
        model.addRow(new Object[] { "c", "-0.5" });

        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("b", sorter.getValueAt(1, 0));
        assertEquals("a", sorter.getValueAt(2, 0));

        // an edit in the sorted view lands in the model row it shows, and keeps the order
        sorter.setValueAt("x", 0, 0);
        assertEquals("x", model.getValueAt(2, 0));
        assertEquals("x", sorter.getValueAt(0, 0));

        // Descending by URL gives x, b, a, so the edited value now decides its row's place.
        sorter.sortByColumn(0, false);
        assertEquals("x", sorter.getValueAt(0, 0));
        assertEquals("a", sorter.getValueAt(2, 0));
    }
}
