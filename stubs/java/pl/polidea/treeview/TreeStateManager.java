package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Small working replacement for the tree-view-list library (pl.polidea.treeview, not served), with
 * the customised API this app calls: holds the tree and which of its nodes are shown. A null id stands for the invisible
 * root above the top-level nodes.
 */
public interface TreeStateManager<T> {

	TreeNodeInfo<T> getNodeInfo(T id);

	List<T> getChildren(T id);

	T getParent(T id);

	int getLevel(T id);

	/** Adds newChild under parent, after the existing child afterChild (null = as first child). */
	void addAfterChild(T parent, T newChild, T afterChild);

	void expandDirectChildren(T id);

	/** Hides every node below id (the whole tree when id is null). */
	void collapseChildren(T id);

	int getVisibleCount();

	List<T> getVisibleList();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

	void clear();

	/** Tells the observers (the list) that the tree changed. */
	void refresh();
}
