/*
 * Holds a trained SVM model with its tree node, a modelling type and an iteration depth, all fixed
 * at construction and read through getters.
 */
package bingo.svmlight;

import java.io.Serializable;

import javax.swing.tree.TreeNode;

import org.biojava.stats.svm.SVMClassifierModel;

public class NodeModel implements Serializable {

  /**
   * IG and MI reuse the values 0 and 1 of L1TF and L2TF, so an int alone does not tell which set
   * it comes from.
   */
  public static final int IG = 0;
  public static final int MI = 1;
  public static final int L1TF = 0;
  public static final int L2TF = 1;
  public static final int W_TF_IDF = 2;
  public static final int MY_VEC = 3;

 
  /**
   * Labels for the combo box in SVMModelFrame; their positions 0 and 1 line up with L1TF and L2TF.
   */
  public static String[] types = {"L1(TF)=RTF", "L2(TF)"};

  private TreeNode node;
  private SVMClassifierModel model;
  private int modellingType;
  private int iteration;

  public NodeModel(TreeNode node, SVMClassifierModel model, int type, int itDepth) {
    this.node = node;
    this.model = model;
    this.modellingType = type;
    this.iteration = itDepth;
  }

  public int getModellingType() {
    return modellingType;
  }

  public int getIteration() {
    return iteration;
  }
  
  public TreeNode getNode() {
    return node;
  }

  public SVMClassifierModel getModel() {
    return model;
  }
  
  /**
   * Calls toString on node and model, so both must be non-null here.
   */
  public String toString() {
    String nodeModelName = "";
    nodeModelName += "Knoten : "+ node.toString() +"\n";
    nodeModelName += "Modell : "+ model.toString() +"\n";
    return nodeModelName;
  }
}
