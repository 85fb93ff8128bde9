/*
 * Non-modal dialog for editing the crawler's root URLs in a two-column table of URL and class.
 * setRoots fills the table from documents. OK or "Schliessen" runs getRoots, which turns each row
 * into a document and passes the documents and their labels to CrawlerFrame.updateTable, then
 * closes the dialog. Menu items add an empty row, delete the selected row or clear every row. One
 * instance is shared through getInstance.
 */
package bingo.crawler;

import bingo.crawler.handler.UrlVerifier;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.SessionBuffer;
import bingo.util.URLClassTableModel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class RootDialog extends JDialog implements ActionListener {

	private JMenuBar JMenues;

	private JButton ok = new JButton("OK");

	// the model for the list-table
	private URLClassTableModel tableModel;
	private final JTable table;

	private SessionBuffer session = SessionBuffer.getInstance();

	/**
	 * The false argument makes the dialog non-modal, so the parent frame stays usable while it is
	 * open.
	 */
	protected RootDialog(JFrame parentFrame) {
		super(parentFrame, "Root-URLs des Crawlers", false);
		setSize(680, 280);
		Container content = getContentPane();

		String[] columnNames = {
			"ROOT-URL",
			"Klasse"
		};

		// Every cell is editable, so both URL and class can be typed straight into the table.
		tableModel = new URLClassTableModel() {
			public boolean isCellEditable(int x, int y) {
				return true;
			}
		};
		tableModel.setColumnNames(columnNames);
		table = new JTable(tableModel);

		table.setPreferredScrollableViewportSize(new Dimension(680, 240));
		table.setBackground(Color.gray);
		table.setForeground(Color.white);

		JScrollPane scrollpane = new JScrollPane(table);
		content.add(scrollpane, "Center");
		content.add(ok, "South");

		JMenues = new JMenuBar();
		setJMenuBar(JMenues);
		JMenu mFile = new JMenu("URL");
		JMenues.add(mFile);

		JMenuItem miNew = addMenuItem(mFile, "Neu");
		JMenuItem miRemove = addMenuItem(mFile, "Löschen");
		mFile.addSeparator();
		JMenuItem miClose = addMenuItem(mFile, "Schliessen");

		JMenu mEdit = new JMenu("Bearbeiten");
		JMenues.add(mEdit);

		JMenuItem miClear = addMenuItem(mEdit, "Alle löschen");

		ok.addActionListener(this);
		miNew.addActionListener(this);
		miRemove.addActionListener(this);
		miClear.addActionListener(this);
		miClose.addActionListener(this);

		setLocationRelativeTo(BINGODesktop.getInstance());
	}

	private JMenuItem addMenuItem(JMenu target, String text) {
		JMenuItem mi = new JMenuItem(text);
		target.add(mi);
		return mi;
	}

	public void actionPerformed(ActionEvent e) {
		
		try {
			// Commits a cell still being edited so its text is read below. getCellEditor returns
			// null when no cell is being edited, and the resulting NullPointerException is
			// ignored.
			table.getCellEditor().stopCellEditing();
		} catch (NullPointerException npe) {}
		String cmd = e.getActionCommand();
		try {
			// Commands are matched against the button and menu texts, which serve as their action
			// commands, so changing a label also changes the match here.
			if (cmd.equals("OK") || cmd.equals("Schliessen")) {
				getRoots();
				super.dispose();

			} else if (cmd.equals("Neu")) {
				String[] row = { "", "" };
				tableModel.addRow(row);

			} else if (cmd.equals("Löschen")) {
				removeSelected();

			} else if (cmd.equals("Alle löschen")) {
				tableModel.removeAllRows();
			}
		} catch (Exception any) {
			session.log(any);
		}
	}

	/**
	 * Always clears the table first, so null or an empty vector leaves it empty.
	 */
	public void setRoots(Vector rootURLs) {
		tableModel.removeAllRows();
		if (rootURLs == null || rootURLs.size() == 0) return;

		Enumeration enumeration = rootURLs.elements();
		while (enumeration.hasMoreElements()) {
			BingoDocument root = (BingoDocument) enumeration.nextElement();
			String[] row = { root.getUrl(), root.getClassString() };
			tableModel.addRow(row);
		}
	}

	public void getRoots() {
		// Root-URLs in Vector mit BingoDocs kopieren. wenn es für eine
		// URL ein schon existierendes Doc gibt, dann dieses verwenden

		Vector rootURLs = new Vector();
		Vector labels = new Vector();
		Vector vURLs = CrawlerFrame.getInstance().getCrawlerURLs();
		Vector vLabels = CrawlerFrame.getInstance().getLabels();

		for (int i = 0; i < tableModel.getRowCount(); i++) {

			String sURL = (String) table.getValueAt(i, 0);
			String sClass = (String) table.getValueAt(i, 1);
			try {
				BingoDocument temp = null;
				for (Enumeration enumeration = vURLs.elements(); enumeration.hasMoreElements();) {
					BingoDocument b = (BingoDocument) enumeration.nextElement();
					// Exact string comparison: a URL differing only in a trailing slash creates a
					// new document.
					if (sURL.equals(b.getUrl())) {
						
						temp = b;
						break;
					}
				}
				if (temp == null) {
					// New documents are placed under the session's root node.
					temp = UrlVerifier.string2BingoDocument(sURL);
					if (temp != null)
						temp.setNode(session.getRootNode());
				}

				rootURLs.add(temp);
				// Labels holen
				try {
					// Labels are taken from the same document in the crawler's list; new documents
					// get "ROOT-LINK".
					labels.add(vLabels.elementAt(vURLs.indexOf(temp)));
				} catch (ArrayIndexOutOfBoundsException ae) {
					// indexOf returns -1 for a document missing from the crawler's list, and
					// elementAt(-1) throws, which leads here.
					labels.add("ROOT-LINK");
				}

			} catch (Exception e) {
				// A failing row is logged and skipped, and the remaining rows are still processed.
				session.log(e);
			}
		}
		// Entries in rootURLs and labels line up by position, one pair per handled row, in table
		// order.
		CrawlerFrame.getInstance().updateTable(rootURLs, labels);
	}

	private void removeSelected() {
		// With no row selected the index is -1. Any exception from that reaches actionPerformed,
		// which logs it.
		tableModel.removeRow(table.getSelectedRow());

	}

	private static RootDialog rootDialog = null;

	/**
	 * Created on first use. The frame from that first call becomes the parent, and later frames
	 * are ignored.
	 */
	public static RootDialog getInstance(JFrame frame) {
		if (rootDialog == null)
			rootDialog = new RootDialog(frame);
		return rootDialog;
	}

	/**
	 * If this call comes first, the dialog is created with no parent frame.
	 */
	public static RootDialog getInstance() {
		if (rootDialog == null)
			rootDialog = new RootDialog(null);
		return rootDialog;
	}
	public void setSelectedIndex(int i){
		
	}

	/**
	 * Shows the dialog on its own, without a parent frame.
	 */
	public static void main(String[] args) {
		RootDialog r = RootDialog.getInstance();
		r.setVisible(true);
	}

}
