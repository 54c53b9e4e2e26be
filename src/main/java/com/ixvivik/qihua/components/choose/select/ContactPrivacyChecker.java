/*
 * Decides, per chooser mode and source, whether a picked contact's numbers are hidden, using
 * QihuaJni.PhoneVisible, where a result of 0 is treated as hidden. checkUserAllowed tests one pick
 * at a time and shows a toast when it refuses. addIfVisible instead gathers hidden users into a
 * list, which confirmPrivacyWarning turns into a single dialog. Choosing continue in that dialog
 * calls the listener's onConfirmBlocked. Mode 3 skips every check, and in mode 4 several sources
 * skip them too.
 */
package com.ixvivik.qihua.components.choose.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 联系人隐私检查器
 * 负责检查联系人的隐私设置，判断是否允许通话、群聊等操作
 */
public class ContactPrivacyChecker {
    private Context context;
    /**
     * As the reason texts show, 1 is for calling, 2 for adding to a discussion group and 4 for the
     * action named by source; 3 turns the checks off.
     */
    private int chooseMode = 0;
    private OnChooseListener chooseListener;
    private QihuaJni qihuaJni;
    /**
     * Filled by addIfVisible; it keeps growing, duplicates included, until clearAllowed is called.
     */
    private ArrayList<UserInfor> list = new ArrayList<>();
    /**
     * Must be non-null when chooseMode is 4, since it is compared with equals there.
     */
    public String source;

    public ContactPrivacyChecker(Context context, OnChooseListener chooseListener, QihuaJni qihuaJni, int chooseMode, String source) {
        this.context = context;
        this.chooseMode = chooseMode;
        this.chooseListener = chooseListener;
        this.qihuaJni = qihuaJni;
        this.source = source;
    }

    /**
     * 如果用户联系方式保密则添加到列表
     * @param userInfor 用户信息
     * @return true表示已添加
     */
    public boolean addIfVisible(UserInfor userInfor) {
        // Mode 1 collects a user only when PhoneVisible gives 0 for kinds 0, 3 and 4, the kinds
        // checkUserAllowed pairs with Mobile, Phone2 and Phone3; the other modes test kind 0 only.
        if (userInfor == null || chooseMode == 3) {
            return false;
        }
        if (chooseMode == 1) {
            if (qihuaJni.PhoneVisible(userInfor.UserID, 0) == 0
                    && qihuaJni.PhoneVisible(userInfor.UserID, 3) == 0
                    && qihuaJni.PhoneVisible(userInfor.UserID, 4) == 0) {
                list.add(userInfor);
                return true;
            }
        } else if (chooseMode == 4) {
            // These sources accept hidden contacts, so nothing is collected for them.
            if (source.equals("notice") || source.equals("announce") || source.equals("forward")
                    || source.equals("confNoticeSummary") || source.equals("addpart") || source.equals("addjoin")) {
                return false;
            }
            if (qihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
                list.add(userInfor);
                return true;
            }
        } else if (qihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
            list.add(userInfor);
            return true;
        }
        return false;
    }

    /**
     * 清空联系方式保密的用户列表
     */
    public void clearAllowed() {
        list.clear();
    }

    /**
     * 获取联系方式保密的用户列表
     * @return 联系方式保密的用户列表
     */
    public ArrayList<UserInfor> getAllowedUsers() {
        return list;
    }

    /**
     * 确认隐私警告并提示用户
     */
    public boolean confirmPrivacyWarning() {
        // Returns false with no dialog when nothing was collected, so the caller can go on at
        // once; true means the answer comes later through the callback.
        if (list.size() == 0) {
            return false;
        }
        Iterator<UserInfor> iterator = list.iterator();
        String lists = "";
        while (iterator.hasNext()) {
            lists = lists + iterator.next().Name + ",";
        }
        // Drops the trailing comma; e.g. users A and B in mode 1 give "A,B的联系方式保密，不能拨打，是否继续？".
        String showList = lists.substring(0, lists.length() - 1);
        String source = getRestrictionReason();
        CommonAlertDialog dlg = new CommonAlertDialog();
        dlg.show("提示", showList + "的联系方式保密，" + source + "，是否继续？", "取消", "继续",
                new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (result) {
                            // Only the continue button reaches the listener; cancel does nothing.
                            chooseListener.onConfirmBlocked();
                        }
                    }
                }, context);
        return true;
    }

    /**
     * 获取限制原因描述
     * @return 限制原因描述
     */
    @NonNull
    private String getRestrictionReason() {
        // A mode or source not listed gives an empty reason, which leaves an empty clause in the
        // message.
        String source = "";
        if (chooseMode == 1) {
            source = "不能拨打";
        } else if (chooseMode == 2) {
            source = "不能加入讨论组";
        } else if (chooseMode == 4 && !TextUtils.isEmpty(this.source)) {
            if (this.source.equals("remind")) {
                source = "不能发提醒";
            } else if (this.source.equals("telNotice")) {
                source = "不能发电话通知";
            } else if (this.source.equals("announce")) {
                source = "不能发公告";
            } else if (this.source.equals("notice")) {
                source = "不能发通知";
            } else if (this.source.equals("forward")) {
                source = "不能转发";
            } else if (this.source.equals("confNoticeSummary")) {
                source = "不能发纪要";
            } else if (this.source.equals("addpart") || this.source.equals("addjoin")) {
                source = "不能追加";
            } else if (this.source.equals("flow_choose_driver")) {
                source = "不能选择";
            } else if (this.source.equals("schedule")) {
                source = "不能选择";
            }
        }
        return source;
    }

    /**
     * 检查用户是否被允许
     * @param userInfor 用户信息
     * @return true表示允许，false表示被阻止
     */
    public boolean checkUserAllowed(UserInfor userInfor) {
        if (chooseMode == 1) {
            // Refused only when each number is empty or hidden, so one visible number allows the
            // call; e.g. a hidden Mobile with a visible Phone2 passes.
            if ((TextUtils.isEmpty(userInfor.Mobile) || qihuaJni.PhoneVisible(userInfor.UserID, 0) == 0)
                    && (TextUtils.isEmpty(userInfor.Phone2) || qihuaJni.PhoneVisible(userInfor.UserID, 3) == 0)
                    && (TextUtils.isEmpty(userInfor.Phone3) || qihuaJni.PhoneVisible(userInfor.UserID, 4) == 0)) {
                Toast.makeText(context, userInfor.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (chooseMode == 4) {
            // The same sources that addIfVisible skips are allowed here without any check.
            if (source.equals("notice") || source.equals("announce") || source.equals("forward")
                    || source.equals("confNoticeSummary") || source.equals("addpart")
                    || source.equals("addjoin") || source.equals("addjoin")) {
                return true;
            }
            String source = getRestrictionReason();

            if (qihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
                Toast.makeText(context, userInfor.Name + "的联系方式保密，" + source + "。", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (chooseMode != 3) {
            String source = getRestrictionReason();
            if (qihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
                Toast.makeText(context, userInfor.Name + "的联系方式保密，" + source + "。", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
