/*
 * Keeps selection state for common contact groups and their members as flat ChooseItem lists.
 * loadGroups reads the groups from the database helper, makes one group item per group and one
 * member item per member (parentId set to the group ID), then derives each group's enabled and
 * checked flags. Member selection is tracked by account in selectedGroups, and group selection by
 * group-ID string in selectedGroupNodeGroupList, which syncGroupChecks recomputes from the
 * members. addSelected must precede loadGroups, because loading reads the preselected and locked
 * lists.
 */
package com.ixvivik.qihua.components.choose.select;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class GroupSelector {
    /**
     * IDs, as strings, of the groups whose members are all selected.
     */
    private ArrayList<String> selectedGroupNodeGroupList = new ArrayList<>();
    /**
     * Selected member accounts; selectMember keeps each account at most once.
     */
    private ArrayList<String> selectedGroups = new ArrayList<>();

    /**
     * Keys are user-ID strings for in-company members and accounts for outside members, matching
     * the key built in loadGroups.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ArrayList<String> initialIds = new ArrayList<>();


    /**
     * groupNodes and dataList receive the same group items, while sourceList holds each group
     * followed by its members.
     */
    private ArrayList<ChooseItem> groupNodes = new ArrayList<>();
    private ArrayList<ChooseItem> sourceList = new ArrayList<>();
    private ArrayList<ChooseItem> dataList=new ArrayList<>();

    private ApprovalDao contactManager= QIhuaAPP.getInstance().getDatabaseHelper();

    public void addSelected(ArrayList<String> selectedIds, int checkType) {
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
            if (checkType == 0) {
                this.initialIds.addAll(selectedIds);
            }
        }
    }

    public ArrayList<ComGroup> loadGroups(boolean containsDisabled) {
        ArrayList<ComGroup> groupList = contactManager.getCommonGroups();
        for (ComGroup group : groupList) {
            ChooseItem item = new ChooseItem();
            item.expanded = false;
            item.checked = false;
            item.parentId = -1;// parent id
            item.id = group.GroupID;
            item.name = group.Groupname;
            item.account = "";
            item.isGroup = true;

            groupNodes.add(item);// group-node
            sourceList.add(item);
            dataList.add(item);

            for (CommonContact contact : group.GroupMembers) {
                // Outside members are keyed by account, and in-company members by user ID, once
                // they are resolved.
                String key = contact.Account;
                if (contact.isInCompany == 0) {// in company
                    UserInfor user = contactManager.getUserByAccount(contact.Account);
                    // In-company members missing from the user table are skipped.
                    if (user == null) {
                        continue;
                    }
                    key = user.UserID + "";

                    // Unless containsDisabled is set, users whose userstate is 1 are left out.
                    if (!containsDisabled && user != null && (user.userstate != null && user.userstate == 1)) {
                        continue;
                    }
                }

                ChooseItem member = new ChooseItem();
                member.expanded = false;
                member.checked = isSelectedAccount(key);
                member.parentId = item.id;
                member.id = -2;
                member.name = contact.Name;
                member.account = contact.Account;
                member.isGroup = false;
                member.inCompany = contact.isInCompany;
                member.enabled = isEnabledAccount(key);

                sourceList.add(member);
                // Preselected members seed selectedGroups by account, not by the key used above.
                if (member.checked) {
                    selectedGroups.add(contact.Account);
                }
            }
        }

        markGroupEnabled();

        // sync checked state
        syncGroupChecks();
        return groupList;
    }

    /**
     * A group is enabled when at least one of its members is enabled, so a group with no members
     * is disabled.
     */
    private void markGroupEnabled() {
        // set enabled state of group-nodes
        for (ChooseItem n : dataList) {
            n.enabled = false;
            for (ChooseItem m : sourceList) {
                if (m.parentId == n.id && m.enabled) {
                    n.enabled = true;
                    break;
                }
            }
        }
    }

    public boolean isSelectedAccount(String accounts) {
        return selectedIds.contains(accounts);
    }

    public boolean isEnabledAccount(String accounts) {
        return !initialIds.contains(accounts);
    }


    public ArrayList<ChooseItem> getGroupNodes(){
        return groupNodes;
    }

    // group-nodes and their members
    public ArrayList<ChooseItem> getDataList(){
        return sourceList;
    }



    /**
     * Because tracking is by account, a contact in two groups shares one entry, and selecting it
     * in one group also counts in the other.
     */
    public void selectMember(ChooseItem member) {
        if (!selectedGroups.contains(member.account)) {// not contains
            selectedGroups.add(member.account);
        }
    }

    public void deselectMember(ChooseItem member) {
        selectedGroups.remove(member.account);
    }

    /**
     * judge whether all the group-members are checked.
     */
    private boolean allMembersSelected(int groupId) {
        for (ChooseItem item : sourceList) {
            if (item.parentId == groupId && !selectedGroups.contains(item.account)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called at the end of loadGroups and applyAccountsCheck; applyGroupCheck does not call it.
     */
    public void syncGroupChecks() {
        /**
         * NOTE: update the checked state of every group-node.
         */
        for (ChooseItem item : dataList) {
            if (allMembersSelected(item.id)) {// all members checked.
                item.checked = true;
                if (!selectedGroupNodeGroupList.contains(item.id + "")) {
                    selectedGroupNodeGroupList.add(item.id + "");
                }
            } else {
                item.checked = false;
                selectedGroupNodeGroupList.remove(item.id + "");
            }
        }
    }

    /**
     * apply the check state of the group-node to its members;
     * disabled members are not unchecked.
     */
    public void applyGroupCheck(ChooseItem groupNode) {
        // The group's own checked flag is read, not changed. Checking selects every member,
        // disabled ones included, and both item.checked and selectedGroups are updated.
        for (ChooseItem item : sourceList) {
            if (item.parentId == groupNode.id) {
                if (groupNode.checked) {// checked
                    item.checked = groupNode.checked;
                    selectMember(item);
                } else if (item.enabled) {// unchecked
                    item.checked = groupNode.checked;
                    deselectMember(item);
                }
            }
        }
    }

    public boolean isGroupChecked(ChooseItem node) {
        return selectedGroupNodeGroupList.contains(node.id + "");
    }

    public boolean isMemberSelected(ChooseItem member) {
        return selectedGroups.contains(member.account);
    }

    /**
     * Counts the group's members whose account is not in selectedGroups, e.g. 5 members with 2
     * selected gives 3.
     */
    public int countSelectedMembers(ChooseItem node) {
        int count = 0;
        for (ChooseItem member : sourceList) {
            if (member.parentId == node.id && !selectedGroups.contains(member.account)) {// not contains
                count++;
            }
        }
        return count;
    }

    public ArrayList<String> getSelectedAccountsOf(boolean containsDisabled) {
        ArrayList<String> selectedUsers;
        // With containsDisabled the live internal list is returned; otherwise a new list keeps
        // only accounts whose first matching item is enabled.
        if (containsDisabled) {
            selectedUsers = selectedGroups;
        } else {
            selectedUsers = new ArrayList<String>();
            for (String x : selectedGroups) {
                if (isRowEnabled(x)) {
                    selectedUsers.add(x);
                }
            }
        }
        return selectedUsers;
    }

    public String getFirstSelectedName(boolean containsDisabled) {
        String selectItem;
        String name = "";
        // Returns "" when selectedGroups is empty; otherwise looks the chosen account up in
        // sourceList for its name.
        if(selectedGroups != null && selectedGroups.size() > 0) {
            if (containsDisabled) {// return the first
                selectItem = selectedGroups.get(0);
            } else {
                selectItem = "";
                // first enabled item
                for (String x : selectedGroups) {
                    if (isRowEnabled(x)) {
                        selectItem = x;
                        break;
                    }
                }
            }

            for (ChooseItem d : sourceList) {
                if (d.account == selectItem) {
                    name = d.name;
                }
            }
        }
        return name;
    }

    /**
     * Uses the first item with the account, and returns false when no item has it.
     */
    private boolean isRowEnabled(String account) {
        for (ChooseItem x : sourceList) {
            if (x.account.equals(account)) {
                return x.enabled;
            }
        }
        return false;
    }

    /**
     * Resolves the first in-company match through the database; returns 0 when no in-company item
     * or user matches.
     */
    public int getUserIdByAccount(String account) {
        for (ChooseItem x : sourceList) {
            if (x.account.equals(account) && x.inCompany == 0) {// in company
                UserInfor user = contactManager.getUserByAccount(account);
                if (user != null) {
                    return user.UserID;
                }
            }
        }

        return 0;
    }

    /**
     * Builds one "name-team-account" label per selected account that belongs to an outside-company
     * member.
     */
    public String[] getTeamLabels() {
        ArrayList<String> lables = new ArrayList<String>();
        for (String x : selectedGroups) {
            for (ChooseItem item : sourceList) {
                if (item.account.equals(x) && item.inCompany == 1) {// team
                    lables.add(item.name + "-team-" + x);
                    break;
                }
            }
        }
        return lables.toArray(new String[lables.size()]);
    }

    /**
     * @param accounts accounts to update
     * @param isChecked new check state
     * @param inCompany 0 in company, 1 team
     */
    public void applyAccountsCheck(ArrayList<String> accounts, boolean isChecked,
                                   int inCompany) {
        // Only members whose inCompany matches are touched. Checking always applies, while
        // unchecking skips disabled members, the same rule as applyGroupCheck.
        for (ChooseItem item : sourceList) {
            if (!item.isGroup && item.inCompany == inCompany) {
                if (accounts.contains(item.account)) {
                    if (isChecked) {// checked
                        item.checked = isChecked;
                        selectMember(item);
                    } else if (item.enabled) {// unchecked
                        item.checked = isChecked;
                        deselectMember(item);
                    }
                }
            }
        }

        // Group flags are recomputed, because the changed members may complete or break a group's
        // full selection.
        syncGroupChecks();
    }
}
