/*
 * Seeds a database table of start URLs from the fixed links array. main fetches the session buffer
 * and calls go on a new instance. go takes the DBInterface singleton and prepares an insert into
 * start_urls on its connection. It then queues one row per link and sends the queue every
 * batchSize rows, with a last send after the loop. Only after all rows are sent does it close the
 * statement, commit and close the DBInterface. pstmt is static, so go is written for a single run:
 * it assigns the field at the start and sets it to null at the end.
 */
package WebAPI;

import bingo.db.DBInterface;
import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StaticSubmitter {
	static String oraUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=bingo.world)(server = dedicated)))";

	static Connection conn;
	/**
	 * Shared by every instance; go sets it, uses it for all batches, then closes it and resets it
	 * to null.
	 */
	static PreparedStatement pstmt;

	/**
	 * Rows are sent every 50 additions; with 126 links that gives two full batches and a final one
	 * of 26.
	 */
	static int batchSize = 50;

	static ResultSet rset;
	/**
	 * Written by both main and the constructor; neither method reads it in the code shown.
	 */
	static SessionBuffer session;
        //================= Start URLs =========================//
        static String[] links = {
                "http://www.sol.de/archiv/index.html?fs%5Bq%5D=handwerk"
                ,"http://www.zdnet.de/news/business/0,39023142,2139075,00.htm"
                ,"http://www.htw-saarland.de/"
                ,"http://www.muehlen-dgm-ev.de/2003/teilnehmerverzeichnisse/Rheinland-Pfalz-Saarland.html"
                ,"http://berufenet.arbeitsamt.de/bnet2/G/B4321100medien.html"
                ,"http://www.bund.de/Service-Center/Ausschreibungen-.5177.htm"
                ,"http://www.hwk-saarland.de/"
                ,"http://www.wirtschaft.saarland.de/"
                ,"http://www.agvh.de/"
                ,"http://www.bau-saar.de/"
                ,"http://www.schreiner-saar.de/"
                ,"http://www.schuhmacherinnung-saarland.de/"
                ,"http://www.fleischer-saar.de/"
                ,"http://www.kfz-saar.de/"
                ,"http://www.malerinnung-saar.de/"
                ,"http://www.schornsteinfegersaar.de/"
                ,"http://www.sb.shuttle.de/sb/meisterschule"
                ,"http://www.saar-lor-lux-umweltzentrum.de/"
                ,"http://www.bghw-saar.de/"
                ,"http://www.brbv.de/"
                ,"http://www.saar-handwerk.de/"
                ,"http://www2.handwerk.de/servlet/ContentServer?pagename=portal/templates/Home"
                ,"http://www.zva.de/"
                ,"http://www.bestatter.de/"
                ,"http://www.dbsv.de/"
                ,"http://www.baeckerhandwerk.de/"
                ,"http://www.zdb.de/"
                ,"http://www.dachdecker.de/"
                ,"http://www.zveh.de/"
                ,"http://www.fleischerhandwerk.de/"
                ,"http://www.friseurhandwerk.de/"
                ,"http://www.biv.org/"
                ,"http://www.gebaeudereiniger.de/"
                ,"http://www.glaserhandwerk.de/"
                ,"http://www.gvh-info.de/"
                ,"http://www.zv-gold.de/"
                ,"http://www.biha-mainz.de/"
                ,"http://www.tischler.org/"
                ,"http://www.biv-kaelte.de/"
                ,"http://www.konditoren.de/"
                ,"http://www.kfzgewerbe.de/"
                ,"http://www.zkf.de/"
                ,"http://www.landmaschinenverband.de/"
                ,"http://www.modellbauer-handwerk.de/"
                ,"http://www.metallhandwerk.de/"
                ,"http://www.muehlen.org/"
                ,"http://www.biv-os.de/"
                ,"http://www.ot-forum.de/"
                ,"http://www.zvparkett-fussboden.de/"
                ,"http://www.bv-rolladen.de/"
                ,"http://www.zvr.de/"
                ,"http://www.biv.naturstein-netz.de/"
                ,"http://www.schornsteinfeger-ziv.de/"
                ,"http://www.zentralverband-shk.de/"
                ,"http://www.dtv-bonn.de/"
                ,"http://www.werbetechniker.de/"
                ,"http://www.vdzi.de/"
                ,"http://www.jazummeisterbrief.de/"
                ,"http://www.bis-handwerk.de/"
                ,"http://www.zdh.de/"
                ,"http://www.bmwi.de/"
                ,"http://www.arbeit-fuer-junge.de/"
                ,"http://www.bmwa.bund.de/"
                ,"http://www.hwk-aachen.de/"
                ,"http://www.hwk-arnsberg.de/"
                ,"http://www.hwk-berlin.de/"
                ,"http://www.hwk-braunschweig.de/"
                ,"http://www.hwk-bremen.de/"
                ,"http://www.hwk-chemnitz.de/"
                ,"http://www.hwk-coburg.de/"
                ,"http://www.hwk-cottbus.de/"
                ,"http://www.hwk-dortmund.de/"
                ,"http://www.hwk-dresden.de/"
                ,"http://www.hwk-duesseldorf.de/"
                ,"http://www.hwk-erfurt.de/"
                ,"http://www.hwk-flensburg.de/"
                ,"http://www.handwerkskammer-ff.de/"
                ,"http://www.handwerkskammer-freiburg.de/"
                ,"http://www.hwkhalle.de/"
                ,"http://www.hwk-hamburg.de/"
                ,"http://www.hwk-hannover.de/"
                ,"http://www.hwk-heilbronn.de/"
                ,"http://www.hwk-hildesheim.de/"
                ,"http://www.hwk-karlsruhe.de/"
                ,"http://www.hwk-kassel.de/"
                ,"http://www.hwk-koblenz.de/"
                ,"http://www.hwk-konstanz.de/"
                ,"http://www.handwerkskammer-koeln.de/"
                ,"http://www.hwk-lueneburg-stade.de/"
                ,"http://www.hwk-leipzig.de/"
                ,"http://www.hwk-mittelfranken.de/"
                ,"http://www.hwk-muenchen.de/"
                ,"http://www.hwk-magdeburg.de/"
                ,"http://www.hwk-mannheim.de/"
                ,"http://www.hwkno.de/"
                ,"http://www.hwk-oberfranken.de/"
                ,"http://www.hwk-aurich.de/"
                ,"http://www.hwk-gera.de/"
                ,"http://www.hwk-oldenburg.de/"
                ,"http://www.hwk-os-el.de/"
                ,"http://www.hwk-omv.de/"
                ,"http://www.handwerk-owl.de/"
                ,"http://www.hwk-pfalz.de/"
                ,"http://www.hwkpotsdam.de/"
                ,"http://www.hwk-reutlingen.de/"
                ,"http://www.hwk.de/"
                ,"http://www.hwk-rhein-main.de/"
                ,"http://www.hwk-schwaben.de/"
                ,"http://www.hwk-stuttgart.de/"
                ,"http://www.hwk-schwerin.de/"
                ,"http://www.hwk-suedthueringen.de/"
                ,"http://www.hwk-unterfranken.de/"
                ,"http://www.hk-ulm.de/"
                ,"http://www.hwk-wiesbaden.de/"
                ,"http://www.greinofenhaus.de/index2.html"
                ,"http://www.thielen-losheim.de/"
                ,"http://www.gloeckner-naturbau.de/"
                ,"http://www.naturstein-net.de/php/plz/adressdb_plz66.html"
                ,"http://www.achimney.de/"
                ,"http://www.das-hafenhandbuch.de/ScoutScout/WebDaten/Holzbau/Saarland/Saarland1.html"
                ,"http://www.autocrew.org/heim/"
                ,"http://www.ais-online.de/6/company/07/47/37/company_6.html"
                ,"http://www.intec-saarbruecken.de/"
                ,"http://www.internetheizung.de/saarland/saarsued.htm"
                ,"http://www.neunkirchen.opel-schorr.de/impressum.shtml"
                ,"http://www.bau10.de/saarland/saarsued.htm"
        };//end of links[]
	//=======================================================//
	public static void main(String[] pArgs) {
		// The boolean variant is called here before the constructor's plain getInstance(), so the
		// buffer is first obtained this way.
		session = SessionBuffer.getInstance(true);
		// Any exception from the constructor or from go ends up in the single catch below.
		try {
			// The constructor may throw because it declares Exception; it only fetches the session
			// buffer, and the database is not touched until go runs.
			StaticSubmitter s = new StaticSubmitter();
			// go binds each link to parameter 1 and calls addBatch, counting rows. When
			// count%batchSize is 0 it runs executeBatch: with 100 links that happens at 50 and
			// 100, and the call after the loop then finds nothing left queued. The line "Static
			// submitter: N items." is printed before that last executeBatch, so it appears even if
			// that call then fails.
			s.go();
		} catch (Exception ex) {
			// If go throws, it stops before close and commit, so its inserts are not committed by
			// go and the DBInterface is not closed there.
			ex.printStackTrace();
		}
		// Exit status is 0 whether go succeeded or an exception was printed.
		System.exit(0);
	}

	// Constructor: fetch the session buffer
	public StaticSubmitter() throws Exception {
		// Reassigns the static session field, overwriting what main stored, and affects every
		// instance.
		session = SessionBuffer.getInstance();
	}
	// The method to interface the submission tools
	public void go() throws Exception {
		// Initialize the Interface between our application and the database
		DBInterface dbinterface = DBInterface.getInstance();
		// Prepare the statement for the insertion
		pstmt = dbinterface.conn.prepareStatement("INSERT INTO start_urls (link) VALUES (?)");
		// Initialize the counter
		int count=0;
		// Loop over the possible starting Urls
		for (int i=0; i<links.length; i++) {
			// Set the corresponding String in the preparedStaement
			pstmt.setString(1,links[i]);
			// Add it to the batch
			pstmt.addBatch();
			// Increment the counter
			count++;
			// Compare the count with the size of batch
			if(count%batchSize==0) {
				// Execute it
				pstmt.executeBatch();
			}
		}
		// Give feedback to the user
		System.out.println("Static submitter: "+links.length+" items.");
		// Run the last remaining batch
		pstmt.executeBatch();
		// Close the statement
		pstmt.close();
		// and reset
		pstmt=null;
		// Commit to the database
		dbinterface.commit();
		// Close the connection
		dbinterface.close();
		// and reset
		dbinterface = null;
	}
}
