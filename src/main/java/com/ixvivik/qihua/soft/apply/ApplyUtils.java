/*
 * Stores per-account, per-flow approval user strings in preferences, and picks the name of a
 * flow's latest handler for display. Each preference key joins the current account, a fixed infix
 * and the flow id, so every account keeps its own value per flow. getHandlerName reads the flow,
 * its handle list and the handler's user record from the ApprovalDao it is given.
 */
package com.ixvivik.qihua.soft.apply;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ArgDecoder;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.PreferenceHelper;

import java.util.List;

public class ApplyUtils {
    // 获取经办人
    public static String getApprovalUsers(int flowId) {
        // Returns null when nothing was saved; for example, account "a1" and flow 7 give the key
        // "a1_flow_approval_users_7".
        return PreferenceHelper.getString(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance()) + "_flow_approval_users_" + flowId, null);
    }

    // 保存经办人
    public static void saveApprovalUsers(int flowId, String approvalUsers) {
        // Empty or null input is ignored, so a value saved earlier is kept rather than
        // overwritten.
        if (!TextUtils.isEmpty(approvalUsers)) {
            PreferenceHelper.putString(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance()) + "_flow_approval_users_" + flowId, approvalUsers);
        }
    }

    /**
     *  获取流程 各个步骤处理人
     */
    public static String getHandlerName(ApprovalDao dbSevice, int flowId, String msg) {
        String ret = null;
        YqflowInfo yqflow = dbSevice.findYqflowById(flowId);
        List<ArgDecoder> handleList = dbSevice.getFlowHandles(flowId);
        ArgDecoder lastParam = null;
        // Only the last entry of the handle list is used.
        if (handleList != null && handleList.size() >= 1) {
            //取最后一次处理的人
            lastParam = handleList.get(handleList.size() - 1);
        }
        // An entry whose flags are zero gives no name; otherwise its length field is passed as the
        // user id.
        if (lastParam != null && lastParam.flags != 0) {
            UserInfor userInfor = dbSevice.getUserById(lastParam.length);
            if (userInfor != null) {
                // The handle states that allow a name depend on msg: these three texts accept 4, 5
                // and 7, the car-info text accepts only 4 and 5, and any other msg returns null.
                if ("无法办理".equals(msg) || "确认办理".equals(msg) || "安排车辆".equals(msg)) {
                    if (yqflow.handlestate == 4 || yqflow.handlestate == 5 || yqflow.handlestate == 7) {
                        ret = userInfor.Name;
                    }
                } else if ("填写用车信息".equals(msg)) {
                    if (yqflow.handlestate == 4 || yqflow.handlestate == 5) {
                        ret = userInfor.Name;
                    }
                }
            }
        }
        return ret;
    }
}
