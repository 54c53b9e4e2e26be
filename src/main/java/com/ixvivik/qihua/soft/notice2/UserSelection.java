/*
 * Keeps a list of selected users and launches a user-picker activity preset with them.
 * startSelectForResult builds the list of already chosen ids on a worker thread, then goes back to
 * the UI thread to dismiss the loading dialog and start the target for a result. startSelect does
 * the same with request code 12. The selection can be replaced, cleared or set to the current
 * user, and it can be summarised as names, a comma-separated id string or a count.
 */
package com.ixvivik.qihua.soft.notice2;

import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

/**
 * 用户选择
 */
public class UserSelection {
    //已选用户
    private ArrayList<UserInfor> selectedUsers = new ArrayList<>();

    /**
     * 选择人员 页面启动
     */
    public void startSelectForResult(final BaseActivity activity, final Class targetClass, final String fromType, final int requestCode) {
        activity.showLoadingDialog("请稍后...");
        new Thread() {
            public void run() {
                final ArrayList<String> list = new ArrayList<String>();
                //添加已选用户账号
                for (int i = 0; i < selectedUsers.size(); i++) {
                    UserInfor u = selectedUsers.get(i);
                    // Only users whose isInCompany is 0 are passed as already chosen; the rest are
                    // left out of the picker's preset.
                    if (u.isInCompany == 0)
                        list.add("" + u.UserID);
                }

                // Dismissing the dialog and starting the activity happen back on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissDialog();

                        Intent intent = new Intent(activity, targetClass);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", list);
                        if (fromType != null) {
                            intent.putExtra("fromType", fromType);
                        }
                        activity.startActivityForResult(intent, requestCode);
                    }
                });
            }
        }.start();
    }

    /**
     * 选择人员 页面启动
     */
    public void startSelect(final BaseActivity activity, final Class targetClass, String from) {
       startSelectForResult(activity,targetClass,from,12);
    }

    /**
     * 选中自己
     */
    public void selectSelf() {
        selectedUsers.clear();
        // The selection becomes only the current user, looked up by the user id from the native
        // layer.
        selectedUsers.add(QIhuaAPP.getInstance().getDatabaseHelper().getUserById(QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID()));
    }

    public void setSelectedUsers(ArrayList<UserInfor> users) {
        // Keeps a reference to the caller's list, so later clearSelection or selectSelf calls
        // change that same list.
        this.selectedUsers = users;
    }

    public void clearSelection() {
        selectedUsers.clear();
    }

    public String getSelectedNames() {
        if (selectedUsers != null && selectedUsers.size() > 0) {
            //收件人
            if (selectedUsers.size() == 1) {
                return selectedUsers.get(0).Name;
            } else {
                // Two or more users show the first two names followed by "...", with no count; for
                // example, "A、B...".
                return selectedUsers.get(0).Name + "、" + selectedUsers.get(1).Name + "...";
            }
        } else {
            return "";
        }
    }

    public String getSelectedIds() {
        String ids = "";
        if (selectedUsers != null && selectedUsers.size() > 0) {
            //收件人账号
            for (int i = 0; i < selectedUsers.size(); i++) {
                // Every id gets a leading comma and the first one is then cut off; for example,
                // ids 3 and 7 give "3,7".
                ids = ids + "," + selectedUsers.get(i).UserID;
            }
            ids = ids.substring(1);
        }
        return ids;
    }

    public int getSelectedCount() {
        return selectedUsers.size();
    }
}
