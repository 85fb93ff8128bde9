package stored.mi;

/** Class MiTask
 *  MiManager creates one of these per (Term, Class) - pair for the threads to work on.
 */
public class MiTask {
  /** Associated tree node for this task */
  MiTreeNode node;
  /** Term for this task */
  String term;
  /** Mutual Information for this term / Class - Pair */
  double mi;
  /** class_id */
  int class_id;

  /** sets node, term and id. */
  public MiTask(MiTreeNode n, int id, String t) {
    // The class ID is passed separately and is written to the database as Class_ID.
    node = n;
    class_id = id;
    term = t;
  }

  /** gets the node. */
  public MiTreeNode getNode() { return node; }

  /** gets the term. */
  public String getTerm() { return term; }

  /** gets the mutual information for this term */
  public double getMI() { return mi; }

  /** gets the class ID for this term */
  public int getID() { return class_id; }

  /** sets the mutual information for the term / class - pair. */
  public void setMI(double value) {
    // Set by a worker thread; the value is read by the store only after addResult has handed the
    // task over.
    mi = value;
  }
}
