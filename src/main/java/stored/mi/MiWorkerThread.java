package stored.mi;

import java.util.HashSet;
import java.util.Iterator;

/** Class MiWorkerThread
 *  Calculates Mutual Information for tasks taken from MiManager.
 */
public class MiWorkerThread implements Runnable {
  /** Reference to working place. */
  MiManager parent;
  /** Task for this thread. */
  MiTask task;
  /** tree node for terms and documents. */
  MiTreeNode node;
  /** term to be examined. */
  String term;

  /** constructor for MiWorkerThread. sets up workplace, but does not do any work */
  public MiWorkerThread(MiManager p) {
    parent = p;
    task = null;
    node = null;
    term = null;
  }

  /** This Method has all the work done, terminates after last task completed. */
  public void run() {
    // Runs until the shared queue is empty; each task is taken by exactly one worker.
    task = parent.getTask();
    while (task != null) {
      node = task.getNode();
      term = task.getTerm();
      performTask();
      parent.addResult(task);
      task = parent.getTask();
    }
    // removes myself from the list of assistants, so that main thread and writing
    // thread can recognize, that there is no further task to be done.
    synchronized (parent.myAssistants) {
      parent.myAssistants.remove(this);
      parent.myAssistants.notifyAll();
    }
  }

  /** Method to get the number of documents in given class and all its successors.
   * @param workNode class to count the documents for
   * @return number of documents in given class and its successors
  */
  public int getNumDocuments(MiTreeNode workNode) {
    // Prüfe auf gespeicherten Wert, ggf. schnell erledigen
    if (workNode.numGesamt >= 0) return workNode.numGesamt;
    // Keine Anzahl Dokumente berechnet, daher berechne sie efficient
    int antwort = workNode.numDocuments;
    Iterator it = workNode.nachfolger.iterator();
    while (it.hasNext()) {
      antwort += getNumDocuments((MiTreeNode)it.next());
    }
    // Neue Anzahl in workNode vermerken
    workNode.numGesamt = antwort;
    return antwort;
  }

  /** Method getNumDocuments(String, MiTreeNode). Method to get the number of
   * positive documents for given term from given MiTreeNode, recoursive method.
   * If number is stored in MiTreeNode itself, it is faster to get that number
   * from there...
   * @param term term to retrieve the number for
   * @param workNode MiTreeNode with documents
   * @return number of positive documents for given term in given class
   */
  public int getNumDocuments(String term, MiTreeNode workNode) {
    // berechne Anzahl positiver Dokumente für den Term
    int antwort = 0;
    // Prüfe auf gespeicherten Wert, ggf. schnell erledigen
    Object num;
    synchronized (workNode.numPositive) {
      num = workNode.numPositive.get(term);
    }
    if (num != null) return ((Integer)num).intValue();
    // nicht berechnet => selbst berechnen
    Iterator it = workNode.documents.values().iterator();
    while (it.hasNext()) {
      if (((HashSet)it.next()).contains(term)) {
        antwort++;
      }
    }
    // Anzahl für alle Nachfolger bestimmen
    it = workNode.nachfolger.iterator();
    while (it.hasNext()) {
      antwort += getNumDocuments(term, (MiTreeNode)it.next());
    }
    // Speichere Anzahl als Zwischenergebnis in workNode
    synchronized (workNode.numPositive) {
      workNode.numPositive.put(term, new Integer(antwort));
    }
    return antwort;
  }

  /** Method getNumNegativeDocuments(String, MiTreeNode) to get number of
   * negative documents in this class for given term, recoursive method.
   * If the result is already computed and stored in workNode, return that value.
   * @param term term to retrieve the number for
   * @param workNode MiTreeNode with documents
   * @return number of negative documents for given term in given class
   */
  public int getNumNegativeDocuments(String term, MiTreeNode workNode) {
    // berechne Anzahl negativer Dokumente für den Term
    int antwort = 0;
    // Prüfe auf gespeicherten Wert, ggf. schnell erledigen
    Object num;
    synchronized (workNode.numNegative) {
      num = workNode.numNegative.get(term);
    }
    if (num != null) return ((Integer)num).intValue();
    // nicht berechnet => selbst berechnen
    Iterator it = workNode.documents.values().iterator();
    while (it.hasNext()) {
      if (!((HashSet)it.next()).contains(term)) {
        antwort++;
      }
    }
    // Anzahl für alle Nachfolger bestimmen
    it = workNode.nachfolger.iterator();
    while (it.hasNext()) {
      antwort += getNumNegativeDocuments(term, (MiTreeNode)it.next());
    }
    // Speichere Anzahl als Zwischenergebnis in workNode
    synchronized (workNode.numNegative) {
      workNode.numNegative.put(term, new Integer(antwort));
    }
    return antwort;
  }

  /** This method is used to perform a single task. Result is published
   * via MiTask.setMI after completion.
   */
  public void performTask() {
    // Initialisiere Temporaere Umgebung um die Berechnung fuer einen Term durchzuführen
    String term = task.getTerm();
    MiTreeNode actNode = task.getNode();
    // The parent is never null here, because einlesen assigns no terms to the root.
    MiTreeNode parentNode = actNode.getVorgaenger();
    MiTreeNode tmpNode;          // fuer Berechnungen der B-Werte
    double A = getNumDocuments(term, actNode);
    double B = 0;
    Iterator it = parentNode.nachfolger.iterator();
    while (it.hasNext()) {
      tmpNode = (MiTreeNode)it.next();
      if (tmpNode != actNode) {
        B += getNumDocuments(term, tmpNode);
      }
    }
    // Example: with A=10 and 40 documents in the subtree, C=30.
    double C = getNumDocuments(actNode) - A;
    double N = 0;               //Gesamtzahl Dokumente unter vater
    it = parentNode.nachfolger.iterator();
    while (it.hasNext()) {
      N += getNumDocuments((MiTreeNode)it.next());
    }

    // Jetzt berechne den MI-Wert aus zwei Summanden
    double antwort1, antwort2;
    // Example with A=10, B=5, C=30, N=100: 1000/(15*40)=1.667, log2 gives 0.737, and weighting by
    // A/N=0.1 gives 0.0737.
    antwort1 = (A*N) / ((A+B)*(A+C));
    antwort1 = Math.log(antwort1) / Math.log(2.0);
    antwort1 = (A/N) * antwort1;
    // zweiter Summand nur, wenn er definiert ist
    if (B > 0 && N > (A+C)) {
      // Continuing the example: 500/(15*60)=0.556, log2 gives -0.848, and weighting by B/N=0.05
      // gives -0.0424, so the MI is about 0.031.
      antwort2 = (B*N) / ((A+B)*(N-A-C));
      antwort2 = Math.log(antwort2) / Math.log(2.0);
      antwort2 = (B/N) * antwort2;
    }
    else antwort2 = 0;
    // Gibt den Termwert (t,c) als antwort
    double antwort = antwort1 + antwort2;
    task.setMI(antwort);
  }
}
