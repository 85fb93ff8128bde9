/*
 * Shows the rows of the documents table that match a user-typed WHERE clause in an internal
 * desktop window, and applies the buttons and menu items to the selected rows. Each selected row
 * becomes a BingoDocument by taking its ID column, pulling the document through DBInterface and
 * attaching the class node named in its CLASS column. Selected documents can be sent to the
 * crawler, moved into training nodes, viewed, deleted, or cut, copied and pasted through the
 * SessionBuffer URL buffer. Loading runs on a background thread in run(), and actions that change
 * the database call initializeSelection() afterwards to reload. All loads and deletes share two
 * static statements, and getInstance() keeps a single frame.
 */
package bingo.db;

import bingo.base.BaseFrame;
import bingo.base.FeatureDialog;
import bingo.base.FeatureViewer;
import bingo.base.LinksViewer;
import bingo.crawler.CrawlerFrame;
import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BrowserLauncher;
import bingo.util.ParserFrame;
import bingo.util.SessionBuffer;
import bingo.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;


/**
 * The frame listens to its own buttons and menu items, and is the Runnable that each background
 * reload runs.
 */
public class DBFrame extends JInternalFrame
	implements ActionListener, Runnable {

	/**
	 * Button and menu labels come from these localized strings, and actionPerformed matches the
	 * action command against the same strings, so a label doubles as its command.
	 */
	static LanguageConstants lc = LanguageConstants.getInstance();
	private SessionBuffer session = SessionBuffer.getInstance();
	private DBInterface dbinterface;

	private JMenuBar menuBar;
	
	private JPanel panel1 = new JPanel();
	private JPanel panel2 = new JPanel();

	/**
	 * Shows how many rows are selected; mouse release, key events and Select All update it.
	 */
	JLabel selLabel = new JLabel("0 "+lc.get("dbMark"));

	private JLabel whereLabel = new JLabel(lc.get("dbWhere")+":");
	/**
	 * Its text is inserted directly after "where" in the load query, and the default text matches
	 * every row with a URL.
	 */
	private JTextField queryField = new JTextField("url like '%'", 40);

	private JButton bCrawl = new JButton(lc.get("crawlerButton"));
	private JButton bTrain = new JButton(lc.get("trainingButton"));
	private JButton bView = new JButton(lc.get("sourceButton"));
	private JButton bBrowser = new JButton(lc.get("browserButton"));
	private JButton bShowFeat = new JButton(lc.get("featureButton"));
	private JButton bShowLinks = new JButton(lc.get("linkButton"));
	private JButton bSelect = new JButton(lc.get("dbSelect"));
	private JButton bStop = new JButton(lc.get("stop"));

	private JMenuItem miCrawl = new JMenuItem(lc.get("crawlerButton"));

	/**
	 * The order matches the row arrays built in run(): other code reads index 0 for the ID, 1 for
	 * the URL, 2 for the class and 10 for the "true"/"false" features flag.
	 */
	private final String[] columnNames = { "ID", "URL", "CLASS", "AUTHORITY", "HUB",
		                             "PAGERANK", "SVM", "STATUS", "HOST", "MIME", "FEATURES" };
		
	/**
	 * Copied from SessionBuffer in the constructor, then used for the title and as the table that
	 * Delete Table empties.
	 */
	private static String sTable;

	private CrawlerFrame crawlerFrame;
	public DBTableModel dbTableModel;
	private TableSorter sorter;

	/**
	 * When true, Close ends the whole JVM after closing the database, instead of only hiding the
	 * frame.
	 */
	private static boolean singleStart = false;

	final JTable table;

	/**
	 * There are two statements because run() runs one lookup for each row while the outer result
	 * set is still open, and running a new query on a JDBC Statement closes that statement's
	 * current ResultSet.
	 */
	private static Statement generalStmt = SessionBuffer.getStatement();
	private static Statement innerStmt = SessionBuffer.getStatement();

	/**
	 * Checked on each pass of the load loop, so setting it ends a running load after the current
	 * row.
	 */
	boolean stopped = false;
	Font f = new Font("Serif", Font.PLAIN, 14);
	Font ff = new Font("Serif", Font.ITALIC, 18);

	/**
	 * The constructor only builds the UI, and a missing or invalid connection changes nothing but
	 * the title; getInstance() starts the first load.
	 */
	protected DBFrame() {
		super(lc.get("bDDatabase"), true, true, true, true);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		sTable = SessionBuffer.sTable;
		setTitle(lc.get("dbTitle"));

		if (!session.dbConnect) {
			SessionBuffer.log("Invalid DB Connection", 1);
			setTitle(lc.get("dbTitle")+" - "+lc.get("dbDisconnected"));
		} else {
			dbinterface = DBInterface.getInstance();

			if (dbinterface == null || !dbinterface.isValid()) {
				SessionBuffer.log("Invalid DB Connection", 1);
				setTitle(lc.get("dbTitle")+" - "+lc.get("dbDisconnected"));
			}
		}

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		// Tabelle
        dbTableModel = new DBTableModel();
		// The JTable shows the sorter's view, so getValueAt and the selected row indexes used
		// elsewhere refer to sorted positions.
		sorter = new TableSorter(dbTableModel);
		dbTableModel.setColumnNames(columnNames);
		table = new JTable(sorter);
		sorter.addMouseListenerToHeaderInTable(table);
 
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
			     selLabel.setText(table.getSelectedRows().length+" "+lc.get("dbMark"));        
			}
        });   		
		      
        TableColumn column = null;
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        for (int i = 0; i <2; i++) {
            column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(100);            
        }
        table.setBackground(Color.gray);
        table.setForeground(Color.white);
        table.setPreferredScrollableViewportSize(new Dimension(900, 600));

        queryField.setBackground(Color.gray);
        queryField.setForeground(Color.white);
		
		panel1.setLayout(new BorderLayout());
		panel2.setLayout(new FlowLayout());

		panel2.add(bCrawl);
		panel2.add(bTrain);
		panel2.add(bView);
		panel2.add(bBrowser);
		panel2.add(bShowFeat);
		panel2.add(bShowLinks);
		panel2.add(selLabel);

		JPanel queryPanel = new JPanel();
		queryPanel.add(whereLabel);
		queryPanel.add(queryField);
		queryPanel.add(bSelect);
		queryPanel.add(bStop);


       // Create a new JScrollPane
       // This JScrollPane contains a JTable, or a JComponent   
		JScrollPane scrollpane = new javax.swing.JScrollPane(table);
		content.add(queryPanel, BorderLayout.NORTH);
		content.add(scrollpane, BorderLayout.CENTER);   

		content.add(panel2, BorderLayout.SOUTH);

		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu mFile = new JMenu(lc.get("bDDatabase"));
		menuBar.add(mFile);

		JMenuItem miFeatures = addMenuItem(mFile, lc.get("computeButton"));
		mFile.add(miCrawl);
		mFile.addSeparator();
		JMenuItem miClose = addMenuItem(mFile, lc.get("close"));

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

		bCrawl.addActionListener(this);
		bTrain.addActionListener(this);
		bView.addActionListener(this);
		bBrowser.addActionListener(this);
		bShowFeat.addActionListener(this);
		bShowLinks.addActionListener(this);
		bSelect.addActionListener(this);
		bStop.addActionListener(this);
		miCrawl.addActionListener(this);
		miClose.addActionListener(this);
		miClear.addActionListener(this);
		miClearAll.addActionListener(this);
		miSelectAll.addActionListener(this);
		miFeatures.addActionListener(this);
		miSearch.addActionListener(this);
		miCut.addActionListener(this);
		miCopy.addActionListener(this);
		miPaste.addActionListener(this);
		miRemoveFalse.addActionListener(this);

		// Pressing Enter in the query field reloads the table with the new condition.
		queryField.addKeyListener (new KeyAdapter () {
		    public void keyPressed (KeyEvent e) {
	        	if (e.getKeyCode() == KeyEvent.VK_ENTER) initializeSelection();	           
		    }
		});

		table.addKeyListener (new KeyAdapter () {
			public void keyPressed (KeyEvent e) {									
	      	    selLabel.setText(table.getSelectedRows().length+" "+lc.get("dbMark"));    
			}						
			public void keyReleased (KeyEvent e) {									
				selLabel.setText(table.getSelectedRows().length+" "+lc.get("dbMark"));   
			}						
		});	
		
		setSize(session.defaultFrameWidth, session.defaultFrameHeight);
		setVisible(true);
	}

	/**
	 * Sets stopped first, so any action, not just Stop, ends a running load. Exceptions from every
	 * branch are caught and logged.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		stopped = true;

		try {
			// Close in standalone mode exits the program; otherwise it releases this frame's
			// DBInterface reference before hiding.
			if (cmd == lc.get("close")) {
				if (singleStart) {
					session.closeDB();
					System.exit(0);
				} else {
					if (dbinterface != null) dbinterface.close();
					dbinterface = null;
				}

				setVisible(false);
			} else if (cmd == lc.get("crawlerButton")) {
				initializeCrawler();
			} else if (cmd == lc.get("trainingButton")) {
				initializeTraining();
			} else if (cmd == lc.get("dbSelect")) {
		 	   table.clearSelection();	   
				initializeSelection();
			} else if (cmd == lc.get("clearSelection")) {
	           		  
				// Deletes the selected rows' URLs from the database, then reloads the table.
				removeFromTable(table.getSelectedRows());
	        		table.clearSelection();				
				initializeSelection();         
        		
			} else if (cmd == lc.get("deleteTable")) {
				// Selects every row, but the delete itself empties the whole sTable, including
				// rows that the current WHERE clause hides.
				table.selectAll();
				removeAllFromTable();
	        		table.clearSelection();				
				initializeSelection();                 			            		
        	} else if (cmd == lc.get("selectAll")) {
	           		  
				table.selectAll();	
			   	    selLabel.setText(table.getSelectedRows().length+" "+lc.get("dbMark"));          
        		
	       	} else if (cmd == lc.get("sourceButton")) {
				BingoDocument bd = getBingoDoc(table.getSelectedRow());
				if (bd != null) new ParserFrame(getBingoDoc(table.getSelectedRow()));
			} else if (cmd == lc.get("browserButton")) {
				BingoDocument selectedURL = getBingoDoc(table.getSelectedRow());

				if (selectedURL != null) {
					String target = null;

					if (selectedURL.getUrl2r() != null && selectedURL.getUrl2r().getURL() != null)
						target = selectedURL.getUrl2r().getURL().toString();
					else
						target = "http://"+selectedURL.getUrl();

					if (target != null) {
						try {
							BrowserLauncher.openURL(target);
						} catch (Exception ble) {
						}
					}
					
					target = null;  
				}
			} else if (cmd == lc.get("computeButton")) {				
		        // The documents must be collected before removeFromTable, because getBingoDocs
		        // reads IDs from the selected table rows; the dialog then gets the collected
		        // documents.
		        Vector rootVector = getBingoDocs();		       				
		        removeFromTable(table.getSelectedRows());			   
		        
		        FeatureDialog fd = new FeatureDialog(BINGODesktop.getInstance(), rootVector);
		        fd.setVisible(true);
		            		        
				table.clearSelection();	
		        initializeSelection();  
            
			} else if (cmd == lc.get("featureButton")) {
				BingoDocument bd = getBingoDoc(table.getSelectedRow());
				if (bd != null) new FeatureViewer(this, bd).setVisible(true);
			} else if (cmd == lc.get("linkButton")) {
				BingoDocument bd = getBingoDoc(table.getSelectedRow());
				if (bd != null) new LinksViewer(this, bd).setVisible(true);
			} else if (cmd == lc.get("cut")) {				

				// Same order as above: build the documents, delete their rows, then replace the
				// session URL buffer with them.
				Vector v = getBingoDocs();
  			   	removeFromTable(table.getSelectedRows());
            		
				session.clearURLBuffer();
				Enumeration enumeration = v.elements();
				while (enumeration.hasMoreElements()) {
					BingoDocument temp = (BingoDocument) enumeration.nextElement();
					session.addURLtoBuffer(temp);
				}				
				
				table.clearSelection();		    
			    initializeSelection();
			   		
			} else if (cmd == lc.get("copy")) {				
				Vector v = getBingoDocs();
            			
				session.clearURLBuffer();
				Enumeration enumeration = v.elements();
				while (enumeration.hasMoreElements()) {
					BingoDocument temp = (BingoDocument) enumeration.nextElement();
					session.addURLtoBuffer(temp);
				}				
			} else if (cmd == lc.get("paste")) {
				// Pasting hands the buffered documents to the feature dialog, then reloads.
				Vector v = session.getURLBuffer();		        
		        FeatureDialog fd = new FeatureDialog(BINGODesktop.getInstance(), v);
		        fd.setVisible(true);
		            		        
				table.clearSelection();	
		        initializeSelection();  
        		
			} else if (cmd == lc.get("deleteFalse")) {					
	           // Selects every row whose features flag is "false", meaning no DocumentFeatures row
	           // was found at load time, and deletes those rows.
	           table.clearSelection();						   
						   						
			    for (int i = 0; i < table.getRowCount(); i++) {										
				   if (table.getValueAt(i, 10).toString().equals("false")) addSelection(i);	   						
				}						
							
				removeFromTable(table.getSelectedRows());
					
			   	table.clearSelection();		    
				initializeSelection();												
			} else if (cmd == lc.get("search")) {
				new DBSearchDialog().setVisible(true);
			} else if (cmd == lc.get("stop")) {
				stopped = true;
			}
		} catch (Exception any) {
			SessionBuffer.log(any);
		}
	}

	private JMenuItem addMenuItem(JMenu target, String text) {
		JMenuItem mi = new JMenuItem(text);
		target.add(mi);
		return mi;
	}
	
	/**
	 * Extends the current selection by row i; an out-of-range index throws, and the exception is
	 * ignored.
	 */
	public void addSelection(int i){
		try{ 		    		    				
			table.addRowSelectionInterval(i,i); 			
		} catch (Exception any)	{			
		}												
	}	

	/**
	 * Setting stopped makes a running load leave its loop; the new thread then waits for run()'s
	 * monitor and starts its own load.
	 */
	public void initializeSelection() {
		stopped = true;
		(new Thread(this)).start(); //multi-thread
	}

	// one load at a time: the loads share the static statements and the table model
	public synchronized void run() {
		// Each load empties the model first, so a failed query leaves an empty table.
		if (!session.dbConnect) return;

		selLabel.setText("0 "+lc.get("dbMark"));
		
	   		table.clearSelection();	

	    	dbTableModel.removeAllRows();
		DecimalFormat formatter;
		int i = 0;
		try {
			// The user's WHERE text is appended after this select; the trailing space separates it
			// from nothing else.
			String query = "select url, id, class, authority, hub, pagerank, svm, status, host, mime from documents where "+queryField.getText()+" ";
			ResultSet generalSet = generalStmt.executeQuery(query);
			// Keeps up to five decimals and no trailing zeros, e.g. 0.1234567 becomes "0.12346"
			// and 3.0 becomes "3".
			formatter = new DecimalFormat("#0.#####");
			// Reset only after the query has run, so a stop that arrives during executeQuery is
			// overwritten.
			stopped = false;

			while (generalSet.next() && !stopped) {
				String url = generalSet.getString("URL");
				String id = generalSet.getString("ID");										
				
				String sClass = generalSet.getString("CLASS");		
				String host = generalSet.getString("HOST");   	
				String mime = generalSet.getString("MIME");    	
				String status = generalSet.getString("STATUS");  		
				String svm = formatter.format(generalSet.getDouble("SVM"));   
				String auth = formatter.format(generalSet.getDouble("AUTHORITY"));   
				String hub = formatter.format(generalSet.getDouble("HUB"));   						
				String pagerank = formatter.format(generalSet.getDouble("PAGERANK"));   						
	
												
				// A document gets "true" in the features column when DocumentFeatures has at least
				// one row with its ID, else "false".
				ResultSet innerSet = innerStmt.executeQuery("select id from DocumentFeatures where id = "+String.valueOf(id));										
				if (innerSet.next()){													
	                // The array has twelve entries, one more than the eleven column names, with
	                // the ID repeated at the end.
	                Object[] sRow = {id, url, sClass, auth, hub, pagerank, svm, status, host, mime, "true", id};
					dbTableModel.addRow(sRow);					 							                 						
				}      			 						
				else {								   			
				    Object[] sRow = {id, url, sClass, auth, hub, pagerank, svm, status, host, mime, "false", id};						
			        dbTableModel.addRow(sRow);								  								
				}							
																						
				// Counts loaded rows for the title; after a stop it is the number loaded so far.
				i++;							
				innerSet.close();							
			}							
            
			generalSet.close();
			// ends the read transaction, so the next select sees what other connections committed
			generalStmt.getConnection().commit();
			formatter = null;    					
		} catch (Exception any) {
			SessionBuffer.log(any);
		}
		
		dbTableModel.fireTableDataChanged();		
		
		setTitle(lc.get("dbTitle")+" - " +lc.get("dbConnected")+" '"+sTable.toUpperCase()+"', "+i+" "+lc.get("dbEntries"));
	}
		

	/**
	 * Builds an IN list from the URL column, doubling single quotes inside each URL: rows "a.org"
	 * and "b'c.org" give "in ( 'a.org','b''c.org' )". The substring drops the last comma.
	 */
	private void removeFromTable(int [] iRows) {
		if (!session.dbConnect) return;
		String query = "delete from bingodocuments where url in ( ";

		try {
			for (int i=0; i< iRows.length; i++){
				String url = (String) table.getValueAt(iRows[i], 1);
				// escape quotes inside the SQL string literal
				query += "'"+String.valueOf(url).replace("'", "''")+"',";
			}
			// With no rows this drops the space after "(" instead, and the statement becomes "in (
			// )"; any SQL error is only logged.
			query = query.substring(0, query.length()-1);
			query += " )";
			generalStmt.executeUpdate(query);
			generalStmt.getConnection().commit();
		} catch (Exception any) {
			SessionBuffer.log(any);
		}
	}

	private void removeAllFromTable() {
		if (!session.dbConnect) return;

		try {
			// Removes every row of sTable, regardless of the current query.
			generalStmt.executeUpdate("delete from " + sTable + "");
			generalStmt.getConnection().commit();
		} catch (Exception any) {
			SessionBuffer.log(any);
		}
	}

	/**
	 * Closes the statements that all frame instances share, after which loads and deletes fail
	 * until new statements exist.
	 */
	public static void close() throws Exception {
		if (innerStmt != null) innerStmt.close();
		if (generalStmt != null) generalStmt.close();
	}

	/**
	 * Shows the shared crawler window and adds each selected document to it as a link, in
	 * selection order.
	 */
	private void initializeCrawler() {
		if (!session.dbConnect) return;

		crawlerFrame = CrawlerFrame.getInstance();
		crawlerFrame.setVisible(true);
		Vector v = getBingoDocs();
		Enumeration enumeration = v.elements(); 
		while (enumeration.hasMoreElements()) {
			crawlerFrame.addLink((BingoDocument) enumeration.nextElement());
		}
	}

	/**
	 * Does nothing without a class tree. Documents whose node is missing or is the root are
	 * skipped. The others are added to their node and marked 'M', both in memory and in the
	 * database when connected.
	 */
	private void initializeTraining() {
		if (session.getRootNode() == null) return;
		BingoTreeNode hisNode;
		BingoDocument bd;
		DBInterface dbi = null;

		if (session.dbConnect) dbi = DBInterface.getInstance();

		Vector v = getBingoDocs();
		Vector moved = new Vector();
		Enumeration enumeration = v.elements(); 
		while (enumeration.hasMoreElements()) {

			bd = (BingoDocument)enumeration.nextElement();
			if (bd == null) continue;
			hisNode = bd.getNode();
			if (hisNode == null || hisNode == session.getRootNode()) continue;

			hisNode.addDocument(bd);
			moved.addElement(bd);
			bd.setStatus('M');
			if (dbi != null) dbi.updateStatus(bd, 'M');

			bd = null;
			hisNode = null;
		}
		v = null;
		dbi = null;
		// shows the moved documents in the training data window
		new DBToBaseThread(BaseFrame.getInstance(), moved).start();
	}

	public void setSingleStart(boolean b) {
		singleStart = b;
	}
	
    /**
     * Returns documents in selected-row order; rows that yield no document are left out, so the
     * result may be shorter than the selection.
     */
    private Vector getBingoDocs() {    	
		Vector vURLs = new Vector(10);
		int[] rows = table.getSelectedRows();
		
		for (int i = 0; i < rows.length; i++) {
			BingoDocument temp = getBingoDoc(rows[i]);
			if (temp != null)
				vURLs.addElement(temp);
		}		      		                

		return vURLs;
	}


	/**
	 * Returns null when disconnected, when the interface is invalid, or when the ID cell is null
	 * or not a number. A class name that getNode does not resolve leaves the document on the root
	 * node.
	 */
	private BingoDocument getBingoDoc(int position) {
		if (!session.dbConnect) return null;
		long id;
		BingoDocument bd;
		String stringID;

		DBInterface dbInterface = DBInterface.getInstance();
		if (dbInterface == null || !dbInterface.isValid()) return null;

		stringID = (String) table.getValueAt(position, 0);
		
		if (stringID == null) return null;

		try {
			id = Long.parseLong(stringID);
		} catch (NumberFormatException ne) {
			SessionBuffer.log("Konvertierung String-Int fuer ID: " + stringID + " fehlgeschlagen", 10);
			return null;
		}

		bd = dbInterface.pullDocument(id);

		String stringClass = (String) table.getValueAt(position, 2); // klasse gefunden
		
		if ((bd != null) && (stringClass != null))
		bd.setNode(session.getRootNode().getNode(stringClass));			

		if (bd != null && bd.getNode() == null) {
			bd.setNode(session.getRootNode());
		}

		return bd;
	}
	
	/**
	 * Single frame instance, created lazily by getInstance.
	 */
	private static DBFrame dbFrame = null;

	/**
	 * The first call creates the frame, adds it to the desktop and starts the first load; later
	 * calls return the same frame.
	 */
	public static DBFrame getInstance() {
		if (dbFrame == null) {
			dbFrame = new DBFrame();
			BINGODesktop.getInstance().add(dbFrame);			
	 		dbFrame.initializeSelection();   
		}		
		
		return dbFrame;
	}
	
	/**
	 * Replaces the selection with row i; an invalid index is ignored.
	 */
	public void setSelectedIndex (int i) {
		try {
		   table.setRowSelectionInterval(i, i);
		} catch (Exception any) {}    
	} 
}
