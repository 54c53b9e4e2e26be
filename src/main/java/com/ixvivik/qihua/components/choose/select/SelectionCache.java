/*
 * Tracks the accounts picked into a chooser, which of them are fixed, and a UserInfor for each one
 * looked up from the app database. addNames only records accounts; setSortModels, updateUser or
 * updateUsers then fill userInfos. Fixed accounts can be added but updateUser never removes them,
 * and getUsers(false) and getFirstName(false) leave them out.
 */
package com.ixvivik.qihua.components.choose.select;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择缓存管理器
 * 负责管理已选择的用户信息、名称列表、排序模型等数据
 */
public class SelectionCache {
    /**
     * Keyed by account; a value can be null when the database lookup found nothing, and readers
     * skip such entries.
     */
    private HashMap<String, UserInfor> userInfos = new HashMap<>();
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Accounts added with isfix 0; any other value adds them only to names.
     */
    private ArrayList<String> fixedNames = new ArrayList<>();
    private List<SortModel> sortModels = new ArrayList<>();

    /**
     * 添加名称到列表
     * @param temp 要添加的名称列表
     * @param isfix 是否固定（0表示固定，其他表示可移除）
     */
    public void addNames(ArrayList<String> temp, int isfix) {
        if (temp != null) {
            // names grows with each call and is not deduplicated; putUser later keeps just the
            // first entry per account.
            names.addAll(temp);
            switch (isfix) {
                case 0:
                    fixedNames.addAll(temp);
                    break;
            }
        }
    }

    /**
     * 设置排序模型并加载所有用户
     * @param sortModels 排序模型列表
     */
    public void setSortModels(List<SortModel> sortModels) {
        if (sortModels != null) {
            this.sortModels.clear();
            this.sortModels.addAll(sortModels);
        }
        // Runs even when sortModels is null, loading a user for every recorded name.
        loadAllUsers();
    }

    /**
     * 加载所有用户信息
     */
    private void loadAllUsers() {
        for (String account : names) {
            updateUser(account, true);
        }
    }

    /**
     * 检查用户是否可移除
     * @param account 用户账号
     * @return true表示可移除，false表示固定
     */
    public boolean isRemovable(String account) {
        return !fixedNames.contains(account);
    }

    /**
     * 检查用户是否已存在
     * @param account 用户账号
     * @return true表示已存在
     */
    public boolean containsUser(String account) {
        return userInfos.containsKey(account);
    }

    /**
     * 添加用户信息
     * @param account 用户账号
     * @param userInfor 用户信息
     */
    public void putUser(String account, UserInfor userInfor) {
        // An existing entry is never replaced, so a later lookup for the same account has no
        // effect until removeUser.
        if (!userInfos.containsKey(account)) {
            userInfos.put(account, userInfor);
        }
    }

    /**
     * 移除用户信息
     * @param account 用户账号
     */
    public void removeUser(String account) {
        userInfos.remove(account);
    }

    /**
     * 获取用户列表
     * @param all true表示获取所有用户，false表示只获取可移除的用户
     * @return 用户信息Map
     */
    public HashMap<String, UserInfor> getUsers(boolean all) {
        // With all true this returns the internal map itself, so the caller's changes reach the
        // cache; otherwise it returns a new map of the removable, non-null entries.
        HashMap<String, UserInfor> userInfors = new HashMap<>();
        if (all) {
            return userInfos;
        } else {
            for (String key : userInfos.keySet()) {
                UserInfor item = userInfos.get(key);
                if (item != null && isRemovable(item.Account)) {
                    userInfors.put(key, item);
                }
            }
            return userInfors;
        }
    }

    /**
     * 获取第一个用户的名称
     * @param all true表示获取所有用户中的第一个，false表示可移除用户中的第一个
     * @return 用户名称
     */
    public String getFirstName(boolean all) {
        // Follows HashMap iteration order, not the order of selection, and returns an empty string
        // when no entry qualifies.
        for (String key : userInfos.keySet()) {
            UserInfor item = userInfos.get(key);
            if (item == null) {
                continue;
            }
            if (all) {
                return userInfos.get(key).Name;
            } else if (isRemovable(item.Account)) {
                return userInfos.get(key).Name;
            }
        }
        return "";
    }

    /**
     * 更新单个用户信息
     * @param account 用户账号
     * @param addOrRemove true表示添加，false表示移除
     */
    public void updateUser(String account, boolean addOrRemove) {
        if (addOrRemove) {
            // The lookup runs on every add, even for an account already present.
            UserInfor userInfor = QIhuaAPP.getInstance().getDatabaseHelper().getUserByNumber(account);
            putUser(account, userInfor);
        } else if (isRemovable(account)) {
            removeUser(account);
        }
    }

    /**
     * 批量更新用户信息
     * @param list 账号列表
     * @param addOrRemove true表示添加，false表示移除
     */
    public void updateUsers(ArrayList<String> list, boolean addOrRemove) {
        for (String s : list) {
            updateUser(s, addOrRemove);
        }
    }
}
