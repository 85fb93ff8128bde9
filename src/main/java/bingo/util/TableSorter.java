package bingo.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting view of a table model. The JTable shows the sorter; view row i is model row
 * indexes[i]. A click on a column header sorts by that column, ascending, a click with Shift held
 * sorts descending. Cells that read as numbers on both sides are compared as numbers, other
 * Comparable values of the same class by compareTo, everything else by its string; null sorts
 * first.
 *
 * While the model only changes single cells the order is kept. When rows are added or removed,
 * the whole table changes or the columns change, the order is rebuilt on the next access and
 * sorted again by the current column.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private final TableModel model;
	/** view row -> model row; null when it has to be rebuilt */
	private int[] indexes;
	/** column sorted by, -1 while unsorted */
	private int sortColumn = -1;
	private boolean ascending = true;

	/**
	 * @param model the model to show sorted; the sorter listens to its changes
	 */
	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	/**
	 * Sorts by the given column and remembers it for later re-sorting.
	 * @param column model column
	 * @param ascending true for ascending order
	 */
	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		// A null order is rebuilt and sorted on the next cell access.
		indexes = null;
		fireTableDataChanged();
	}

	/**
	 * Sorts again by the current column, e.g. after rows were added to the model.
	 * @param sender the model that changed
	 */
	public void sort(URLClassTableModel sender) {
		// sender is not used; the order is rebuilt from the wrapped model.
		indexes = null;
		fireTableDataChanged();
	}

	/**
	 * Sorts by a column when its header is clicked (Shift: descending).
	 * @param table the table that shows this sorter
	 */
	public void addMouseListenerToHeaderInTable(final JTable table) {
		table.setColumnSelectionAllowed(false);
		final JTableHeader header = table.getTableHeader();
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
				// Only single clicks count. The index is -1 for a click to the right of the last
				// column.
				if (e.getClickCount() == 1 && viewColumn != -1) {
					// Converted so the right model column is sorted even after the user drags
					// columns around.
					int column = table.convertColumnIndexToModel(viewColumn);
					sortByColumn(column, !e.isShiftDown());
				}
			}
		});
	}

	/**
	 * Model row shown in the given view row.
	 */
	private int modelRow(int row) {
		return indexes()[row];
	}

	private synchronized int[] indexes() {
		// The order is also rebuilt when the row count no longer matches the model, so a stale
		// array is never indexed out of range.
		if (indexes == null || indexes.length != model.getRowCount()) {
			int rows = model.getRowCount();
			Integer[] order = new Integer[rows];
			for (int i = 0; i < rows; i++)
				order[i] = Integer.valueOf(i);
			// A sort column that no longer exists gives model order.
			if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
				Arrays.sort(order, new Comparator() {
					public int compare(Object a, Object b) {
						int r = compareValues(model.getValueAt(((Integer) a).intValue(), sortColumn),
								model.getValueAt(((Integer) b).intValue(), sortColumn));
						// Descending only negates the result, so nulls then come last. Arrays.sort
						// on objects is stable, so equal rows keep model order.
						return ascending ? r : -r;
					}
				});
			}
			int[] tmp = new int[rows];
			for (int i = 0; i < rows; i++)
				tmp[i] = order[i].intValue();
			indexes = tmp;
		}
		return indexes;
	}

	private static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		Double da = toNumber(a), db = toNumber(b);
		// As numbers "9" sorts before "10". Compared as strings it would sort after.
		if (da != null && db != null)
			return da.compareTo(db);
		// The same class is required so that compareTo is never handed a foreign type.
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	private static Double toNumber(Object o) {
		if (o instanceof Number)
			return Double.valueOf(((Number) o).doubleValue());
		try {
			// Strings with surrounding spaces, or ones like "1e3" and "NaN", also count as
			// numbers.
			return Double.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void tableChanged(TableModelEvent e) {
		// HEADER_ROW signals that the columns changed.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			indexes = null;
			fireTableStructureChanged();
		} else {
			// a changed cell keeps the order, anything larger is sorted again
			if (e.getType() != TableModelEvent.UPDATE || e.getLastRow() == Integer.MAX_VALUE)
				indexes = null;
			fireTableDataChanged();
		}
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// Only the row is mapped; columns are passed through unchanged.
		return model.isCellEditable(modelRow(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelRow(row), column);
	}
}
