package stored.mi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/** Class MiTreeNode
 * simplified meta-structure for computing the Mutual Information
 * This simplified meta-structure has a treelike-structure, which
 * corresponds with the classes. Each node holds the terms of its class
 * and its documents with the terms they contain.
 */
public class MiTreeNode {
  /** terms for this node */
  public HashSet terms = new HashSet();
  /** documents in this class, with lists of features contained */
  public HashMap documents = new HashMap();
  /** nachfolger (successors) of this node */
  public ArrayList nachfolger = new ArrayList();
  /** vorgaenger (predecessor) of this node */
  public MiTreeNode vorgaenger;
  /** Name of the class */
  public String name;
  /** Class ID of the class */
  public int class_ID;
  /** Number of documents in this class */
  public int numDocuments;
  /** Numbers of positive documents for the terms */
  public HashMap numPositive;
  /** Numbers of negative documents for the terms */
  public HashMap numNegative;
  /** Numbers of documents of this and all subsequent classes */
  public int numGesamt;

  /** Method addTerm(String) adds a term to this class. Thread-save.
   * @param t string for term to add
   */
  public void addTerm(String t) {
    // The lock on each collection guards only that collection; numDocuments and the cache maps are
    // updated without a shared lock.
    synchronized (terms) {
      terms.add(t);
    }
  }

  /** Method removeTerm(String) removes a term from this class. Thread-save.
   * @param t string for the term to remove
   **/
  public void removeTerm(String t) {
    synchronized (terms) {
      terms.remove(t);
    }
    // Cached counts for the term are dropped together with the term, so they cannot outlive it.
    synchronized (numPositive) {
      numPositive.remove(t);
    }
    synchronized (numNegative) {
      numNegative.remove(t);
    }
  }

  /** adds a class as child / nachfolger (successor) of this class.
   * @param n tree node for successor class
   */
  public void addNachfolger(MiTreeNode n) {
    if (n != null) {
      synchronized (nachfolger) {
        nachfolger.add(n);
      }
    }
  }

  /** Method removeNachfolger(MiTreeNode) removes given MiTreeNode from successors (nachfolger).
   * @param n MiTreeNode that should be removed from successors
   * */
  public void removeNachfolger(MiTreeNode n) {
    if (n != null) {
      synchronized (nachfolger) {
        nachfolger.remove(n);
      }
    }
  }

  /** initialize with name and id */
  public MiTreeNode(String n, int id) {
    this.name = n;
    class_ID = id;
    numDocuments = 0;
    numPositive = new HashMap();
    numNegative = new HashMap();
    // -1 means the subtree document total is not computed yet; MiWorkerThread caches it here on
    // first use.
    numGesamt = -1;
  }

  /** generic initializer */
  public MiTreeNode() {
    vorgaenger = null;
    numDocuments = 0;
    numPositive = new HashMap();
    numNegative = new HashMap();
    numGesamt = -1;
  }

  /** Method setName(String) sets Name and class ID for this class.
   * @param n name to be set
   */
  public void setName(String n) {
    name = n;
    // The ID becomes the name's hashCode, not a database class ID.
    class_ID = getID(name);
  }

  /** Method returns name of class
   * @return name of class
   */
  public String getName() { return name; }

  /** Method returns class ID for given name
   * @param who name of class
   * @return some int number of the string, hashed
   */
  public int getID(String who) { return who.hashCode(); }

  /** Method returns a HashSet containing all terms of this class. NOT clone!
   * @return a HashSet containing the terms of this class
   */
  public HashSet getTerms() { return terms; }

  /** Method returns a list containing all successors of this class. NOT clone!
   * @return an ArrayList containing the successors of this class
   */
  public ArrayList getNachfolger() { return nachfolger; }

  /** Method sets vorgaenger (predecessor) for this class to given class.
   * @param vor MiTreeNode to be set as predecessor
   */
  public void setVorgaenger(MiTreeNode vor) {
    this.vorgaenger = vor;
  }

  /** Method removes vorgaenger (predecessor) from this class.
   */
  public void removeVorgaenger() { vorgaenger = null; }

  /** Method gets vorgaenger (predecessor) for this class.
   * @return MiTreeNode for predecessor
   */
  public MiTreeNode getVorgaenger() { return vorgaenger; }

  /** Method getID() gets class ID of this class
   * @return class ID
   */
  public int getID() { return class_ID; }


  /** Method addDocument(long) puts given document with an empty term set
   * into this class. Thread-save.
   * @param i ID of the document
   */
  public void addDocument(long i) {
    synchronized (documents) {
      documents.put(new Long(i), new HashSet());
    }
    numDocuments++;
  }

  /** Method addDocument(long, HashSet) puts given document with its terms
   * into this class. Thread-save.
   * @param i ID of the document
   * @param h terms contained in the document
   */
  public void addDocument(long i, HashSet h) {
    synchronized (documents) {
      // A repeated document ID replaces the earlier term set but still increments numDocuments.
      documents.put(new Long(i), h);
    }
    numDocuments++;
  }

  /** Method getTasks() gets tasks to be done for MiWorkerThread,
   * one per term of this node, followed by the tasks of all successors.
   * Recoursive method.
   *  @return a Vector containing tasks for the worker threads
   */
  public Vector getTasks() {
    // Order: this node's terms first, then each successor's subtree depth first. A node with 2
    // terms and one child with 3 terms gives 5 tasks.
    Vector antwort = new Vector();
    // fuege Aufgaben für alle Terme hinzu, Paarung (Class_ID, Term)
    Iterator it = terms.iterator();
    while (it.hasNext()) {
      antwort.add(new MiTask(this, class_ID, (String)it.next()));
    }
    // successors' Aufgaben in gleichen Aufgabenvektor hinzufügen
    it = nachfolger.iterator();
    while (it.hasNext()) {
      Enumeration en = ((MiTreeNode)it.next()).getTasks().elements();
      while (en.hasMoreElements()) {
        antwort.add(en.nextElement());
      }
    }
    return antwort;
  }
}
