package bingo.util;

/**
 * Implemented by views of the topic tree. They register with
 * SessionBuffer.registerForTreeUpdating and SessionBuffer.treeUpdated passes them the current
 * root node.
 */
public interface TreeUpdateListener {

	/**
	 * Shows the given node as the new root of the tree.
	 * @param node the current root node
	 */
	public void updateTree(BingoTreeNode node);
}
