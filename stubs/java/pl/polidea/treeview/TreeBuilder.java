package pl.polidea.treeview;

/**
 * Small working replacement for the tree-view-list library (pl.polidea.treeview, not served), with
 * the customised API this app calls: builds a tree from nodes given in depth-first order with their levels (0 = top).
 */
public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	private T lastAddedId = null;
	private int lastLevel = -1;

	public TreeBuilder(final TreeStateManager<T> manager) {
		this.manager = manager;
	}

	public void clear() {
		manager.clear();
		lastAddedId = null;
		lastLevel = -1;
	}

	/**
	 * Adds the next node: a level one deeper than the last node makes it the last node's child,
	 * a level not deeper makes it a sibling of the last node's ancestor at that level. A level
	 * that jumps down by more than one throws TreeConfigurationException.
	 */
	public synchronized void sequentiallyAddNextNode(final T id, final int level) {
		if (lastAddedId == null || level > lastLevel) {
			addNodeToParentOneLevelDown(lastAddedId, id, level);
		} else {
			addNodeToParentOneLevelDown(findParentAtLevel(lastAddedId, level - 1), id, level);
		}
	}

	private T findParentAtLevel(final T node, final int levelToFind) {
		T parent = manager.getParent(node);
		while (parent != null) {
			if (manager.getLevel(parent) == levelToFind) {
				break;
			}
			parent = manager.getParent(parent);
		}
		return parent;
	}

	private void addNodeToParentOneLevelDown(final T parent, final T id, final int level) {
		if (parent == null && level != 0) {
			throw new TreeConfigurationException("Trying to add new id " + id + " to top level with level != 0 ("
					+ level + ")");
		}
		if (parent != null && manager.getLevel(parent) != level - 1) {
			throw new TreeConfigurationException("Trying to add new id " + id + " <" + level + "> to " + parent + " <"
					+ manager.getLevel(parent) + ">. The difference in levels up is bigger than 1.");
		}
		manager.addAfterChild(parent, id, null);
		lastAddedId = id;
		lastLevel = level;
	}
}
