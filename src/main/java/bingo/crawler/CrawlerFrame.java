package bingo.crawler;

import bingo.base.FeatureDialog;
import bingo.base.FeatureViewer;
import bingo.base.LinksViewer;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.LinkHandler;
import bingo.crawler.handler.UrlVerifier;
import bingo.db.DBInterface;
import bingo.language.LanguageConstants;
import bingo.svmlight.ClassifierDialog;
import bingo.svmlight.SVMTreeListener;
import bingo.util.BINGODesktop;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.BrowserLauncher;
import bingo.util.ParserFrame;
import bingo.util.SessionBuffer;
import bingo.util.URLClassTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *	Frame zur Initialisierung, Bearbeitung und Kontrolle
 *	aller Crawler-spezifischen Werte.<br><br>
 *
 *@see bingo.crawler.frontier.url2resolve
 */

public class CrawlerFrame extends JInternalFrame implements CrawlListener, SVMTreeListener, Runnable, ItemListener, ActionListener {

	// allgemeine Variablen
	private SessionBuffer session = SessionBuffer.getInstance();
	private static LanguageConstants lc = LanguageConstants.getInstance();

	// Menu-Items
	public JCheckBoxMenuItem miTable = new JCheckBoxMenuItem(lc.get("cFVOutputOption"), true);
	public JCheckBoxMenuItem miVis = new JCheckBoxMenuItem(lc.get("cFVVisualOption"), false);
	public JMenuItem miStart;
	public JMenuItem miReset;
	public JMenuItem miStop;

	// Crawler-Objekt
	public URL_Crawler crawler;
	// Dialog-Objekt
	public ControlDialog controlDialog;

	// table models
	public URLClassTableModel crawlerTable;

	// swing components
	public final JTable table;
	public Classifier svmClassifier;
	private Visualization visualization;
	private JLabel label = new JLabel();
	private JMenuBar menuBar;
	private JPanel panel1 = new JPanel();
	private JPanel panel2 = new JPanel();
	private JButton bView = new JButton(lc.get("sourceButton"));
	private JButton bBrowser = new JButton(lc.get("browserButton"));
	private JButton bShowFeat = new JButton(lc.get("featureButton"));
	private JButton bShowLinks = new JButton(lc.get("linkButton"));
	private JButton bTrain = new JButton(lc.get("trainingButton"));
	private JButton bClassify = new JButton(lc.get("classifyButton"));
	private JLabel activeThreads = new JLabel();
	private final String columnNames[] = { "URL", "CLASS", "DEPTH [MIME]", "SVM-RANK", "FEATURES" };

	// Listen zum Ein- und Auslesen des Inhalts
	private Vector vURLs = new Vector();
	private Vector vLabels = new Vector();
	
	// zur visuellen Darstellung (Statusanzeige)
	private Font f = new Font("Serif", Font.ITALIC, 16);
	private LinkEventManager linkEventManager;
	private Container content;
  private JMenu mEdit;
  private JScrollPane scrollpane;
  private Date startDate;
  private int iCrawledURLs;
  
  // single instance pattern
  private static CrawlerFrame crawlerFrame = null;
  

/**
 * Konstruktor der Klasse. Ein Frame mit einer Tabellendarstellung
 * wird erzeugt.
 */
	protected CrawlerFrame() {
		super("Crawler", true, true, true, true);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);		
		
		// Erstellung des Frames
		if (miTable.getState()) {
			setSize(session.defaultFrameWidth, session.defaultFrameHeight);
		} else {
			// When table output is off, the frame is only tall enough for the status panel; see
			// itemStateChanged.
			setSize(session.defaultFrameWidth, 80);
		}
		setTitle(lc.get("cFTitle"));

		// Erstellung des Content-Panels
		content = getContentPane();
		content.setLayout(new BorderLayout());

		// Erzeugung der Tabelle
		crawlerTable = new CrawlerFrameTableModel(this);
		crawlerTable.setColumnNames(columnNames);
		table = new JTable(crawlerTable);
		// spezieller Maus-Listener
		MouseAdapter listMouseListener = new CrawlerFrameMouseAdapter(this);
		table.addMouseListener(listMouseListener);
		// bevorzugte Größe setzen (Scrollbars)
		table.setPreferredScrollableViewportSize(new Dimension(625, 620));
		// Spaltenbreiten anpassen
		TableColumn column = null;
		// Widths are 170, 120, 120, then 50 for SVM-RANK and FEATURES. The loop assumes the model
		// has exactly columnNames.length columns.
		for (int i = 0; i < columnNames.length; i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(170);
			} else if (i == 1) {
				column.setPreferredWidth(120);
			} else if (i == 2) {
				column.setPreferredWidth(120);
			} else {
				column.setPreferredWidth(50);
			}
		}
		// Label einsetzen
		label.setFont(f);
		// Hintergrund anpassen
		table.setBackground(Color.gray);
		table.setForeground(Color.white);
		// Panel-Layouts anpassen
		panel1.setLayout(new BorderLayout());
		panel1.add(label, BorderLayout.CENTER);
		panel1.add(activeThreads, BorderLayout.EAST);
		panel2.setLayout(new FlowLayout());
		// Buttons einfügen
		panel2.add(bView);
		panel2.add(bBrowser);
		panel2.add(bShowFeat);
		panel2.add(bShowLinks);
		panel2.add(bTrain);
		panel2.add(bClassify);
		// Scrollpane anpassen
		scrollpane = new JScrollPane(table);

		// Hinzufügen der vorgenommenen Werte zur Oberfläche
		content.add(panel1, BorderLayout.NORTH);
		if (miTable.getState()) {
			content.add(scrollpane, BorderLayout.CENTER);
			content.add(panel2, BorderLayout.SOUTH);
		}

		// Menu-Leiste anlegen
		menuBar = new JMenuBar();
		// Menu-Leiste zufügen
		setJMenuBar(menuBar);

		// ----------------------------------------------------------------------
		// a) "Datei" Menu
		// ----------------------------------------------------------------------
		JMenu mFile = new JMenu(lc.get("bDCrawler"));
		menuBar.add(mFile);
		mFile.addSeparator();

		JMenuItem miRoots = addMenuItem(mFile, lc.get("cFRootURLs"));
		miStart = addMenuItem(mFile, lc.get("bDCrawlerStart"));
		miStop = addMenuItem(mFile, lc.get("bDCrawlerStop"));
		miStop.setEnabled(false);
		miReset = addMenuItem(mFile, lc.get("bDCrawlerReset"));
		miReset.setEnabled(true);

		mFile.addSeparator();
		JMenuItem miClose = addMenuItem(mFile, lc.get("close"));

		// ----------------------------------------------------------------------
		// b) "Bearbeiten" Menu
		// ----------------------------------------------------------------------
		mEdit = new JMenu(lc.get("edit"));
		menuBar.add(mEdit);
		JMenuItem miCut = addMenuItem(mEdit, lc.get("cut"));
		JMenuItem miCopy = addMenuItem(mEdit, lc.get("copy"));
		JMenuItem miPaste = addMenuItem(mEdit, lc.get("paste"));
		mEdit.addSeparator();
		JMenuItem miSelectAll = addMenuItem(mEdit, lc.get("selectAll"));
		mEdit.addSeparator();
		JMenuItem miRemove = addMenuItem(mEdit, lc.get("clearSelection"));
		JMenuItem miClear = addMenuItem(mEdit, lc.get("deleteTable"));
		JMenuItem miRemoveFalse = addMenuItem(mEdit, lc.get("deleteFalse"));
		mEdit.addSeparator();
		JMenuItem miSearch = addMenuItem(mEdit, lc.get("search"));

		// ----------------------------------------------------------------------
		// c) "Ansicht" Menu
		// ----------------------------------------------------------------------
		JMenu mView = new JMenu(lc.get("cFView"));
		menuBar.add(mView);
		JMenu mTable = new JMenu(lc.get("cFViewOutput"));
		mTable.add(miTable);
		mView.add(mTable);
		JMenu mVis = new JMenu(lc.get("cFViewVisual"));
		mVis.add(miVis);
		mView.add(mVis);

		// Verknüpfen der Interfaces mit der Klasse
		bShowFeat.addActionListener(this);
		bShowLinks.addActionListener(this);
		bView.addActionListener(this);
		bTrain.addActionListener(this);
		bClassify.addActionListener(this);
		miRoots.addActionListener(this);
		bBrowser.addActionListener(this);
		miStart.addActionListener(this);
		miReset.addActionListener(this);
		miStop.addActionListener(this);
		miClear.addActionListener(this);
		miClose.addActionListener(this);
		miSearch.addActionListener(this);
		miSelectAll.addActionListener(this);
		miCut.addActionListener(this);
		miCopy.addActionListener(this);
		miPaste.addActionListener(this);
		miRemoveFalse.addActionListener(this);
		miRemove.addActionListener(this);
		miTable.addItemListener(this);
		miVis.addItemListener(this);

		// Anzeige-Flag gemäß miTable setzen
		if (miTable.getState()) {
			// The constructor ends by showing the frame, so the first getInstance call makes it
			// visible.
			buildTable(vURLs, vLabels);
		} else {
			mEdit.setEnabled(false);
		}
		// wenn Visualisierung aktiv, dann setzen.
		if (miVis.isSelected()) {
			visualization = new Visualization();
			visualization.setVisible(true);
		}
		setVisible(true);
	}


	/**
	 * Setzt ein ausgewähltes Dokument.
	 *
	 *@param row		numerischer Index des Dokuments
	 */
		public void setSelectedIndex(int row) {
		// An out-of-range row makes JTable throw. The exception is swallowed and the selection
		// stays as it was.
		try {
			table.setRowSelectionInterval(row, row);
		} catch (Exception ex) {}
	}

	/**
	 * Verfolgt Events, die von der Klassifikation ausgelöst werden.
	 */
		public void setPath(String path, DefaultMutableTreeNode node, Double value) {}

	/**
	 * Gibt die Dokumente des aktuellen Crawls zurück.
	 * 
	 * @return	Liste der bisher akquirierten Dokumente
	 */
		public Vector getCrawlerURLs() {
		return vURLs;
	}

	/**
	 * Gibt die Klassenlabels der aktuellen Dokumente zurück.
	 *
	 *@return			Klassenlabels
	 */
		public Vector getLabels() {
		return vLabels;
	}

	/**
	 * Schaltet die Tabellenausgabe bzw. die Visualisierung
	 * gemäß den Menu-Einträgen ein oder aus.
	 *
	 *@param e		das Item-Event
	 */
		public void itemStateChanged(ItemEvent e) {
		if (e.getSource() != miVis) {
			if (e.getItem() == miTable) {
				// The frame is hidden while the scroll pane and button panel are swapped, then
				// revalidated and shown again. The collapsed height of 80 leaves only the status
				// panel and must match the constructor.
				setVisible(false);
				if (miTable.getState()) {
					setSize(session.defaultFrameWidth, session.defaultFrameHeight);
					content.add(scrollpane, BorderLayout.CENTER);
					content.add(panel2, BorderLayout.SOUTH);
					mEdit.setEnabled(true);
				} else {
					setSize(session.defaultFrameWidth, 80);
					content.remove(scrollpane);
					content.remove(panel2);
					mEdit.setEnabled(false);
				}
				validate();
				setVisible(true);
			}
		} else if (e.getSource() == miVis) {
			if (miVis.isSelected()) {
				visualization = new Visualization();
				visualization.setVisible(true);
			} else if (visualization != null) {
				visualization.dispose();
			}
		}
	}


	/**
	 * Aktualisiert die Tabelle. 
	 * 
	 * @param newURLs	die zu verarbeitenden Dokumente
	 * @param newLabels die Klassenlabels
	 */
		public void updateTable(Vector newURLs, Vector newLabels) {
		// The given vectors become the frame's own lists, and getCrawlerURLs returns them directly
		// rather than a copy.
		this.vLabels = newLabels;
		this.vURLs = newURLs;
		buildTable(newURLs, newLabels);
	}

	/**
	 * Fügt zur Tabelle der aktuellen Textdokumente beim Crawling
	 * einen neuen Eintrag hinzu.
	 * 
	 * @param temp	Textdokument
	 * @param type	Klassenlabel
	 */
		public void addNewTableEntry(BingoDocument temp, String type) {
			
		// The counter is incremented even when the table is hidden. In that case the document is
		// not stored at all, and the counter feeds the "visited" figure in run().
		synchronized (this) {
			this.iCrawledURLs++;
		}
			
		if (!miTable.getState()) {
			return;
		}
			
		synchronized (vURLs) {
			synchronized (vLabels) {
				synchronized (table) {
						
					vURLs.addElement(temp);
					vLabels.addElement(type);
	
					String url = temp.getUrl();
					BingoTreeNode node = temp.getNode();
					String label = node.label;
					double svmvalue = temp.getSvmRank();
					boolean hasFV = temp.hasFeatureV();
	
					// The columns are URL, node label, the type passed in (e.g. "ROOT-LINK"), SVM
					// rank and feature flag. buildTable fills the second column from
					// getClassString() instead.
					Object[] sRow = new Object[] { url, label, type, String.valueOf(svmvalue), Boolean.toString(hasFV) };
					// Zeile zum Model hinzufügen
					crawlerTable.addRow(sRow);
						
					// bei jeweils 1000 Tabelleneinträgen
					// die Tabelle bereinigen
					if (crawlerTable.getDataVector().size() % 1000 == 0) {
						// Every time the model's row count reaches a multiple of 1000 (1000, 2000,
						// …), both lists and the table model are replaced by empty ones. The rows
						// just added are dropped from view, and later calls synchronize on the new
						// vectors.
						try {
							vURLs = new Vector();
							vLabels = new Vector();
							crawlerTable.setDataVector(new Vector());
							updateTable(vURLs, vLabels);
						} catch (Exception e) {}
					}
				}
			}
		}
	}
	
	/**
	 * Fügt dem Crawler ein neuer Start-Link hinzu.
	 *
	 *@param temp		Dokument, welches hinzugefügt werden soll
	 */	
		public void addLink(BingoDocument temp) {
		// Dokument zu bearbeitenden Dokumentenliste hinzufügen
		if (!miTable.getState()) {
			// With the table hidden, start links are only queued. With it shown they go through
			// addNewTableEntry and so are also counted as visited.
			vURLs.addElement(temp);
			vLabels.addElement("ROOT-LINK");
		} else {
			addNewTableEntry(temp, "ROOT-LINK");
		}
	}

	/**
	 * Selektiert das Element vom Tabellenindex i.
	 *
	 *@param i		Tabellenindex 
	 */
		public void addSelection(int i) {
		try {
			table.addRowSelectionInterval(i, i);
		} catch (Exception ex) {}
	}
		
  /**
   * Ausführung des Threads. Statische Informationen zur
   * aktuellen Crawlingphase werden in der Titelzeile
   * gesetzt. 
   */
		public void run() {
		try {
			do {
				// The status line refreshes once per second until the crawler reports stopped. Any
				// exception, including a null crawler or startDate, ends the loop and the stop
				// text is shown. Both fields must therefore be set before this thread starts.
				Thread.sleep(1000);  // run every second
				// The elapsed time is held as a Date and formatted as mm:ss, so 125000 ms shows as
				// "02:05". Only minutes and seconds are printed, so the display starts over after
				// each full hour.
				Date dist = new Date(new Date().getTime() - startDate.getTime());
				// a duration, not a time of day: formatted without the local zone's offset
				SimpleDateFormat mmss = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
				mmss.setTimeZone(TimeZone.getTimeZone("GMT"));

				String text = "";
				text += lc.get("cFTime") + ": ";
				text += mmss.format(dist);
				text += " | ";
				text += String.valueOf(crawler.countActiveThreads());
				text += " " + lc.get("cFThreads");
				activeThreads.setText(text);

				label.setText(" " +
					lc.get("cFCrawled") + ": "
					+ crawler.countCrawled()
					+ "    " +
					lc.get("cFVisited") + ": "
					+ this.iCrawledURLs
					+ "   " +
					lc.get("cFSuspended") + ": "
					+ crawler.countSuspended()
					+ "   " +
					lc.get("cFSlowHosts") + ": "
					+ crawler.countSlowHosts());
			} while (!crawler.isStopped());
		} catch (Exception ex) {}
		activeThreads.setText(lc.get("cFCrawlerStop"));
	}

  /**
	 * Initiiert den Crawler.
   */
	public void initCrawler() {
			if (!session.useLinkTable) {
				session.log("initInteractiveCrawler()", 7);
				initInteractiveCrawler();
			} else {
				session.log("initAutoCrawler()", 7);
				initAutoCrawler();
			}
	}

	/**
	 * Initialisiert den Crawling-Vorgang. 
	 */
		public void initInteractiveCrawler() {
		// A non-empty vURLs is used as the start set as is. Otherwise the path documents of the
		// root node's children are collected. The method returns without starting if there is no
		// root node or no such document.
		if (vURLs == null || vURLs.size() == 0) {
			vURLs = new Vector();
			BingoTreeNode node = this.session.getRootNode();
			if (node == null)
				return;
			Enumeration enumeration = node.children();
			while (enumeration.hasMoreElements()) {
				BingoTreeNode child = (BingoTreeNode) enumeration.nextElement();
				ArrayList docs = child.getPathDocuments();
				if (docs != null && docs.size() > 0) {
					vURLs.addAll(docs);
				}
				child = null;
				docs = null;
			}
			enumeration = null;
			node = null;
			if (vURLs.size() <= 0)
				return;
		}
		session.log(lc.get("cFCrawlerStart") + ": " + new Date().toString(), 1);
		this.session.bShowParserDialog = true;
		label.setText("");
		startDate = new Date();

		// erzeugen des entsprechenden Crawlers
		if (session.offlineCrawling) {
			crawler = new OfflineCrawler();
		} else {
			crawler = this.session.getCrawler();
		}

		// Listeners are cleared before this frame and a new LinkEventManager are added. This way a
		// crawler that already had listeners registered does not also deliver events to earlier
		// ones.
		crawler.resetLinkListeners();
		crawler.resetCrawlListeners();

		// Visualisierung zuweisen
		if (miVis.getState()) {
			if (visualization == null)
				visualization = Visualization.getInstance();
			visualization.show();
			visualization.connect(crawler);
		}
		// ergänze darzustellende Ausgaben
		linkEventManager = new LinkEventManager(this);
		crawler.addLinkListener(linkEventManager);
		// Crawl-Listener hinzufügen
		crawler.addCrawlListener(this);

		// Initialisiere und starte Bearbeiter
		// der Start-URLs
		int i = 0;
		LinkHandler lh = new LinkHandler();
		Enumeration enumeration = vURLs.elements();
		while (enumeration.hasMoreElements()) {
			BingoDocument nextRootURL = (BingoDocument) enumeration.nextElement();
			// a start URL that was not fetched yet (RootDialog) is fetched first
			if (nextRootURL.getLinks() == null && nextRootURL.getUrl2r() != null)
				crawler.addLink(nextRootURL.getUrl2r());
			else
				lh.handle(crawler, nextRootURL);
			i++;
		}
		lh = null;

		// The start documents are handed to the LinkHandler before the table is cleared and the
		// counter reset. The status thread is started before go() so the first refresh has
		// startDate and crawler set.
		updateTable(new Vector(), new Vector());
		this.iCrawledURLs = 0;
		new Thread(this).start();
		crawler.go();
	}

	/**
	 * Initialisiert den Crawling-Vorgang für neue Start-Links.
	 * Hierbei wird auf die vordefinierte Link-Tabelle zugegriffen.
	 */
		public void initAutoCrawler() {
		DBInterface dbi = DBInterface.getInstance();
		// Without a valid database connection or with no stored start links, nothing is started
		// and only a log entry is written.
		if (dbi == null || !dbi.isValid()) {
			this.session.log("Problem der Datenbank", 2);
			return;
		}
		ArrayList myLinks = dbi.getStartLinks();
		if (myLinks == null || myLinks.size() == 0) {
			this.session.log("Keine Start-URLs in der Datenbank", 1);
			return;
		}
		session.log(lc.get("cFCrawlerStart") + ": " + new Date().toString(), JOptionPane.INFORMATION_MESSAGE);
		this.session.bShowParserDialog = true;
		label.setText("");
		startDate = new Date();

		// erzeugen des entsprechenden Crawlers
		if (session.offlineCrawling) {
			crawler = new OfflineCrawler();
		} else {
			crawler = this.session.getCrawler();
		}

		crawler.resetLinkListeners();
		crawler.resetCrawlListeners();

		// Visualisierung zuweisen
		if (miVis.getState()) {
			if (visualization == null)
				visualization = Visualization.getInstance();
			visualization.show();
			visualization.connect(crawler);
		}
		// ergänze darzustellende Ausgaben
		linkEventManager = new LinkEventManager(this);
		crawler.addLinkListener(linkEventManager);
		// Crawl-Listener hinzufügen
		crawler.addCrawlListener(this);

		// Initialisiere und starte Bearbeiter
		// der Start-URLs
		for (Iterator it = myLinks.iterator(); it.hasNext();) {
			// Start links are strings; entries that are not absolute URLs, or that verifyURL
			// rejects or marks bad, are skipped. Accepted ones go straight to the crawler with
			// priority 2.0.
			URL tempURL = UrlVerifier.checkAbsoluteLink((String) it.next());
			if (tempURL != null) {
				url2resolve tempU = UrlVerifier.verifyURL(tempURL);
				tempURL = null;
				if (tempU != null && !tempU.isBad()) {
					tempU.setPrio(2.0F);
					BingoDocument target = new BingoDocument();
					target.setUrl2r(tempU);
					target.setNode(this.session.getRootNode());
					target.setStatus('L');
					target.setDepth(0);
					target.setPriority(2.0F);
					target.setClassDistance(0);
					crawler.addLink(tempU);
				}
				tempU = null;
			}
		}
		myLinks = null;

		updateTable(new Vector(), new Vector());
		this.iCrawledURLs = 0;
		new Thread(this).start();
		crawler.go();
	}

	/**
	 * Akquiriert nach dem Starten, Beenden und
	 * Zurücksetzen die statischen Informationen zum Crawler.
	 */	 
	 	public void cleared(CrawlEvent e) {
		session.log(lc.get("cFCrawlerReset") + ": " + new Date().toString(), JOptionPane.INFORMATION_MESSAGE);
		// After clear, stop or timeout, Start and Reset are enabled and Stop is disabled. started
		// and paused do the opposite.
		miStart.setEnabled(true);
		miReset.setEnabled(true);
		miStop.setEnabled(false);
	}

	public void paused(CrawlEvent e) {
		miStart.setEnabled(false);
		miReset.setEnabled(false);
		miStop.setEnabled(true);
	}

	public void started(CrawlEvent e) {
		miStart.setEnabled(false);
		miReset.setEnabled(false);
		miStop.setEnabled(true);
	}

	public void stopped(CrawlEvent e) {
		session.log(lc.get("cFCrawlerStop") + ": " + new Date().toString(), JOptionPane.INFORMATION_MESSAGE);
		miStart.setEnabled(true);
		miReset.setEnabled(true);
		miStop.setEnabled(false);
	}

	public void timedOut(CrawlEvent e) {
		session.log(lc.get("cFCrawlerTimeOut") + ": " + new Date().toString(), JOptionPane.INFORMATION_MESSAGE);
		miStart.setEnabled(true);
		miReset.setEnabled(true);
		miStop.setEnabled(false);
	}

	/**
	 * Folgt den Events der Klassifikation. Veränderungen
	 * der Ausgaben erfolgen hier nicht.
	 */	 
	 	public void classified(double rank, DefaultMutableTreeNode node, String path) {}
	public void notClassified(double rank, DefaultMutableTreeNode node, String path) {}
	public void nodeChanged(DefaultMutableTreeNode node) {}
	public void finished(Vector svmRanks, DefaultMutableTreeNode hypNode, String message) {}
	public void handleException(Exception exc) {}

  /**
   * Schließt den Crawler-Frame und stoppt den
   * Crawler
   */
		private void disposeFrame() {
		// The frame is only hidden, not disposed, matching HIDE_ON_CLOSE, so the single instance
		// can be shown again later.
		if (crawler != null) {
			label.setText("");
			crawler.stop();
		}
		setVisible(false);
	}
	
	/**
	 * Prüft, ob ein numerischer Wert i im Feld ii enthalten ist.
	 *
	 *@param i			numerischer Wert
	 *@param ii			Feld mit numerischen Werten
	 *@return				wenn der Wert enthalten ist, true ansonsten false
	 */ 
	 	private boolean isInArray(int i, int[] ii) {
		for (int k = 0; k < ii.length; k++) {
			if (i == ii[k]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fügt dem Menu target ein neues Item mit dem Text item hinzu.
	 *
	 *@param target		Menu
	 *@param item		Name des hinzuzufügenden Items
	 *@return			das erzeugte Item
	 */	
		private JMenuItem addMenuItem(JMenu target, String item) {
		JMenuItem mi = new JMenuItem(item);
		target.add(mi);
		return mi;
	}

	/**
	 * Erzeugt einen Table-Eintrag aus den Dokumentlisten newURLs und newLabels.
	 *
	 *@param newURLs		URL-Liste
	 *@param newLabels	Label-Liste der Klassifikation
	 *@see bingo.util.BingoDocument
	 */  
	 	private synchronized void buildTable(Vector newURLs, Vector newLabels) {
		this.vURLs = newURLs;
		this.vLabels = newLabels;

		// The table is always rebuilt from scratch, so newURLs and newLabels must have equal
		// length.
		crawlerTable.removeAllRows();

		for (int i = 0; i < newURLs.size(); i++) {
			BingoDocument temp = (BingoDocument) newURLs.elementAt(i);
			Object[] sRow = new Object[] { temp.getUrl(), temp.getClassString(), (String) newLabels.elementAt(i), String.valueOf(temp.getSvmRank().doubleValue()), String.valueOf(temp.hasFeatureV()) };
			crawlerTable.addRow(sRow);
		}
		this.crawlerTable.fireTableDataChanged();
	}

	/**
	 * Entfernt von der Table den Eintrag bei rows.
	 *
	 *@param rows		numerischer Feldwert
	 */
		private void clearTable(int[] rows) {
		// Table row indices and vURLs/vLabels indices must stay aligned. The survivors are copied
		// in their original order and the table is rebuilt from them, under the lock that the
		// crawler threads take in addNewTableEntry.
		synchronized (vURLs) {
			Vector tempURLs = new Vector();
			Vector tempLabels = new Vector();
			// füge alle Einträge zusammen, die nicht
			// gelöscht werden sollen
			for (int i = 0; i < this.vURLs.size(); i++) {
				BingoDocument temp = (BingoDocument) this.vURLs.elementAt(i);
				if (!isInArray(i, rows)) {
					tempURLs.addElement(temp);
					tempLabels.addElement(this.vLabels.elementAt(i));
				}
			}
			// update alter Daten
			this.vURLs = tempURLs;
			this.vLabels = tempLabels;
			// update der Tabelle
			buildTable(this.vURLs, this.vLabels);
		}
	}

	/**
	 * Selektiert alle Zeilen, falls keine Zeile selektiert ist.
	 */
	private void selectionOk() {
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			// With an empty list this interval is 0..-1, which JTable rejects with an exception.
			// actionPerformed catches and logs it.
			table.setRowSelectionInterval(0, vURLs.size() - 1);
			return;
		}
	}
	
	/**
	 * Bearbeitet alle ActionEvents der MenuItems und Buttons des Crawlers.
	 * 
	 * @param e	das Action-Event
	 */
		public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		try {
			// Commands are compared with ==, so a branch only matches when the action command is
			// the very String object that lc.get returns for that key. Any exception from a
			// branch, including a bad row index, is caught below and logged.
			if (cmd == lc.get("bDCrawlerStart")) { // Start
				initCrawler();
			} else if (cmd == lc.get("close")) { // Close
				disposeFrame();
			} else if (cmd == lc.get("classifyButton")) { // classifyDocs
				// Extrahierung der zu bearbeitenden Vektoren
				Vector v = new Vector();
				int[] rows = table.getSelectedRows();
				for (int i = 0; i < rows.length; i++) {
					v.add(vURLs.elementAt(rows[i]));
				}
				new ClassifierDialog(v, table.getSelectedRows()).setVisible(true);
				// the dialog is modal: the pages are classified now, show their new classes
				buildTable(vURLs, vLabels);
			} else if (cmd == lc.get("cFRootURLs")) {
				RootDialog rootDialog = RootDialog.getInstance(BINGODesktop.getInstance());
				rootDialog.setRoots(vURLs);
				rootDialog.setVisible(true);
			} else if (cmd == lc.get("bDCrawlerStop")) {
				crawler.stop();
			} else if (cmd == lc.get("bDCrawlerReset")) {
				if (this.crawler != null) {
					this.crawler.reset();
				}
				updateTable(new Vector(), new Vector());
				this.label.setText("");
			} else if (cmd == lc.get("deleteTable")) {
				// Tabelle löschen
				synchronized (vURLs) {
					vURLs = new Vector();
					vLabels = new Vector();
					buildTable(vURLs, vLabels);
				}
			} else if (cmd == lc.get("deleteFalse")) {
				// entferne alle Links, die noch nicht verarbeitet wurden
				table.clearSelection();
				for (int i = 0; i < vURLs.size(); i++) {
					// Column 4 holds the text "true" or "false" written by addNewTableEntry or
					// buildTable. This loop depends on that exact spelling and on table rows
					// matching vURLs indices one to one.
					if (((String) table.getValueAt(i, 4)).equals("false")) {
						addSelection(i);
					}
				}
				clearTable(table.getSelectedRows());
				table.clearSelection();
			} else if (cmd == lc.get("delButton")) {
				// lösche selektierte Reihen
				clearTable(table.getSelectedRows());
				table.clearSelection();
			} else if (cmd == lc.get("computeButton")) {
				selectionOk();
				new FeatureDialog(BINGODesktop.getInstance(), vURLs, table.getSelectedRows()).setVisible(true);
				// aktualisiere Tabelle
				buildTable(vURLs, vLabels);
			} else if (cmd == lc.get("featureButton")) {
				BingoDocument bd = (BingoDocument) vURLs.elementAt(table.getSelectedRow());
				if (bd != null) {
					new FeatureViewer(this, bd).setVisible(true);
				}
			} else if (cmd == lc.get("linkButton")) {
				BingoDocument bd = (BingoDocument) vURLs.elementAt(table.getSelectedRow());
				if (bd != null) {
					new LinksViewer(this, bd).setVisible(true);
				}
			} else if (cmd == lc.get("trainingButton")) { // trainingAll
				initializeTraining();
			} else if (cmd == lc.get("cut")) {
				// ohne Selektion werden alle Elemente selektiert
				selectionOk();
				int[] iRows = table.getSelectedRows();
				// lösche URL-Liste der Session
				this.session.clearURLBuffer();
				for (int i = 0; i < iRows.length; i++) {
					this.session.addURLtoBuffer(vURLs.elementAt(iRows[i]));
				}
				// lösche alle selektierten Tabellenzeilen
				clearTable(table.getSelectedRows());
				table.clearSelection();
			} else if (cmd == lc.get("clearSelection")) {
				clearTable(table.getSelectedRows());
				table.clearSelection();
			} else if (cmd == lc.get("copy")) {
				// ohne Selektion werden alle Elemente selektiert
				selectionOk();
				int[] iRows = table.getSelectedRows();
				// lösche URL-Liste der Session
				this.session.clearURLBuffer();
				for (int i = 0; i < iRows.length; i++) {
					this.session.addURLtoBuffer(vURLs.elementAt(iRows[i]));
				}
				table.clearSelection();
			} else if (cmd == lc.get("paste")) {
				// Füge Daten in die Tabelle ein.
				Vector v = this.session.getURLBuffer();
				// aktuelle Cursor-Position ermitteln
				int iRow = table.getSelectedRow();
				for (Enumeration enumeration = v.elements(); enumeration.hasMoreElements();) {
					Object doc = enumeration.nextElement();
					// doppelte Dokumente nicht hinzufügen
					if (vURLs.contains(doc)) {
						continue;
					}
					// wenn Cursor aktiv, dann an Stelle des Cursors anfügen
					if (iRow > -1 && iRow < vURLs.size()) {
						// Documents already in vURLs (by equals) are skipped.
						vURLs.insertElementAt(doc, iRow);
						vLabels.insertElementAt("ROOT-LINK", iRow++);
					} else {
						// am Ende anfügen
						vURLs.addElement(doc);
						vLabels.addElement("ROOT-LINK");
					}
				}
				// Tabelle aktualisieren
				buildTable(vURLs, vLabels);
			} else if (cmd == lc.get("selectAll")) {
				table.selectAll();
			} else if (cmd == lc.get("sourceButton")) {
				BingoDocument selectedURL = (BingoDocument) vURLs.elementAt(table.getSelectedRow());
				new ParserFrame(selectedURL);
			} else if (cmd == lc.get("browserButton")) {
				BingoDocument selectedURL = (BingoDocument) vURLs.elementAt(table.getSelectedRow());
				if (selectedURL != null) {
					String target = null;
					if (selectedURL.getUrl2r() != null && selectedURL.getUrl2r().getURL() != null) {
						target = selectedURL.getUrl2r().getURL().toString();
					} else {
						target = "http://" + selectedURL.getUrl();
					}
					if (target != null) {
						try {
							BrowserLauncher.openURL(target);
						} catch (Exception ble) {}
					}
					target = null;
				}
			} else if (cmd == lc.get("search")) {
				// Crawler durchsuchen
				new CrawlerSearchDialog().setVisible(true);
			} else if (cmd == lc.get("cFSettingsLink")) {
				ControlDialog.getInstance().setVisible(true);
			}
		} catch (Exception ex) {
			session.log(ex);
		}
	}

	/**
	 * Stößt das Trainingsverfahren für alle selektierten URLs an.
	 */
		public void initializeTraining() {
		int[] rows = table.getSelectedRows();
		if (rows == null || rows.length <= 0)
			return;
		// Trainingsdaten
		if (this.session.getRootNode() == null)
			return;

		// vorbereiten Datenbankaktualisierung
		DBInterface dbi = null;
		if (this.session.dbConnect) {
			dbi = DBInterface.getInstance();
		}
		
		// betrachtete Dokumente entsprechend setzen
		for (int i = 0; i < rows.length; i++) {
			BingoDocument bd = (BingoDocument) vURLs.elementAt(rows[i]);
			if (bd != null) {
				BingoTreeNode hisNode = bd.getNode();
				// falls Node gesetzt, dann Dokument zu Trainingsset hinzufügen
				if (hisNode != null && hisNode != this.session.getRootNode()) {
					// Only documents attached to a non-root node join that node's training set and
					// get status 'M'. The database is updated only when session.dbConnect is set.
					hisNode.addDocument(bd);
					bd.setStatus('M');
					// wenn Datenbank aktiv, dann Status aktualisieren
					if (dbi != null) {
						dbi.updateStatus(bd, 'M');
					}
				}
				bd = null;
				hisNode = null;
			}
		}
		rows = null;
		dbi = null;
	}
	
	/**
	 * This is a lazily created single frame, added to the desktop on first use. The constructor is
	 * protected so callers go through here. There is no locking, so the first call is expected
	 * from one thread.
	 */
	public static CrawlerFrame getInstance() {
		
		if (crawlerFrame == null) {
			crawlerFrame = new CrawlerFrame();
			BINGODesktop.getInstance().add(crawlerFrame);
		}
		
		return crawlerFrame;
		
	}




	
}
