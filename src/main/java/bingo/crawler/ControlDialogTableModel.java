package bingo.crawler;

import bingo.util.URLClassTableModel;

/**
 * Table model of the ControlDialog; only the columns after the second
 * one are editable.
 */
class ControlDialogTableModel extends URLClassTableModel {
	private final ControlDialog owner;

	/**
	 * Constructor
	 * @param owner the owning dialog
	 */
	ControlDialogTableModel(ControlDialog owner) {
		super();
		this.owner= owner;
	}
	
	/**
	 * Checks if the Cell in the Table is editable or not.
	 */
	public boolean isCellEditable(int x, int y) {

		// Columns 0 and 1 are read-only; every later column is editable in any row.
		if(y > 1) {
			return true;
		} else {
			return false;
		}
	}

}
