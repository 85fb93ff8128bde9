package bingo.util;

import javax.swing.tree.DefaultMutableTreeNode;

/** 
 * Interface used to pass a filename
 */
public interface BaseTreeCaller{
	/**
	 * Called back with the chosen path, the selected tree node and a number.
	 */
	void setPath(String path,DefaultMutableTreeNode selTree, Double selDouble);
	void setSelectedIndex(int i);
}
