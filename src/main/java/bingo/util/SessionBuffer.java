/*
 * Holds the program's shared session state in one lazily created object. The state covers settings
 * copied from ConfigConstants into mostly static fields, the stopword sets, a synonym cache, a URL
 * buffer, the tree root with its listeners, and the database connection. The constructor first
 * runs initSettings, then resolves resource URLs under dataDir, opens logging and the dictionary
 * if configured, loads the MIME tables and sizes frames from the screen. It finishes by loading
 * stopwords through setStemmerLanguage and then indicators. The getInstance overloads taking login
 * data open the connection and pick the Oracle or MySQL DBInterface from dbType. saveConfig writes
 * a subset of the fields back.
 */
package bingo.util;

import bingo.conf.ConfigConstants;
import bingo.crawler.BINGOCrawler;
import bingo.crawler.handler.parser.StemmerDriver;
import bingo.db.DBFrame;
import bingo.db.DBInterface;
import bingo.db.MySQLInterface;
import bingo.db.OracleInterface;
import bingo.language.LanguageConstants;

import com.mysql.jdbc.Driver;

import edu.brandeis.cs.steele.wn.DictionaryDatabase;
import edu.brandeis.cs.steele.wn.FileBackedDictionary;
import edu.brandeis.cs.steele.wn.IndexWord;
import edu.brandeis.cs.steele.wn.POS;
import edu.brandeis.cs.steele.wn.Synset;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.OracleStatement;

/**
 * Reached through getInstance. Most settings are static, so every instance and caller in the JVM
 * sees the same values.
 */
public class SessionBuffer implements Serializable {
    /**
     * Both the source read by initSettings and restoreDefault and the sink written by saveConfig.
     */
    private static ConfigConstants cc = ConfigConstants.getInstance();

    
    
    public boolean bShowParserDialog;
    public boolean bParserBreak; 

    
    /**
     * Filled by setStopwords with the words of stemmerLanguage only. It stays null until
     * setStopwords has run, which isStopword and getStopwords require.
     */
    private HashSet stopWords;
    /**
     * Words of every other language listed under cDstemmerLangSelect. A word shared by two
     * languages can sit in both sets.
     */
    private HashSet foreignStopWords; 

    /**
     * clearURLBuffer swaps in a new Vector rather than emptying this one. A Vector obtained
     * earlier from getURLBuffer keeps its old contents.
     */
    private Vector  baseURLBuffer = new Vector(); 

    /**
     * Receives the root node in treeUpdated. As a HashSet, it keeps one entry when the same
     * listener registers twice.
     */
    private HashSet registeredObjects = new HashSet(); 
    /**
     * Static and created on demand by getRootNode. setRootNode replaces it and notifies listeners.
     */
    private static BingoTreeNode rootNode = null; 
    private HashMap nodeClassifiers = null; 

    /**
     * Seeded from the current time, so getRandom gives a different sequence on each run.
     */
    private Random random = new Random(new Date().getTime());
    /**
     * Assigned by the getInstance overloads that connect, chosen by dbType.
     */
    public static DBInterface dbinterface = null; 
    public static OracleDriver oracleDriver = null; 
    public static Driver mySQLDriver = null; 
    public static BINGOCrawler crawler; 
    /**
     * Chooses between a full stack trace and a one-line message in log(Exception). It is true
     * until initSettings reads showStackTrace.
     */
    private static boolean traceFlag = true; 
    /**
     * log(String, int) prints a message only when its level is at most this value. It is zero
     * until initSettings reads logLevel.
     */
    private static int logLevel; 

    
    
    
    
    public static String langFile; 

    
    
    
    
    
    
    
    
    /**
     * Like the other static settings below, it is set from ConfigConstants by initSettings and
     * holds its Java default until then.
     */
    public static int numDF; 

    
    
    
    
    
    
    
    
    
    
    public static int numMI;    

    
    
    
    public static int numHITS; 

    
    
    
    public static int linksPerDoc; 

    
    
    
    
    
    
    public static boolean ignoreNoSparse; 

    
    
    public static int maxCrawlerThreads; 

    
    
    
    
    public static int downloadTimeout; 

    
    
    
    
    
    
    public static int maxVisiblePages; 

    
    
    
    public static boolean offlineCrawling; 

    
    
    
    
    
    
    public static boolean hostCrawling; 

    
    
    
    /**
     * The initializer value applies only until initSettings reads previewLength from the
     * configuration.
     */
    public static int previewLength = 500; 

    
    
    
    public static int titleLength = 100; 

    
    
    public static int batchSize; 

    
    
    
    public static int chunkSize; 

    
    
    public static boolean useGoogle; 

    
    
    public static int numGoogleLink; 

    
    
    public static int numGoogleRelated; 

    
    
    
    /**
     * Maps a lowercased first token of each line in the all-MIMEs resource to a MimeType with a
     * fixed 400000 size. Static and loaded once per JVM.
     */
    public static HashMap allMimes; 

    
    
    
    
    /**
     * Maps the first token of each line in the allowed-MIMEs resource, as written, to a MimeType
     * carrying that line's maximum size. getMaxsizeFor reads it.
     */
    public static HashMap allowedMimes; 

    
    
    public static int useSVMClassifier; 

    
    
    
    
    
    public static boolean useLinkTable; 

    
    
    
    
    public static boolean saveStopwordTerms; 

    
    
    
    
    public static boolean useIndicators; 
    public static int numIndicators; 

    
    
    public static int crawlStrategy; 

    
    
    public static URL sStopwordFile; 

    
    
    public static URL sBookmarkFile; 

    
    
    public static URL sFavoriteFile; 

    
    
    public static URL sDefaultsFile; 

    
    
    public static URL sFeatureFile; 

    
    
    public static URL sClassifierFile; 

    
    
    
    public static URL sAllowedMimesFile; 

    
    
    public static URL sAllMimesFile; 

    
    public static String sTable = "bingodocuments"; 
    public static String errorMsg = null; 
    public static int timeoutDelay;

    
    public static int maxDepth = 100; 

    
    
    
    
    public static int maxCrawlingDepth; 

    
    /**
     * Set true only by a successful connection. It gates closeDB, the stopword push,
     * loadIndicators and the connect step of the getInstance overloads.
     */
    public static boolean dbConnect = false; 
    
    
    
    
    
    
    
    
    public static boolean storeStreams;

    
    
    public static boolean bSTEM; 
    public static String stemmerLanguage; 

    
    
    
    
    
    
    
    
    
    
    
    /**
     * Loaded reflectively in setStemmerLanguage by building a class name from the language string.
     */
    public static Class stemClass= null;
    
    
    
    
    
    
    
    
    
    public static int repeatStemmer; 
    
    
    
    
    
    public static boolean bCUT; 
    
    
    
    /**
     * Read in the constructor to decide whether the dictionary and synonym cache are built.
     * setUseWordNet changes it later.
     */
    public static boolean bWN; 
    private static boolean obeyLevel; 
    private static boolean useUnionSelect; 
    
    /**
     * Turned on by initLog after session.log opens. log(String, int) turns it off after a write
     * failure.
     */
    public static boolean useLog; 
    
    public static double dThreshold;    
    public static String dbHost; 
    public String getStemmerLanguage() {
        return stemmerLanguage;
    }
    /**
     * These instance setters write static fields, so a change is seen by all code that reads the
     * shared value.
     */
    public void setPreviewLength(int value) {
          previewLength = value;
    }

    public int getPreviewLength() {
        return previewLength;
    }

    public void setTitleLength(int value) {
        titleLength = value;
    }

    public int getTitleLength() {
        return titleLength;
    }

    public static void setNumIndicators(int value) {
        numIndicators = value;
    }

    public static int getNumIndicators() {
        return numIndicators;
    }

    public static void setUseIndicators(boolean value) {
        useIndicators = value;
    }

    public static boolean getUseIndicators() {
        return useIndicators;
    }

    /**
     * The stemmer class loads first, so an unknown language throws before stemmerLanguage changes,
     * and the previous language and stopwords stay. For example, language X loads
     * net.sf.snowball.ext.XStemmer. Next it resolves the stopword URL through cl, which the
     * constructor must already have set. Then it rebuilds both stopword sets and pushes them to
     * the database when connected. Any exception is logged and not rethrown.
     */
    public void setStemmerLanguage(String language) {
        try {
            stemClass = this.getClass().getClassLoader().loadClass("net.sf.snowball.ext." + language + "Stemmer");
            stemmerLanguage = language;
            sStopwordFile = cl.getResource(dataDir + "stopwords/" + stemmerLanguage+"/" + cc.get("sStopwordFile"));
            setStopwords();
            if (dbConnect) {
                DBInterface.getInstance().pushStopwords();
            }
        } catch (Exception e) {
            SessionBuffer.log(e);
        }
    }

    
    /**
     * Null until the first connection attempt reads it from the configuration. saveConfig writes
     * it only when it is known.
     */
    public static String dbType = null;
    public static String sServiceName;

    
    /**
     * Set by the constructor. It serves as a classpath prefix for resource URLs and as a
     * working-directory-relative path in loadStopwords.
     */
    public static String dataDir = null;

    
    public static String defaultUser;
    public static String defaultUserPasswd;
    private static int modellingType;

    private static BufferedWriter logFile;
    public static Connection dbConnection = null;
    public static int maxQueueSize;

    public static boolean hardFocus;
    public static boolean softFocus;
    public static int maxTunnelDistance;

    /**
     * The dictionary and cache exist only after bWN or setUseWordNet(true) turns word lookup on.
     */
    private DictionaryDatabase dictionary;
    private Hashtable cachedSynonyms;

    
    private static SessionBuffer sessionBuffer = null;

    public int featuresPerClass;
    public int defaultFrameHeight;
    public int defaultFrameWidth;

    /**
     * Set by the constructor before setStemmerLanguage, which resolves the stopword URL through
     * it.
     */
    private ClassLoader cl; 
    
    /**
     * initSettings runs first because stemmerLanguage, useLog and bWN are read below. cl is set
     * before setStemmerLanguage needs it.
     */
    protected SessionBuffer() {
        dataDir = "bingo/data/";
        initSettings();
        cl = this.getClass().getClassLoader();
        sStopwordFile = cl.getResource(dataDir + "stopwords/" + stemmerLanguage +"/" + cc.get("sStopwordFile"));
        sBookmarkFile = cl.getResource(dataDir + cc.get("sBookmarkFile"));
        sFavoriteFile = cl.getResource(dataDir + cc.get("sFavoriteFile"));
        sDefaultsFile = cl.getResource(dataDir + cc.get("sDefaultsFile"));
        sFeatureFile = cl.getResource(dataDir + cc.get("sFeatureFile"));
        sClassifierFile = cl.getResource(dataDir + cc.get("sClassifierFile"));
        sAllowedMimesFile = cl.getResource(dataDir + cc.get("sAllowedMimesFile"));
        sAllMimesFile = cl.getResource(dataDir + cc.get("sAllMimesFile"));
        if (useLog) {
            initLog();
        }
        if (bWN) {
            dictionary = new FileBackedDictionary();
            cachedSynonyms = new Hashtable(10000);
        }

        // The MIME tables are static and loaded only when still null, so later instances reuse the
        // first load.
        if (allMimes == null) {
            allMimes = readAllMimes();
        }
        if (allowedMimes == null) {
            allowedMimes = readAllowedMimes();
        }
        // Frames take 4/7 of the screen height and 5/7 of the width. A 1920x1080 display gives
        // 1080*4/7 = 617 and 1920*5/7 = 1371, by integer division. Only an Error falls back to
        // 1024x768.
        try {
            GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            defaultFrameHeight = (device.getDisplayMode().getHeight()*4)/7;
            defaultFrameWidth = (device.getDisplayMode().getWidth()*5)/7;

        }
        catch (Error e) {
            defaultFrameHeight = 768;
            defaultFrameWidth  = 1024;
        }
        // Loads the stemmer class and stopwords for the language from the configuration.
        setStemmerLanguage(stemmerLanguage);
        loadIndicators();
    }

    

    /**
     * Returns 0 when the allowed table is not loaded, or when the type is missing, because a null
     * lookup throws a NullPointerException that is caught here. The lookup is case-sensitive,
     * because allowed keys keep the case of the file.
     */
    public static int getMaxsizeFor(String mime) {
        try {
            if (allowedMimes == null) return 0;
            return ((MimeType) allowedMimes.get(mime)).getMaxSize();
        }
        catch (NullPointerException e) {
            System.err.println("ContentType <"+mime+"> not found in allowed mimes!");
            return 0;
        }
    } // getMaxsizeFor()

    /**
     * Opens session.log in the working directory and enables file logging.
     */
    public static void initLog() {
        try {
            // The append flag is false, so each call truncates any session.log in the working
            // directory. On failure, the error is logged and useLog keeps its previous value.
            logFile = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + System.getProperty("file.separator") + "session.log", false));
            logFile.newLine();
            logFile.write("LOG-FILE-STARTUP: " + new Date().toString());
            logFile.newLine();
            logFile.newLine();
            logFile.flush();
            useLog = true;
        }
        catch (Exception e) {
            SessionBuffer.log(e);
        }
    }

    public void setSTEM(boolean enabled) {
       bSTEM = enabled;
    }

    public void setCUT(boolean enabled) {
       bCUT = enabled;
    }

    public void setObeyLevel(boolean enabled) { 
        obeyLevel = enabled;
    }

    public void setUseUnionSelect(boolean enabled) { 
        useUnionSelect = enabled;
    }

    public boolean getUseUnionSelect() {    
        return useUnionSelect;
    }
    
    public void setShowParserDialog(boolean enabled) { 
        bShowParserDialog = enabled;
    }

    public void setParserBreak(boolean enabled) {
      bParserBreak = enabled;
    }


    /**
     * Reads the stopwords of the given language from file.
     *
     * @return   the parsed stopwords, or null on error
     */

    private Collection loadStopwords(String language) {
        // Reads the file relative to the working directory rather than through the classpath URL
        // held in sStopwordFile. A single read fills a buffer sized from file.length(), and
        // StemmerDriver.parse turns it into tokens. A missing or unreadable file is logged and
        // yields null, and setStopwords then skips that language.
        Collection tokens = null;
        try {
            File file = new File(dataDir+"stopwords/" + language+"/" + cc.get("sStopwordFile"));
            char[] buffer = new char[(int) file.length()];
            FileReader fr = new FileReader(file);
            fr.read(buffer, 0, buffer.length);
            fr = null;
            file = null;
            tokens = StemmerDriver.parse(buffer);
            buffer = null;
        } catch (Exception e) {
            tokens = null;
            SessionBuffer.log(e);
        }
        return tokens;
    }

    /**
     * Both sets are recreated, so words from an earlier language are dropped. With
     * cDstemmerLangSelect "a;b;c" and stemmerLanguage "b", b's words go to stopWords and a and c
     * go to foreignStopWords.
     */
    private void setStopwords() {
        stopWords = new HashSet();
        foreignStopWords = new HashSet();
        StringTokenizer languages = new StringTokenizer(LanguageConstants.getInstance().get("cDstemmerLangSelect"), ";");
        while (languages.hasMoreTokens()) {
            String nextLang = languages.nextToken();
            Collection langStopwords = loadStopwords(nextLang);
            if (langStopwords == null) continue;
            if (nextLang.equals(stemmerLanguage)) {
                stopWords.addAll(langStopwords);
                System.out.println("Language: "+nextLang);
            } else {
                foreignStopWords.addAll(langStopwords);
                System.out.println("Foreign Language: "+nextLang);
            }
            nextLang = null;
        }
        languages = null;
        log(" --> " + stopWords.size() + " STOPWORDS.", 3);
        log(" --> " + foreignStopWords.size() + " Foreign STOPWORDS.", 3);
    } // setStopwords()


    public void setModellingType(int value) {
        SessionBuffer.modellingType = value;
    } // setModellingType()


    public void setRootNode(BingoTreeNode node) {
        rootNode = node;
        treeUpdated();
    }  // setRootNode()


    public void setNodeClassifiers(HashMap classifiers) {
        nodeClassifiers = classifiers;
    }



    public Vector getURLBuffer() {
        return baseURLBuffer;
    }


    
    
    
    
    

    public boolean isStopword(String word) {
        return stopWords.contains(word);
    } // isStopword()

    public boolean isForeignStopword(String word) {
        return foreignStopWords.contains(word);
    }

    public Iterator getStopwords() {return stopWords.iterator();}


    /**
     * The cache is read before the try block, so the synonym cache must already exist. On a miss,
     * it tries each part of speech in POS.CATS in order, and the first with an index entry wins.
     * The first word of that entry's first sense, lowercased, is cached and returned. A term with
     * no entry comes back unchanged and is not cached. After setUseWordNet(false), cached terms
     * still resolve, while others raise an exception that is caught, returning the term.
     */
    public  String lookupDictionary (String term) {
      String cSyn = (String)cachedSynonyms.get(term);
      try {
            if (cSyn != null) {
               return cSyn;
            } else {
               for (int i = 0; i < POS.CATS.length; i++) {
                IndexWord word = dictionary.lookupIndexWord(POS.CATS[i], term);
                if (word != null) {
                    Synset[] senses = word.getSenses();
                    Synset sense = senses[0];
                    String syn = sense.getWord(0).getDescription().toLowerCase();
                    SessionBuffer.log("WN:     "+ term +" --> "+ syn, 4);
                    cachedSynonyms.put(term, syn);
                    return syn;
                   }
                }
               return term;
            }
      }
      catch (Exception e) {
                 return term;
      }
    }

    /**
     * Each enable builds a fresh dictionary but keeps an existing cache, so cached synonyms
     * survive a toggle.
     */
    public void setUseWordNet(boolean enabled) {
       if (enabled) {
           dictionary = new FileBackedDictionary();
           if (cachedSynonyms == null) cachedSynonyms =  new Hashtable(10000);
        } else {
            dictionary = null;
        }
       bWN = enabled;
    }

    public int getModellingType() {
        return modellingType;
    }

    /**
     * Creates a node named ROOT on first use or after setRootNode(null), so callers get a node
     * back.
     */
    public static BingoTreeNode getRootNode() {
        if (rootNode == null) {
            rootNode = new BingoTreeNode("ROOT");
        }
        return rootNode;
    } // getRootNode()

    public HashMap getNodeClassifiers() {
        return nodeClassifiers;
    }

    public void clearURLBuffer() {
        baseURLBuffer = new Vector();
    }

    public void addURLtoBuffer(Object baseURL) {
        baseURLBuffer.addElement(baseURL);
    }

    /**
     * Stores the caller's Vector itself, so later changes through either reference are shared.
     */
    public void setURLBuffer(Vector urls) {
    	baseURLBuffer = urls;
    }
    
    public void registerForTreeUpdating(TreeUpdateListener listener) {
        registeredObjects.add(listener);
    }


    /**
     *  Notifies all registered listeners about the current root node.
     */
    public void treeUpdated() {
        if (registeredObjects == null || registeredObjects.size() <= 0) {
            return;
        }
        Iterator it = registeredObjects.iterator();
        TreeUpdateListener listener;
        while (it.hasNext()) {
            listener = (TreeUpdateListener) it.next();
            listener.updateTree(rootNode);
            listener = null;
        }
        it = null;
    } // treeUpdated()


    /**
     * schließt DB Connection und temporäre Tabellen
     */
    public void closeDB() {
        if (dbConnect) {
            try {
                dbinterface.close();
                DBFrame.close();           
                dbConnection.close();
                
                SessionBuffer.log("DB-Verbindung: " + sServiceName + ":" + dbHost + " geschlossen.", 2);
            } catch (Exception e) {
                SessionBuffer.log(e);
            }
        }
    } // closeDB()

    public static void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    /**
     * Returns null without connecting when dbType is not exactly "oracle". The driver is
     * registered once, but each call opens a new connection to dbHost on port 1521 with autocommit
     * off, so callers must commit. An SQLException ends the JVM with status 1.
     */
    public static synchronized OracleConnection getOracleConnection() {
        OracleConnection oc = null;
        if (dbType == null)
            dbType = cc.get("dbType");
        if (dbType.equals("oracle")) {
            try {
                if (oracleDriver == null) {
                    oracleDriver = new OracleDriver();
                    DriverManager.registerDriver(oracleDriver);
                }
                oc = (OracleConnection) DriverManager.getConnection("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=" + dbHost + ")(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=" + sServiceName + ")))", defaultUser, defaultUserPasswd);
                oc.setAutoCommit(false);
                SessionBuffer.log("New Connection " + sServiceName + ":" + dbHost + " established.", 2);
                dbConnect = true;
            } catch (SQLException e) {
                SessionBuffer.log(e);
                dbConnect = false;
                e.printStackTrace();
                System.exit(1);
            }
        }
        return oc;
    }// getOracleConnection()

    /*
     * Opens a connection to a MySQL database.
     */
    public static synchronized Connection  getMySQLConnection() {
        Connection con = null;
        if (dbType == null)
            dbType = cc.get("dbType");
        if (dbType.equals("mysql")) {
            try {
                if (mySQLDriver == null) {
                    mySQLDriver = new Driver();
                    DriverManager.registerDriver(mySQLDriver);
                }
                String url = "jdbc:mysql://" + dbHost + "/"+sServiceName;
                con = DriverManager.getConnection(url, defaultUser, defaultUserPasswd);
                con.setAutoCommit(false);
                SessionBuffer.log("New Connection " + sServiceName + ":" + dbHost + " established.", 2);
                dbConnect = true;
            } catch (Exception e) {
                SessionBuffer.log(e);
            }
        }
        return con;
    }

    /**
     * Any dbType other than "oracle" takes the MySQL path, which still returns null unless dbType
     * equals "mysql" exactly, case included.
     */
    public static synchronized Connection getDBConnection() {
        if (dbType == null)
            dbType = cc.get("dbType");
        if (dbType.equals("oracle")) {
            return getOracleConnection();
        }
        else {
            return getMySQLConnection();
        }
    }

    public static boolean getObeyLevel() {
        return obeyLevel;
    }

    public static String getErrorMsg() {
        return errorMsg;
    } // getErrorMsg()


    /**
     *  Zufallszahl im Intervall [0,upper-1], die nicht in excluded enthalten ist
     */
    public int getRandom(Vector excluded, int lower, int upper) {
        Integer i = new Integer(0);
        boolean bFound = false;
        do {
            bFound = false;
            i =  new Integer(Math.abs((random.nextInt() + lower) % upper));
            Enumeration enumeration = excluded.elements();
            while(enumeration.hasMoreElements()){
                if (i.intValue() == ((Integer) enumeration.nextElement()).intValue()) {
                    bFound = true;
                    break;
                }
            }
        } while(bFound); // Bei Success break
        return i.intValue();
    } // getRandom()


    /**
     * Returns null on any failure, including no connection yet, so callers must check the result.
     */
    public static java.sql.Statement getStatement() {
        try {
            return dbConnection.createStatement();
        }
        catch (Exception e) {
            return null;
        }
    } // getStatement()


    

    
    /**
     * Builds the instance without touching the database. The constructor's loadIndicators
     * therefore does nothing unless a connection already exists.
     */
    public static synchronized SessionBuffer getInstance() {
        if (sessionBuffer == null)
            sessionBuffer = new SessionBuffer();
        return sessionBuffer;
    } // getInstance()


    /**
     * Creates the instance and connects to the database with the given login data.
     * @return SessionBuffer-Object
     */
    public static SessionBuffer getInstance(String user, String pass, String host, String serviceName) {
         defaultUser = user;
         defaultUserPasswd = pass;
         dbHost    = host;
         sServiceName = serviceName;
         if (sessionBuffer == null) {
            sessionBuffer = new SessionBuffer();
         }
          if (!dbConnect) {
              dbConnection = getDBConnection();
              if(dbConnection==null){
                  System.out.println("DB-Connection failed");
                  System.exit(0);
              }
              if (dbType.equals("oracle")) {
                dbinterface = new OracleInterface();
            } else {
                dbinterface = new MySQLInterface();
            }

          }
        return sessionBuffer;
     }

    
    
    
    
    
    
    
    
    
    
    
public static SessionBuffer getInstance(boolean connect) {
        if (sessionBuffer == null)
            sessionBuffer = new SessionBuffer();
        if (!dbConnect && connect) {
            LoginDialog lDialog = new LoginDialog();
            if (lDialog.isOK()) {
                defaultUser = lDialog.getUser();
                defaultUserPasswd = lDialog.getPassword();
                dbHost    = lDialog.getHost();
                sServiceName = lDialog.getSID();
                dbConnection = getDBConnection();
                //DB-InterfaceInstanzen
                if (dbType.equals("oracle")) {
                    dbinterface = new OracleInterface();
                } else {
                    dbinterface = new MySQLInterface();
                }
            } else {
                defaultUser = null;
                defaultUserPasswd = null;
                dbHost    = null;
                sServiceName = null;
            }
            if (dbHost==null || !connect){
                log("DB-Connection: <none>", 2);
                dbConnect = false;
            }
        }

        if (!dbConnect && !(BINGODesktop.isNull())) {
            BINGODesktop.getInstance().disableDBMenues();
        }
        return sessionBuffer;
    }   


    /**
     *  Log Exception
     *
     * @param  exception  The Exception
     */
    public static void log(Exception exception) {
        if (traceFlag)
            exception.printStackTrace();
        else
            System.err.println(exception.getClass() + ": " + exception.getMessage());
    }

    /**
     * Log Message
     *
     * @param  msg  Logmessage
     * @param level Loglevel
     */
    public static void log(String msg, int level) {
        if (level <= logLevel) {
            System.out.println(msg);
            if (useLog) {
                try {
                    logFile.write(msg);
                    logFile.newLine();
                    logFile.flush();
                }
                catch (Exception e) {
                    log(e);
                    useLog = false;
                }
            }
        }
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static int getChunkSize() {
        return chunkSize;
    }

    
    
    /**
     * Closes the database when the garbage collector finalizes the instance.
     */
    protected void finalize() {
        closeDB();
    }

    /**
     * Creates one crawler on first call and returns that same object afterwards.
     */
    public static BINGOCrawler getCrawler() {
        if ( crawler == null ){
            crawler = new BINGOCrawler();
        }        
        return crawler;
    }

    public int getNumGoogleLink() {
        return numGoogleLink;
    }

    public int getNumGoogleRelated() {
        return numGoogleRelated;
    }
    
    public void setNumGoogleLink(int i) {
        numGoogleLink = i;
    }
    
    public void setNumGoogleRelated(int i) {
        numGoogleRelated = i;
    }

    public int getFeaturesPerClass() {
        return this.featuresPerClass;
    }

    public void setFeaturesPerClass(int num) {
        this.featuresPerClass = num;
    }
    
    /**
     * Each line is split at its first space, and both halves are trimmed and lowercased. The first
     * occurrence of a key wins, so "a b" followed by "a c" keeps "a" mapped to "b". A line without
     * a space makes substring throw, ending the read with the entries so far. A missing resource
     * leaves the map empty.
     */
    public HashMap readAllMimes() {
        HashMap result = new HashMap();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(sAllMimesFile.openStream()));
                    String line = bf.readLine();
                    while (line != null) {
                            int pos = line.indexOf(" ");
                            String key = line.substring(0, pos).trim().toLowerCase();
                            String value = line.substring(pos+1, line.length()).trim().toLowerCase();
                            // *.ext können mehrfach vorkommen!!!
                            if (!result.containsKey(key))
                                result.put(key, new MimeType(key, value, false, 400000));

                            line = bf.readLine();
                    }
                    bf.close();
        }
        catch (Exception e) {
            log(e);
        }
        return result;
    }

    /**
     * Each line is "description size", so "text/html 500000" maps "text/html" to a MimeType with
     * maximum size 500000. Descriptions keep their case and the extension is empty. A non-numeric
     * size ends the read with the entries parsed so far, which is logged.
     */
    public HashMap readAllowedMimes() {
        HashMap result = new HashMap();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(sAllowedMimesFile.openStream()));
            String line = bf.readLine();
            while (line != null) {
                int pos = line.indexOf(" ");
                int size = Integer.parseInt(line.substring(pos + 1, line.length()));
                String extension = "";
                String description = line.substring(0, pos);
                result.put(description, new MimeType(extension, description, true, size));
                line = bf.readLine();
            }
            bf.close();

        } catch (Exception e) {
            log(e);
        }
        return result;
    }

    /**
     * Writes a subset of the settings. Keys such as numDF, bWN, bSTEM and useLog are read by
     * initSettings but not written here, so their stored values stay as they were.
     */
    public void saveConfig() {
        cc.set("crawlStrategy", String.valueOf(crawlStrategy));
        cc.set("softFocus",String.valueOf(softFocus));
        cc.set("hardFocus",String.valueOf(hardFocus));
        cc.set("storeStreams", String.valueOf(storeStreams));
        cc.set("titleLength", String.valueOf(titleLength));
        cc.set("previewLength", String.valueOf(previewLength));
        cc.set("useSVMClassifier", String.valueOf(useSVMClassifier));
        cc.set("maxTunnelDistance", String.valueOf(maxTunnelDistance));
        cc.set("maxCrawlingDepth", String.valueOf(maxCrawlingDepth));
        cc.set("useGoogle", String.valueOf(useGoogle));
        cc.set("numGoogleLink", String.valueOf(numGoogleLink));
        cc.set("numGoogleRelated", String.valueOf(numGoogleRelated));
        cc.set("downloadTimeout",String.valueOf(downloadTimeout));
        cc.set("maxCrawlerThreads",String.valueOf(maxCrawlerThreads));
        cc.set("linksPerDoc",String.valueOf(linksPerDoc));
        cc.set("batchSize",String.valueOf(batchSize));
        cc.set("chunkSize",String.valueOf(chunkSize));
        cc.set("maxQueueSize",String.valueOf(maxQueueSize));
        cc.set("offlineCrawling",String.valueOf(offlineCrawling));
        cc.set("hostCrawling",String.valueOf(hostCrawling));
        cc.set("langFile", langFile);
        cc.set("logLevel", String.valueOf(logLevel));
        cc.set("showStackTrace", String.valueOf(traceFlag));
        if (dbType != null) {
            cc.set("dbType", dbType);
        }
        cc.set("ignoreNoSparse", String.valueOf(ignoreNoSparse));
        cc.set("stemmerLanguage", stemmerLanguage);
        cc.set("useIndicators", String.valueOf(useIndicators));
        cc.set("numIndicators", String.valueOf(numIndicators));
        cc.set("repeatStemmer", String.valueOf(repeatStemmer));
        cc.set("useLinkTable", String.valueOf(useLinkTable));
        cc.set("maxVisiblePages", String.valueOf(maxVisiblePages));
        cc.saveConfig();
    }

    /**
     * Only the fields assigned in initSettings change. Stopword sets, resource URLs, the MIME
     * tables and the dictionary keep their current state.
     */
    public void restoreDefault(){
        cc.restoreDefault();
        initSettings();
    }

    /**
     * All keys are read in one try block, so the first value that fails to parse stops the rest.
     * For example, a missing numDF leaves every field from numMI down to traceFlag at its previous
     * value. A missing Boolean key does not stop the block, because it reads as false.
     */
    private void initSettings() {
        try {
            crawlStrategy  = Integer.valueOf(cc.get("crawlStrategy"));
            softFocus     = Boolean.valueOf(cc.get("softFocus"));
            hardFocus     = Boolean.valueOf(cc.get("hardFocus"));
            storeStreams   = Boolean.valueOf(cc.get("storeStreams"));
            titleLength   = Integer.valueOf(cc.get("titleLength"));
            previewLength = Integer.valueOf(cc.get("previewLength"));
            maxTunnelDistance = Integer.valueOf(cc.get("maxTunnelDistance"));
            useSVMClassifier = Integer.valueOf(cc.get("useSVMClassifier"));
            maxCrawlingDepth = Integer.valueOf(cc.get("maxCrawlingDepth"));
            useGoogle = Boolean.valueOf(cc.get("useGoogle"));
            numGoogleLink = Integer.valueOf(cc.get("numGoogleLink"));
            numGoogleRelated = Integer.valueOf(cc.get("numGoogleRelated"));
            downloadTimeout = Integer.valueOf(cc.get("downloadTimeout"));
            maxCrawlerThreads = Integer.valueOf(cc.get("maxCrawlerThreads"));
            batchSize = Integer.valueOf(cc.get("batchSize"));
            chunkSize = Integer.valueOf(cc.get("chunkSize"));
            maxQueueSize = Integer.valueOf(cc.get("maxQueueSize"));
            offlineCrawling = Boolean.valueOf(cc.get("offlineCrawling"));
            hostCrawling = Boolean.valueOf(cc.get("hostCrawling"));
            linksPerDoc  = Integer.valueOf(cc.get("linksPerDoc"));
            numDF  = Integer.valueOf(cc.get("numDF"));
            numMI  = Integer.valueOf(cc.get("numMI"));
            numHITS  = Integer.valueOf(cc.get("numHITS"));
            saveStopwordTerms = Boolean.valueOf(cc.get("saveStopwordTerms"));
            timeoutDelay  = Integer.valueOf(cc.get("timeoutDelay"));
            storeStreams = Boolean.valueOf(cc.get("storeStreams"));
            bCUT = Boolean.valueOf(cc.get("bCUT"));
            bWN = Boolean.valueOf(cc.get("bWN"));
            bSTEM = Boolean.valueOf(cc.get("bSTEM"));
            repeatStemmer = Integer.valueOf(cc.get("repeatStemmer"));
            stemmerLanguage = cc.get("stemmerLanguage");
            useIndicators = Boolean.valueOf(cc.get("useIndicators"));
            numIndicators = Integer.valueOf(cc.get("numIndicators"));
            obeyLevel = Boolean.valueOf(cc.get("obeyLevel"));
            modellingType = Integer.valueOf(cc.get("modellingType"));
            useUnionSelect = Boolean.valueOf(cc.get("useUnionSelect"));
            useLog = Boolean.valueOf(cc.get("useLog"));
            dThreshold = Double.valueOf(cc.get("dThreshold"));
            featuresPerClass = Integer.valueOf(cc.get("featuresPerClass"));
            langFile = cc.get("langFile");
            logLevel = Integer.valueOf(cc.get("logLevel"));
            ignoreNoSparse = Boolean.valueOf(cc.get("ignoreNoSparse"));
            useLinkTable = Boolean.valueOf(cc.get("useLinkTable"));
            maxVisiblePages = Integer.valueOf(cc.get("maxVisiblePages"));
            traceFlag = Boolean.valueOf(cc.get("showStackTrace"));
        } catch (Exception e) {
            log(e);
        }
    }

    public void setLogLevel(int logLevel) {
        SessionBuffer.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setTraceFlag(boolean traceFlag) {
        SessionBuffer.traceFlag = traceFlag;
    }
    public boolean getTraceFlag() {
        return traceFlag;
    }
    /**
     * Does nothing unless indicators are enabled and a database connection exists. Otherwise it
     * delegates to the root node, creating it if needed.
     */
    public void loadIndicators() {
        if(!useIndicators){
            return;
        }
        if (!dbConnect){
            return;
        }
        BingoTreeNode root = getRootNode();
        if (root == null) {
            return;
        }
        root.loadIndicators();
    }

} // SessionBuffer.java
