package bingo.util;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model behind the URL and class tables of the frames and dialogs. Each row is a Vector of
 * cell values (see getDataVector); the column names are set once with setColumnNames. Subclasses
 * and anonymous subclasses decide which cells are editable.
 */
public class URLClassTableModel extends DefaultTableModel {

	public URLClassTableModel() {
		super();
	}

	/**
	 * Sets the column headers; the number of names is the number of columns.
	 * @param columnNames the header of each column
	 */
	public void setColumnNames(String[] columnNames) {
		setColumnIdentifiers(columnNames);
	}

	/**
	 * Replaces all rows and keeps the column names.
	 * @param rows Vector of rows, each row a Vector of cell values
	 */
	public void setDataVector(Vector rows) {
		// columnIdentifiers is DefaultTableModel's own header vector. Passing it back keeps the
		// names while the rows are replaced.
		setDataVector(rows, columnIdentifiers);
	}

	/**
	 * Removes every row and keeps the column names.
	 */
	public void removeAllRows() {
		// The columns and their names stay.
		setRowCount(0);
	}

	/**
	 * The class of a column is the class of its value in the first row, so that a Boolean column
	 * (for example the allowed flag of the ControlDialog) is shown and edited as a check box.
	 * Without rows, or with null in the first row, it is Object.
	 */
	public Class getColumnClass(int column) {
		if (getRowCount() > 0) {
			// Rows added later with another class in this column still get the renderer and editor
			// chosen for the first row's class.
			Object value = getValueAt(0, column);
			if (value != null)
				return value.getClass();
		}
		return Object.class;
	}
}
