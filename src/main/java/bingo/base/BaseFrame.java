/*
 * Shows the session's topic tree on the left and, on the right, a table of the documents stored at
 * the selected tree node, and lets the user edit that document list. The constructor builds the
 * table, tree, buttons and menus and routes every button and menu item to actionPerformed.
 * actionPerformed picks a branch by matching the action command against the label looked up under
 * the key used to create the control. The shared state is vURLs, the Vector of BingoDocument
 * objects behind the table: row i of the table is always element i of vURLs, and buildTable
 * replaces both together. Cut, copy and paste pass documents through the SessionBuffer URL buffer,
 * and getInstance lazily creates the frame and adds it to the desktop.
 */
package bingo.base;

import bingo.crawler.CrawlerFrame;
import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BookmarkParser;
import bingo.util.BrowserLauncher;
import bingo.util.ParserFrame;
import bingo.util.SessionBuffer;
import bingo.util.TreeUpdateListener;
import bingo.util.URLClassTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements the frame to view the results of file importing and to
 * manipulate (add/delete/cut/paste docs to/from the target data) the
 * target data.
 */
public class BaseFrame extends JInternalFrame 
implements TreeUpdateListener, ActionListener {
	
	/**
	 * Labels are fetched from this one instance both when the controls are built and when
	 * actionPerformed recognizes them, so both sides must use the same keys.
	 */
	private static LanguageConstants lc = LanguageConstants.getInstance();
	private SessionBuffer session = SessionBuffer.getInstance();
	private JMenuBar menuBar;
	private JPanel 
		panel1 = new JPanel(),
		panel2 = new JPanel();
	private JButton 
		bCrawl = new JButton(lc.get("crawlerButton")),
		bNew = new JButton(lc.get("newButton")),
		bRemove = new JButton(lc.get("delButton")),
		bFeatures = new JButton(lc.get("computeButton")),
		bView = new JButton(lc.get("sourceButton")),
		bBrowser = new JButton(lc.get("browserButton")),
		bShowFeat = new JButton(lc.get("featureButton")),
		bShowLinks = new JButton(lc.get("linkButton"));
	
	/**
	 * Five columns, in the order buildTable fills each row; the constructor's width loop indexes
	 * columns 0 to 4 and relies on this count.
	 */
	private static final String[] columnNames = {"URL", "STATUS", "TITLE", "MIME", "FEATURES"};
	
	public URLClassTableModel baseTable;
	public final JTable table;
	
	/**
	 * The documents behind the table rows, index-aligned with them; buildTable, clearTable and the
	 * tree listener replace it, while paste and addNewTableEntry change it in place.
	 */
	private Vector vURLs = null;
	/**
	 * Root created at construction only; updateTree later puts other roots into treeModel without
	 * changing this field.
	 */
	private BingoTreeNode top;
	private DefaultTreeModel treeModel;
	private final JTree tree;
	
	private JLabel label3 = new JLabel();
	/**
	 * Places the tree on the left and the table on the right.
	 */
	private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private Font font = new Font("Serif", Font.ITALIC, 16);
	
	
	/** Creates the frame and initalizes all GUI components
	 */
	protected BaseFrame(String myTitle) {
		
		// The four flags make the internal frame resizable, closable, maximizable and iconifiable.
		super(myTitle, true, true, true, true);
		
		// Closing only hides the frame, so the instance held by getInstance stays usable and is
		// shown again rather than rebuilt.
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		session.registerForTreeUpdating(this);

		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());
		
		// Every cell reports itself as not editable, so the user cannot type into the table.
		baseTable = new URLClassTableModel() {
			public boolean isCellEditable(int x, int y) {
				return false;
			}
		};
		
		baseTable.setColumnNames(columnNames);
		table = new JTable(baseTable);
		table.setPreferredScrollableViewportSize(new Dimension(625, 620));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		TableColumn column = null;
		// URL and TITLE (columns 0 and 2) get 175 pixels; STATUS, MIME and FEATURES get 50.
		for (int i = 0; i < 5; i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0)
				column.setPreferredWidth(175);
			else if (i == 2)
				column.setPreferredWidth(175);
			else
				column.setPreferredWidth(50);
		}
		table.setBackground(Color.gray);
		table.setForeground(Color.white);
		
		panel1.setLayout(new BorderLayout());
		panel2.setLayout(new FlowLayout());
		
		panel2.add(bCrawl);
		panel2.add(bNew);
		panel2.add(bRemove);
		panel2.add(bView);
		panel2.add(bBrowser);
		panel2.add(bShowFeat);
		panel2.add(bShowLinks);
		panel2.add(bFeatures);
		
		JScrollPane tableScrollPane = new JScrollPane(table);

		top = new BingoTreeNode("ROOT");
		treeModel = new DefaultTreeModel(top);
		// Runs before the JTree exists; updateTree touches only treeModel, the table and label3,
		// so the model already holds the root and vURLs holds the root's documents when the tree
		// is built.
		updateTree(top);
		tree = new JTree(treeModel);
		
		tree.getSelectionModel().setSelectionMode
		 (TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// On selection, the table shows the node's documents followed by its junk entries not
		// already present; for example, documents [a, b] and junk [b, c] give [a, b, c].
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				BingoTreeNode node = 
					(BingoTreeNode) tree.getLastSelectedPathComponent();
				if (node == null) return;
				// Copying into a new Vector means later cut, delete or paste on the table change
				// vURLs, not the node's own list.
				vURLs = new Vector(node.getNodeDocuments());
				ArrayList junk = node.getJunk();
				Iterator junkIter = junk.iterator();
				while (junkIter.hasNext()) {
					Object o = junkIter.next();
					if (!vURLs.contains(o))
						vURLs.addElement(o);
				}
				buildTable(vURLs);
			}	
		});
		
		JScrollPane treeScrollPane = new JScrollPane();
		treeScrollPane.setViewportView(tree);
		
		splitPane.setDividerSize (10);
		splitPane.setContinuousLayout(true);
		splitPane.setLeftComponent(treeScrollPane);
		splitPane.setRightComponent(tableScrollPane);
		splitPane.setDividerLocation(240);
		
		label3.setFont(font);
		content.add(label3, BorderLayout.NORTH);
		content.add(splitPane, BorderLayout.CENTER);
		content.add(panel2, BorderLayout.SOUTH);
		
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		// Menu items to handle the target data
		JMenu mFile = new JMenu(lc.get("td"));
		menuBar.add(mFile);
		JMenuItem miNew = addMenuItem(mFile, lc.get("newTd"));
		mFile.addSeparator(); 
		JMenuItem miFile = addMenuItem(mFile, lc.get("readTd"));
		JMenuItem miSave = addMenuItem(mFile, lc.get("saveTd"));
		
		mFile.addSeparator();
		JMenuItem miFeatures = addMenuItem(mFile, lc.get("computeFeatures"));
		mFile.addSeparator(); 
		JMenuItem miCrawl = addMenuItem(mFile, lc.get("send2Crawler"));
		mFile.addSeparator(); 
		
		JMenu mImport = new JMenu(lc.get("imports"));
		mFile.add(mImport);
			JMenuItem miNetscape = addMenuItem(mImport, lc.get("nsBm"));
		JMenuItem miClose = addMenuItem(mFile, lc.get("close"));
		
		// Menu items to edit the table
		JMenu mEdit = new JMenu(lc.get("edit"));
		menuBar.add(mEdit);
		
		JMenuItem miCut = addMenuItem(mEdit, lc.get("cut"));
		JMenuItem miCopy = addMenuItem(mEdit, lc.get("copy"));
		JMenuItem miPaste = addMenuItem(mEdit, lc.get("paste"));
		mEdit.addSeparator();
		JMenuItem miSelectAll = addMenuItem(mEdit, lc.get("selectAll"));
		mEdit.addSeparator();
		JMenuItem miClear = addMenuItem(mEdit, lc.get("clearSelection"));
		JMenuItem miClearAll = addMenuItem(mEdit, lc.get("deleteTable"));
		JMenuItem miRemoveFalse = addMenuItem(mEdit, lc.get("deleteFalse"));
		
		mEdit.addSeparator();
		JMenuItem miSearch = addMenuItem(mEdit, lc.get("search"));
		
		bView.addActionListener(this);
		bBrowser.addActionListener(this);
		bNew.addActionListener(this);
		bFeatures.addActionListener(this);
		bRemove.addActionListener(this);
		miNew.addActionListener(this);
		miNetscape.addActionListener(this);
		miSave.addActionListener(this);
		miSearch.addActionListener(this);
		miFile.addActionListener(this);
		miClose.addActionListener(this);
		miClear.addActionListener(this);
		miClearAll.addActionListener(this);
		miSelectAll.addActionListener(this);
		miCut.addActionListener(this);
		miCopy.addActionListener(this);
		miPaste.addActionListener(this);
		miRemoveFalse.addActionListener(this);
		miCrawl.addActionListener(this);
		miFeatures.addActionListener(this);
		bShowFeat.addActionListener(this);
		bShowLinks.addActionListener(this);
		bCrawl.addActionListener(this);
		
		// Every control shares the desktop's key adapter, so keyboard handling works the same
		// throughout the frame.
		bView.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		bNew.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		bFeatures.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		bRemove.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miNew.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miNetscape.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miSave.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miSearch.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miFile.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miClose.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miClear.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miClearAll.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miSelectAll.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miCut.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miCopy.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miPaste.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miRemoveFalse.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miCrawl.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		miFeatures.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		bShowFeat.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		bShowLinks.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		bCrawl.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		tree.addKeyListener(BINGODesktop.getInstance().keyAdapter);
		
		// Rebuilds from the vURLs that updateTree set above.
		buildTable(vURLs);
		this.setSize(session.defaultFrameWidth, session.defaultFrameHeight);
		this.setVisible(true);
	}

	/** Performs the action initiated by the user through any
	 * menu item or button.
	 */
	public void actionPerformed(ActionEvent e) {
		
		final String cmd = e.getActionCommand();
		
		try {
			if (cmd == lc.get("close")) {
				this.setVisible(false);
			}
			else if (cmd == lc.get("deleteFalse")) {
				// Walks every document below the session root and detaches from its own node each
				// one without a feature vector. updateTree then redraws the tree and table from
				// the root.
				ArrayList docs = (session.getRootNode()).getPathDocuments();
				Iterator it = docs.iterator();
				while (it.hasNext()) {
					BingoDocument doc = (BingoDocument) it.next();
					if (!doc.hasFeatureV()) doc.getNode().removeDocument(doc);
				}
				it = null;
				updateTree(session.getRootNode());
			}
			
			else if (cmd == lc.get("clearSelection") || cmd == lc.get("delButton")) {
				// clearTable rebuilds the list without the selected rows. The selection is then
				// cleared because the remaining rows have shifted.
				clearTable(table.getSelectedRows());
				table.clearSelection();
			}
			else if (cmd == lc.get("cut")) {
				// With no rows selected, selectionOk selects them all, so cut then takes every
				// row. The buffer is emptied and refilled in row order, and the rows leave only
				// the table, not their tree nodes.
				selectionOk();
				
				int[] iRows = table.getSelectedRows();
				session.clearURLBuffer();
				for (int i = 0; i < iRows.length; i++) {
					session.addURLtoBuffer(vURLs.elementAt(iRows[i]));
				}
				clearTable(table.getSelectedRows());
				table.clearSelection();
			}
			else if (cmd == lc.get("copy")) {
				// Same as cut, but the rows stay in the table.
				selectionOk();
				
				int[] iRows = table.getSelectedRows();
				session.clearURLBuffer();
				for (int i = 0; i < iRows.length; i++) {
					session.addURLtoBuffer(vURLs.elementAt(iRows[i]));
				}
				table.clearSelection();
			}
			else if (cmd == lc.get("paste")) {
				Vector buffer = session.getURLBuffer();
				int iRow = table.getSelectedRow();
				// The row index is checked once, before the loop; the pasted items are inserted at
				// that row in buffer order. With no valid selection they are appended in buffer order.
				for (Enumeration enumeration = buffer.elements(); enumeration.hasMoreElements();) {
					// Example: vURLs [a, b, c], row 1 selected and buffer [x, y]. x goes in at
					// index 1 and y at index 2, giving [a, x, y, b, c].
					if (iRow > -1 && iRow < vURLs.size()) {
						vURLs.insertElementAt(enumeration.nextElement(), iRow++);
					}
					else
						vURLs.addElement(enumeration.nextElement());
				}
				buildTable(vURLs);
			}
			else if (cmd == lc.get("deleteTable")) {
				// Empties only the table view and vURLs; the documents stay in their tree nodes.
				buildTable(new Vector());
			}
			else if (cmd == lc.get("selectAll")) {
				table.selectAll();
			}
			else if (cmd == lc.get("featureButton")) {
				// Only the first selected row is shown, even when several are selected.
				BingoDocument bd = (BingoDocument) vURLs.elementAt(table.getSelectedRow()); 
				if (bd != null)
					new FeatureViewer(this, bd).setVisible(true);
			}
			else if (cmd == lc.get("linkButton")) {
				BingoDocument bd = (BingoDocument) vURLs.elementAt(table.getSelectedRow());
				if (bd != null)
					new LinksViewer(this, bd).setVisible (true);
			}
			else if (cmd == lc.get("sourceButton")) {
				// getSelectedRow gives -1 when nothing is selected, so the source view opens only
				// for an actual row.
				int row = table.getSelectedRow();
				if (row >= 0) {
					BingoDocument selectedURL = (BingoDocument) vURLs.elementAt(row);
					new ParserFrame(selectedURL);
				}
			}
			else if (cmd == lc.get("browserButton")) {
				int row = table.getSelectedRow();
				if (row >= 0) {
					String target = null;
					BingoDocument selectedURL = (BingoDocument) vURLs.elementAt(row);
					if ((selectedURL.getUrl2r() != null) &&
							(selectedURL.getUrl2r().getURL() != null)) {
						target = selectedURL.getUrl2r().getURL().toString();
					}
					else {
						target="http://"+selectedURL.getUrl();
					}
					if (target != null) {
						try {
							BrowserLauncher.openURL(target);
						}
						catch (Exception ble) {
						}
					}
					target = null;
				}
			}
			else if (cmd == lc.get("crawlerButton") || cmd == lc.get("send2Crawler")) {
				// With no selection, every row is sent. The documents are handed to the
				// CrawlerFrame singleton in row order.
				selectionOk();
				int[] rows = table.getSelectedRows();
				CrawlerFrame cf = CrawlerFrame.getInstance();
				BingoDocument doc;
				for (int i = 0; i < rows.length; i++) {
					doc = (BingoDocument) vURLs.elementAt(rows[i]);
					cf.addLink(doc);
				}
			}
			else if (cmd == lc.get("nsBm")) {
				// getFile returns null when the dialog is cancelled. The full path is the chosen
				// directory joined with the file name.
				FileDialog fileDialog = new
					FileDialog(BINGODesktop.getInstance(), lc.get("openBookmarks"), FileDialog.LOAD);
				fileDialog.setVisible(true);
				if (fileDialog.getFile() != null) {
					String file = fileDialog.getDirectory() + fileDialog.getFile();
					table.clearSelection();
					importBookmarks(file);
					this.setTitle(lc.get("bookmarksParsed") + " " + file);
				}
			}
			
			else if (cmd == lc.get("computeButton") || cmd == lc.get("computeFeatures")) {
				// The dialog gets the whole document list plus the selected row indexes. The table
				// is then rebuilt from vURLs so the STATUS and FEATURES columns show the current
				// document values.
				selectionOk();
				new FeatureDialog(BINGODesktop.getInstance(), vURLs,
						table.getSelectedRows()).setVisible(true);
				buildTable(vURLs);
			}
			
			else if (cmd == lc.get("readTd") || cmd == lc.get("saveTd")) {
				// The training data is the topic tree with its documents: read and written as the
				// desktop's Topic Tree menu does.
				BINGODesktop.getInstance().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
						cmd == lc.get("readTd") ? lc.get("bDTreeReadFile") : lc.get("bDTreeWriteFile")));
			}
			else if (cmd == lc.get("search")) {
				new BaseSearchDialog().setVisible(true);
			}
			else if (cmd == lc.get("newButton") || cmd == lc.get("newTd")) {
				// The singleton frame is passed as owner of the dialog.
				BaseDialog mybd = new BaseDialog(BaseFrame.getInstance());
				mybd.setVisible(true);
			}
		}
		catch (Exception any) {
			// An exception from any branch is logged, not rethrown, so a failing command leaves
			// the frame open and in its current state.
			SessionBuffer.log(any);
		}
	}
	
	/**
	 * Creates a menu item with the given label and appends it to the menu; the label also becomes
	 * its action command.
	 */
	private JMenuItem addMenuItem(JMenu target, String text) {
		JMenuItem mi = new JMenuItem(text);
		target.add(mi);
		return mi;
	}
	
	/** Updates the JTable. */
	public void buildTable(Vector vURLs) {
		// vURLs is assigned before the null check, so a null argument empties the table and leaves
		// vURLs null. Each row is five strings in the column order of columnNames.
		this.vURLs = vURLs;
		baseTable.removeAllRows();
		if (vURLs == null) return;
		for (int i = 0; i < vURLs.size(); i++) {
			String[] sRow = {
				((BingoDocument) vURLs.elementAt(i)).getUrl(),
				String.valueOf(((BingoDocument) vURLs.elementAt(i)).getStatus()),
				((BingoDocument) vURLs.elementAt(i)).getTitle(),
				((BingoDocument) vURLs.elementAt(i)).getContentType(),
				String.valueOf(((BingoDocument) vURLs.elementAt(i)).hasFeatureV())
			};
			baseTable.addRow(sRow);
		}
		// Listeners are notified once, after all rows are added.
		baseTable.fireTableDataChanged();
	}
	
	/**
	 * Re-renders the current document list, picking up changed status, title or feature values.
	 */
	public void refreshTable() {
		buildTable(vURLs);
	}
	
	/** Updates the JTable and the JTree to show the given node. */
	public void updateTree(BingoTreeNode node) {						
		// The given node becomes the tree's root, so the tree shows only that node's subtree.
		treeModel.setRoot(node);
		treeModel.nodeStructureChanged(node);
		// The table lists only documents stored directly at the node plus its junk. Unlike the
		// selection listener, this does not skip junk entries already in the list.
		ArrayList docs = node.getNodeDocuments();
		docs.addAll(node.getJunk());
		Vector tableURLs = new Vector();
		// The null check comes after docs has already been used in addAll, so a null list fails
		// above and never reaches this line.
		if (docs != null) tableURLs.addAll(docs);
		buildTable(tableURLs);
		tableURLs = null;
		docs = null;
		// The label counts all documents under the node via getPathDocuments, not just the table
		// rows.
		label3.setText(node.getPathDocuments().size() + " " + lc.get("baseFrameInfo")); 
	}
	
	/** Adds a new entry to JTable without rebuilding the table. */
	public void addNewTableEntry (BingoDocument doc) {
		
		String nextURL;
		// Duplicates are detected by equal URL strings with a linear scan of vURLs, which must not
		// be null here.
		for (Enumeration enumeration = vURLs.elements(); enumeration.hasMoreElements();) {
			nextURL = ((BingoDocument) enumeration.nextElement()).getUrl();
			if (doc.getUrl().equals(nextURL))
				return; // URL contained already
		}
		vURLs.addElement(doc);
		String[] sRow = {doc.getUrl(), String.valueOf(doc.getStatus()), 
				doc.getTitle(), doc.getContentType(), 
				String.valueOf(doc.hasFeatureV())};
		baseTable.addRow(sRow);
	}
	
	/** Uses BookmarkParser to import bookmarks and sets the result
	 * as the new root node.
	 */
	private void importBookmarks(String sFileName) {
		
		BookmarkParser bp = new BookmarkParser(sFileName);
		// A null parse result leaves the session root unchanged; otherwise the parsed tree becomes
		// the session's root node.
		BingoTreeNode newRootNode = bp.parseBookmarks(); 
		if (newRootNode == null) return;
		session.setRootNode(newRootNode);
	}
	
	/** Supresses the entries in JTable selected according to the
	 * indexes in <code>iRows</code>.
	 */
	private void clearTable(int[] iRows) {
		
		// Keeps each row whose index is not in iRows, preserving order; for example, four rows
		// with iRows {1, 3} keep rows 0 and 2. isInArray scans iRows once per row.
		Vector tempURLs = new Vector();
		
		for (int i = 0; i < vURLs.size(); i++) {
			BingoDocument doc = (BingoDocument) vURLs.elementAt(i);
			if (!isInArray(i, iRows))
				tempURLs.addElement(doc);
		}
		vURLs = tempURLs;
		buildTable(vURLs);
	}
	
	/** Returns <code>true</code> if <code>i</code> is contained.
	 */
	private boolean isInArray(int i, int[] ii) {
		for (int k = 0; k < ii.length; k++) {
			if (i == ii[k]) return true;
		}
		return false;
	}
	
	/** Selects the entire <code>JTable</code> if no row is selected 
	 * from the GUI.
	 */
	private void selectionOk() {
		// Only an empty selection triggers selecting every row, from 0 to the last index of vURLs;
		// an existing selection is left as it is.
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			table.setRowSelectionInterval(0, vURLs.size()-1); 
			return;
		}
	}
	
	
	/**
	 * Holds the single frame that getInstance creates on first use.
	 */
	private static BaseFrame baseFrame = null;
	
	/** Returns the current instance or a new instance if no
	 * instance exists.
	 */
	public static BaseFrame getInstance() {
		// The first call builds the frame and adds it to the desktop. Later calls return the same
		// object, even while it is hidden.
		if (baseFrame == null) {
			baseFrame = new BaseFrame(lc.get("baseFrameTitle"));
			BINGODesktop.getInstance().add(baseFrame);
		}
		return baseFrame;
	}
	
	/** Adds a row interval to <code>JTable</code>.
	 */
	public void addSelection(int i) {
		try {
			// Adds one row to the current selection; an index the table rejects throws, and the
			// exception is logged.
			table.addRowSelectionInterval(i, i);
		}
		catch (Exception any) {
			session.log(any);
		}
	}
	
	/** Sets a row interval in <code>JTable</code>. 
	 */
	public void setSelectedIndex(int i) {
		try {
			// Replaces the whole selection with the single row i; failures are logged in the same
			// way.
			table.setRowSelectionInterval(i, i);
		}
		catch (Exception any) {
			session.log(any);
		}
	}
	
	/** Sets a node path and a value in <code>JTable</code>
	 * after classification of a document.
	 */
	public void setPath(String s, DefaultMutableTreeNode dmtn, Double rank) {
		try {
			// Writes s into column 1 (STATUS) of the selected row, then stores the node and rank
			// on the document at that index in vURLs. This relies on table rows and vURLs being
			// aligned; a failed cast or a missing selection is logged.
			BingoTreeNode node = (BingoTreeNode) dmtn;
			table.setValueAt(s, table.getSelectedRow(), 1);
			BingoDocument doc = (BingoDocument) vURLs.elementAt(table.getSelectedRow());
			doc.setNode(node);
			doc.setSvmRank(rank);
		}
		catch (Exception any) {
			session.log(any);
		}
	}
	
	/**
	 * Exposes the model whose root updateTree replaces, so callers see whichever node is currently
	 * displayed as root.
	 */
	public DefaultTreeModel getTreeModel() {
		return treeModel;
	}
}
