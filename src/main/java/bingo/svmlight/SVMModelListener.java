/*
 * Callbacks a model builder sends while it works: node progress, samples, node changes, messages,
 * warnings, completion and exceptions; SVMModelFrame shows them.
 */
package bingo.svmlight;

import javax.swing.tree.DefaultMutableTreeNode;

public interface SVMModelListener {

	public void barChanged(int value, DefaultMutableTreeNode node);
	public void positiveSample(String name, String comment);
	public void negativeSample(String name, String comment);
	public void nodeChanged(DefaultMutableTreeNode node);
	public void finished(String comment);
	public void handleException(Exception e);
  public void warning(String comment);  
  public void message(String comment);  
  
}
