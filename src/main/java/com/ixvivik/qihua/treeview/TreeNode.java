/*
 * Holds one tree node: a typed id, a tag string, check, expand and enable flags, a parent link, a
 * depth level and a linked list of children. A child built through add gets this node as its
 * parent and a level one deeper, which keeps levels consistent from the top down. The methods that
 * change the child list synchronize on the node itself.
 */
package com.ixvivik.qihua.treeview;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TreeNode<T> implements Serializable {

    public boolean checked;
    public String tag;
    public boolean expandable;
    public boolean expanded;
    public boolean enable = true;

    /**
     * Starts as an empty list, so a new node reports no children instead of null.
     */
    public List<TreeNode<T>> children = new LinkedList<>();

    public T id;
    public TreeNode<T> parent;
    public int level;


    public TreeNode(T id, TreeNode<T> parent, int level, boolean isChecked) {
        this.id = id;
        this.parent = parent;
        this.level = level;
        this.checked = isChecked;
    }

    public synchronized TreeNode<T> add(T id, String tag, boolean isChecked) {
        // Example: adding under a level 0 node yields a level 1 child whose parent is this node.
        TreeNode<T> newTreeNode = new TreeNode<>(id, this, getLevel() + 1, isChecked);
        newTreeNode.tag = tag;
        children.add(newTreeNode);
        return newTreeNode;
    }

    public synchronized void addChildrenList(List<TreeNode<T>> list) {
        // The nodes are appended as given; their parent and level fields are not changed here.
        children.addAll(list);
    }


    public synchronized void clearChildren() {
        children.clear();
    }

    public T getId() {
        return id;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setId(T id) {
        this.id = id;
    }

    public void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children;
    }


    public void setChecked(boolean isChecked) {

        this.checked = isChecked;
    }

    public void setExpandable(boolean b) {
        this.expandable = b;
    }

    public void setExpanded(boolean b) {
        this.expanded = b;
    }

    public boolean isAllChildrenChecked() {
        // An empty or null child list yields false rather than true.
        if (children == null || children.size() == 0) {
            return false;
        }
        Iterator<TreeNode<T>> iterator = children.iterator();
        while (iterator.hasNext()) {
            // Stops at the first unchecked child; example: three children with two of them checked
            // gives false.
            if (iterator.next().isChecked() == false) {
                return false;
            }
        }
        return true;
    }
}
