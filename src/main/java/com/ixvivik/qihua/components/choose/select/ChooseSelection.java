/*
 * Combines the picks held by three chooser pages (organization, contacts, team) into counts, id
 * arrays, a user list and a summary label. updateCounts must run before getOrganizeCount,
 * getTotalCount or getSelectedLabel, because those only read the fields it sets. The count and id
 * methods read a fragment only when it is non-null and added, so an absent page contributes
 * nothing. collectSelectedUsers turns the three id sets into UserInfor objects through the app
 * database helper. The listener and the selectedUsers list are static, so every instance and
 * caller shares them.
 */
package com.ixvivik.qihua.components.choose.select;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseSelection {
    /**
     * Shared by all instances; setSelectedUsers replaces the list object, while clearSelectedUsers
     * empties the current one in place.
     */
    public static ArrayList<UserInfor> selectedUsers=new ArrayList<>();

    private static OnChooseListener listener;
    private ChooseOrganizeFragment organizeFragment;
    private ChooseContactFragment contactFragment;
    private ChooseTeamFragment teamFragment;
    private int organizeCount;
    private int contactCount;
    /**
     * Organization picks plus contact picks plus the team members found in neither, so a team
     * member already picked on another page adds nothing.
     */
    private int totalCount;
    public ChooseSelection(ChooseOrganizeFragment organizeFragment, ChooseContactFragment contactFragment, ChooseTeamFragment teamFragment){
        this.organizeFragment=organizeFragment;
        this.contactFragment=contactFragment;
        this.teamFragment=teamFragment;
    }
    public int getOrganizeCount() {
        return organizeCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
    /**
     * Recomputes all three counts from fresh copies of each fragment's choices; e.g. organization
     * {a,b}, contacts {c} and team [b,c,d] give organizeCount 2, contactCount 1 and totalCount
     * 2+1+1 = 4, since only d is new.
     */
    public void updateCounts(){
        Set<String> organizeSet = new HashSet<>();
        HashMap<String, UserInfor> selectedUser = new HashMap<>();
        ArrayList<String> team=new ArrayList<>();
        if (organizeFragment != null && organizeFragment.isAdded()) {
            organizeSet.addAll(organizeFragment.getChosenUsers());
        }
        if (contactFragment != null && contactFragment.isAdded()) {
            selectedUser.putAll(contactFragment.getChosenUsers());
        }
        if(teamFragment != null && teamFragment.isAdded()){
            team.addAll(teamFragment.getChosenUsers());
        }
        organizeCount=organizeSet==null?0:organizeSet.size();
        contactCount = selectedUser==null?0:selectedUser.size();
        totalCount = organizeCount + contactCount;
        // 计算 totalCount：加上团队中既不在机构中也不在联系人中的数量
        if (team != null) {
            for (String selectedContact : team) {
                // 如果团队成员不在机构列表中，且不在 selectedUser 中，则加一
                if ((organizeSet == null || !organizeSet.contains(selectedContact))
                        && (selectedUser == null || !selectedUser.containsKey(selectedContact))) {
                    totalCount++;
                }
            }
        }
    }

    /**
     * Returns null rather than an empty array when the page is absent or not added, and
     * getContactAccounts and getTeamIds do the same, so callers test for null.
     */
    public String[] getOrganizeIds() {
        String[] organize=null;
        if (organizeFragment != null && organizeFragment.isAdded()) {
            Set<String> organizeSet = organizeFragment.getChosenUsers();
            organize= organizeSet.toArray(new String[organizeSet.size()]);
        }
        return organize;
    }

    public String[] getContactAccounts() {
        String[] contact=null;
        if (contactFragment != null && contactFragment.isAdded()) {
            HashMap<String, UserInfor> selectedUser = contactFragment.getChosenUsers();

            contact= selectedUser.keySet().toArray(new String[selectedUser.size()]);
        }
        return contact;
    }

    /**
     * Team entries come from the team fragment's getDisabledUsers as strings of the form
     * name-team-id, which collectSelectedUsers splits.
     */
    public String[] getTeamIds() {
        if (teamFragment != null && teamFragment.isAdded()) {
            return teamFragment.getDisabledUsers();
        }
        return null;
    }

    /**
     * Builds the list in three passes: organization ids looked up by account, then contact ids
     * looked up by number, then team entries whose id matched no contact that was found. Ids whose
     * lookup returns null are dropped.
     */
    public ArrayList<UserInfor> collectSelectedUsers() {
        String[] organizeIds = getOrganizeIds();

        String[] accountIds = getContactAccounts();

        String[] teamIds = getTeamIds();

        ArrayList<UserInfor> allList = new ArrayList<>();

        if (organizeIds != null) {
            for (String id : organizeIds) {
                UserInfor user = QIhuaAPP.getInstance().getDatabaseHelper().queryUserByAccount(id, false);
                if (user != null) {
                    allList.add(user);
                }
            }
        }

        // 将 accountIds 转换成 List
        List<String> accountIdList = null;
        if (accountIds != null) {
            // Only accounts found among the personal contacts count as taken here; an outside
            // common-group member the contacts page also holds is then added from its team entry.
            accountIdList = new ArrayList<>();
            for (String accountId : accountIds) {
                UserInfor user = QIhuaAPP.getInstance().getDatabaseHelper().getUserByNumber(accountId);
                if (user != null) {
                    allList.add(user);
                    accountIdList.add(accountId);
                }
            }
        }

        // 添加不在 accountIds 中的 teamIds
        if (teamIds != null) {
            // An empty list lets the team pass run when there were no contact picks, in which case
            // every team entry is added.
            if (accountIdList == null) {
                accountIdList = new ArrayList<>(); // 如果 accountIds 为空，创建空列表
            }
            for (String teamId : teamIds) {
                // Text before the first "-team-" is the name and text after it is the account; an
                // entry without the separator has no index 1 and throws.
                String name=teamId.split("-team-")[0];
                String id=teamId.split("-team-")[1];
                if (!accountIdList.contains(id)) {
                    // Team members are built here rather than looked up, with only Name, Account
                    // and isInCompany = 1 set.
                    UserInfor teamUser = new UserInfor();
                    teamUser.Name = name;
                    teamUser.Account = id;
                    teamUser.isInCompany = 1;
                    allList.add(teamUser);
                }
            }
        }
        return allList;
    }
    /**
     * Reads the counts from the last updateCounts. With exactly one pick it shows that page's
     * chosen ids, checking organization, then contacts, then team; e.g. count 1 with organizeCount
     * 0 and contactCount 0 means the pick is a team member. Above one it shows the number, and
     * zero gives only the prefix.
     */
    public String getSelectedLabel(){
        String str="";
        int count=getTotalCount();
        if (count==1){
            if (organizeCount==1){
                str="已选择： "+ organizeFragment.getChosenIds();
            }else{
                if (contactCount==1){
                    str="已选择： "+ contactFragment.getChosenIds();
                }else{
                    str="已选择： "+teamFragment.getChosenIds();
                }
            }
        }else{
            if (count>1){
                str="已选择： "+count+"个同事";
            }else{
                str="已选择： ";
            }
        }
        return str;
    }
    /**
     * Static, so one listener serves every chooser; a later registration replaces the earlier one
     * and clearListener drops it.
     */
    public static void registerOnChooseListener(OnChooseListener onChooseListener) {
        listener = onChooseListener;
    }

    public static void clearListener() {
        listener = null;
    }

    public static OnChooseListener getListener() {
        return listener;
    }
    public static void setSelectedUsers(ArrayList<UserInfor> selectedUsers) {
        ChooseSelection.selectedUsers = selectedUsers;
    }
    public static void clearSelectedUsers() {
        ChooseSelection.selectedUsers.clear();
    }
}
