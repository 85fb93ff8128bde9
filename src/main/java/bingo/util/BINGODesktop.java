/*
 * Builds the application's single main window: a menu bar, a desktop pane that hosts internal
 * frames, and a row of four task buttons along the bottom. Every menu item and button reports to
 * actionPerformed. It picks an action by comparing the event's command with the localized label
 * text, then runs model building, feature computation, link analysis, tree file or database
 * transfers, or opens other windows. The parser and selection checkboxes feed itemStateChanged,
 * which copies their states into the shared SessionBuffer. The instance is created lazily through
 * getInstance, and database-dependent items are greyed out at startup when the session has no
 * database connection.
 */
package bingo.util;

import bingo.base.BaseFrame;
import bingo.crawler.ControlDialog;
import bingo.crawler.CrawlerFrame;
import bingo.db.DBFrame;
import bingo.db.DBInterface;
import bingo.db.ReadModelDialog;
import bingo.language.LanguageConstants;
import bingo.main.MiniClient;
import bingo.svmlight.SVMModelFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import stored.berechne_df;
import stored.linkanal.WebRanker;
import stored.mi.MiManager;

/** 
 * Main application window for classifier
 */
public class BINGODesktop extends JFrame implements ActionListener, ItemListener{
	/**
	 * F1 to F4 start the tasks of the four task buttons in order. These keys only work while one of the
	 * four task buttons has focus, since only they get this listener.
	 */
	public static KeyAdapter keyAdapter = new KeyAdapter() {
		public void keyPressed(KeyEvent e){
			// common is read when a key is pressed, not when this adapter is built, so its
			// declaration further down causes no trouble during class initialization.
			if(e.getKeyCode() == KeyEvent.VK_F1) common.modelFromBookmarks();
			else if(e.getKeyCode() == KeyEvent.VK_F2) common.modelFromDB();
			else if(e.getKeyCode() == KeyEvent.VK_F3) common.modelCrawlFromDB();
			else if(e.getKeyCode() == KeyEvent.VK_F4) 
				new ReadModelDialog(BINGODesktop.getInstance()).setVisible(true);
		}
	};

	/**
	 * Shared label source: every menu and button text comes from it, and actionPerformed later
	 * compares commands against the same lookups.
	 */
	private static LanguageConstants lc=LanguageConstants.getInstance();
	private static CommonTasks common=CommonTasks.getInstance();

	private SessionBuffer session;
	private JDesktopPane desktopPane;

	private JMenuBar menuBar = new JMenuBar();

	private JCheckBoxMenuItem miStem = new JCheckBoxMenuItem(lc.get("bDStemmer"));
	private JCheckBoxMenuItem miCut = new JCheckBoxMenuItem(lc.get("bDStopwords"));

	/**
	 * Read by itemStateChanged, which copies the state of this item and of miModellingType into
	 * the session; both start unchecked.
	 */
	private JCheckBoxMenuItem miSelectionType = new JCheckBoxMenuItem(lc.get("bDGlobalClassifierOption"));
	private JCheckBoxMenuItem miModellingType = new JCheckBoxMenuItem(lc.get("bDGlobalModelOption"));
	/**
	 * Public so other code can read or set it; it starts unchecked and is disabled by
	 * disableDBMenues when there is no database connection.
	 */
	public JCheckBoxMenuItem miStored = new JCheckBoxMenuItem(lc.get("bDStoredProcOption"), false);

	private JMenuItem miReadModelDB;
	private JMenuItem miCleanModel;
	private JMenuItem miWriteModelDB;
	private JMenuItem miReadIDFDB;
	private JMenuItem miHITS;
	private JMenuItem miDF;
	private JMenuItem miMI;

	private JButton bBatchBM = new JButton(lc.get("bDBatchBMButton"));
	private JButton bBatchDB = new JButton(lc.get("bDBatchDBButton"));
	private JButton bCrawlDB = new JButton(lc.get("bDCrawlDBButton"));
	private JButton bModelFromDB = new JButton(lc.get("bDModelFromDBButton"));

	/**
	 * Counts the frames ever passed to add and is never decreased, so each new internal frame sits
	 * one step further down and right: the third lands at (150, 150).
	 */
	static int openFrameCount = 0;
	static final int xOffset = 50, yOffset = 50;

	/**
	 * Protected so that instances come through getInstance. Each item's label is also its action
	 * command, which is how actionPerformed tells items apart; a menu item and a button for the
	 * same task share one branch there.
	 */
	protected BINGODesktop() {
		this.session = SessionBuffer.getInstance();
    	this.addWindowListener(new CloseWindow(this));
    	setTitle(lc.get("bDTitle"));


		setJMenuBar(menuBar);

		JMenu mFile=new JMenu(lc.get("bDBINGO"));
		menuBar.add(mFile);

		JMenuItem miBatchBookmarks=addMenuItem(mFile, lc.get("bDBatchBookmarks"));
		JMenuItem miBatchDB=addMenuItem(mFile, lc.get("bDBatchDB"));
		JMenuItem miCrawlDB=addMenuItem(mFile, lc.get("bDCrawlDB"));
		mFile.addSeparator();
		JMenuItem miRetrainDB=addMenuItem(mFile, lc.get("bDBatchRetrain"));
		mFile.addSeparator();
		JMenuItem miExit=addMenuItem(mFile, lc.get("bDClose"));

		JMenu mBase=new JMenu(lc.get("bDTrainingBase"));
		menuBar.add(mBase);
		JMenuItem miBase=addMenuItem(mBase, lc.get("bDEditTrainingBase"));

		JMenu mFeatures = new JMenu(lc.get("bDFeatureSpace"));
		menuBar.add(mFeatures);
		miDF = addMenuItem(mFeatures, lc.get("bDComputeDF"));
		miMI = addMenuItem(mFeatures, lc.get("bDComputeMI"));
		
		JMenu mSVM=new JMenu(lc.get("bDSVM"));
		menuBar.add(mSVM);
		JMenuItem miModel=addMenuItem(mSVM, lc.get("bDSVMModel"));

		JMenu mTree=new JMenu(lc.get("bDTree"));
		menuBar.add(mTree);
		JMenu readModel=new JMenu(lc.get("bDTreeRead"));
		mTree.add(readModel);
		JMenuItem miReadModelFile=addMenuItem(readModel, lc.get("bDTreeReadFile"));
		miReadModelDB=addMenuItem(readModel, lc.get("bDTreeReadDB"));
		JMenu writeModel=new JMenu(lc.get("bDTreeWrite"));
		mTree.add(writeModel);
		JMenuItem miWriteModelFile=addMenuItem(writeModel, lc.get("bDTreeWriteFile"));
		miWriteModelDB=addMenuItem(writeModel, lc.get("bDTreeWriteDB"));
		miCleanModel=addMenuItem(mTree, lc.get("bDTreeClean"));
	    JMenuItem miWriteElem=addMenuItem(mTree, lc.get("bDElemWrite"));

	    JMenu mCrawler=new JMenu(lc.get("bDCrawler"));
	    menuBar.add(mCrawler);
	    JMenuItem miCrawler=addMenuItem(mCrawler, lc.get("bDCrawlerInterface"));

		JMenu mLinkAnal=new JMenu(lc.get("bDLinkanalysis"));
		menuBar.add(mLinkAnal);
		miHITS=addMenuItem(mLinkAnal, lc.get("bDComputeHITS"));
		JMenuItem miPageRank=addMenuItem(mLinkAnal, lc.get("bDComputePageRank"));
		JMenuItem miPageRankZD=addMenuItem(mLinkAnal, lc.get("bDComputePageRankZD"));
		
		JMenu mDB=new JMenu(lc.get("bDDatabase"));
		menuBar.add(mDB);
		JMenuItem miDB=addMenuItem(mDB, lc.get("bDDBInterface"));
		mDB.addSeparator();
		JMenuItem miClient=addMenuItem(mDB, lc.get("bDMiniClient"));
		mDB.addSeparator();
		JMenuItem miIndexCreate=addMenuItem(mDB, lc.get("bDIndexCreate"));
        JMenuItem miIndexDrop=addMenuItem(mDB, lc.get("bDIndexDrop"));

		JMenu mSettings=new JMenu(lc.get("bDGlobal"));
		menuBar.add(mSettings);
		JMenuItem miSettings=addMenuItem(mSettings, lc.get("bDCrawlerOptions"));

		JMenu mStemmer=new JMenu(lc.get("bDParser"));
		// The checkboxes start from the session values, so the menu shows the settings already in
		// effect.
		miStem.setState(session.bSTEM);
		miCut.setState(session.bCUT);
		mStemmer.add(miStem);
		mStemmer.add(miCut);
		mSettings.add(mStemmer);

		miExit.addActionListener(this);

		miBatchBookmarks.addActionListener(this);
		miBatchDB.addActionListener(this);
        miCrawlDB.addActionListener(this);
		miRetrainDB.addActionListener(this);
		miBase.addActionListener(this);
		miDF.addActionListener(this);
		miMI.addActionListener(this);
		miModel.addActionListener(this);


		miReadModelFile.addActionListener(this);
		miReadModelDB.addActionListener(this);
		miWriteModelFile.addActionListener(this);
		miWriteModelDB.addActionListener(this);
		miCleanModel.addActionListener(this);
		miWriteElem.addActionListener(this);

		miHITS.addActionListener(this);
		miPageRank.addActionListener(this);
		miPageRankZD.addActionListener(this);
		
		miDB.addActionListener(this);
		miIndexCreate.addActionListener(this);
		miIndexDrop.addActionListener(this);
		miClient.addActionListener(this);
		miCrawler.addActionListener(this);
		miSettings.addActionListener(this);

		bBatchBM.addActionListener(this);
		bBatchDB.addActionListener(this);
		bCrawlDB.addActionListener(this);
		bModelFromDB.addActionListener(this);

		miStem.addItemListener(this);
		miCut.addItemListener(this);

		miModellingType.addItemListener(this);
		miSelectionType.addItemListener(this);
		miStored.addItemListener(this);

		bBatchBM.addKeyListener(keyAdapter);
		bBatchDB.addKeyListener(keyAdapter);
		bCrawlDB.addKeyListener(keyAdapter);
		bModelFromDB.addKeyListener(keyAdapter);

    	desktopPane = new JDesktopPane();

		JPanel jumpTo=new JPanel();
		jumpTo.setLayout(new FlowLayout());
		jumpTo.add(new JLabel(lc.get("bDTasks")+":"));
		jumpTo.add(bBatchBM);
		jumpTo.add(bBatchDB);
		jumpTo.add(bCrawlDB);
		jumpTo.add(bModelFromDB);

		Container container = new Container();
		container.setLayout(new BorderLayout());
		// "Center" and "South" are the string values of BorderLayout.CENTER and
		// BorderLayout.SOUTH: the desktop fills the window and the task buttons sit below it.
		container.add(desktopPane, "Center");
		container.add(jumpTo,"South");

		setContentPane(container);

		desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		setVisible(true);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Pushes the initial checkbox states into the session; passing null works because
		// itemStateChanged never reads its event.
		itemStateChanged(null);
		// Runs last because it needs the menu items created above.
		disableDBMenues();
	}

	/**
	 * The counter is incremented before positioning, so the first frame sits at (50, 50) rather
	 * than at the origin. A veto of the selection is ignored, which leaves the frame added but
	 * unselected.
	 */
	public void add(JInternalFrame frame){
		openFrameCount++;
		frame.setVisible(true);
		desktopPane.add(frame);
		frame.setLocation(xOffset * openFrameCount, yOffset * openFrameCount);

		try {
			frame.setSelected(true);
	    } catch (PropertyVetoException e) {}
	}
	
	private JMenuItem addMenuItem(JMenu target,String text){
		JMenuItem mi=new JMenuItem(text);
		target.add(mi);
		return mi;
	}

	/**
	 * Commands are compared with ==, that is by reference. A branch therefore fires only when
	 * lc.get returns the very String object that labelled the item. Branch order matters because
	 * several branches match by startsWith prefix. Any Exception thrown in a branch is caught at
	 * the end and passed to session.log.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd=e.getActionCommand();

		try{
			if(cmd==(lc.get("bDClose"))) System.exit(0);

			else if (cmd==lc.get("bDBatchBookmarks")||cmd==lc.get("bDBatchBMButton")) {
				common.modelFromBookmarks();
			}

			else if (cmd==lc.get("bDBatchDB")||cmd==lc.get("bDBatchDBButton")) {
				common.modelFromDB();
			}

            else if (cmd==lc.get("bDCrawlDB")||cmd==lc.get("bDCrawlDBButton")) {
				common.modelCrawlFromDB();
			}

			else if (cmd==lc.get("bDModelFromDBButton")) {
				new ReadModelDialog(this).setVisible(true);
			}

			else if (cmd==lc.get("bDBatchRetrain")) {
				common.modelFromRetrain();
			}

			else if (cmd==lc.get("bDEditTrainingBase")) {
				BaseFrame bf=BaseFrame.getInstance();
				bf.setIcon(false);
				bf.setSelected(true);
				bf.setVisible(true);
			}

			else if (cmd==lc.get("bDComputeDF")) {
				// The dialog is seeded with the session's last DF count. The chosen number goes to
				// berechne_df, and it is stored as the per-class feature count only after that
				// computation returns without an exception.
				NumberInDialog nid=new NumberInDialog(lc.get("bDDFTitle"),session.numDF);
				nid.setVisible(true);
				if (nid.canceled) return;
				new berechne_df(nid.getNumber()).go();
				session.setFeaturesPerClass(nid.getNumber());
			}

			else if (cmd==lc.get("bDComputeMI")) {
				NumberInDialog nid=new NumberInDialog(lc.get("bDMITitle"),session.numMI);
				nid.setVisible(true);
				if (nid.canceled) return;
				// Unlike the DF branch, the count is stored before the MI computation starts. A
				// failing feature import is logged right here and ends the command quietly, while
				// an exception from MiManager reaches the outer handler.
				session.setFeaturesPerClass(nid.getNumber());
				new MiManager(nid.getNumber()).go();
				try{
					new BingoFeatureReader().importClassFeatures();
				}catch(Exception e1){session.log(e1);}
			}
			
			else if (cmd==lc.get("bDComputeHITS")) {
				NumberInDialog nid=new NumberInDialog(lc.get("bDHITSTitle"),session.numHITS);
				nid.setVisible(true);
				if(nid.canceled) return;
				// The number entered becomes the iteration count for calculateHITS, which runs on
				// the graph createGraph has just built.
				int numIterations=nid.getNumber();
				WebRanker webranker=new WebRanker();
				webranker.createGraph();
				webranker.calculateHITS(numIterations,10);
				webranker=null;
				session.log("Link Analysis done.",3);
			}
			
			else if (cmd==lc.get("bDComputePageRank")) {
				// Reuses the HITS dialog title and the numHITS default for the PageRank iteration
				// count.
				NumberInDialog nid=new NumberInDialog(lc.get("bDHITSTitle"),session.numHITS);
				nid.setVisible(true);
				if(nid.canceled) return;
				int numIterations=nid.getNumber();
				WebRanker webranker=new WebRanker();
				webranker.createGraph();
				webranker.calculatePageRank(numIterations,10);
				webranker=null;
				session.log("Link Analysis done.",3);
			}

			else if (cmd==lc.get("bDComputePageRankZD")) {
				NumberInDialog nid=new NumberInDialog(lc.get("bDHITSTitle"),session.numHITS);
				nid.setVisible(true);
				if(nid.canceled) return;
				int numIterations=nid.getNumber();
				WebRanker webranker=new WebRanker();
				// This variant pairs createGraph_zd with calculatePageRank_zd; the calculation
				// runs on the graph built by the matching create call just before it.
				webranker.createGraph_zd();
				webranker.calculatePageRank_zd(numIterations,10);
				webranker=null;
				session.log("Link Analysis done.",3);
			}
			
			else if(cmd==lc.get("bDTreeReadFile")) {
				FileDialog fileDialog = new FileDialog(getInstance(),
									lc.get("bDSVMReadTitle"), FileDialog.LOAD);
				fileDialog.setVisible(true);
				// getFile returns null when the dialog is closed without choosing a file, which
				// ends the command without changes.
				if(fileDialog.getFile() == null)
					return;
	
				String sFileName = fileDialog.getDirectory() + fileDialog.getFile();

				// A file that does not hold a BingoTreeNode makes the cast throw, and the outer
				// handler logs it. A null result leaves the session's tree unchanged, and
				// restoreSerialization runs before the node becomes the session root.
				BingoTreeNode newRootNode = (BingoTreeNode)FileInterface.readZippedObject(sFileName);
				if (newRootNode!=null){
					newRootNode.restoreSerialization();
					session.setRootNode(newRootNode);
				}
			}

			else if(cmd==lc.get("bDTreeReadDB")) {
				new ReadModelDialog(getInstance()).setVisible(true);
			}

			else if(cmd==lc.get("bDTreeWriteFile")) {
				FileDialog fileDialog = new FileDialog(getInstance(),
									lc.get("bDSVMWriteTitle"), FileDialog.SAVE);
				fileDialog.setVisible(true);
				if(fileDialog.getFile() == null)
					return;

				String sFileName = fileDialog.getDirectory() + fileDialog.getFile();

				BingoTreeNode rootNode=session.getRootNode();
				if (rootNode!=null){
					// Prepared only for writing and restored right after, also when the write
					// throws, so the in-memory tree stays usable.
					rootNode.prepareSerialization();
					try{
						FileInterface.writeZippedObject(rootNode, sFileName);
					}finally{
						rootNode.restoreSerialization();
					}
				}
			}

			else if(cmd==lc.get("bDTreeWriteDB")) {
				// Returns quietly without a database connection; otherwise pushModel is called
				// with 0 and the interface is closed once the push returns.
				if (!session.dbConnect) return;

				DBInterface dbi=DBInterface.getInstance();
				if (dbi!=null && dbi.isValid()) {
					dbi.pushModel(0);
					dbi.close();
					dbi=null;
				}
			}

			else if(cmd==lc.get("bDSVMModel")) {
				new SVMModelFrame(BINGODesktop.getInstance()).setVisible(true);
			}

			else if(cmd.startsWith(lc.get("bDDatabase"))) {
				DBFrame df=DBFrame.getInstance();
				df.setIcon(false);
				df.setSelected(true);
				df.setVisible(true);
    		}

			else if(cmd==lc.get("bDTreeClean")) {
				// Removes training data from the current session tree; a null root makes this
				// throw, which the outer handler logs.
				SessionBuffer.getRootNode().removeTrainingData();
			}
			
			else if (cmd!=lc.get("bDElemWrite")) {
				if(cmd==lc.get("bDMiniClient")){
					MiniClient mc=MiniClient.getInstance();
					mc.setVisible(true);
				}

				else if(cmd.startsWith(lc.get("bDIndexCreate"))){
					DBInterface dbinterface=DBInterface.getInstance();
					dbinterface.createIndex();
					dbinterface.close();
					dbinterface=null;
	    		}

				else if(cmd.startsWith(lc.get("bDIndexDrop"))){
					DBInterface dbinterface=DBInterface.getInstance();
					dbinterface.dropIndex();
					dbinterface.close();
					dbinterface=null;
				}

	 			else if(cmd.startsWith(lc.get("bDCrawler"))){
					CrawlerFrame cf=CrawlerFrame.getInstance();
					cf.setIcon(false);
					cf.setSelected(true);
					cf.setVisible(true);
					cf.setVisible(true); // no typo
				}

	  			else if(cmd==lc.get("bDCrawlerOptions")){
					ControlDialog cd=ControlDialog.getInstance();
					cd.setVisible(true);
		 		}
			}
				
			else if (!session.dbConnect) {;}

			else {
				// Writes the session tree to the database in order: first the classes, then link
				// and nested data for each document on the tree's paths, then a single commit
				// after all of them. If any push throws, the commit and close are skipped and the
				// outer handler logs the exception.
				DBInterface dbinterface=DBInterface.getInstance();
				dbinterface.pushClasses(SessionBuffer.getRootNode());
				ArrayList allDocs=SessionBuffer.getRootNode().getPathDocuments();
				Iterator it=allDocs.iterator();
				while (it.hasNext()) {
					BingoDocument bd=(BingoDocument)it.next();
					dbinterface.pushLink(bd);
					dbinterface.pushNested(bd);
					bd=null;
				}
				allDocs=null;
				it=null;
				dbinterface.commit();
				dbinterface.close();
				dbinterface=null;
			}

		}catch(Exception any){
			session.log(any);
		}
	}

	/**
	 * Copies all four checkbox states on each call, whichever item changed, so the session always
	 * matches every box at once.
	 */
	public void itemStateChanged(ItemEvent e){
		session.setCUT(miCut.getState());
		session.setSTEM(miStem.getState());
		session.setUseUnionSelect(miSelectionType.getState());
		session.setObeyLevel(miModellingType.getState());
	}

	/**
	 * Holds the one window. getInstance builds it on first use, which also shows it, and isNull
	 * lets callers check whether that has happened without triggering it.
	 */
	private static BINGODesktop desktop=null;
	
	public static BINGODesktop getInstance(){
		if (desktop==null) desktop=new BINGODesktop();
		return desktop;
	}
	
	public static boolean isNull(){
		return desktop==null;
	}

	/**
	 * Only disables and never re-enables: with a connection nothing changes, so the items stay
	 * enabled as built. The tree file items, the clean item and the index and client items stay
	 * enabled in both cases.
	 */
	public void disableDBMenues() {
		if (!session.dbConnect) {
			miReadModelDB.setEnabled(false);
			miWriteModelDB.setEnabled(false);
			// no menu item is ever created for this field
			if (miReadIDFDB!=null) miReadIDFDB.setEnabled(false);
			miSelectionType.setEnabled(false);
			miHITS.setEnabled(false);
			miDF.setEnabled(false);
			miMI.setEnabled(false);
			miStored.setEnabled(false);
		}
	}

}//class
