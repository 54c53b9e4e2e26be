/*
 * Builds a message-board post or a notice through the QihuaJni handle API, and sends it or saves
 * it as a draft. doSend first checks connectivity. It then creates a native message handle and
 * keeps it in msgHandle. The attach helpers fill that handle with images, sound, department,
 * recipients and a document, and a matching Send call finishes it. Any failed step shows a toast
 * and returns false. Because msgHandle is instance state shared by every helper, the helpers act
 * on whichever handle the latest doSend created. getRecvUsers works on its own, turning a notice's
 * comma-separated recipient string into UserInfor records through the DAO.
 */
package com.ixvivik.qihua.soft.notice.send;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知公用发送工具类
 */


public class NoticeSender {
    private QihuaJni qihuaJni;
    private Context appContext;
    public  static  int lastResult=0;
    /**
     * Handle returned by the latest Create call; it stays 0 until doSend creates one, and every
     * attach helper and Send call pass it back to the native layer.
     */
    private int msgHandle = 0;
    private ApprovalDao contactService;




    public NoticeSender(Context context, QihuaJni qihuaJni, ApprovalDao contactService) {
        // Only the application context is kept, so the sender holds no reference to the caller's
        // context; it is used for toasts and the connectivity check.
        this.appContext = context.getApplicationContext();
        this.qihuaJni = qihuaJni;
        this.contactService = contactService;
    }

    /**
     * 新建通知时需要保存草稿的操作，也用发送的流程
     */

    public boolean saveDraft(Notice data, int noticeType) {
        // A draft follows the same path as a send, except that the handle is flagged with SetDraft
        // and an empty recipient list is accepted.
        return doSend(data, noticeType, true);
    }

    public boolean sendNotice(Notice data, int noticeType) {
        return doSend(data, noticeType, false);
    }

    private boolean doSend(Notice data, int noticeType, boolean isDraft) {

        // When offline, this returns false at once, with no toast and no handle created.
        if (!ConUtil.isConn(appContext)) {
            return false;
        }

        // Type 100 creates a board handle; types 200, 300 and 400 create a notice handle, which
        // also gets extended info.
        if (noticeType == 100) {
            msgHandle = qihuaJni.CreateMsgBoard("" + data.Subject, "" + data.Summary, data.isZan, "" + data.toptime);
        } else if (noticeType == 200 || noticeType == 400 || noticeType == 300) {
            msgHandle = qihuaJni.CreateMsgNotice(data.Subject, data.Summary, data.isQueRen, data.isHuifu, data.isZan, data.toptime);
            // The notice type is mapped to the value SetNoticeExtInfo takes: 200 gives 0, 300
            // gives 1, 400 gives 2.
            int tnotice = 0;
            if (noticeType == 400) {
                tnotice = 2;
            } else if (noticeType == 300) {
                tnotice = 1;
            } else if (noticeType == 200) {
                tnotice = 0;
            }
            qihuaJni.SetNoticeExtInfo(msgHandle, tnotice, data.startTime, data.stopTime, data.answerTime, data.place, data.ConfType, data.ConfManager);

        }

        // The draft flag has to be set on the handle before any attachments and before the Send
        // call that finishes the handle.
        if (isDraft) {
            // 保存草稿时标记为草稿
            qihuaJni.SetDraft(msgHandle);
        }

        // Attachments are added in a fixed order: images, sound, department, recipients, document.
        // The first step that fails ends the call, and the later steps are not run.
        if (!attachImages(data)) {

            Toast.makeText(appContext, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;

        }

        if (!attachSound(data)) {

            Toast.makeText(appContext, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 添加接收部门
        if (attachDepartment() == 0) {

            Toast.makeText(appContext, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 添加接收人，草稿可以没有接收人
        if (attachRecvUsers(data) == 0 && !isDraft) {

            Toast.makeText(appContext, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!attachDoc(data)) {

            Toast.makeText(appContext, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }


        // result stays 0 when the type matched neither branch, which is then reported as failure.
        int result = 0;
        if (noticeType == 100) {
            result = qihuaJni.SendMsgBoard(msgHandle);
        } else if (noticeType == 200 || noticeType == 400 || noticeType == 300) {
            result = qihuaJni.SendMsgNotice(msgHandle);
        }
        // The native Send call returns nonzero on success; on failure only the toast text depends
        // on whether this was a draft.
        if (result == 0) {

            if (isDraft) {
                Toast.makeText(appContext, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Toast.makeText(appContext, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * 附加文档
     */
    private boolean attachDoc(Notice data) {
        // Returns true when there is nothing to attach; false only when SetDocFile returns 0.
        if (data == null) {
            return true;
        }
        if (data.localDocFile == null) {
            return true;
        }
        if (qihuaJni.SetDocFile(msgHandle, data.localDocFile) == 0) {
            return false;
        }
        return true;
    }

    /**
     * 附加图片
     */
    private boolean attachImages(Notice data) {
        if (data == null) {
            return true;
        }
        if (data.imgPaths == null) {// 无图片附加
            return true;
        }

        // Every image is tried even after one fails, and result becomes false if any
        // AddPictrueFile call returns 0. An empty list leaves it true.
        boolean result = true;
        if (data.imgPaths != null && data.imgPaths.size() > 0) {
            for (int i = 0; i < data.imgPaths.size(); i++) {
                if (qihuaJni.AddPictrueFile(msgHandle, data.imgPaths.get(i)) == 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 附加音频文件
     */
    private boolean attachSound(Notice data) {
        if (data == null) {
            return true;
        }
        if (data.soundPath == null) {// 无音频附加
            return true;
        }

        // An empty path attaches nothing. A path whose file is missing is still passed, with size
        // 0, along with the stored duration.
        if (data.soundPath.length() > 0) {
            File file = new File(data.soundPath);
            long size = 0;
            if (file.exists()) {
                size = file.length();
            }
            if (qihuaJni.SetRecordFile(msgHandle, data.soundPath, (int) size, data.audioduration) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 附加选中的部门
     */
    private int attachDepartment() {
        // 没有选中部门
        return qihuaJni.SetRecvDepartment(msgHandle, "");
    }

    /**
     * 附加选中的人员
     */
    private int attachRecvUsers(Notice data) {
        // Null recipients give 0, which doSend treats as failure unless it is saving a draft.
        if (data.recvusers == null) {
            return 0;
        }
        return qihuaJni.SetRecvUsers(msgHandle, data.recvusers);
    }

    /**
     * 解析接收人；留言板没有接收人时返回公司的全部人员
     */
    public ArrayList<UserInfor> getRecvUsers(Notice data, int isGroup, int noticeType) {
        // Splits recvusers on commas. With isGroup 3 each entry is looked up as an account;
        // otherwise it is parsed as an integer user ID. Lookups that return null, and users
        // already in the list, are skipped.
        ArrayList<UserInfor> selectedUsers = new ArrayList<UserInfor>();
        if (data != null && !TextUtils.isEmpty(data.recvusers)) {
            String[] users = data.recvusers.split(",");
            for (int i = 0; i < users.length; i++) {
                String str = users[i];
                UserInfor user;
                if (isGroup == 3) {
                    user = contactService.queryUserByAccount(str, false);
                } else {
                    user = contactService.getUserById(Integer.parseInt(str));
                }
                if (user != null && !selectedUsers.contains(user)) {
                    selectedUsers.add(user);
                }
            }
        }
        // For a board post (type 100) with no resolved recipients, the list falls back to the
        // DAO's active users for the company ID returned by GetCompID.
        if (noticeType == 100) {

            if (selectedUsers.size() == 0) {
                List<UserInfor> users1 = contactService.getActiveUsers(qihuaJni.GetCompID());
                for (UserInfor u : users1) {
                    if (u != null)
                        selectedUsers.add(u);
                }
            }


        }
        return selectedUsers;
    }


}
