/*
 * Keeps a tree under a root at level -1, together with the flat list of nodes currently shown,
 * which the adapter reads by position. expand and collapse splice rows into or out of that list,
 * and reload rebuilds it from the root and its direct children. The check methods cascade check
 * state up and down the tree and mirror checked nodes in a tag-keyed map. Each of these changes
 * ends with notifyObservers, which is how registered list observers learn to redraw.
 */
package com.ixvivik.qihua.treeview;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeNodeManager<T> implements TreeDataSource<T> {

    /**
     * Level -1 puts the root's direct children at level 0.
     */
    private final TreeNode<T> rootNode = new TreeNode<>(null, null, -1, false);
    private List<TreeNode<T>> visibleNodes = new ArrayList<>();
    private final Map<String, TreeNode<T>> tagMap = new HashMap<>();
    /**
     * Scratch map reused by getLeafCount; because it is keyed by tag, leaves that share a tag
     * count once.
     */
    private final Map<String, TreeNode<T>> countedLeaves = new HashMap<>();

    private final transient Set<DataSetObserver> observers = new HashSet<>();

    public synchronized void notifyObservers() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    @Override
    public void expand(int pos, List<TreeNode<T>> list) {
        if (list != null) {
            // Children go right after their parent; example: expanding the node at pos 2 with
            // three children places them at 3, 4 and 5.
            visibleNodes.addAll(pos + 1, list);
            notifyObservers();
        }
    }

    @Override
    public void collapse(int pos, TreeNode<T> node) {
        if (node == null) return;
        int level = node.getLevel();
        int size = visibleNodes.size();
        List<TreeNode<T>> toRemove = new LinkedList<>();
        // Descendants sit in one run after the node, with deeper levels; example: from a level 0
        // node, rows at levels 1, 2, 1, 0 remove the first three and stop at the 0.
        for (int i = pos + 1; i < size; i++) {
            TreeNode<T> current = visibleNodes.get(i);
            if (level < current.getLevel()) {
                toRemove.add(current);
                if (current.expandable) {
                    // Removed descendants are marked collapsed, so a later expand, which inserts
                    // only direct children, matches their flags.
                    current.expanded = false;
                }
            } else {
                break;
            }
        }
        visibleNodes.removeAll(toRemove);
        toRemove.clear();
        notifyObservers();
    }

    @Override
    public List<TreeNode<T>> getVisibleNodes() {
        return visibleNodes;
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    public TreeNode<T> getRootNode(T id) {
        rootNode.id = id;
        return rootNode;
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    public void setChecked2(TreeNode<T> treeNode, boolean checked) {
        if (checked) {
            checkNode(treeNode);
        } else {
            uncheckNode(treeNode);
        }
    }

    private void checkNode(TreeNode<T> treeNode) {
        treeNode.setChecked(true);
        putTag(treeNode.tag, treeNode);
        // A parent is checked only when all of its children are checked, while every descendant is
        // checked unconditionally; observers are notified once, after both cascades.
        checkParents(treeNode);
        checkChildren(treeNode);
        notifyObservers();
    }

    private void checkParents(TreeNode<T> treeNode) {
        TreeNode<T> parent = treeNode.getParent();
        if (parent != null && parent.isAllChildrenChecked()) {
            parent.setChecked(true);
            putTag(parent.tag, parent);
            checkParents(parent);
        }
    }

    private void checkChildren(TreeNode<T> treeNode) {
        for (TreeNode<T> ch : treeNode.getChildren()) {
            ch.setChecked(true);
            putTag(ch.tag, ch);
            checkChildren(ch);
        }
    }

    @Override
    public int getLeafCount(TreeNode<T> treeNode) {
        collectLeaves(treeNode);
        return countedLeaves.size();
    }

    private void collectLeaves(TreeNode<T> treeNode) {
        countedLeaves.clear();
        // A node that is neither expandable nor has children counts as a single leaf, itself.
        if (treeNode.expandable || treeNode.getChildren().size() != 0) {
            collectLeavesRecursive(treeNode);
        } else {
            countedLeaves.put(treeNode.tag, treeNode);
        }
    }

    // Collects leaves whose tag is not in the tag map
    private void collectLeavesRecursive(TreeNode<T> treeNode) {
        for (TreeNode<T> ch : treeNode.getChildren()) {
            // A non-expandable child that is already in the tag map is descended into, so if it
            // has no children it adds nothing.
            if (ch.expandable || tagMap.containsKey(ch.tag)) {
                collectLeavesRecursive(ch);
            } else {
                countedLeaves.put(ch.tag, ch);
            }
        }
    }

    private void uncheckNode(TreeNode<T> node) {
        node.setChecked(false);
        removeTag(node.tag);
        uncheckParents(node);
        uncheckChildren(node);
        notifyObservers();
    }

    private void uncheckParents(TreeNode<T> node) {
        // Every ancestor up to the root is unchecked and untagged, whether or not its other
        // children stay checked.
        if (node != null && node.getParent() != null) {
            node.getParent().setChecked(false);
            removeTag(node.getParent().tag);
            uncheckParents(node.getParent());
        }
    }

    private void uncheckChildren(TreeNode<T> treeNode) {
        for (TreeNode<T> ch : treeNode.getChildren()) {
            // Children with enable false keep their state, and their subtrees are not visited.
            if (ch.enable) {
                ch.setChecked(false);
                removeTag(ch.tag);
                uncheckChildren(ch);
            }
        }
    }

    public void reload() {
        if (visibleNodes == null)
            visibleNodes = new ArrayList<>();
        // The thread is sampled before posting, so the runnable knows whether the rebuild still
        // has to happen.
        final boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (onMainThread) {
            rebuildVisibleNodes();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The notification is posted to the main looper, so observers run on the UI thread even
        // when reload() is called from another thread. The list is then rebuilt there as well.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!onMainThread) {
                    rebuildVisibleNodes();
                }
                notifyObservers();
            }
        });
    }

    private void rebuildVisibleNodes() {
        // Only the root and its direct children are listed; deeper nodes appear only through
        // expand.
        visibleNodes.clear();
        visibleNodes.add(rootNode);
        visibleNodes.addAll(rootNode.getChildren());
    }

    public void putTag(String tag, TreeNode<T> treeNode) {
        // A repeated tag replaces the earlier node in the map.
        tagMap.put(tag, treeNode);
    }

    public void removeTag(String tag) {
        tagMap.remove(tag);
    }

    public Map<String, TreeNode<T>> getTagMap() {
        return tagMap;
    }
}
