package com.ixvivik.qihua.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Source of the flat row list that the tree adapter displays.
 */
public interface TreeDataSource<T> {

    /**
     * 折叠
     * @param pos
     * @param node 折叠的节点
     */
    void collapse(int pos, TreeNode<T> node);

    /**
     *
     * @param pos
     * @param list 要展开的子节点
     */
    void expand(int pos, List<TreeNode<T>> list);

    /**
     * 注册观察者
     * @param observer
     */
    void registerObserver(DataSetObserver observer);

    /**
     * 取消观察者
     * @param observer
     */
    void unregisterObserver(DataSetObserver observer);

    /**
     * Rows currently shown, in display order. The list is returned live, not as a copy.
     */
    List<TreeNode<T>> getVisibleNodes();

    int getCount();

    /**
     * Leaves under the node that are not checked. A childless, non-expandable node counts as one.
     */
    int getLeafCount(TreeNode<T> node);
}
