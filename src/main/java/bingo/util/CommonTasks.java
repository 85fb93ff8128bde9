package bingo.util;

import bingo.base.FeatureDialog;
import bingo.crawler.BINGOCrawler;
import bingo.crawler.frontier.URL_Queue;
import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.UrlVerifier;
import bingo.db.DBInterface;
import bingo.language.LanguageConstants;
import bingo.svmlight.SVMModelFrame;

import java.awt.FileDialog;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import stored.berechne_df;
import stored.mi.MiManager;

/**
 * Diese Klasse enthält Methoden für vordefinierte automatische Tätigkeiten
 * der BINGO! Engine.
 */
public class CommonTasks {
	
	//Privates Exemplar für den SessionBuffer
	private static SessionBuffer session;
	
	//Privates Exemplar der Sprachkonstanten
	private static LanguageConstants lc;

	//Referenz auf einige allgemein wichtige Methoden
	private static CommonTasks me;

	/**
	 * Instanzierung
	 */
	private CommonTasks(){
		// session and lc are static but set only here. The constructor is private, so any instance
		// method that uses them runs after getInstance has filled them.
		session = SessionBuffer.getInstance();
		lc = LanguageConstants.getInstance();
	}
	
	/**
	 * gibt eine Referenz auf die Klasse zurück
	 * @return CommonTasks 
	 */
	public static CommonTasks getInstance(){
		// Created lazily on the first call; later calls return the same object.
		if(me==null) me = new CommonTasks();
		return me;
	}

	/**
	 * Diese Methode vollführt in logischer Reihenfolge alle notwendigen Schritte
	 * um den Crawling-Modus mit einem vorhandenen bereits trainierten und 
	 * evaluierten Modell auf Basis eines bestehenden Themenbaums zu starten.
	 *
	 */
	public void modelFromDB(){
		boolean ok = true;
		
		//Neustes Modell aus DB holen
		if(ok){
			// In these task chains each step runs only when every earlier one returned true, and
			// the first false stops the chain. Here the result is not passed back.
			ok = pullLatestModel();
			
			//Crawler initialisieren
			if(ok) ok = this.initCrawlerFromDB();
		}
		
	}
	
	/**
	 * Diese Methode vollführt in logischer Reihenfolge alle notwendigen Schritte
	 * um den Crawling-Modus mit einem vorhandenen bereits trainierten und 
	 * evaluierten Modell abzuschließen und einen neuen Miniseed auf Basis dieses 
	 * Modells aus der DB zu holen 
	 *
	 */
	public void modelCrawlFromDB(){
		boolean ok = true;
		
		//Neustes Modell aus DB holen
		if(ok){
			ok = pullLatestModel();
			
			//Crawler initialisieren
			if(ok){
				ok = this.initCrawlerFromDB();

				//Mini-Seedset aus DB holen
				if(ok) ok = this.readCrawlLinksFromDB();			
			}
		}
		
	}
	
	/**
	 * Diese Methode initialisiert den Crawler für ein neues Modell
	 * 1) Es werden alle bereits besuchten Links von dort entnommen
	 * 2) Alle Links, die bereits auf Content geparsed wurden, 
	 * von dort entnommen
	 * @return true, if everything goes A O K, else false 
	 */
	public boolean initCrawlerFromDB(){
		BINGOCrawler crawler = session.getCrawler();
		if(crawler == null) return false;
		
		//Zuerst den Crawler clearen
		crawler.reset();
		
		//Dann Crawler mit Lock-URLs und 
		//bereits geparsten Links versehen
		DBInterface dbinterface = DBInterface.getInstance();
		if(!dbinterface.isValid()) return false;

		//Dabei zunächst Lock-URLs holen
		long[] visited = dbinterface.getVisitedLinks();
		
		if(visited != null && visited.length > 0){
			for(int i=0; i<visited.length; i++){
				crawler.queue.addVisitedPath(visited[i]);
			}
			session.log(visited.length+" URL locks put to crawler", 
					3);
			visited = null;
			
			//...und dann die bereits geparsten Links
			long[][] parsed = dbinterface.getParsedLinks();
			// Parsed links are loaded only when at least one visited link exists. With no visited
			// links, no content locks are added.
			if(parsed != null && parsed.length > 0){
				for(int i=0; i<parsed.length; i++){
					crawler.queue.addAlreadyParsed(
							parsed[i][0], parsed[i][1]);
				}
				// This logs the size of the static URL_Queue.parsedPath, not parsed.length, so the
				// figure covers everything in that set.
				session.log(URL_Queue.parsedPath.size()
						+" content locks put to crawler", 
							3);
				parsed = null;
				
				//DB-Verbindung schließen, Ressourcen freigeben
				dbinterface.close();
				// Nulling dbinterface keeps the close below from running a second time on this
				// path.
				dbinterface = null;
				crawler = null;
			}
		}
		// Also without visited or parsed links, so no open read holds the tables (indexDrop
		// waits for it otherwise).
		if(dbinterface != null) dbinterface.close();
		
		// Returns true also when the DB held no visited or parsed links.
		return true;
	}

	/**
	 * Diese Methode baut einen 1. Crawl-Kandidatensatz aus der
	 * Datenbank auf, der anschließend dem Start-Crawler angeboten 
	 * werden kann.
	 * @return true, if everything goes A O K, else false
	 */
	public boolean readCrawlLinksFromDB(){		
		//Defaultzahl von neuen Crawling-Einstiegspunkten, die je
		//Klasse bei besuchten Dokumenten berücksichtigt werden
		int linksProKlasse = 500;
		
		BINGOCrawler crawler = session.getCrawler();
		if(crawler == null) return false;
		
		DBInterface dbinterface = DBInterface.getInstance();
		if(!dbinterface.isValid()) return false;
		
		BingoTreeNode rootNode = session.getRootNode();
		if(rootNode == null) return false;
		
		//Dabei zunächst gewünschte Zahl von Links pro Klasse 
		//abfragen, die berücksichtigt werden
		NumberInDialog nid = new NumberInDialog(lc.get("bDLinksPerClass"), SessionBuffer.numDF);
		nid.setVisible(true);
		if(nid.canceled) return false;
		// The dialog's default is SessionBuffer.numDF, not the 500 above. Cancelling ends the
		// method with false before any query runs.
		linksProKlasse = nid.getNumber();
		nid = null;
		
		//Nun die bereits vorher besuchten Dokumente 
		//aus der DB holen. Deren Links werden unten wieder
		//aussortiert
		try{
			//DB Verbindung ziehen
			Connection conn = dbinterface.conn;
			Statement stmt = conn.createStatement();
			ResultSet rset = stmt.executeQuery(countBingoDocsQuery);
			rset.next();
			int numCrawlDocs = rset.getInt(1);
			rset.close();rset = null;
			
			// The array is sized from the COUNT query. If bingodocuments gains rows before the ID
			// query runs, visited[i] runs past the end, and the catch below returns false.
			long[] visited = new long[numCrawlDocs];
			
			//Wieder die Links zu Feld ordnen, damit mit Arrays.binarySearch
			//initialisiert werden kann
			rset = stmt.executeQuery(bingoDocsIDQuery);
			int i = 0;
			while(rset.next()){
				visited[i] = rset.getLong(1);
				i++;
			}
			rset.close();rset = null;
			stmt.close();stmt=null;
			
			session.log("Visited URLs: "+i, 3);
			
			PreparedStatement pstmt = conn.prepareStatement(classLinksQuery);
			
			// Iterates over every class in BingoTreeNode.allClasses. rootNode above is only
			// checked for null, not walked.
			for(BingoTreeNode node : BingoTreeNode.allClasses.values()){
				//Zunächst Container bereitstellen, die dann befüllt werden
				String[] linkStrings = new String[linksProKlasse];
				int[] linkDepths = new int[linksProKlasse];
				double[] linkPrios = new double[linksProKlasse];
				
				int count = 0;

				int nodeID = node.ID;
				pstmt.setInt(1, nodeID);
				rset = pstmt.executeQuery();
				// Rows arrive by SvmScore descending. Each class therefore keeps up to
				// linksProKlasse of its highest-scored links that are not yet visited.
				while(rset.next() && count < linksProKlasse){
					// Column 4 of classLinksQuery is L.Link_ID, and columns 1 to 3 are Target,
					// depth and SvmScore, read below in that order. A link is dropped when its
					// Link_ID is found among the IDs of bingodocuments.
					long linkID = rset.getLong(4);
					//Versuchen einen korrespondierenden Eintrag im vorher
					//ausgelesenen Feld mit allen CrawlDocs auszumachen
					int pos = Arrays.binarySearch(visited, linkID);
					// binarySearch gives a non-negative index only on a hit. A skipped row does
					// not use up one of the linksProKlasse slots.
					if(pos >= 0) continue;
					//Linkattribute verbuchen
					linkStrings[count] = rset.getString(1);
					linkDepths[count] = rset.getInt(2);
					linkPrios[count] = rset.getDouble(3);
					count++;
				}
				rset.close();rset=null;
				
				session.log("Links: "+count+" -> "+node.label, 3);

				for(int j=0; j<count; j++){
					//Da die Ergebnisse in DB unreliable, 
					//nochmals Verifizierung anwenden!
					URL tempURL = UrlVerifier.checkAbsoluteLink(
							linkStrings[j]);
					if(tempURL != null){
						url2resolve tempU = 
						UrlVerifier.verifyURL(tempURL);
						tempURL = null;
						// Only links that parse as absolute URLs and are not marked bad reach the
						// crawler. Each gets priority 2, whatever its stored SvmScore.
						if(tempU != null && !tempU.isBad()){
							//Priorität anpassen
							tempU.setPrio(2);
							//Die Queue führt einen Link über sein Dokument und
							//dessen Klasse, daher Dokument der Klasse anlegen
							BingoDocument target = new BingoDocument();
							target.setUrl2r(tempU);
							target.setNode(node);
							//und dem Crawler übergeben
							crawler.addLink(tempU);
						}						
						tempU = null;
					}	
					tempURL=null;
				}
				linkStrings = null;
				linkDepths = null;
				linkPrios = null;
				node = null;
			}	
			pstmt.close();pstmt=null;
			dbinterface.close();
			conn = null;
			dbinterface=null;
			visited=null;
		}catch(Exception e){
			session.log(e);
			return false;
		}
		
		//DB-Verbindung schließen, Ressourcen freigeben
		if(dbinterface != null){
			dbinterface.close();
			dbinterface = null;
		}
		crawler = null;
		rootNode = null;
		return true;
	}
		
	/**
	 * Diese Methode vollführt in logischer Reihenfolge alle notwendigen Schritte
	 * um ein Modell mit einem Bookmark-basierten Trainingsset aufzubauen
	 * 
	 */
	public boolean modelFromBookmarks(){
		// The bookmark import builds the tree that crawlBookmarks and elementsToDB read, the index
		// exists during training, and indexDrop comes last. If any step fails, every later one is
		// skipped, including indexDrop, so the index from indexCreate stays.
		boolean ok = true;		
		//Schritt 1: Bookmarks einlesen und Rootnode im Session-Buffer
		//festlegen
		if(ok){
			ok = importBookmarks();
		
			//Schritt 2: Bookmarknodes in Datenbank schieben
			if(ok){
				ok = crawlBookmarks();
				if(ok){			
					ok = elementsToDB();
					
					//Schritt 3: SQL Index für Trainingphase anlegen
					if(ok){
						ok = indexCreate();
						
						//Schritt 4: Trainingsphase
						if(ok){
							ok = buildModel();
							
							//Schritt 5: Crawler initialisieren
							if(ok){
								// initCrawlerFromDB closes its DB connection before indexDrop
								// runs.
								ok = initCrawlerFromDB();
								
								//Zum Schluss SQL Index wieder droppen
								//für den Crawlbetrieb
								if(ok){
									ok = indexDrop();
								}
							}
						}
					}
				}
			}
		}		
		return ok;
	}	
	
	/**
	 * Diese Methode vollführt in logischer Reihenfolge alle notwendigen Schritte
	 * um aus einem Trainingssatz, der bereits aktuell in der Datenbank ist,
	 * ein neues Modell aufzubauen. 
	 *
	 */
	public boolean modelFromRetrain(){
		// Same rule as modelFromBookmarks: a failed step skips indexDrop and leaves the index from
		// step 1 in place.
		boolean ok = true;
		
		if(ok){
			//Schritt 1: SQL Index für Trainingphase anlegen
			ok = indexCreate();
			
			//Schritt 2: Trainingssatz der Themenbaumknoten aus DB 
			//einlesen
			if(ok){
				ok = elementsFromDB();
				
				//Schritt 3: Trainingsphase
				if(ok){
					ok = buildModel();
					
					//Schritt 4: Crawler initialisieren
					if(ok){
						
						ok = initCrawlerFromDB();					
						//Zum Schluss SQL Index wieder droppen
						//für den Crawlbetrieb
						if(ok){
							ok = indexDrop();
						}					
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Diese Methode führt die notwendigen Schritte durch, das Modell 
	 * aufzubauen. Hierbei wird keine Evaluierungsphase durchgeführt!
	 */
	public boolean buildModel(){
		boolean ok = true;
	
		//Schritt 1: Dokumentfrequenz berechnen
		if(ok){
			ok = berechneDF();			
		
			//Schritt 2: Mutual Information berechnen
			if(ok){
				ok = berechneMI();
				
				//Schritt 3: Support Vector Machine initialisieren und lernen
				if(ok){
					ok = berechneSVM();
						
					//Schritt 4: Modell in DB speichern
					if(ok){
						ok = pushModel();
					}
				}
			}
		}
		return ok;
	}
	
	
	/**
	 * Diese Methode pullt aus der DB alle Trainings- und Junkdaten
	 * und speichert sie im Baum ab. Es wird stets eine neue Kopie
	 * angelegt. 
	 */
	public static synchronized boolean elementsFromDB(){
		//Referenz auf Session Buffer
		SessionBuffer session = SessionBuffer.getInstance();
		
		//Initialisierung
		boolean ok = false;
		
		//Zuerst Gültigkeit der BINGO-Parameter überprüfen
		if((session == null ) || !session.dbConnect){
			session.log("DB Connection missing", 1);
			return ok;
		}
		
		//Zweitens über Gültigkeit der DB/Baum Verbindung absichern
		DBInterface dbi = DBInterface.getInstance();
		if((dbi==null) || (!dbi.isValid())){
			session.log("Invalid DB Connection", 1);
			return ok;
		}		
		
		//Dann Rootnode holen, sofern noch nicht vorhanden
		BingoTreeNode root = session.getRootNode();
		// A root without children counts as missing, so the latest model is pulled from the DB.
		// Only a root that is still null afterwards ends the method.
		if((root==null) || (root.getChildCount() <= 0)){
				dbi.pullLatestModel();
				root = session.getRootNode();
				if(root == null){
					session.log("BINGO root node missing", 1);
					return ok;
				}
		}
		
		//Dann prüfen ob Liste aller Topics in Rootnode vorhanden 
		//und initialisiert worden ist
		HashMap allClasses = BingoTreeNode.allClasses;
		// An empty class map ends the method before removeTrainingData touches the tree.
		if((allClasses==null)||(allClasses.size()<1)){
			session.log("Topic list in BingoTreeNode missing", 1);
			return ok;
		}
		
		//Bestehende Trainingsdaten löschen
		root.removeTrainingData();
		
		//Dann Iterator durch Topic-Liste nutzen um Trainings- + 
		//Junkdaten aus DB zu holen und den Nodes zu allokieren
		Iterator<Map.Entry<String,BingoTreeNode>> it = allClasses.entrySet().iterator();
		// Entries with a null key or node are skipped silently, and the method still returns true.
		while(it.hasNext()){					
			Map.Entry<String,BingoTreeNode> entry = it.next();
			//Zunächst die Topics für den Processing Mode
			String className = entry.getKey();
			if(className==null) continue;
			
			//Und weiter auf Trainingsdaten für Topic
			BingoTreeNode node = entry.getValue();
			if(node==null) continue;
				
			//Zum Schluss Laden der Trainingsdaten aus DB 
			session.log("Process Topic: "+className+ 
					" ("+node.ID +")",
						10);
				
			//Positivdaten 
			ArrayList train = dbi.pullTrainingDocuments(node);
			//Junkdaten
			ArrayList junk = dbi.pullJunkDocuments(node);
				
			// A null result from either pull becomes an empty list. Every node thus ends with
			// non-null documents and junk, which the size() log below relies on.
			if(train==null) 
				node.documents = 
					new ArrayList(0);
			else node.documents = train;
					
			if(junk==null) 
				node.junk = 
					new ArrayList(0);
			else node.junk = junk;
				
			session.log("POS: "+node.documents.size()+
					" + Junk: "+node.junk.size(), 
						50);
			train = null;
			junk = null;
			node = null;
			entry = null;
		}
		it = null;
		allClasses = null;
		session = null;
		dbi.close();
		dbi = null;
		ok = true;
		
		return ok;
	}	
	
	/**
	 * Diese Methode pullt den Bookmark-File ein und speichert sie im Baum ab.
	 * Das zugewiesene Rootnode wird im SessionBuffer abgespeichert
	 */
	public boolean importBookmarks(){
		//Zunächst Textausgabe Readin Mode
		session.log("Lese Bookmarks ein...", 4);
		
		//Dann User nach Bookmark File fragen
		FileDialog fileDialog = new FileDialog(BINGODesktop.getInstance(), lc.get("openBookmarks"), 
				FileDialog.LOAD);
		fileDialog.setVisible(true);
		String file = fileDialog.getFile();
		// A null file name means the dialog was closed without a choice.
		if(file==null) return false;
		
		//Evaluiere Pfadangabe
		file=fileDialog.getDirectory()+file;
		fileDialog = null;
		
		//Dann Bookmark Parser laufen
		BookmarkParser bp = new BookmarkParser(file);
		BingoTreeNode newRootNode = bp.parseBookmarks();
		file = null;
		bp = null;
		if(newRootNode == null) return false;
		
		//Dann Roodnode im Buffer setzen
		session.setRootNode(newRootNode);
		
		session.log("Bookmarks eingelesen!", 4);
		return true;
	}
	
	/**
	 * Diese Methode crawled alle Bookmarklinks (respektive die originalen
	 * Bookmarks aus dem Treenode) ind er angegebenen Tiefe
	 */	
	public boolean crawlBookmarks(){
		//Zunächst vollständige Bookmarkmenge überhaupt holen
		ArrayList bookmarks = session.getRootNode().getPathDocuments();
		// Expects a root node in the session, which importBookmarks sets. The bookmarks are copied
		// into a Vector for the dialog, and the method always returns true.
		FeatureDialog fd = new FeatureDialog(BINGODesktop.getInstance(), new Vector(bookmarks));
		fd.setVisible(true);
		return true;
	}
	
	/**
	 * Diese Methode schiebt alle Themenbaumknoten 
	 * mit Trainings- bzw Junkdaten in die DB
	 *
	 */
	public boolean elementsToDB(){
		// Nothing is written without dbConnect.
		if(!session.dbConnect) return false;
		
		if((session != null )&&(session.getRootNode()!=null)){
			//Erfolg, DB Connect schon init
			DBInterface dbinterface = DBInterface.getInstance();
			if(!dbinterface.isValid()) return false;
				
			//Dabei zunächst rekursiv Rootnode initialisieren
			dbinterface.pushClasses(session.getRootNode());
				
			//Nun alle Bookmarks(würde ev auch von pathDocuments ermöglicht)
			ArrayList allDocs = 
				session.getRootNode().getPathDocuments();
			Iterator it = allDocs.iterator();

			//Dann iterieren und Links und Dokumente eintragen
			while(it.hasNext()){
				BingoDocument bd = (BingoDocument)it.next();
				dbinterface.pushLink(bd);
				dbinterface.pushNested(bd);
				bd = null;
			}
			allDocs = null;
			it = null;
			// One commit covers the classes and all links and nested documents pushed above.
			dbinterface.commit();
			
			//DB-Verbindung schließen, Ressourcen freigeben
			dbinterface.close();
			dbinterface = null;			
			return true;
		}else return false;
	}

	
	/**
	 * Diese Methode berechnet erst noch die Dokumentfrequenzen für Terme
	 * 
	 */
	public boolean berechneDF(){
		//Anzahl Features wird von User definiert
		//Sprachkonstanten über Nutzereingabe Zahl von besten Klassenfeatures
		//abfragen
		NumberInDialog nid = new NumberInDialog(lc.get("bDDFTitle"), SessionBuffer.numDF);
		nid.setVisible(true);
		if(nid.canceled) return false;
		
		//DF Berechnung starten
		(new berechne_df(nid.getNumber())).go();
		
		//Setze SessionBuffer auf ausgewählte Wert
		session.setFeaturesPerClass(nid.getNumber());
		return true;
	}	
	
	/**
	 * Diese Methode berechnet die Mutual Information in dem erzeugten 
	 * Themenbaum.
	 * 
	 */
	public boolean berechneMI(){
		//Sprachkonstanten über Nutzereingabe Zahl von besten Klassenfeatures
		//abfragen
		NumberInDialog nid = new NumberInDialog(lc.get("bDMITitle"), SessionBuffer.numMI);
		// The number chosen here overwrites the features-per-class value set in berechneDF. After
		// buildModel the session holds the MI count: DF 1000 followed by MI 200 leaves 200.
		nid.setVisible(true);
		if(nid.canceled) return false;

		//Setze SessionBuffer auf ausgewählte Wert
		session.setFeaturesPerClass(nid.getNumber());
		
		//Mutual Information berechnen
		MiManager miManager = new MiManager(nid.getNumber());
		
		//Features in den Baum importieren; ein fehlgeschlagenes Speichern beendet den Schritt
		try{
			// Features are imported only after go() returns. An exception from either call is
			// logged, and the step reports false.
			miManager.go();
			(new BingoFeatureReader()).importClassFeatures();
			return true;
		}catch(Exception e){
			session.log(e);
			return false;
		}
	}
	
	/**
	 * Diese Methode ruft den SVM Trainierer auf
	 */
	public boolean berechneSVM(){
		// Always reports success, whatever happens in the SVM frame.
		new SVMModelFrame(BINGODesktop.getInstance()).setVisible(true);
		return true;
	}
	
	/**
	 * Diese Methode erzeugt die Indizes für die Trainingsphase
	 */
	public boolean indexCreate(){
		//DB Verbindung ziehen
		DBInterface dbinterface = DBInterface.getInstance();
		if((dbinterface != null ) && dbinterface.isValid()){
			dbinterface.createIndex();
			dbinterface.close();
			dbinterface = null;
			return true;
		}
		return false;
	}

	/**
	 * Diese Methode löscht die Indizes
	 */
	public boolean indexDrop(){
		//DB Verbindung ziehen
		DBInterface dbinterface = DBInterface.getInstance();
		if((dbinterface != null ) && dbinterface.isValid()){
			dbinterface.dropIndex();
			dbinterface.close();
			dbinterface = null;
			return true;
		}
		return false;
	}	
	
	/**
	 * Diese Methode speichert die aktive Themenbaumstruktur in der DB
	 */
	public boolean pushModel(){
		//DB Verbindung ziehen
		DBInterface dbinterface = DBInterface.getInstance();
		if((dbinterface != null ) && dbinterface.isValid()){
			//Trainigsdaten, Bookmarks und Nested Docs implizit gespeichert
			try{
				dbinterface.pushModel(0);
			}catch(Exception e){
				session.log(e);
				return false;
			}
			// The commit runs only after pushModel returned without an exception. On an exception
			// the method returns false before it.
			dbinterface.commit();
			dbinterface.close();
			dbinterface = null;
			return true;
		}
		return false;
	}

	/**
	 * Diese Methode pullt die letzte, aktive Themenbaumstruktur in der DB
	 */	
	public boolean pullLatestModel(){
		//DB Verbindung ziehen
		DBInterface dbinterface = DBInterface.getInstance();
		if((dbinterface != null ) && dbinterface.isValid()){
			//Trainigsdaten, Bookmarks und Nested Docs implizit geholt
			dbinterface.pullLatestModel();
			dbinterface.close();
			dbinterface = null;
			// Success means the pull left a root node in the session.
			if(session.getRootNode() == null) return false;
			return true;
		}
		return false;
	}	
		
	//Statements	
	private static final String classLinksQuery = "SELECT " +
			"L.Target, b.depth, b.SvmScore, L.Link_ID " +
			"FROM Links L, bingodocuments b WHERE " +
			"b.ID = L.ID AND b.Class_ID = ? " +
			"ORDER BY b.SvmScore DESC";
		
	/**
	 * This query must stay sorted ascending, because visited is searched with Arrays.binarySearch.
	 */
	private static final String bingoDocsIDQuery = "SELECT ID FROM bingodocuments ORDER BY ID ASC";
	
	private static final String countBingoDocsQuery = "SELECT COUNT(*) FROM bingodocuments";
}
