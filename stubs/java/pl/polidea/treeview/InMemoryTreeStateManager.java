package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement for the tree-view-list library (pl.polidea.treeview, not served), with
 * the customised API this app calls: the tree kept in memory. New nodes are shown (the tree starts fully expanded).
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static class Node<T> {
		final T id;
		final Node<T> parent;
		final int level;
		boolean visible = true;
		final List<Node<T>> children = new ArrayList<Node<T>>();

		Node(final T id, final Node<T> parent, final int level) {
			this.id = id;
			this.parent = parent;
			this.level = level;
		}
	}

	private final Map<T, Node<T>> allNodes = new HashMap<T, Node<T>>();
	private final Node<T> root = new Node<T>(null, null, -1);
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
	private List<T> visibleListCache;

	public InMemoryTreeStateManager() {
	}

	private Node<T> getNode(final T id) {
		if (id == null) {
			return root;
		}
		final Node<T> node = allNodes.get(id);
		if (node == null) {
			// This stub throws TreeConfigurationException for a node that is not in the tree,
			// where the library throws its NodeNotInTreeException.
			throw new TreeConfigurationException("Node " + id + " is not in the tree");
		}
		return node;
	}

	@Override
	public synchronized TreeNodeInfo<T> getNodeInfo(final T id) {
		final Node<T> node = getNode(id);
		final boolean withChildren = !node.children.isEmpty();
		final boolean expanded = withChildren && node.children.get(0).visible;
		return new TreeNodeInfo<T>(id, node.level, withChildren, node.visible, expanded);
	}

	@Override
	public synchronized List<T> getChildren(final T id) {
		final List<T> result = new ArrayList<T>();
		for (final Node<T> child : getNode(id).children) {
			result.add(child.id);
		}
		return result;
	}

	@Override
	public synchronized T getParent(final T id) {
		final Node<T> parent = getNode(id).parent;
		return parent == null ? null : parent.id;
	}

	@Override
	public synchronized int getLevel(final T id) {
		return getNode(id).level;
	}

	@Override
	public synchronized void addAfterChild(final T parent, final T newChild, final T afterChild) {
		if (allNodes.containsKey(newChild)) {
			// Likewise, a duplicate id gives TreeConfigurationException here, not the library's
			// NodeAlreadyInTreeException.
			throw new TreeConfigurationException("Node " + newChild + " is already in the tree");
		}
		final Node<T> parentNode = getNode(parent);
		final Node<T> node = new Node<T>(newChild, parentNode, parentNode.level + 1);
		node.visible = parentNode == root || (parentNode.visible && (parentNode.children.isEmpty()
				|| parentNode.children.get(0).visible));
		final int index = afterChild == null ? parentNode.children.size()
				: parentNode.children.indexOf(getNode(afterChild)) + 1;
		parentNode.children.add(index, node);
		allNodes.put(newChild, node);
		internalDataSetChanged();
	}

	@Override
	public synchronized void expandDirectChildren(final T id) {
		for (final Node<T> child : getNode(id).children) {
			child.visible = true;
		}
		internalDataSetChanged();
	}

	@Override
	public synchronized void collapseChildren(final T id) {
		final Node<T> node = getNode(id);
		if (node == root) {
			for (final Node<T> top : root.children) {
				setChildrenVisibility(top, false);
			}
		} else {
			setChildrenVisibility(node, false);
		}
		internalDataSetChanged();
	}

	private void setChildrenVisibility(final Node<T> node, final boolean visible) {
		for (final Node<T> child : node.children) {
			child.visible = visible;
			setChildrenVisibility(child, visible);
		}
	}

	@Override
	public synchronized int getVisibleCount() {
		return getVisibleList().size();
	}

	@Override
	public synchronized List<T> getVisibleList() {
		if (visibleListCache == null) {
			final List<T> list = new ArrayList<T>();
			addVisible(root, list);
			visibleListCache = list;
		}
		return visibleListCache;
	}

	private void addVisible(final Node<T> node, final List<T> list) {
		for (final Node<T> child : node.children) {
			if (child.visible) {
				list.add(child.id);
				addVisible(child, list);
			}
		}
	}

	@Override
	public synchronized void registerDataSetObserver(final DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public synchronized void unregisterDataSetObserver(final DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	public synchronized void clear() {
		allNodes.clear();
		root.children.clear();
		internalDataSetChanged();
	}

	@Override
	public void refresh() {
		internalDataSetChanged();
	}

	private void internalDataSetChanged() {
		final List<DataSetObserver> copy;
		synchronized (this) {
			visibleListCache = null;
			copy = new ArrayList<DataSetObserver>(observers);
		}
		for (final DataSetObserver observer : copy) {
			observer.onChanged();
		}
	}
}
