package stored.mi;

import bingo.util.BingoTreeNode;
import bingo.util.SessionBuffer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/** Class MiManager
 *  computes the Mutual Information of each (Term, Class) - pair
 *  using a multi-thread environment for fast computation.
 */
public class MiManager {

  /**
   * The session supplies the root node, the batch size and the database connection.
   */
  SessionBuffer session;

  /** root node of the tree */
  MiTreeNode root;
  /** for all classes, each MiTreeNode is stored here with ID as key */
  Hashtable allClasses;
  /** sorted classes go in here */
  Hashtable sortedClasses;
  /** tasks to be processed are stored here */
  Vector tasks;
  /** results of the worker threads are stored here */
  Vector results;
  /** active database connection */
  Connection conn;
  /** number of worker threads */
  int maxThreads = 30;
  /** number of features per Class */
  int perClass = 300;
  /** List of all assistents */
  public Vector myAssistants;
  /** database failure of the store, null while storing succeeds */
  Exception storeFailure = null;

  /** Constructor for the MiManager - sets up the environment; the Mi for each
   *  (Term, Class) - pair is computed later by go(), which delegates the work
   *  to threads.
   */
  public MiManager(int anzahl) {
    // Stored as the number of features per class; go() itself does not read it.
    perClass = anzahl;
    try {
      // get session handler and database connection
      session = SessionBuffer.getInstance();
      conn = SessionBuffer.getDBConnection();
      // set up class hashtables
      allClasses = new Hashtable();
      sortedClasses = new Hashtable();
      // set up taskList and resultList
      myAssistants = new Vector();
      tasks = new Vector();
      results = new Vector();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Use this method to compute the Mi for all (Term, Class) - pairs */
  public void go() {
    // store start time
    long d1 = (new Date()).getTime();
    // build the class tree
    root = buildTree();
    // read in features and documents in tree structure
    einlesen();
    // get all computation tasks as vector
    tasks = root.getTasks();
    System.out.println("Tasks: " + tasks.size());
    // fire up threads
    for (int i=1; i<=maxThreads; i++) {
      // Every worker shares this manager and pulls tasks until getTask() returns null.
      MiWorkerThread mwt = new MiWorkerThread(this);
      myAssistants.add(mwt);
      new Thread(mwt).start();
    }
    // The store is added last, so that while it runs the list holds it plus any workers still
    // running.
    MiStore mst = new MiStore(this);
    myAssistants.add(mst);
    new Thread(mst).start();
    // wait until all assistants have finished
    do {
      synchronized (myAssistants) {
        try {
          // The size check inside the lock avoids waiting forever after the last assistant has
          // already left.
          if (myAssistants.size() > 0) myAssistants.wait();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    } while (myAssistants.size() > 0);
    // report elapsed time and close connection
    long d2 = (new Date()).getTime() - d1;
    System.out.println("MI preparation using "+maxThreads+" Threads took " + d2);
    try {
      conn.close();
    }
    catch (Exception e2) {e2.printStackTrace();}
    // results the store could not write are lost, so the run must not pass for a stored one
    if (storeFailure != null) throw new RuntimeException("MI values not stored", storeFailure);
  }

  /** adds a result for later storage. */
  public synchronized void addResult(MiTask res) { results.add(res); }

  /** gets the number of active assistants */
  public synchronized int getNumAssistants() { return myAssistants.size(); }

  /** gets the number of remaining tasks */
  public synchronized int getNumTasks() { return tasks.size(); }

  /** gets the number of results waiting to be stored */
  public synchronized int getNumResults() { return results.size(); }

  /** gives a vector of results to be stored, this is aufgrund efficiency! */
  public synchronized Vector getResults() {
    // The caller takes over the whole filled vector and a fresh one replaces it, so results added
    // later never go into a vector being stored. Returns null when nothing is waiting.
    Vector antwort = null;
    if (getNumResults() > 0) {
      antwort = results;
      results = new Vector();
    }
    return antwort;
  }

  /** gets the next task from the tasks vector. */
  public synchronized MiTask getTask() {
    // Tasks are handed out first in, first out; null tells a worker there is no more work.
    MiTask antwort = null;
    if (getNumTasks() > 0) {
      antwort = (MiTask)tasks.elementAt(0);
      tasks.remove(antwort);
    }
    return antwort;
  }

  /** builds the class hierarchy tree structure */
  public MiTreeNode buildTree() {
    BingoTreeNode rootNode = session.getRootNode();
    MiTreeNode root = new MiTreeNode(rootNode.label, rootNode.ID);
    root.setVorgaenger(null);
    for (int i=0; i<rootNode.getChildCount(); i++) {
      root.addNachfolger(buildTree((BingoTreeNode)rootNode.getChildAt(i), root));
    }
    // The root is registered like every other class, so einlesen can look any class up by ID.
    allClasses.put(new Integer(rootNode.ID), root);
    return root;
  }

  /** builds the subtree under actNode, recursive method */
  public MiTreeNode buildTree(BingoTreeNode actNode, MiTreeNode parent){
    String name = actNode.label;
    System.out.println(name);
    int id = actNode.ID;
    MiTreeNode antwort = new MiTreeNode(name, id);
    antwort.setVorgaenger(parent);
    for (int i = 0; i < actNode.getChildCount(); i++) {
      antwort.addNachfolger(
        buildTree((BingoTreeNode)actNode.getChildAt(i), antwort));
    }
    // Registration happens after the children are built, so every node in the subtree is in
    // allClasses.
    allClasses.put(new Integer(id), antwort);
    return antwort;
  }

  /** reads in all candidate terms for each class and all documents of each
   * class; each document is stored with the set of candidate terms it contains
   */
  public void einlesen() {
    HashSet workTerms = new HashSet();
    int eingelesen = 0;
    int rootID = session.getRootNode().ID;
    try {
      Statement stmt = conn.createStatement();
      // Terms of the root class are skipped, so the root never gets tasks and every task node has
      // a parent.
      ResultSet rset = stmt.executeQuery(
        "SELECT Term, class_id FROM ClassFeatures where class_id != "+
        String.valueOf(rootID));
      // read all candidate terms from DB
      while (rset.next()) {
        workTerms.add(rset.getString(1));
        // register the term with its class
        MiTreeNode mtn = (MiTreeNode)allClasses.get(new Integer(rset.getInt(2)));
        // Assumes every class_id in ClassFeatures exists in the tree built by buildTree().
        mtn.addTerm(rset.getString(1));
      }
      // read all terms of documents with status B or M
      rset = stmt.executeQuery(
        "SELECT t.Term, b.Class_ID, b.ID FROM DocumentFeatures t, bingodocuments b, " +
        "classes cl WHERE b.class_id = cl.class_id AND t.id = b.id AND b.STATUS IN " +
        "('B','M') AND b.class_id != " + String.valueOf(rootID) + " " +
        "ORDER BY b.class_id, b.id");
      // The ORDER BY groups all rows of one document together, which the change detection below
      // relies on: a document is complete once the ID changes.
      int actClass = 0;
      long actDoc = 0;
      // The first row is read and counted here to prime prevDoc and prevClass for the loop.
      rset.next();
      eingelesen++;
      String actTerm = rset.getString(1);
      int prevClass = rset.getInt(2);
      long prevDoc = rset.getLong(3);
      HashSet actHash = new HashSet();
      // Only candidate terms are kept; for example, a document with terms {x, y, z} where only y
      // is a candidate is stored with {y}.
      if (workTerms.contains(actTerm)) actHash.add(actTerm);
      MiTreeNode actNode = (MiTreeNode)allClasses.get(new Integer(prevClass));
      // process all remaining Documents, keyed by (int, long) Class_ID, Document_ID
      while (rset.next()) {
        eingelesen++;
        actDoc = rset.getLong(3);
        if (actDoc != prevDoc) {
          // A finished document goes to the class of its last row; documents of classes not in the
          // tree are dropped.
          if (actNode != null) actNode.addDocument(prevDoc, actHash);
          actHash = new HashSet();
        }
        actClass = rset.getInt(2);
        if (actClass != prevClass) {
          actNode = (MiTreeNode)allClasses.get(new Integer(actClass));
        }
        actTerm = rset.getString(1);
        if (workTerms.contains(actTerm)) actHash.add(rset.getString(1));
        prevDoc = actDoc;
        prevClass = actClass;
      }
      // the loop does not store the last document, so add it here
      if (actNode != null) actNode.addDocument(prevDoc, actHash);
      rset.close();
      stmt.close();
      System.out.println("Reading: " + eingelesen);
      conn.close();
    }
    catch (Exception e) { e.printStackTrace(); }
  }
}
