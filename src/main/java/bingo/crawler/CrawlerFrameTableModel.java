package bingo.crawler;

import bingo.util.URLClassTableModel;

/**
 * Table model of the CrawlerFrame.
 */
class CrawlerFrameTableModel extends URLClassTableModel {
	private final CrawlerFrame owner;

	/**
	 * Constructor, simply sets the owner
	 * @param owner the owning frame
	 */
	CrawlerFrameTableModel(CrawlerFrame	owner) {
		super();
		this.owner= owner;

	}

	/**
	 * No cell is editable.
	 */
	public boolean isCellEditable(int x, int y) {
		// Read-only view: no cell is editable in any row or column.
		return false;
	}

}
