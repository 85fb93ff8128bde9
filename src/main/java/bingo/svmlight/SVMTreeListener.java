/*
 * Callbacks for classification; ClassifierDialog registers one with the session's root classifier
 * and acts only on handleException, leaving the others empty.
 */
package bingo.svmlight;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public interface SVMTreeListener {

 public void classified(double rank, DefaultMutableTreeNode node, String method);
 public void notClassified(double rank, DefaultMutableTreeNode node, String method);
 public void nodeChanged(DefaultMutableTreeNode n);
 public void finished(Vector svmRanks, DefaultMutableTreeNode root, String comment);
 public void handleException(Exception e);

}
