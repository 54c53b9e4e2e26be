/*
 * Builds a checkable tree of departments and users from ContactDataLoader and keeps every copy of
 * a user's node in step when its check state changes. Callers set single-select mode and
 * preselected IDs first; build then creates the company root, recursively adds each department's
 * users and subdepartments, gives users found in several departments a shared department list, and
 * derives parent check and enable flags. Checked nodes are cached as tags in the TreeNodeManager,
 * and the getters read the selection back from that tag map. The apply*Check methods find a user's
 * nodes through keys of the form "u-<user>-d-<dept>".
 */
package com.ixvivik.qihua.components.choose.select;

import android.text.TextUtils;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.treeview.TreeNode;
import com.ixvivik.qihua.treeview.TreeNodeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseTreeBuilder {
    private TreeNodeManager treeManager;
    private ContactDataLoader dataSource;
    private List<TreeNode<Object>> rootNodes;
    private QihuaJni qihuaJni;
    /**
     * Scratch accumulators; resolveCheckStates resets them for each node, and updateNodeState
     * fills them from that node's children.
     */
    private boolean allChecked = true;
    private boolean anyEnabled = false;
    /**
     * Every user node by key, selected or not, so a check on one copy of a user can reach the
     * copies in the user's other departments.
     */
    private Map<String, TreeNode<Object>> nodesByKey = new HashMap<String, TreeNode<Object>>();
    /**
     * All user nodes in creation order; assignDeptLists later sorts this list by user ID.
     */
    private ArrayList<TreeNode<Object>> userNodes = new ArrayList<>();
    /**
     * User IDs as strings. IDs passed with checkType 0 also go into initialIds, which makes their
     * nodes disabled.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ArrayList<String> initialIds = new ArrayList<>();
    private String lastName = "";
    private boolean singleSelect = false;

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public ChooseTreeBuilder(QihuaJni jni) {
        this.rootNodes = new ArrayList<>();
        this.qihuaJni = jni;
        this.dataSource = new ContactDataLoader(jni);
        this.treeManager = new TreeNodeManager<>();
    }


    public TreeNodeManager getTreeManager() {
        return treeManager;
    }

    /**
     * Must run before build, because addChildren reads both lists while it creates nodes; with
     * checkType 0 the IDs are both checked and locked.
     */
    public void addSelected(ArrayList<String> selectedIds, int checkType) {
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
            if (checkType == 0) {
                this.initialIds.addAll(selectedIds);
            }
        }
    }

    /**
     * build the tree and set its depts info
     */
    public void build() {
        // root node
        Department rootDep = createRootDepartment();
        // The root goes into rootNodes too, so resolveCheckStates also recomputes its state.
        TreeNode<Object> ch = treeManager.getRootNode(rootDep);
        rootNodes.add(ch);

        // deps
        dataSource.reload(singleSelect);

        addChildren(rootDep, ch);
        // This runs after the whole tree exists, because it needs every user node gathered in
        // userNodes.
        assignDeptLists();

        resolveCheckStates();
        treeManager.reload();
    }

    // 获取根Department
    private Department createRootDepartment() {
        Department rootDep = new Department();
        // The display name is preferred; TextUtils.isEmpty treats null and "" alike, so either
        // falls back to the company name.
        if (!TextUtils.isEmpty(qihuaJni.GetCompDiaplay())) {
            rootDep.Deptname = qihuaJni.GetCompDiaplay();
        } else {
            rootDep.Deptname = qihuaJni.GetCompName();
        }
        // ID 0 makes addChildren ask for departments whose parent is 0 and for users of department
        // 0.
        rootDep.DeptID = 0;
        rootDep.ParentID = 0;
        return rootDep;
    }

    /**
     * Depth-first: the department's users are added first, then each child department, and each
     * child department is expanded recursively before the next one.
     */
    private void addChildren(Department rootData, TreeNode<Object> parent) {
        ArrayList<Department> childrenData = dataSource.getDepartmentsByParent(rootData.DeptID);
        ArrayList<UserInfor> userList = dataSource.getUsersByDept(rootData.DeptID);

        // add user-nodes
        for (UserInfor uinfo : userList) {
            boolean isSelected = isSelected(uinfo);
            boolean isEnabled = isEnabled(uinfo);

            // The key includes the department, so a user in two departments gets two distinct
            // nodes, e.g. user 7 in departments 3 and 5 gives "u-7-d-3" and "u-7-d-5".
            String key = userNodeKey(uinfo.UserID, rootData.DeptID);
            TreeNode<Object> udata = parent.add(uinfo, key, isSelected);
            udata.enable = isEnabled;
            if (!isSelected) {
                // One unselected user anywhere clears this builder-wide flag, which
                // updateNodeState later uses for every childless department.
                allUsersChecked = false;
            }

            if (isSelected) {
                // cache selected nodes
                treeManager.putTag(key, udata);
            }

            nodesByKey.put(key, udata);
            this.userNodes.add(udata);
        }

        // department-nodes
        for (Department n : childrenData) {
            String key = deptNodeKey(n.DeptID);
            // A department starts with its parent's checked state; resolveCheckStates may
            // overwrite it when anything was preselected.
            TreeNode<Object> ch = parent.add(n, key, parent.isChecked());
            // applyCheck relies on this flag (with the UserInfor type) to tell department nodes
            // from user leaves.
            ch.setExpandable(true);
            // Despite the list's name, every department node is collected here so
            // resolveCheckStates can visit it.
            rootNodes.add(ch);
            addChildren(n, ch);
        }
    }

    private boolean isSelected(UserInfor uinfo) {
        return selectedIds.contains(String.valueOf(uinfo.UserID));
    }

    private boolean isEnabled(UserInfor uinfo) {
        // 是否可选
        return !initialIds.contains(String.valueOf(uinfo.UserID));
    }

    private boolean allUsersChecked = true;

    /**
     * calculate the check and enable state of nodes;
     * deepest nodes first
     */
    private void resolveCheckStates() {
        // With nothing preselected, the states set while building are kept unchanged.
        if (selectedIds.size() == 0) {
            return;
        }

        // This is the number of locked IDs, so 0 means none were passed with checkType 0;
        // updateNodeState uses it to stop scanning children early.
        int checkType = initialIds.size();
        // Nodes with a higher level come first, so with deeper nodes at higher levels, children
        // are settled before their parent reads their flags.
        Collections.sort(rootNodes, new LevelComparator());

        for (TreeNode<Object> n : rootNodes) {
            anyEnabled = false;
            allChecked = true;
            updateNodeState(n, checkType);
            n.checked = allChecked;
            n.enable = anyEnabled;
        }

    }

    /**
     * Reads only direct children and leaves its answer in allChecked and anyEnabled.
     */
    private void updateNodeState(TreeNode<Object> n, int checkType) {
        List<TreeNode<Object>> children = n.getChildren();

        // A department with no children counts as enabled, and its checked state is the tree-wide
        // allUsersChecked, not a per-department value.
        if (children.size() == 0) {// leaf
            anyEnabled = true;
            allChecked = allUsersChecked;
            return;
        }

        // judge by children
        for (TreeNode<Object> ch : children) {
            if (!ch.checked) {
                allChecked = false;
            }
            if (ch.enable) {
                anyEnabled = true;
            }

            // While every child so far is checked, the scan continues. After one unchecked child
            // it stops at once if checkType is 0, otherwise as soon as an enabled child has been
            // seen; e.g. children [checked+enabled, unchecked] with checkType 2 break at the
            // second child.
            if (allChecked) {
                continue;
            }

            if (checkType == 0 || anyEnabled) {
                break;
            }
        }
    }

    /**
     * assign deps list for each user who belong with many departments.
     * step 1: sort by userId
     */
    private void assignDeptLists() {
        // The sort is by descending UserID, which puts all nodes of one user into one consecutive
        // run.
        Collections.sort(userNodes, new UserIdComparator());

        // 0 means no node has been read yet; the first node starts the first run.
        int lastUserId = 0;
        int size = userNodes.size();
        TreeNode<Object> item;
        int firstId = 0;

        // Distinct department IDs of the current run of equal user IDs.
        ArrayList<Integer> arrayList = new ArrayList<>();

        /**
         * NOTE: modify UserInfo to compose DeptList and record the deptIDs.
         */
        for (int i = 0; i < size; i++) {
            item = userNodes.get(i);
            UserInfor uinfo = (UserInfor) item.id;
            if (lastUserId == 0) {
                firstId = i;
                lastUserId = uinfo.UserID;
                // deptid is a string; Integer.valueOf throws NumberFormatException if it is not
                // numeric.
                int curDeptId = Integer.valueOf(uinfo.deptid);
                // add the distinct deptID
                if (!arrayList.contains(curDeptId)) {
                    arrayList.add(curDeptId);
                }

            } else if (lastUserId == uinfo.UserID) { // same userId
                // list add deptId
                int curDeptId = Integer.valueOf(uinfo.deptid);
                // add the distinct deptID
                if (!arrayList.contains(curDeptId)) {
                    arrayList.add(curDeptId);
                }

            } else {
                // Only runs of two or more nodes get a list. E.g. sorted IDs [9, 9, 4]: at i = 2,
                // 2 - 0 > 1, so nodes 0 and 1 get user 9's departments, while a user with one node
                // keeps depts unset.
                if (i - firstId > 1) {
                    assignDeptsRange(firstId, i, arrayList);
                }
                arrayList.clear();
                firstId = i;
                lastUserId = uinfo.UserID;
                // The new run starts with this node's department.
                arrayList.add(Integer.valueOf(uinfo.deptid));
            }
        }
        // Flushes the final run, which the loop never closes.
        if (size - firstId > 1) {
            assignDeptsRange(firstId, size, arrayList);
        }
    }

    /**
     * Each node gets its own copy, because arrayList is cleared and reused for the next run.
     */
    private void assignDeptsRange(int start, int end, ArrayList<Integer> arrayList) {
        for (int j = start; j < end; j++) {
            ArrayList<Integer> depts = new ArrayList<>();
            depts.addAll(arrayList);

            TreeNode<Object> t = userNodes.get(j);
            UserInfor user = (UserInfor) t.id;
            user.depts = depts;
        }
    }

    /**
     * Only user nodes count; a user checked in several departments collapses into one ID in the
     * set.
     */
    public Set<String> getSelectedUserIds() {
        Map<String, TreeNode<Object>> selectedItems = treeManager.getTagMap();
        Iterator<String> keyInter = selectedItems.keySet().iterator();
        Set<String> results = new HashSet<>();
        while (keyInter.hasNext()) {
            TreeNode<Object> x = selectedItems.get(keyInter.next());
            if (x.id instanceof UserInfor) {
                UserInfor tag1 = (UserInfor) x.id;
                results.add(tag1.UserID + "");
            }
        }

        return results;
    }

    /**
     * With containsDisabled false, disabled nodes (locked initial users) are left out. lastName
     * ends up as the name of whichever qualifying entry the iteration reaches last.
     */
    public Set<String> getSelectedAccounts(boolean containsDisabled) {
        Map<String, TreeNode<Object>> selectedItems = treeManager.getTagMap();
        Iterator<String> keyInter = selectedItems.keySet().iterator();
        Set<String> results = new HashSet<>();
        while (keyInter.hasNext()) {
            TreeNode<Object> x = selectedItems.get(keyInter.next());
            if (x.id instanceof UserInfor && (containsDisabled || x.enable)) {
                UserInfor tag1 = (UserInfor) x.id;
                results.add(tag1.Account);
                lastName = tag1.Name;
            }
        }

        return results;
    }

    public String getLastName() {
        return lastName;
    }


    public class LevelComparator implements Comparator<TreeNode<Object>> {

        @Override
        public int compare(TreeNode<Object> lhs, TreeNode<Object> rhs) {
            // Orders by descending level; equal levels compare as 0.
            return compareLevel(lhs, rhs);
        }

        public int compareLevel(TreeNode<Object> lhs, TreeNode<Object> rhs) {
            if (lhs.level > rhs.level) {
                return -1;
            } else if (lhs.level < rhs.level) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public class UserIdComparator implements Comparator<TreeNode<Object>> {

        @Override
        public int compare(TreeNode<Object> lhs, TreeNode<Object> rhs) {
            return compareUserId(lhs, rhs);
        }

        public int compareUserId(TreeNode<Object> lhs, TreeNode<Object> rhs) {
            // The casts hold for userNodes, which contains only user nodes.
            UserInfor luser = (UserInfor) lhs.id;
            UserInfor ruse = (UserInfor) rhs.id;
            if (luser.UserID > ruse.UserID) {
                return -1;
            } else if (luser.UserID < ruse.UserID) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private String userNodeKey(int userId, int deptId) {
        return "u-" + userId + "-d-" + deptId;
    }

    private String deptNodeKey(int deptId) {
        return "d-" + deptId;
    }

    /**
     * user check changed information tackle
     * updates of departments and their users when user was checked by
     * <p>
     * 1: get the user info, deptIds list firstly
     * 2: update the node info(check)
     * 3: update user check list
     */
    public void applyCheck(TreeNode<Object> node, boolean isChecked) {
        // A user leaf is propagated to every department copy of that user. A department recurses
        // into its children, and a department without children is checked directly.
        if (!node.expandable && node.id instanceof UserInfor) {
            UserInfor uinfo = (UserInfor) node.id;
            applyUserCheck(uinfo, isChecked);
        } else {
            List<TreeNode<Object>> children = node.getChildren();
            if (children == null || children.size() == 0) {
                applyNodeCheck(node, isChecked);
            } else {
                for (TreeNode<Object> ch : children) {
                    applyCheck(ch, isChecked);
                }
            }
        }
    }

    private void applyUserCheck(UserInfor uinfor, boolean ischecked) {
        // depts comes from assignDeptLists when the user has several nodes; otherwise it is
        // fetched from the loader once and cached on the user object.
        ArrayList<Integer> deptIds = uinfor.depts;
        if (deptIds == null) {
            deptIds = dataSource.getDeptIdsForUser(uinfor.UserID);
            uinfor.depts = deptIds;
        }
        // If the loader also gave null, only the node under the user's own deptid is updated.
        if (deptIds != null) {
            for (Integer pid : deptIds) {
                applyUserDeptCheck(uinfor.UserID, pid, ischecked);
            }
        } else {
            applyUserDeptCheck(uinfor.UserID, Integer.valueOf(uinfor.deptid), ischecked);
        }
    }

    private void applyUserDeptCheck(int userID, Integer pid, boolean ischecked) {
        String key = userNodeKey(userID, pid);
        TreeNode<Object> t = nodesByKey.get(key);
        if (t != null) {
            // Unchanged or disabled nodes are skipped, so locked initial users cannot be
            // unchecked.
            if (t.checked != ischecked && t.enable) {
                // only enabled user nodes change
                t.checked = ischecked;
                treeManager.setChecked2(t, ischecked);

                // The tag cache mirrors the new state so that the selection getters see it.
                if (ischecked) {
                    treeManager.putTag(key, t);
                } else {
                    treeManager.removeTag(key);
                }
            }
        }
    }

    /**
     * Unlike the user path, this sets the state without checking enable and keys the tag by the
     * node's own tag.
     */
    private void applyNodeCheck(TreeNode<Object> node, boolean ischecked) {
        node.checked = ischecked;
        treeManager.setChecked2(node, ischecked);
        if (ischecked) {
            treeManager.putTag(node.tag, node);
        } else {
            treeManager.removeTag(node.tag);
        }
    }

    /**
     * Updates the user's node in every department the loader lists, then notifies observers once;
     * applyCheck itself sends no notification.
     */
    public void applyDeptCheck(int userId, boolean ischecked) {
        ArrayList<Integer> deptlist = dataSource.getDeptIdsForUser(userId);
        for (Integer pid : deptlist) {
            applyUserDeptCheck(userId, pid, ischecked);
        }
        treeManager.notifyObservers();
    }

    // 0: initially selected, 1: selected, -1: unselected
    public int getCheckState(int userID, Set<String> choosedId) {
        // A locked initial ID wins over membership in choosedId.
        if (initialIds.contains(userID + ""))
            return 0;
        else if (choosedId.contains(userID + ""))
            return 1;
        else
            return -1;
    }

    /**
     * Batch form of applyDeptCheck with a single notification after all users are updated.
     */
    public void applyDeptsCheck(ArrayList<Integer> avaters, boolean ischecked) {
        for (Integer userID : avaters) {
            ArrayList<Integer> deptlist = dataSource.getDeptIdsForUser(userID);
            for (Integer pid : deptlist) {
                applyUserDeptCheck(userID, pid, ischecked);
            }
        }
        treeManager.notifyObservers();
    }
}
