/*
 * Reads and writes crawler documents, with their links, terms, features, stopwords and classes,
 * over JDBC, and runs SQL scripts that create or drop indexes. getInstance chooses the concrete
 * subclass from the session's database type and opens its connection. The pull methods then
 * rebuild BingoDocuments from rows in BingoDocuments, Links, Terms, DocumentFeatures, Classes and
 * ArchiveFiles, and the push methods write them back; the bulk inserts are batched. Many methods
 * share the instance fields stmt, pstmt and rset, and most of those are synchronized on the
 * instance. Models, previews and archive files are left to subclasses.
 */
package bingo.db;

import bingo.crawler.frontier.url2resolve;
import bingo.crawler.handler.UrlVerifier;
import bingo.crawler.handler.parser.TextItem;
import bingo.svmlight.Feature;
import bingo.util.BingoDocument;
import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * Abstract class for data base connectivity
 * Actual connections are realized by OracleInterface and MySQLInterface
 */
public abstract class DBInterface {

    protected boolean 		          timedOut = false;
	/**
	 * Static, so every instance shares the session that the latest getInstance call fetched; the
	 * static methods and settings need getInstance to have run first.
	 */
	protected static SessionBuffer    session;
	/**
	 * Set by initConnection, and set to null again by close.
	 */
	public Connection                 conn = null;
	/**
	 * General-purpose statement created together with the connection; getVisitedLinks,
	 * getParsedLinks, pushClasses and processFile run their SQL through it.
	 */
	protected Statement               stmt = null;
	protected PreparedStatement	      pstmt, pstmt1;
	protected ResultSet 			  rset;
    protected String                  query;
    /**
     * Copied from the session on every getInstance call; batchSize is the row count after which
     * the batched inserts are flushed.
     */
    protected static int              chunkSize, batchSize;
    protected static int              counter=0;
    /**
     * True only when initConnection obtained both a connection and a statement; close clears it.
     */
    protected boolean                 valid;
    
    /**
     * Any database type other than exactly this string leads getInstance to build a
     * MySQLInterface.
     */
    static String oraString = "oracle";
    
    /**
     * Returns a new instance each call, and callers should check isValid, because a failed
     * connection is only logged, not thrown.
     */
    public static DBInterface getInstance() {
    	session = SessionBuffer.getInstance();
    	batchSize = session.getBatchSize();
    	chunkSize = session.getChunkSize();
        DBInterface result=null;
        if (session.dbType.equals(oraString))
        	result = new OracleInterface();
        else
            result = new MySQLInterface();
        
        // The connection is opened here rather than in the subclass constructors, so each instance
        // leaves this method already connected or marked invalid.
        result.initConnection();
        return result;
    }
    
    
    /***********************************************************************************/
    /* NEW DOCUMENTS												   				   */
    /***********************************************************************************/
    
    /* Pulls all documents of the given class with status 'B' or 'M' from the
     * BingoDocuments table and fills them with their links, terms and features.
     * 
     * @param klasse class of the documents to fetch  
     */

    static String pullTrainQuery = 
        "SELECT ID FROM BingoDocuments WHERE Class_ID = ? AND Status IN ('B', 'M')";

    /**
     * Returns an empty list when the query fails. Rows whose document can't be rebuilt, or has no
     * features, are dropped.
     */
    public synchronized ArrayList pullTrainingDocuments(BingoTreeNode klasse) {
        ArrayList result = new ArrayList(100);
        try {
            pstmt = conn.prepareStatement(pullTrainQuery);
            pstmt.setInt(1, klasse.ID);
            ResultSet rset = pstmt.executeQuery();
            while (rset.next()) {
                // pullDocument overwrites the shared pstmt field with its own statement, while
                // this loop keeps reading through the local rset.
                BingoDocument tmp = pullDocument(rset.getLong(1));
                if ((tmp!=null) && (tmp.getFeatureVector()!=null) && (tmp.getFeatureVector().size()>0)) {
                    tmp.setNode(klasse);
                    // Every returned document is labelled 'B' and given this class, so a row
                    // stored with status 'M' comes back with status 'B'.
                    tmp.setStatus('B');
                    result.add(tmp);
                }
            }
            rset.close();rset=null;
            pstmt.close();pstmt=null;
        } catch (Exception e) {
            session.log(e);
        }
        return result;
    }



    /* Pulls all documents of the given class with status 'J' from the
	 * BingoDocuments table and fills them with their links, terms and features.
	 *
	 * @param klasse class of the documents to fetch
	 */

	static String pullJunkQuery =
	    "SELECT ID FROM BingoDocuments WHERE Class_ID = ? AND Status = 'J'";

	/**
	 * Works like pullTrainingDocuments, but it selects only status 'J' rows and labels each
	 * returned document 'J'.
	 */
	public synchronized ArrayList pullJunkDocuments(BingoTreeNode klasse) {
		ArrayList result = new ArrayList(100);
		try {
            pstmt = conn.prepareStatement(pullJunkQuery);
            pstmt.setInt(1, klasse.ID);
            ResultSet rset = pstmt.executeQuery();
		    while (rset.next()) {
                BingoDocument tmp = pullDocument(rset.getLong(1));
                if ((tmp!=null) && (tmp.getFeatureVector()!=null) && (tmp.getFeatureVector().size()>0)) {
                    tmp.setNode(klasse);
                    tmp.setStatus('J');
                    result.add(tmp);
                }
		    }
			rset.close();rset=null;
			pstmt.close();pstmt=null;
		} catch (Exception e) {
			session.log(e);
		}
		return result;
	}


        static String urlbyidquery =
            "SELECT URL FROM BingoDocuments WHERE ID = ?";

        /**
         * Returns null when no row has this ID or when UrlVerifier can't turn the stored URL into
         * a document. If fillDocument throws, the exception is logged and the document is still
         * returned, with its id set but only partly filled.
         */
        public BingoDocument pullDocument(long docID) {
            BingoDocument doc = null;
            try {
                pstmt = conn.prepareStatement(urlbyidquery);
                pstmt.setLong(1, docID);
                ResultSet rset = pstmt.executeQuery();
                if (rset.next()) {
                    doc = UrlVerifier.string2BingoDocument(rset.getString(1));
                }
                rset.close();
                rset = null;
                pstmt.close();
                pstmt = null;
                // The id has to be set before fillDocument, because every pull it makes looks up
                // rows by doc.getId().
                if (doc == null) return doc;
                doc.id = docID;
                fillDocument(doc);
            } catch (Exception e) {
            	session.log(e);
            }
            return doc;
        }


	/* Fills the given document with all frequently used objects
	 *
	 * @param doc the document to fill
	 */

	public void fillDocument(BingoDocument doc) throws Exception {
        // pullLink runs first; it needs the URL object on the document and copies the stored
        // metadata, class and preview into it before the nested rows are loaded.
        pullLink(doc);
		doc.setLinks(pullLinks(doc.getId()));
		doc.setText(pullTerms(doc.getId()));
		doc.setFeatureVector(pullFeatures(doc.getId()));
  	}


	/* Reads a documents feature vector into an ArrayList and returns this vector
	 *
	 * return the feature vector
	 * @param id the objects DocumentID
	 */

	public synchronized ArrayList pullFeatures(long ID) {
		// An ID with no rows gives an empty list, while a failed query gives null; callers such as
		// pullTrainingDocuments test for both.
		ArrayList features = new ArrayList();
		try {
    		pstmt=conn.prepareStatement("SELECT Term, TF FROM DocumentFeatures WHERE ID = ?");
			pstmt.setLong(1, ID);
			rset=pstmt.executeQuery();
			while (rset.next()) features.add(new Feature(rset.getString("TERM"), rset.getInt("TF")));
			rset.close();
			pstmt.close();
			session.log("Loading features for docID: "+ID, 7);
		} catch (Exception e) {
			features = null;
			session.log(e);
	    }
		return features;
	}

	

    /**
     * Returns every document ID, or null when the table is empty or a query fails.
     */
    public synchronized long[] getVisitedLinks() {
        try {
            rset = stmt.executeQuery("select count(*) from bingodocuments");
            rset.next();
            int numLinks = rset.getInt(1);
            rset.close();
            rset = null;
            if (numLinks<= 0) return null;

            rset = stmt.executeQuery("select ID from bingodocuments");
            // The array is sized by the earlier count, so if fewer rows come back the trailing
            // entries stay 0.
            long[] result = new long[numLinks];
            for (int i=0; rset.next(); i++)
                result[i] = rset.getLong(1);
            rset.close();
            rset = null;
            return result;
        }
        catch (Exception e) {
        	session.log(e);
            return null;
        }
    }

    /**
     * Returns one [md5, id] pair per document with a nonzero md5, or null when there are none or a
     * query fails.
     */
    public synchronized long[][] getParsedLinks() {
        try {
            rset = stmt.executeQuery("select count(*) from bingodocuments where md5 <> 0");
            rset.next();
            int numLinks = rset.getInt(1);
            rset.close();
            rset = null;
            if (numLinks<= 0) return null;
            rset = stmt.executeQuery("select md5, id from bingodocuments where md5 <> 0");
            long[][] result = new long[numLinks][2];
            // The i < result.length guard stops the loop when more rows arrive than were counted.
            for (int i=0; rset.next() && i < result.length; i++) {
                result[i][0] = rset.getLong(1);
                result[i][1] = rset.getLong(2);
            }
            rset.close();
            rset = null;
            return result;
        }
        catch (Exception e) {
            session.log(e);
            return null;
        }
    }



		static String pullLinksQuery1 = "SELECT Target From Links WHERE ID = ?";

		/**
		 * Uses local pstmt and rset, so the shared fields are left untouched. Targets that
		 * checkAbsoluteLink rejects are skipped, and a failure returns null rather than a partial
		 * list.
		 */
		public synchronized LinkedList pullLinks(long ID) {
			LinkedList links = new LinkedList();
			try {
				PreparedStatement pstmt = conn.prepareStatement(pullLinksQuery1);
				pstmt.setLong(1, ID);
				ResultSet rset = pstmt.executeQuery();
				while (rset.next()){
                    URL tmp = UrlVerifier.checkAbsoluteLink(rset.getString(1));
                    if (tmp!=null) links.add(tmp);
                }
				rset.close();
				rset=null;
				pstmt.close();
				pstmt=null;
			} catch (Exception e) {
				links = null;
				session.log(e);
			}
			return links;
		}

	/* Reads a documents text into a LinkedList containing TextItems and returns this text
	 *
	 * return the text of the document
	 * @param id the objects databaseID
	 */


	public synchronized LinkedList pullTerms(long ID) {
		// Rows come back sorted by position. On failure the terms read so far are returned, not
		// null.
		LinkedList terms = new LinkedList();
		try {
			pstmt=conn.prepareStatement("SELECT Term, Pos FROM Terms WHERE ID = ? ORDER BY Pos Asc");
	    	pstmt.setLong(1, ID);
	    	rset=pstmt.executeQuery();
	    	while (rset.next()) {
			   TextItem ti = new TextItem(rset.getString("Term"), rset.getInt("Pos"));
			   // Only Term is selected, so the stem is set equal to the term text.
			   ti.stem = ti.term;
	           terms.add(ti);
	           ti = null;
	    	}
	    	rset.close();rset=null;
	    	pstmt.close();
		} catch (Exception e) {
			session.log(e);
		}
		return terms;
	}



	/***********************************************************************************/
	/* MODELS  																	   */
	/***********************************************************************************/


    public abstract void pushModel(int modelID) throws Exception;

    /**
     * Overload keyed by an int model ID; the long-date overload below defaults to doing nothing.
     */
    public abstract void pullModel(int modelID) throws Exception;


    /* Does nothing by default
     */

    public synchronized void pullModel(long modelDate) throws Exception {
  	}


    /***********************************************************************************/
	/* BASIC DATA BASE OPERATIONS										    		   */
	/***********************************************************************************/


	/** Opens a database connection, creates an SQL - Statement and sets the
	 *  valid - flag instead of throwing a "No connection avaliable"-Exception
	 */
	public void initConnection() {
        // Fields are cleared first so that a failed attempt leaves the instance plainly invalid,
        // never holding an earlier connection.
        conn = null;
        stmt = null;
        valid = false;
		try {
			// When the session's dbConnect flag is off, no connection is tried and the instance
			// stays invalid.
			if(session.dbConnect)conn = session.getDBConnection();
		} catch(Exception e){
        	session.log(e);
        }
		
		if (conn!=null)
			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				session.log(e);
			}
		
        if((conn!=null)&&(stmt!=null))
        	valid = true;
        
        if(!valid)session.log("Warning: DB-Connection invalid", 2);
    }
    
    /**
     * Closes everything, then opens a new connection and statement; verifyConnection uses it to
     * recover a dead connection.
     */
    public void reset() {
        close();
        initConnection();
    }    
    

	
	/** Performs a rollback, if a connection is avaliable */
	public void rollback() {
		try {
			if(conn != null)conn.rollback();
		}catch(Exception e){
        	session.log(e);
        }
	}

    
	/** Performs a commit, if a connection is avaliable */
	public void commit() {
		try {
			if(conn != null)conn.commit();
		}catch(Exception e) {
        	session.log(e);
        }
	}
    

    /** Creates a new Statement
     *  @return Statement, or null if the connection is not valid
     */
    public Statement getStatement(){
    	// Returns a new statement owned by the caller, who must close it; it returns null when the
    	// instance is invalid or creation fails.
    	Statement st = null;
    	if (valid && conn!=null)
    		try{
                st = conn.createStatement();
            } catch (Exception e) {
                session.log(e);
            }
        return st;
     }
    

  	/***********************************************************************************/
	/* SVM RESULTS  																   */
	/***********************************************************************************/

    /* Saves the SVM-Classification of a document in the appended database
     *
     * @param id the document's id
     * @param className the classname to assign
     * @param rank the document's svm-ranking
     */

	public synchronized void updateSVMResult(long id, String className, Double rank) {
	    // The class name becomes an ID through BingoTreeNode.getID, and each call commits on its
	    // own. A null rank throws inside the try and is only logged.
	    try {
	        pstmt=conn.prepareStatement("UPDATE bingodocuments SET Class_ID = ?, SVMScore = ? WHERE ID = ? ");
	        pstmt.setInt(1, BingoTreeNode.getID(className));
	        pstmt.setDouble(2, rank.doubleValue());
	        pstmt.setLong(3, id);
	        pstmt.executeUpdate();
	        pstmt.close();
	        pstmt = null;
	        conn.commit();
	    } catch (Exception e) {
	    	session.log(e);
	    }
    }


    /** Updates document's status inside the appended database
    *
    * @param bd document to update
    * @param c new status of the doc
    */

    public synchronized void updateStatus(BingoDocument bd, char c) {
	    // A null document is ignored without touching the database.
	    if (bd == null) return;
	    updateStatus(bd.getId(), c);
    }

    
    /** Updates document's status inside the appended database
    *
    * @param id id of the document to update
    * @param c new status of the doc
    */

    private synchronized void updateStatus(long id, char c) {
	    try {
	        pstmt = conn.prepareStatement("UPDATE bingodocuments SET Status = ? WHERE ID = ?");
	        // The status char is stored as a one-character string, and each update is committed at
	        // once.
	        char[] ch = {c};
	        pstmt.setString(1, String.valueOf(ch));
	        pstmt.setLong(2, id);
	        pstmt.executeUpdate();
	        pstmt.close();
	        conn.commit();
	    }catch(Exception e) {
		    session.log(e);
	    }
    }

    
    
    /***********************************************************************************/
	/* DUMP																	   		   */
	/***********************************************************************************/

    /** Inserts the document's metadata into the BingoDocuments table;
     * on failure the document is marked as broken
     *
     * @param bd document to insert
     */

    public synchronized boolean pushLink(BingoDocument bd) {
        // Returns false without writing for a null or broken document or one without a URL. Once
        // those checks pass it returns true, and a failed insert is signalled only by marking the
        // document broken. Nothing is committed here.
        if ((bd == null) || (bd.isBroken())) return false;  
        long   ID=bd.getId();
        boolean up2date=false;
        char   status;
        url2resolve u = bd.getUrl2r();
        if ((u==null) || (u.getURL()==null)) return false;
        status = bd.getStatus();
 		try {
 			up2date = true;
			BingoTreeNode node = bd.getNode();
			// Documents without a class node are stored under Class_ID 0.
			int Class_ID = 0;
			if (node!=null)
			    Class_ID =  node.ID;
			node = null;			

 			char []status1= {status};
			pstmt = conn.prepareStatement(
                    "INSERT INTO BingoDocuments "+
                    "(ID, URL, Hostname, IP, Port, Filename, Lastmod, mime, ResponseCode, ContentEncoding, "+
                    "Expiration, Status, Depth, Class_ID, SvmScore, HashCode, md5) VALUES "+
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
 			pstmt.setLong(1, ID);
            pstmt.setString(2, u.getURL().toString());
            pstmt.setString(3,u.getHost());
            pstmt.setLong(4, u.getIP());
            pstmt.setInt(5, u.getPort());
            pstmt.setString(6, u.getFile());
            pstmt.setDate(7, new Date(bd.getLastModified()));
            pstmt.setString(8, bd.getContentType());
            pstmt.setInt(9, bd.getResponseCode());
            pstmt.setString(10, bd.getContentEncoding());
            pstmt.setLong(11, bd.getExpiration());
 			pstmt.setString(12, String.valueOf(status1));
            pstmt.setInt(13, bd.getDepth());
 			pstmt.setInt(14, Class_ID);
			pstmt.setDouble(15, bd.getSvmRank());
            // The signature packs the IP into the upper 32 bits and adds the bulk size: IP 1 with
            // bulk size 500 gives 4294967296 + 500 = 4294967796.
            long signatur = (u.getIP()<<32)+((long) bd.getBulkSize());
            pstmt.setLong(16, signatur);
            pstmt.setLong(17, bd.getMD5());
			pstmt.executeUpdate();
			pstmt.close();
 		} catch (Exception e) {
 			bd.setBroken(true);
 			try {
 				pstmt.close();
 				pstmt=null;
 			} catch (Exception e1){}
 			session.log(e);
 		}
 		bd = null;
 		u = null;
		return up2date;
    }


    static String insertDuplicateString = "INSERT INTO Duplicates (id, link_id, MD5) VALUES (?,?,?)";
    
    /**
     * Stores the document id, the id from getParsedBefore and the MD5. On failure it returns false
     * and marks the document broken, without logging.
     */
    public synchronized boolean pushDuplicate(BingoDocument bd) {
    	if ((bd == null) || (bd.isBroken())) return false;

        boolean up2date = true;
 		try {
 			pstmt = conn.prepareStatement(insertDuplicateString);
 			pstmt.setLong(1, bd.getId());
            pstmt.setLong(2, bd.getParsedBefore());
 			pstmt.setLong(3, bd.getMD5());
 			pstmt.executeUpdate();
 			pstmt.close();
 			pstmt=null;
            // Writes each duplicate to standard output as "earlier id D -> url".
            System.out.println(bd.getParsedBefore()+" D -> "+bd.getUrl2r().getURL());
 		} catch (Exception e) {
 			up2date = false;
 			if (bd != null)bd.setBroken(true);
            try {
                pstmt.close();
                pstmt=null;
            } catch (Exception e1) {}

 		}
		return up2date;
    }
    

    /** pushes a document only consisting of its url to the database
     *  mainly used for training web pages
     *
     * @param bd the document to push
     */

    public synchronized boolean pushTrainingDocument(BingoDocument bd) {
        // bd must not be null, because getId is called before the try. Only ID, URL, status,
        // depth, class and score are written, and the method returns true even when the insert
        // fails.
        long ID=bd.getId();
        boolean up2date=false;
        char   status;
        status = bd.getStatus();
 		try {
 			up2date = true;
			BingoTreeNode node = bd.getNode();
			int Class_ID = 0;
			if (node!=null)
			    Class_ID =  node.ID;
			node = null;
 			char []status1 = {status};
			pstmt = conn.prepareStatement("INSERT INTO bingodocuments (ID, URL, Status, Depth, Class_ID, SvmScore) VALUES (?,?,?,?,?,?)");
			pstmt.setLong(1, ID);
            pstmt.setString(2, bd.getUrl());
            pstmt.setString(3, String.valueOf(status1));
 			// Depth is always stored as 1 for these documents.
 			pstmt.setInt(4, 1);
 			pstmt.setInt(5, Class_ID);
            pstmt.setDouble(6, bd.getSvmRank());
			pstmt.executeUpdate();
			pstmt.close();
 		} catch (Exception e) {
 			String emsg = e.getMessage();
            // Messages starting with ORA-00001 are not logged; every other failure is, and all of
            // them roll back.
            if ((emsg == null) || !emsg.startsWith("ORA-00001"))session.log(e);
            try {
                conn.rollback();
                pstmt.close();
            } catch (Exception e1){}
 		}
		return up2date;
    }



    /** Pushes the links, features and previews of a document separately;
     * the terms are pushed only for documents with status 'B'
     *
     * @param bd the document which is to push
     */

    public synchronized void pushNested(BingoDocument bd) {
        // Terms are stored only for documents with status 'B'. Links, features and previews are
        // stored for every status, each through its own statement.
        if (bd == null) return;
        if (bd.getStatus()=='B') {
            pushTerms(bd.getId(), bd.getText());
        }
    	pushLinks(bd.getId(), bd.getLinks());
    	pushFeatures(bd.getId(), bd.getFeatureVector());
        pushPreviews(bd.getId(), bd.getTitle(), bd.getPreview(), bd.getBulk(), bd.getBulkSize());
    }

    
    static String pushFeaturesQuery = 
        "INSERT INTO DocumentFeatures (ID, Term, tf, rtf, tf_idf) VALUES (?,?,?,?,?)";

    /**
     * Makes two passes: the first sums all term frequencies, the second inserts each feature with
     * its raw and relative frequency. tf_idf is always written as 0.
     */
    public synchronized void pushFeatures(long ID, Collection features) {
    	if ((features == null) || (features.size() == 0)) return;
        double count=0;
        Iterator it = features.iterator();
        while (it.hasNext()) {
            Feature item = (Feature) it.next();
            count+=item.getTF();            
        }
        it = null;
		try {
            int k=0;
			pstmt = conn.prepareStatement(pushFeaturesQuery);
			it = features.iterator();
			while (it.hasNext()) {
			    Feature feature = (Feature) it.next();
                pstmt.setLong(1, ID);
                pstmt.setString(2, feature.getTerm().toString());
                pstmt.setDouble(3,feature.getTF());
                // Relative frequency is tf divided by the sum: frequencies 2 and 3 give a sum of
                // 5, so rtf is 0.4 and 0.6. A zero sum stores the raw tf again.
                if (count>0)
                    pstmt.setDouble(4, feature.getTF()/count);
                else
                    pstmt.setDouble(4, feature.getTF());

                pstmt.setDouble(5, 0);
                pstmt.addBatch();
                k++;
                // With batchSize 100 and 250 features, batches are sent after 100 and 200 rows,
                // and the executeBatch after the loop sends the last 50.
                if ((k % batchSize) == 0) pstmt.executeBatch();
			}
			it = null;
            pstmt.executeBatch();
			pstmt.close();
		} catch (Exception e) {
            session.log(e);
		}

    }    
    
    
    static String pushLinksQuery = 
        "INSERT INTO Links (Target, Hostname, Link_ID, ID) VALUES (?,?,?,?)";
    
    /**
     * Every element must be a java.net.URL, or the cast fails and the rest of the batch is
     * abandoned with a log entry.
     */
    public synchronized void pushLinks(long ID, Collection links) {
    	if ((links == null) || (links.size()<=0)) return;
		try {
            int k=0;
			pstmt=conn.prepareStatement(pushLinksQuery);
			Iterator it = links.iterator();
            while (it.hasNext()) {
                URL tmp = (URL) it.next();
                String tmpString = tmp.toString();
                pstmt.setString(1, tmpString);
				pstmt.setString(2, tmp.getHost());
                // Link_ID is the ID that the target gets as a document (BingoDocument.setUrl2r:
                // host and file, lower case), so the link analysis finds it in bingodocuments.
                pstmt.setLong(3, BingoDocument.getID((tmp.getHost() + tmp.getFile()).toLowerCase().trim()));
				pstmt.setLong(4, ID);
				pstmt.addBatch();
                k++;
                if ((k % batchSize) == 0) pstmt.executeBatch();
                tmpString = null;
                tmp = null;
            }
            it = null;
			pstmt.executeBatch();
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
         session.log(e);
		}
    }

    static String deleteStopwordsQuery = "delete from stopwords";
    static String pushStopwordsQuery = "INSERT INTO Stopwords (Term) VALUES (?)";

    /**
     * The old rows are deleted and committed before any insert, so a failure during the inserts
     * leaves the table without its previous stopwords. The new list comes from the session.
     */
    public synchronized void pushStopwords() {
        try {
            String next= null;
            Statement stmt=conn.createStatement();
            stmt.executeUpdate(deleteStopwordsQuery);
            stmt.close();
            stmt=null;
            conn.commit();
            pstmt = conn.prepareStatement(pushStopwordsQuery);
            int k=0;
            Iterator iter = session.getStopwords();
            while (iter.hasNext()) {
                next = (String) iter.next();
                pstmt.setString(1, next);
                pstmt.addBatch();
                k++;
                if ((k % batchSize) == 0) pstmt.executeBatch();
            }
            iter = null;
            pstmt.executeBatch();
            pstmt.close();
            pstmt=null;
            conn.commit();
        } catch (Exception e) {
           session.log(e);
        }
    }
    
    /**
     * Not synchronized; it uses its own local statement and result set. On failure it returns the
     * words read so far, or an empty set.
     */
    public HashSet pullStopwords() {
        Statement stmt;
        ResultSet rset;
        HashSet stopwords = new HashSet();
        try {
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rset = stmt.executeQuery("SELECT Term FROM Stopwords");
            while (rset.next()) stopwords.add(rset.getString(1));
            rset.close();
            stmt.close();
        } catch (Exception e) {
            session.log(e);
        }
        return stopwords;
    }



   /**
    * Replaces the Classes table with every class in BingoTreeNode.allClasses, taking ID and label
    * from each node. The rows go out as one batch, and the change is committed through an SQL
    * "commit" statement on the shared stmt.
    */
   public void pushClasses(BingoTreeNode rootNode) {
       try {
           stmt.executeUpdate("delete from classes");
           pstmt = conn.prepareStatement("INSERT INTO Classes (Class_ID, Name) VALUES (?,?)");
           Iterator it = BingoTreeNode.allClasses.values().iterator();
           while (it.hasNext()) {
               BingoTreeNode node = (BingoTreeNode) it.next();
               pstmt.setInt(1, node.ID);
               pstmt.setString(2, node.label);
               pstmt.addBatch();
           }
           pstmt.executeBatch();
           pstmt.close();
           stmt.executeUpdate("commit");
       } catch (Exception any) {
           session.log(any);
       }
   }
    
    
	public abstract void pullLatestModel();


	/** Closes the prepared statements, connection and resetting them to null
	 */
	public synchronized void close() {
		// Each close has its own try, so one failure does not keep the later resources open.
		try {
			if(rset!=null) rset.close();
		} catch(Exception e) {}
		try {
			if(stmt!=null) stmt.close();
		} catch(Exception e) {}
		try {
			if(pstmt!=null) pstmt.close();
		} catch(Exception e) {}
		try {
			if(conn!=null) conn.close();
		} catch(Exception e) {}

		rset  = null;
		pstmt  = null;
		stmt = null;
		conn = null;
		// After close, isValid reports false until initConnection or reset runs again.
		valid = false;
	}



    /** Returns the valid flag set by initConnection and cleared by close
     *
     * @return Connection as valid or not
     */

    public boolean isValid() {
        return valid;
    }

	/** inserts the given text items into the table "Terms"
	 */
    protected synchronized void pushTerms(long ID, Collection terms) {
        // Each term's text, stem, position and document ID are inserted. When the session's
        // saveStopwordTerms is off, items flagged as stopwords are skipped and don't count toward
        // the batch size.
        if ((terms == null) || (terms.size() == 0)) return;
		try {
            int k=0;
            TextItem ti;
			pstmt = conn.prepareStatement("INSERT INTO Terms (Term, Stem, Pos, ID) VALUES (?, ?, ?, ?)");
			Iterator it = terms.iterator();
	    	while (it.hasNext()){
                ti = (TextItem) it.next();
                if ((!session.saveStopwordTerms) && (ti.isStopword)) continue;
                pstmt.setString(1, ti.term);
                pstmt.setString(2, ti.stem);
	    		pstmt.setInt(3, ti.position);
                pstmt.setLong(4, ID);
                pstmt.addBatch();
                k++;
                if ((k % batchSize)==0) pstmt.executeBatch();
	    	}
            it=null;
            pstmt.executeBatch();
	    	pstmt.close();
		} catch(Exception e){
			session.log(e);
            try {
                // The rollback undoes the rows from batches already sent, as long as nothing
                // committed them in between.
                conn.rollback();
                pstmt.close();
            } catch(Exception e1){}
		}
	}

	/**
	 * Returns the first column of every start_urls row, or null on failure. That includes an
	 * invalid instance, where getStatement returns null.
	 */
	public ArrayList getStartLinks() {
        ArrayList result=null;
	    try {
            Statement stmt=getStatement();
	        ResultSet rset = stmt.executeQuery("SELECT * FROM start_urls");
	        result = new ArrayList();
	        while (rset.next()) {
	        	result.add(rset.getString(1));
	        }
	        rset.close();
	        rset=null;
            stmt.close();
            stmt=null;
	    } catch (Exception e) {
	    	session.log(e);
            result = null;
	    }
	    return result;
	}


    public abstract void pushPreviews(long ID, String title, String preview, byte[] bulk, int bulkSize);

    /**
     * A null or closed connection, or one whose state can't be read, triggers a reset.
     * clearWarnings then acts as a cheap probe, and if it throws the connection is closed and left
     * invalid.
     */
    public void verifyConnection() {
        boolean isBad = false;
        try {
            if (conn==null || conn.isClosed()) isBad = true;
        } catch (Exception e) { // If the connection cannot be tested assume it as dead
            isBad = true;
        }   
        if (isBad) reset();
        if (valid) try { conn.clearWarnings(); } catch (Exception e) { close(); }
    }
    
    public void createIndex() {
        String userDir = System.getProperty("user.dir");         
        String s = System.getProperty("file.separator");
        try {
        	// The script path is relative to the working directory: index.sql.
        	processFile(userDir+s+"index.sql");
        } catch (Exception e) {
        	session.log(e);
        }
        userDir = null;
        s = null;
    }

    /**
     * Runs schema/index_drop.sql under the working directory; failures are logged.
     */
    public void dropIndex() {
        String userDir = System.getProperty("user.dir");         
        String s = System.getProperty("file.separator");
        try {
        	processFile(userDir+s+"schema"+s+"index_drop.sql");
        } catch (Exception e) {
        	session.log(e);
        }
        userDir = null;
        s = null;
    }
    
    
    /**
     * Builds statements from the script: lines are joined with spaces until a blank line, a line
     * starting with "--" or the end of file. Each statement is then run through stmt with every
     * semicolon removed. For example, "CREATE INDEX a" followed by "ON t(x);" and a blank line
     * runs "CREATE INDEX a ON t(x) ".
     */
    public void processFile(String myFile) throws Exception {
        BufferedReader reader = new BufferedReader(
                               new FileReader(
                               new File(myFile))
                              );
        String line;
        boolean finished = false;
        StringBuffer command = new StringBuffer();
        String befehl;
        while (!finished) {
            line = reader.readLine();
            if (line == null){
                if (command.length() > 0) {
                    befehl = command.toString().replaceAll(";", "");
                    try {
                        // A failing statement is logged, and the script continues with the next
                        // one.
                        stmt.execute(befehl);
                    } catch (Exception e) {
                    	session.log(e);
                    }
                    session.log(befehl, 4);
                    befehl = null;
                    command = null;
                }
                finished = true;
            }else{
            	if ((line.trim().length() == 0) || (line.startsWith("--"))) {
                    if (command.length() > 0) {
                        befehl = command.toString().replaceAll(";", "");
                        try {
                            stmt.execute(befehl);
                        } catch (Exception e) {
                        	session.log(e);
                        }
                        session.log(befehl, 4);
                        befehl = null;
                        command = new StringBuffer();
                    }
            	} else {
                    // The $user$ and $password$ placeholders are replaced with the session's
                    // default user and password before the line is added.
                    line = line.replaceAll("\\$user\\$", session.defaultUser);
                    line = line.replaceAll("\\$password\\$", session.defaultUserPasswd);
                    command.append(line);
                    command.append(" ");
            	}
            }
        }
        reader.close();
    }

    /* Reads the stored metadata, class and preview of the given document into it
     */
    public synchronized void pullLink(BingoDocument bd) throws Exception {
        // Returns without changes when no row has this ID or the document has no URL object.
        // Database errors, and null LASTMOD or STATUS values, are thrown to the caller.
        if (bd==null) return;
        long ID = bd.getId();
        url2resolve u = bd.getUrl2r();
        if ((u==null) || (u.getURL()==null)) return;
        Statement stmt=conn.createStatement();
  	 	ResultSet rset=
            stmt.executeQuery("SELECT * FROM BingoDocuments WHERE ID="+ID);
  	 	if (!rset.next()) {
  	 		rset.close();
  	 		stmt.close();
  	 		return;
  	 	}
  	 	u.setIP(rset.getLong("IP"));
  	 	bd.setLastModified(rset.getDate("LASTMOD").getTime());
        bd.setContentType(rset.getString("MIME"));
        bd.setResponseCode(rset.getInt("RESPONSECODE"));
        bd.setContentEncoding(rset.getString("CONTENTENCODING"));
        bd.setExpiration(rset.getLong("EXPIRATION"));
        // Only the first character of the stored status is kept.
        bd.setStatus((rset.getString("STATUS")).toCharArray()[0]);
        bd.setDepth(rset.getInt("DEPTH"));
        int classID =rset.getInt("CLASS_ID");
        bd.setSvmRank(new Double(rset.getDouble("SVMSCORE")));
        rset.close();
        rset=null;
        rset =
            stmt.executeQuery("SELECT Name FROM Classes WHERE CLASS_ID = "+classID);
        if (rset.next()) {
            String classname = rset.getString(1);
            BingoTreeNode root = session.getRootNode();
            // The class node is set only when a class row is found: to null when the session has
            // no root node, otherwise to the node looked up by class name.
            if (root==null) bd.setNode(null);
            else bd.setNode(BingoTreeNode.getNode(classname));
        }
        rset.close();
        rset = null;
        rset =
            stmt.executeQuery("SELECT Title, Preview From ArchiveFiles WHERE ID="+ID);
        if (rset.next()) {
            bd.setTitle(rset.getString(1));
            bd.setPreview(rset.getString(2));
        }
        rset.close();
        rset=null;
        stmt.close();stmt=null;
    }


    public abstract BingoDocument pullArchiveFile(long ID); 
    
    
    /**
     * Returns the distinct terms with positive Evaluation in ClassFeatures, taken from this class
     * and every class whose name begins with its name. An unknown class ID gives an empty set.
     */
    public HashSet getIndicators(int nodeID) {
    	HashSet result = new HashSet(500);
    	try {
    		PreparedStatement pstmt = conn.prepareStatement(
                "SELECT Name FROM Classes WHERE Class_ID = ?");
            pstmt.setInt(1, nodeID);
            ResultSet rset = pstmt.executeQuery();
            String className = null;
            if (rset.next()) {
                // Appending '%' makes the name a LIKE prefix: class "Science" becomes "Science%",
                // which also matches "ScienceFiction".
                className = rset.getString(1)+'%';
            }
            rset.close();
            rset = null;
            pstmt.close();
            pstmt = null;
            session.log("Read Indicators for "+className,1);
            if (className == null) return result;
    		pstmt = conn.prepareStatement(
                "SELECT DISTINCT Term FROM ClassFeatures "+
                "WHERE Class_ID IN (SELECT Class_ID FROM Classes WHERE Name LIKE ?) "+
                "AND Evaluation > 0");
            pstmt.setString(1,className);
            rset = pstmt.executeQuery();
            while (rset.next()) result.add(rset.getString(1));
            rset.close();
            rset = null;
            pstmt.close();
            pstmt = null;
    	} catch (Exception e) {
    		session.log(e);
    		try {
    			this.rset.close();
    			this.rset = null;
    		} catch (Exception e1) {}
    		try {
    			this.pstmt.close();
    			this.pstmt = null;
    		} catch (Exception e2) {}
    	}
        // Logs how many indicator terms were found; the set is returned even if a query failed
        // partway through.
        session.log("Found Indicators "+result.size(),1);
    	return result;
    }
    
} // end of class DBInterface
