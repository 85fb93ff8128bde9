package bingo.db;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model of the DBFrame. Each row is the Object[] given to addRow; a row may hold
 * more values than there are columns (DBFrame keeps the document id behind the last column),
 * getRowAt returns the whole array.
 */
public class DBTableModel extends AbstractTableModel {
	/**
	 * Until setColumnNames is called the model has no columns.
	 */
	private String[] columnNames = new String[0];
	private final Vector rows = new Vector();

	/**
	 * Sets the column headers; the number of names is the number of columns.
	 */
	public void setColumnNames(String[] columnNames) {
		// The array itself is kept, so later changes to it show without an event.
		this.columnNames = columnNames;
		fireTableStructureChanged();
	}

	/**
	 * Appends a row.
	 * @param row the cell values, in column order
	 */
	public void addRow(Object[] row) {
		rows.addElement(row);
		// The new row is always the last one.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/**
	 * @param row model row index
	 * @return the array that was added as this row
	 */
	public Object[] getRowAt(int row) {
		return (Object[]) rows.elementAt(row);
	}

	/**
	 * Removes every row; the columns stay.
	 */
	public void removeAllRows() {
		rows.removeAllElements();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		// Each row must have at least as many values as there are columns, or this throws.
		return getRowAt(row)[column];
	}
}
