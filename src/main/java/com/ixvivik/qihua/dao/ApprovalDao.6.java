package com.ixvivik.qihua.dao;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;

import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;

public class ApprovalDao {

    private static final String[] contactColumns = new String[]{
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.PHOTO_ID,
            ContactsContract.Data.CONTACT_ID};

    private final CharacterParser characterParser = CharacterParser.getInstance();


    protected QihuaJni jni;

    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 清空所有消息
     */
    public synchronized void clearMessages() {
        String sql = "update qihua_message set Deleted = 1";
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    /**
     * 清空所有会话记录
     */
    public synchronized void clearConfHistory() {
        String sql = "update qihua_confhistory set Deleted = 1";
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    /**
     * 清空发给指定用户的消息
     */
    public synchronized void clearMessagesForUser(String account) {
        String sql = "update qihua_message set Deleted = 1 where Deleted = 0 and touser="
                + quote(account);
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    /**
     * 删除最近消息
     */
    public synchronized void deleteNewMessage(int msgid) {
        String sql = "delete from qihua_messagenew where msgid = \""
                + msgid + "\"";
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    /**
     * 删除聊天
     */
    public synchronized void deleteConversation(String self, String other) {

        String sql = "update qihua_message set Deleted = 1 where  (touser="
                + quote(other) + " and fromuser="
                + quote(self) + " ) or (touser="
                + quote(self) + " and fromuser="
                + quote(other) + " )";

        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }

    }

    /**
     * 得到未读消息数
     */
    public int countUnread(int type, String self) {

        String sql = "";
        long qret = 0L;
        int unreadcount = 0;
        if (type == 2) {
            sql = "select count(*) from qihua_message where Deleted = 0 and seeflag = 0 and totype = 2 and touser ="
                    + quote(self);
        } else if (type == 0) {
            sql = "select count(*) from qihua_message where Deleted = 0 and  seeflag = 0 and totype = 0 and fromuser ="
                    + quote(self);
        } else if (type == 1) {
            sql = "select count(*) from qihua_message where Deleted = 0 and   seeflag = 0 and totype = 1 and touser ="
                    + quote(self);
        }

        // unknown types run no query
        if (sql.length() > 0) {
            qret = jni.DBExecSql(sql);
        }
        if (qret != 0L) {
            int count = jni.DBGetRecordCount(qret);
            for (int i = 0; i < count; i++) {
                unreadcount = jni.DBGetIntValue(qret, i, 0);
            }
            jni.DBRelease(qret);
        }

        return unreadcount;
    }


    /**
     * mark all messages as seen
     */
    public synchronized void markAllMessagesSeen() {
        String sql = "update qihua_message set seeflag=1 ";
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    public synchronized void markAllNoticesSeen() {
        String sql = "update qihua_noticeinfo set seeflag=1 ";
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    public void saveLastId(String account, int lastid) {

        String sql = "update qihua_messagenew set lastid= " + lastid
                + "  where account = "
                + quote(account);
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    public int getLastId(String account) {
        int lastid = 0;
        String sql = "select lastid from qihua_messagenew where account = "
                + quote(account);
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            int count = jni.DBGetRecordCount(qret);
            for (int i = 0; i < count; i++) {
                lastid = jni.DBGetIntValue(qret, i, 0);
            }
            jni.DBRelease(qret);
        }
        return lastid;
    }


    public ArrayList<Notice> listNotices(int i) {
        String sql = "";
        if (i == 0)//收件箱
        {
            sql = "select "
                    + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration "
                    + " from qihua_noticeinfo "
                    + "where Deleted = 0 and RecvFlag = 1 and draftflag != 1 and SendStatus = 0 and Type = 2 and subtype = 1 order by SeeFlag asc,CreateTime desc";
            //发件箱
        } else if (i == 1) {
            sql = "select "
                    + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration "
                    + " from qihua_noticeinfo "
                    + "where Deleted = 0 and SendFlag = 1 and (SendStatus != 2 or draftflag = 1) and Type = 2  and subtype = 1 order by CreateTime desc ";
        }
        ArrayList<Notice> notices = new ArrayList<Notice>();
        long qret = jni.DBExecSql(sql);
        if (qret == 0L) {
            jni.DBRelease(qret);
            return notices;
        }

        int count = jni.DBGetRecordCount(qret);
        if (count == 0) {
            jni.DBRelease(qret);
            return notices;
        }

        for (int j = 0; j < count; j++) {
            Notice notice = new Notice();
            notice.ID = jni.DBGetIntValue(qret, j, 0);
            notice.Type = "2";
            notice.Subject = jni.DBGetStrValue(qret, j, 2);
            notice.Summary = jni.DBGetStrValue(qret, j, 3);
            notice.URL = jni.DBGetStrValue(qret, j, 4);
            notice.SeeFlag = "" + jni.DBGetIntValue(qret, j, 5);
            notice.Deleted = "" + jni.DBGetIntValue(qret, j, 6);
            notice.CreateTime = jni.DBGetStrValue(qret, j, 7);
            notice.content = jni.DBGetStrValue(qret, j, 8);
            notice.recvdepartments = jni.DBGetStrValue(qret, j, 9);
            notice.recvusers = jni.DBGetStrValue(qret, j, 10);
            notice.toptime = jni.DBGetStrValue(qret, j, 11);
            notice.SendFlag = "" + jni.DBGetIntValue(qret, j, 12);
            notice.SendStatus = "" + jni.DBGetIntValue(qret, j, 13);
            notice.Revoke = "" + jni.DBGetIntValue(qret, j, 14);
            notice.sendUser = "" + jni.DBGetStrValue(qret, j, 15);
            notice.RecvFlag = "" + jni.DBGetIntValue(qret, j, 16);

            notice.istop = jni.DBGetIntValue(qret, j, 17);
            notice.endtoptime = "" + jni.DBGetStrValue(qret, j, 18);
            notice.sendname = "" + jni.DBGetStrValue(qret, j, 19);
            notice.draftflag = jni.DBGetIntValue(qret, j, 20);
            notice.LocalRecordFile = jni.DBGetStrValue(qret, j, 21);
            notice.LocalPictureFile = jni.DBGetStrValue(qret, j, 22);
            notice.subtype = 1;
            notice.startTime = jni.DBGetStrValue(qret, j, 24);
            notice.stopTime = jni.DBGetStrValue(qret, j, 25);
            notice.answerTime = jni.DBGetStrValue(qret, j, 26);
            notice.place = jni.DBGetStrValue(qret, j, 27);
            notice.ServID = jni.DBGetIntValue(qret, j, 28);

            notice.isQueRen = jni.DBGetIntValue(qret, j, 29);
            notice.isHuifu = jni.DBGetIntValue(qret, j, 30);
            notice.isZan = jni.DBGetIntValue(qret, j, 31);
            notice.ConfType = jni.DBGetIntValue(qret, j, 32);
            notice.ConfManager = jni.DBGetIntValue(qret, j, 33);
            notice.fwid = jni.DBGetIntValue(qret, j, 34);
            notice.modifyid = jni.DBGetIntValue(qret, j, 35);
            notice.localDocFile = jni.DBGetStrValue(qret, j, 36);
            notice.audioduration = jni.DBGetIntValue(qret, j, 37);

            notices.add(notice);
        }
        jni.DBRelease(qret);
        return notices;

    }

    public ArrayList<Notice> listNoticesBetween(String time1, String time2) {
        String sql = "select "
                + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile "
                + " from qihua_noticeinfo "
                + "where Type =2 and subtype =1  and recvflag = 1 and draftflag!=1 and revoke = 0 and deleted = 0 "
                + " and starttime>" + quote(time1) + " and starttime<" + quote(time2);

        ArrayList<Notice> notices = new ArrayList<Notice>();
        long qret = jni.DBExecSql(sql);
        if (qret == 0L) {
            jni.DBRelease(qret);
            return notices;
        }

        int count = jni.DBGetRecordCount(qret);
        if (count == 0) {
            jni.DBRelease(qret);
            return notices;
        }

        for (int j = 0; j < count; j++) {
            Notice notice = new Notice();
            notice.ID = jni.DBGetIntValue(qret, j, 0);
            notice.Type = jni.DBGetStrValue(qret, j, 1);
            notice.Subject = jni.DBGetStrValue(qret, j, 2);
            notice.Summary = jni.DBGetStrValue(qret, j, 3);
            notice.URL = jni.DBGetStrValue(qret, j, 4);
            notice.SeeFlag = "" + jni.DBGetIntValue(qret, j, 5);
            notice.Deleted = "" + jni.DBGetIntValue(qret, j, 6);
            notice.CreateTime = jni.DBGetStrValue(qret, j, 7);
            notice.content = jni.DBGetStrValue(qret, j, 8);
            notice.recvdepartments = jni.DBGetStrValue(qret, j, 9);
            notice.recvusers = jni.DBGetStrValue(qret, j, 10);
            notice.toptime = jni.DBGetStrValue(qret, j, 11);
            notice.SendFlag = "" + jni.DBGetIntValue(qret, j, 12);
            notice.SendStatus = "" + jni.DBGetIntValue(qret, j, 13);
            notice.Revoke = "" + jni.DBGetIntValue(qret, j, 14);
            notice.sendUser = "" + jni.DBGetStrValue(qret, j, 15);
            notice.RecvFlag = "" + jni.DBGetIntValue(qret, j, 16);

            notice.istop = jni.DBGetIntValue(qret, j, 17);
            notice.endtoptime = "" + jni.DBGetStrValue(qret, j, 18);
            notice.sendname = "" + jni.DBGetStrValue(qret, j, 19);
            notice.draftflag = jni.DBGetIntValue(qret, j, 20);
            notice.LocalRecordFile = jni.DBGetStrValue(qret, j, 21);
            notice.LocalPictureFile = jni.DBGetStrValue(qret, j, 22);
            notice.subtype = jni.DBGetIntValue(qret, j, 23);
            notice.startTime = jni.DBGetStrValue(qret, j, 24);
            notice.stopTime = jni.DBGetStrValue(qret, j, 25);
            notice.answerTime = jni.DBGetStrValue(qret, j, 26);
            notice.place = jni.DBGetStrValue(qret, j, 27);
            notice.ServID = jni.DBGetIntValue(qret, j, 28);

            notice.isQueRen = jni.DBGetIntValue(qret, j, 29);
            notice.isHuifu = jni.DBGetIntValue(qret, j, 30);
            notice.isZan = jni.DBGetIntValue(qret, j, 31);
            notice.ConfType = jni.DBGetIntValue(qret, j, 32);
            notice.ConfManager = jni.DBGetIntValue(qret, j, 33);
            notice.fwid = jni.DBGetIntValue(qret, j, 34);
            notice.modifyid = jni.DBGetIntValue(qret, j, 35);
            notice.localDocFile = jni.DBGetStrValue(qret, j, 36);

            notices.add(notice);
        }
        jni.DBRelease(qret);
        return notices;

    }

    public ArrayList<Notice> listNoticesByType(int type, int i) {
        String sql = "";

        if (i == 0)//收件箱
        {
            if (type == 1) {
                sql = "select"
                        + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration "
                        + " from qihua_noticeinfo "
                        + "where Deleted = 0  and RecvFlag = 1 and draftflag != 1 and SendStatus != 2 and Type = " + type + " order by SeeFlag asc,CreateTime desc";
            } else {
                sql = "select"
                        + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration "
                        + " from qihua_noticeinfo "
                        + "where Deleted = 0 and RecvFlag = 1 and draftflag != 1 and subtype != 1 and SendStatus = 0 and Type = " + type + " order by SeeFlag asc,CreateTime desc";
            }
            //发件箱
        } else if (i == 1) {
            sql = "select"
                    + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid,localDocFile,RecordDuration "
                    + " from qihua_noticeinfo "
                    + "where Deleted = 0 and SendFlag = 1 and subtype != 1 and (SendStatus != 2 or draftflag = 1) and Type = " + type + " order by CreateTime desc ";
        }
        ArrayList<Notice> notices = new ArrayList<Notice>();
        long qret = jni.DBExecSql(sql);
        if (qret == 0L) {
            jni.DBRelease(qret);
            return notices;
        }

        int count = jni.DBGetRecordCount(qret);
        if (count == 0) {
            jni.DBRelease(qret);
            return notices;
        }

        for (int j = 0; j < count; j++) {
            Notice notice = new Notice();
            notice.ID = jni.DBGetIntValue(qret, j, 0);
            notice.Type = "" + type;
            notice.Subject = jni.DBGetStrValue(qret, j, 2);
            notice.Summary = jni.DBGetStrValue(qret, j, 3);
            notice.URL = jni.DBGetStrValue(qret, j, 4);
            notice.SeeFlag = "" + jni.DBGetIntValue(qret, j, 5);
            notice.Deleted = "" + jni.DBGetIntValue(qret, j, 6);
            notice.CreateTime = jni.DBGetStrValue(qret, j, 7);
            notice.content = jni.DBGetStrValue(qret, j, 8);
            notice.recvdepartments = jni.DBGetStrValue(qret, j, 9);
            notice.recvusers = jni.DBGetStrValue(qret, j, 10);
            notice.toptime = jni.DBGetStrValue(qret, j, 11);
            notice.SendFlag = "" + jni.DBGetIntValue(qret, j, 12);
            notice.SendStatus = "" + jni.DBGetIntValue(qret, j, 13);
            notice.Revoke = "" + jni.DBGetIntValue(qret, j, 14);
            notice.sendUser = "" + jni.DBGetStrValue(qret, j, 15);
            notice.RecvFlag = "" + jni.DBGetIntValue(qret, j, 16);

            notice.istop = jni.DBGetIntValue(qret, j, 17);
            notice.endtoptime = "" + jni.DBGetStrValue(qret, j, 18);
            notice.sendname = "" + jni.DBGetStrValue(qret, j, 19);
            notice.draftflag = jni.DBGetIntValue(qret, j, 20);
            notice.draftflag = jni.DBGetIntValue(qret, j, 20);
            notice.LocalRecordFile = jni.DBGetStrValue(qret, j, 21);
            notice.LocalPictureFile = jni.DBGetStrValue(qret, j, 22);
            notice.subtype = jni.DBGetIntValue(qret, j, 23);
            notice.startTime = jni.DBGetStrValue(qret, j, 24);
            notice.stopTime = jni.DBGetStrValue(qret, j, 25);
            notice.answerTime = jni.DBGetStrValue(qret, j, 26);
            notice.place = jni.DBGetStrValue(qret, j, 27);
            notice.ServID = jni.DBGetIntValue(qret, j, 28);

            notice.isQueRen = jni.DBGetIntValue(qret, j, 29);
            notice.isHuifu = jni.DBGetIntValue(qret, j, 30);
            notice.isZan = jni.DBGetIntValue(qret, j, 31);
            notice.ConfType = jni.DBGetIntValue(qret, j, 32);
            notice.ConfManager = jni.DBGetIntValue(qret, j, 33);
            notice.fwid = jni.DBGetIntValue(qret, j, 34);
            notice.modifyid = jni.DBGetIntValue(qret, j, 35);
            notice.localDocFile = jni.DBGetStrValue(qret, j, 36);
            notice.audioduration = jni.DBGetIntValue(qret, j, 37);

            notices.add(notice);
        }
        jni.DBRelease(qret);
        return notices;
    }

    public ArrayList<Notice> listSpecialNotices() {
        final String specialNotices = " and subtype = 1 ";
        return queryUnseenNotices(specialNotices);
    }

    public ArrayList<Notice> listRegularNotices() {
        final String regularNotices = " and subtype != 1 ";
        return queryUnseenNotices(regularNotices);
    }

    public ArrayList<Notice> queryUnseenNotices(String condition) {
        String sql = "select "
                + "ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content," +
                "recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime," +
                "sendname,ServID,subtype,anstime,starttime,ConfType,ConfManager,fwid,modifyid "
                + "from qihua_noticeinfo "
                + "where Deleted = 0 and Revoke = 0 and RecvFlag = 1 and sendFlag= 0 " +
                "and SendStatus = 0 and Type = 2 and SeeFlag = 0 and draftflag!= 1 " + condition + " "
                + "order by CreateTime desc";
        ArrayList<Notice> notices = new ArrayList<Notice>();
        long qret = jni.DBExecSql(sql);
        if (qret == 0L) {
            jni.DBRelease(qret);
            return notices;
        }

        int count = jni.DBGetRecordCount(qret);
        if (count == 0) {
            jni.DBRelease(qret);
            return notices;
        }
        for (int j = 0; j < count; j++) {
            Notice notice = new Notice();
            notice.ID = jni.DBGetIntValue(qret, j, 0);
            notice.Type = jni.DBGetStrValue(qret, j, 1);
            notice.Subject = jni.DBGetStrValue(qret, j, 2);
            notice.Summary = jni.DBGetStrValue(qret, j, 3);
            notice.URL = jni.DBGetStrValue(qret, j, 4);
            notice.SeeFlag = "" + jni.DBGetIntValue(qret, j, 5);
            notice.Deleted = "" + jni.DBGetIntValue(qret, j, 6);
            notice.CreateTime = jni.DBGetStrValue(qret, j, 7);
            notice.content = jni.DBGetStrValue(qret, j, 8);
            notice.recvdepartments = jni.DBGetStrValue(qret, j, 9);
            notice.recvusers = jni.DBGetStrValue(qret, j, 10);
            notice.toptime = jni.DBGetStrValue(qret, j, 11);
            notice.SendFlag = "" + jni.DBGetIntValue(qret, j, 12);
            notice.SendStatus = "" + jni.DBGetIntValue(qret, j, 13);
            notice.Revoke = "" + jni.DBGetIntValue(qret, j, 14);
            notice.sendUser = "" + jni.DBGetStrValue(qret, j, 15);
            notice.RecvFlag = "" + jni.DBGetIntValue(qret, j, 16);

            notice.istop = jni.DBGetIntValue(qret, j, 17);
            notice.endtoptime = "" + jni.DBGetStrValue(qret, j, 18);
            notice.sendname = "" + jni.DBGetStrValue(qret, j, 19);
            notice.ServID = jni.DBGetIntValue(qret, j, 20);
            notice.subtype = jni.DBGetIntValue(qret, j, 21);
            notice.answerTime = jni.DBGetStrValue(qret, j, 22);
            notice.startTime = jni.DBGetStrValue(qret, j, 23);
            notice.ConfType = jni.DBGetIntValue(qret, j, 24);
            notice.ConfManager = jni.DBGetIntValue(qret, j, 25);
            notice.fwid = jni.DBGetIntValue(qret, j, 26);
            notice.modifyid = jni.DBGetIntValue(qret, j, 27);
            notices.add(notice);
        }
        jni.DBRelease(qret);
        return notices;
    }



}
