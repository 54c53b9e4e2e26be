package com.ixvivik.qihua.dao;
import android.text.TextUtils;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.List;

// Database queries for reminders, app messages and conference notices.
public class ApprovalDao {
    protected QihuaJni jni;
    private ArrayList<String> users = new ArrayList();


    public List<Sendremind> getSendReminds(){
        String condition = " where Deleted = 0 ";
        String sql = "select ID,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyWho,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted ,SeeFlag,draftflag,sendfail, result from qihua_sendremind " + condition + "order by CreateTime desc";
        long handle = jni.DBExecSql(sql);
        List<Sendremind> sendreminds;
        // A query that runs but matches no rows takes the same branch as a failed query, so
        // callers get null for both and never an empty list.
        if (handle != 0L && jni.DBGetRecordCount(handle) != 0) {
            sendreminds = new ArrayList();

            for(int i = 0; i < jni.DBGetRecordCount(handle); ++i) {
                Sendremind sendremind = new Sendremind();
                // Column indexes follow the order of the select list above: ID is 0 and result is
                // 19. Adding or moving a column means shifting every index after it.
                sendremind.ID = jni.DBGetIntValue(handle, i, 0);
                sendremind.ServID = jni.DBGetIntValue(handle, i, 1);
                sendremind.Subject = jni.DBGetStrValue(handle, i, 2);
                sendremind.RecvUsers = jni.DBGetStrValue(handle, i, 3);
                sendremind.SendUser = jni.DBGetStrValue(handle, i, 4);
                sendremind.SendName = jni.DBGetStrValue(handle, i, 5);
                sendremind.CreateTime = jni.DBGetStrValue(handle, i, 6);
                sendremind.RemindType = jni.DBGetIntValue(handle, i, 7);
                sendremind.NotifyId = jni.DBGetIntValue(handle, i, 8);
                sendremind.NotifyWho = jni.DBGetIntValue(handle, i, 9);
                sendremind.RemintTime = jni.DBGetStrValue(handle, i, 10);
                sendremind.StopTime = jni.DBGetStrValue(handle, i, 11);
                sendremind.audiofile = jni.DBGetStrValue(handle, i, 12);
                sendremind.audiosize = jni.DBGetIntValue(handle, i, 13);
                sendremind.audioduration = jni.DBGetIntValue(handle, i, 14);
                sendremind.Deleted = jni.DBGetIntValue(handle, i, 15);
                sendremind.SeeFlag = jni.DBGetIntValue(handle, i, 16);
                sendremind.draftflag = jni.DBGetIntValue(handle, i, 17);
                sendremind.sendfail = jni.DBGetIntValue(handle, i, 18);
                sendremind.result = jni.DBGetStrValue(handle, i, 19);
                sendreminds.add(sendremind);
            }

            jni.DBRelease(handle);
            return sendreminds;
        } else {
            jni.DBRelease(handle);
            // This method returns null when there is nothing to show, whereas the other list
            // getters in this class return an empty list; callers must check for null.
            sendreminds = null;
            return sendreminds;
        }
    }

    public List<Recvremind> getRecvReminds(){
        String condition = " where Deleted = 0 ";
        // Sorting by SeeFlag asc puts unseen reminders (SeeFlag 0) ahead of seen ones, and each
        // group is newest first.
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind " + condition + "order by SeeFlag asc,CreateTime desc";
        long handle = jni.DBExecSql(sql);
        List<Recvremind> recvreminds;
        if (handle != 0L && jni.DBGetRecordCount(handle) != 0) {
            recvreminds = new ArrayList();

            for(int i = 0; i < jni.DBGetRecordCount(handle); ++i) {
                Recvremind recvremind = new Recvremind();
                // This select has no ServID, so indexes here are one lower than in getSendReminds
                // for the same names; Subject is 1 here but 2 there.
                recvremind.ID = jni.DBGetIntValue(handle, i, 0);
                recvremind.Subject = jni.DBGetStrValue(handle, i, 1);
                recvremind.RecvUsers = jni.DBGetStrValue(handle, i, 2);
                recvremind.SendUser = jni.DBGetStrValue(handle, i, 3);
                recvremind.SendName = jni.DBGetStrValue(handle, i, 4);
                recvremind.CreateTime = jni.DBGetStrValue(handle, i, 5);
                recvremind.RemindType = jni.DBGetIntValue(handle, i, 6);
                recvremind.NotifyId = jni.DBGetIntValue(handle, i, 7);
                recvremind.NotifyMethod = jni.DBGetIntValue(handle, i, 8);
                recvremind.RemintTime = jni.DBGetStrValue(handle, i, 9);
                recvremind.StopTime = jni.DBGetStrValue(handle, i, 10);
                recvremind.audiofile = jni.DBGetStrValue(handle, i, 11);
                recvremind.audiosize = jni.DBGetIntValue(handle, i, 12);
                recvremind.audioduration = jni.DBGetIntValue(handle, i, 13);
                recvremind.Deleted = jni.DBGetIntValue(handle, i, 14);
                recvremind.SeeFlag = jni.DBGetIntValue(handle, i, 15);
                recvreminds.add(recvremind);
            }


            jni.DBRelease(handle);
            return recvreminds;
        } else {
            jni.DBRelease(handle);
            recvreminds = null;
            return recvreminds;
        }
    }



    /**
     * Always returns a list, which is empty when the query handle is 0 or no unseen, undeleted
     * reminder is left after the expiry filter.
     */
    public ArrayList<Recvremind> getUnseenRecvReminds(){
        ArrayList<Recvremind> reminds =new ArrayList<Recvremind>();
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind where Deleted = 0 and SeeFlag = 0 order by CreateTime desc";
        long handle = jni.DBExecSql(sql);
        int counts=0;
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            counts=jni.DBGetRecordCount(handle);
            for(int i=0;i<counts;i++){
                Recvremind recvremind=new Recvremind();
                recvremind.ID = jni.DBGetIntValue(handle, i, 0);
                recvremind.Subject = jni.DBGetStrValue(handle, i, 1);
                recvremind.RecvUsers = jni.DBGetStrValue(handle, i, 2);
                recvremind.SendUser = jni.DBGetStrValue(handle, i, 3);
                recvremind.SendName = jni.DBGetStrValue(handle, i, 4);
                recvremind.CreateTime = jni.DBGetStrValue(handle, i, 5);
                recvremind.RemindType = jni.DBGetIntValue(handle, i, 6);
                recvremind.NotifyId = jni.DBGetIntValue(handle, i, 7);
                recvremind.NotifyMethod = jni.DBGetIntValue(handle, i, 8);
                recvremind.RemintTime = jni.DBGetStrValue(handle, i, 9);
                recvremind.StopTime = jni.DBGetStrValue(handle, i, 10);
                recvremind.audiofile = jni.DBGetStrValue(handle, i, 11);
                recvremind.audiosize = jni.DBGetIntValue(handle, i, 12);
                recvremind.audioduration = jni.DBGetIntValue(handle, i, 13);
                recvremind.Deleted = jni.DBGetIntValue(handle, i, 14);
                recvremind.SeeFlag = jni.DBGetIntValue(handle, i, 15);

                // Reminders of types 3, 4 and 5 are dropped here once Utility.isEnd reports their
                // StopTime as past, so this list can be shorter than getUnseenRecvCount(), which
                // counts every unseen row with no such filter.
                if((recvremind.RemindType==3||recvremind.RemindType==4||recvremind.RemindType==5)&&Utility.isEnd(recvremind.StopTime)){
                    // reminders of types 3 to 5 whose stop time has passed are skipped
                }else{
                    reminds.add(recvremind);
                }
            }
            jni.DBRelease(handle);
        }
        return reminds;
    }

    public int getUnseenRecvCount(){
        // Only the number of rows is used, so selecting ID alone is enough.
        String sql = "select ID from qihua_recvremind where Deleted = 0 and SeeFlag = 0 " ;
        int count =0;
        long handle = jni.DBExecSql(sql);
        if(handle==0){
            count=0;
            jni.DBRelease(handle);
        }else{
            count=jni.DBGetRecordCount(handle);
            jni.DBRelease(handle);
        }
        return count;
    }


    /**
     * True when at least one unseen, undeleted message with atflag 1 is addressed to uid and does
     * not come from groupId. Only the row count is read; the selected columns are never fetched.
     */
    public boolean hasAtMessage(String uid,String groupId) {
        boolean hasat=false;
        // Single quotes in uid and groupId are doubled so each value stays inside its SQL string
        // literal.
        String sql = " select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype," +
                                                                "seeflag,sendfail,sendtime,totype,touser,content,localpath,font, " +
                                                                "unzipurl,unzipflag from qihua_message where  Deleted = 0 and seeflag = 0 and atflag = 1 " +
                                    "and touser = '" + (uid == null ? null : uid.replace("'", "''")) + "' and fromuser !='" + (groupId == null ? null : groupId.replace("'", "''")) + "'";
        long handle = this.jni.DBExecSql(sql);
        int counts=0;
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            counts=jni.DBGetRecordCount(handle);
            jni.DBRelease(handle);

        }
        if(counts>0){
            hasat=true;
        }
        return hasat;
    }



    /**
     * type 0 means all service types this client supports, 1 means servtype 1 to 3, 2 means
     * servtype 4 to 6, and any other value applies no servtype filter.
     */
    public ArrayList<AppMessage> getAppMessages(int type){
        ArrayList<AppMessage> appMessages=new ArrayList<AppMessage>();
        String sql="";
        String typeCondition="";
        if(type==0){
            // only the service types the client supports
            String tag="";
            String tag1="";
            // Service 2 enables servtypes 1 to 3 and service 13 enables servtypes 4 to 6; an
            // unsupported group is left out of the filter.
            if(jni.SupportService(2)==1){
                tag=" servtype = 1 or servtype = 2 or servtype = 3";
            }
            if(jni.SupportService(13)==1){
                tag1=" servtype = 4 or servtype = 5 or servtype = 6";
            }
            String result="";
            // Joins whichever groups are present. With both supported the filter becomes " and (
            // servtype = 1 or ... or servtype = 6 ) ", and with only service 13 it holds servtypes
            // 4 to 6 alone.
            if(!TextUtils.isEmpty(tag)){
                if(!TextUtils.isEmpty(tag1)){
                    tag=tag+" or "+tag1;
                }
            }else{
                tag=tag1;
            }
            // If neither service is supported, tag stays empty and no servtype condition is added,
            // so every undeleted message is returned.
            if(!TextUtils.isEmpty(tag)){
                // The parentheses are needed because AND binds tighter than OR; without them
                // "Deleted = 0" would apply only to the first servtype term.
                result=" and ("+tag+" ) ";
            }
            typeCondition=typeCondition+result;
        }else if(type==1){
            typeCondition=typeCondition+" and "+"(servtype = 1 or servtype = 2 or servtype = 3) ";

        }else if(type==2){
            typeCondition=typeCondition+" and "+"(servtype = 4 or servtype = 5 or servtype = 6) ";

        }
        sql="select ID,ServID,relationid,fromacc,fromname,msgdesc,servtype,msgtime,SeeFlag,Deleted," +
                "ExtData from qihua_appmessage where Deleted = 0 "+typeCondition+" order by msgtime desc";
        long handle = jni.DBExecSql(sql);
        int counts=0;
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            counts=jni.DBGetRecordCount(handle);
            for(int i=0;i<counts;i++){
                AppMessage appMessage=new AppMessage();
                appMessage.ID = jni.DBGetIntValue(handle, i, 0);
                appMessage.ServID = jni.DBGetIntValue(handle, i, 1);
                appMessage.relationid = jni.DBGetIntValue(handle, i, 2);
                appMessage.fromacc = jni.DBGetStrValue(handle, i, 3);
                appMessage.fromname = jni.DBGetStrValue(handle, i, 4);
                appMessage.msgdesc = jni.DBGetStrValue(handle, i, 5);
                appMessage.servtype = jni.DBGetIntValue(handle, i, 6);
                appMessage.msgtime = jni.DBGetStrValue(handle, i, 7);
                appMessage.SeeFlag = jni.DBGetIntValue(handle, i, 8);
                appMessage.deleted= jni.DBGetIntValue(handle, i, 9);
                appMessage.ExtData = jni.DBGetStrValue(handle, i, 10);
                appMessages.add(appMessage);
            }
        }
        return appMessages;
    }

    /**
     * Returns null when no row has this id. Deleted is not in the where clause, so a row already
     * hidden by deleteAppMessage is still returned.
     */
    public AppMessage getAppMessage(int id){
        AppMessage appMessage=null;
        String sql="select ID,ServID,relationid,fromacc,fromname,msgdesc,servtype,msgtime,SeeFlag,deleted," +
                "ExtData from qihua_appmessage where id = "+id;
        long handle = jni.DBExecSql(sql);
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            if(jni.DBGetRecordCount(handle)>0){
                appMessage=new AppMessage();
                appMessage.ID = jni.DBGetIntValue(handle, 0, 0);
                appMessage.ServID = jni.DBGetIntValue(handle, 0, 1);
                appMessage.relationid = jni.DBGetIntValue(handle, 0, 2);
                appMessage.fromacc = jni.DBGetStrValue(handle, 0, 3);
                appMessage.fromname = jni.DBGetStrValue(handle, 0, 4);
                appMessage.msgdesc = jni.DBGetStrValue(handle, 0, 5);
                appMessage.servtype = jni.DBGetIntValue(handle, 0, 6);
                appMessage.msgtime = jni.DBGetStrValue(handle, 0, 7);
                appMessage.SeeFlag = jni.DBGetIntValue(handle, 0, 8);
                appMessage.deleted= jni.DBGetIntValue(handle, 0, 9);
                appMessage.ExtData = jni.DBGetStrValue(handle, 0, 10);
            }
        }
        return appMessage;
    }

    /**
     * This is a soft delete that only sets Deleted to 1; the row stays in the table and the list
     * and count queries skip it through their "Deleted = 0" filter.
     */
    public void deleteAppMessage(int id){
        String sql="update qihua_appmessage set Deleted = 1  where id="+id;
        long handle = jni.DBExecSql(sql);
        if (handle != 0) {
            jni.DBRelease(handle);
        }
    }

    public int getUnseenAppMessageCount(){
        String sql = "select ID from qihua_appmessage where Deleted = 0 and SeeFlag = 0" ;
        int count =0;
        long handle = jni.DBExecSql(sql);
        if(handle==0){
            count=0;
            jni.DBRelease(handle);
        }else{
            count=jni.DBGetRecordCount(handle);
            jni.DBRelease(handle);
        }
        return count;
    }


    public void deleteConfNotice(int id){
        String sql="update qihua_confnoticesummary set Deleted = 1  where id="+id;
        long handle = jni.DBExecSql(sql);
        if (handle != 0) {
            jni.DBRelease(handle);
        }
    }

    /**
     * istask selects notices this user sent (SendFlag 1), keeping SendStatus 2 only when the row
     * is a draft. Otherwise it selects received notices (RecvFlag 1) that are not drafts and have
     * SendStatus 0, with unseen ones first.
     */
    public ArrayList<ConfNoticeSummary> getConfNotices(boolean istask){
        ArrayList<ConfNoticeSummary> notices=new ArrayList<ConfNoticeSummary>();
        String sql="";
        if(istask){
            sql="select id,ServID,noticeid,senduser,sendName," +
                    "subject,content,joinTime,joinPlace,JoinUser," +
                    "docfile,localdocfile,recvdepartments,recvusers,URL," +
                    "fwid,curtime,SendFlag,RecvFlag,SendStatus," +
                    "Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where  Deleted = 0 and SendFlag = 1 "+
                    " and (SendStatus != 2 or draftflag = 1) " +
                    " order by curtime desc";

        }else{
            sql="select id,ServID,noticeid,senduser,sendName," +
                    "subject,content,joinTime,joinPlace,JoinUser," +
                    "docfile,localdocfile,recvdepartments,recvusers,URL," +
                    "fwid,curtime,SendFlag,RecvFlag,SendStatus," +
                    "Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where Deleted = 0 " +
                    " and RecvFlag = 1 and draftflag != 1 and SendStatus = 0 order by SeeFlag asc,curtime desc";
        }
        long handle = jni.DBExecSql(sql);
        int counts=0;
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            counts=jni.DBGetRecordCount(handle);
            if(counts==0){
                jni.DBRelease(handle);
            }else{
                for(int i=0;i<counts;i++){
                    ConfNoticeSummary confNoticeSummary=new ConfNoticeSummary();
                    // Indexes 0 to 22 follow the select list order; getConfNotice and
                    // searchConfNotices read the same layout, so a column change must be made in
                    // all three.
                    confNoticeSummary.id = jni.DBGetIntValue(handle, i, 0);
                    confNoticeSummary.ServID = jni.DBGetIntValue(handle, i, 1);
                    confNoticeSummary.noticeid = jni.DBGetIntValue(handle, i, 2);
                    confNoticeSummary.senduser = jni.DBGetStrValue(handle, i, 3);
                    confNoticeSummary.sendName = jni.DBGetStrValue(handle, i, 4);
                    confNoticeSummary.subject = jni.DBGetStrValue(handle, i, 5);
                    confNoticeSummary.content = jni.DBGetStrValue(handle, i, 6);
                    confNoticeSummary.joinTime = jni.DBGetStrValue(handle, i, 7);
                    confNoticeSummary.joinPlace = jni.DBGetStrValue(handle, i, 8);
                    confNoticeSummary.JoinUser= jni.DBGetStrValue(handle, i, 9);
                    confNoticeSummary.docfile = jni.DBGetStrValue(handle, i, 10);
                    confNoticeSummary.localdocfile = jni.DBGetStrValue(handle, i, 11);
                    confNoticeSummary.recvdepartments = jni.DBGetStrValue(handle, i, 12);
                    confNoticeSummary.recvusers = jni.DBGetStrValue(handle, i, 13);
                    confNoticeSummary.URL = jni.DBGetStrValue(handle, i, 14);
                    confNoticeSummary.fwid= jni.DBGetIntValue(handle, i, 15);
                    confNoticeSummary.curtime = jni.DBGetStrValue(handle, i, 16);
                    confNoticeSummary.SendFlag = jni.DBGetIntValue(handle, i, 17);
                    confNoticeSummary.RecvFlag = jni.DBGetIntValue(handle, i, 18);
                    confNoticeSummary.SendStatus= jni.DBGetIntValue(handle, i, 19);
                    confNoticeSummary.Deleted = jni.DBGetIntValue(handle, i, 20);
                    confNoticeSummary.SeeFlag= jni.DBGetIntValue(handle, i, 21);
                    confNoticeSummary.draftflag = jni.DBGetIntValue(handle, i, 22);
                    notices.add(confNoticeSummary);
                }
                jni.DBRelease(handle);
            }
        }
        return notices;
    }


    /**
     * Returns null when no row has this id. As with getAppMessage, rows soft-deleted by
     * deleteConfNotice are still found here.
     */
    public ConfNoticeSummary getConfNotice(int id){
        ConfNoticeSummary notice=null;
        String sql="select id,ServID,noticeid,senduser,sendName," +
                "subject,content,joinTime,joinPlace,JoinUser," +
                "docfile,localdocfile,recvdepartments,recvusers,URL," +
                "fwid,curtime,SendFlag,RecvFlag,SendStatus," +
                "Deleted,SeeFlag,draftflag " +
                "from qihua_confnoticesummary where id= "+id;
        long handle = jni.DBExecSql(sql);
        int counts=0;
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            counts=jni.DBGetRecordCount(handle);
            if(counts==0){
                jni.DBRelease(handle);
            }else{
                notice=new ConfNoticeSummary();
                notice.id = jni.DBGetIntValue(handle, 0, 0);
                notice.ServID = jni.DBGetIntValue(handle, 0, 1);
                notice.noticeid = jni.DBGetIntValue(handle, 0, 2);
                notice.senduser = jni.DBGetStrValue(handle, 0, 3);
                notice.sendName = jni.DBGetStrValue(handle, 0, 4);
                notice.subject = jni.DBGetStrValue(handle, 0, 5);
                notice.content = jni.DBGetStrValue(handle, 0, 6);
                notice.joinTime = jni.DBGetStrValue(handle, 0, 7);
                notice.joinPlace = jni.DBGetStrValue(handle, 0, 8);
                notice.JoinUser= jni.DBGetStrValue(handle, 0, 9);
                notice.docfile = jni.DBGetStrValue(handle, 0, 10);
                notice.localdocfile = jni.DBGetStrValue(handle, 0, 11);
                notice.recvdepartments = jni.DBGetStrValue(handle, 0, 12);
                notice.recvusers = jni.DBGetStrValue(handle, 0, 13);
                notice.URL = jni.DBGetStrValue(handle, 0, 14);
                notice.fwid= jni.DBGetIntValue(handle, 0, 15);
                notice.curtime = jni.DBGetStrValue(handle, 0, 16);
                notice.SendFlag = jni.DBGetIntValue(handle, 0, 17);
                notice.RecvFlag = jni.DBGetIntValue(handle, 0, 18);
                notice.SendStatus= jni.DBGetIntValue(handle, 0, 19);
                notice.Deleted = jni.DBGetIntValue(handle, 0, 20);
                notice.SeeFlag= jni.DBGetIntValue(handle, 0, 21);
                notice.draftflag = jni.DBGetIntValue(handle, 0, 22);
            }
        }
        return notice;
    }

    /**
     * Unlike getConfNotices, the sent branch here does not filter on SendStatus or draftflag, and
     * received results are ordered only by curtime, not unseen first.
     */
    public ArrayList<ConfNoticeSummary> searchConfNotices(boolean istask,String condCont){
        ArrayList<ConfNoticeSummary> notices=new ArrayList<ConfNoticeSummary>();
        String sql="";
        // Quotes in condCont are doubled, but % and _ keep their LIKE meaning and act as
        // wildcards. An empty condCont gives '%%', which matches every subject.
        String tag1=" and ( subject like '%"+(condCont == null ? null : condCont.replace("'", "''"))+"%' ) ";
        if(istask){
            sql="select id,ServID,noticeid,senduser,sendName," +
                    "subject,content,joinTime,joinPlace,JoinUser," +
                    "docfile,localdocfile,recvdepartments,recvusers,URL," +
                    "fwid,curtime,SendFlag,RecvFlag,SendStatus," +
                    "Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where  Deleted = 0 and SendFlag = 1 "+tag1+
                    " order by curtime desc";

        }else{
            sql="select id,ServID,noticeid,senduser,sendName," +
                    "subject,content,joinTime,joinPlace,JoinUser," +
                    "docfile,localdocfile,recvdepartments,recvusers,URL," +
                    "fwid,curtime,SendFlag,RecvFlag,SendStatus," +
                    "Deleted,SeeFlag,draftflag " +
                    "from qihua_confnoticesummary where Deleted = 0 "+
                    " and RecvFlag = 1 and draftflag != 1 and SendStatus = 0"+tag1+
                    " order by curtime desc";
        }
        long handle = jni.DBExecSql(sql);
        int counts=0;
        if(handle==0){
            jni.DBRelease(handle);
        }else{
            counts=jni.DBGetRecordCount(handle);
            if(counts==0){
                jni.DBRelease(handle);
            }else{
                for(int i=0;i<counts;i++){
                    ConfNoticeSummary confNoticeSummary=new ConfNoticeSummary();
                    confNoticeSummary.id = jni.DBGetIntValue(handle, i, 0);
                    confNoticeSummary.ServID = jni.DBGetIntValue(handle, i, 1);
                    confNoticeSummary.noticeid = jni.DBGetIntValue(handle, i, 2);
                    confNoticeSummary.senduser = jni.DBGetStrValue(handle, i, 3);
                    confNoticeSummary.sendName = jni.DBGetStrValue(handle, i, 4);
                    confNoticeSummary.subject = jni.DBGetStrValue(handle, i, 5);
                    confNoticeSummary.content = jni.DBGetStrValue(handle, i, 6);
                    confNoticeSummary.joinTime = jni.DBGetStrValue(handle, i, 7);
                    confNoticeSummary.joinPlace = jni.DBGetStrValue(handle, i, 8);
                    confNoticeSummary.JoinUser= jni.DBGetStrValue(handle, i, 9);
                    confNoticeSummary.docfile = jni.DBGetStrValue(handle, i, 10);
                    confNoticeSummary.localdocfile = jni.DBGetStrValue(handle, i, 11);
                    confNoticeSummary.recvdepartments = jni.DBGetStrValue(handle, i, 12);
                    confNoticeSummary.recvusers = jni.DBGetStrValue(handle, i, 13);
                    confNoticeSummary.URL = jni.DBGetStrValue(handle, i, 14);
                    confNoticeSummary.fwid= jni.DBGetIntValue(handle, i, 15);
                    confNoticeSummary.curtime = jni.DBGetStrValue(handle, i, 16);
                    confNoticeSummary.SendFlag = jni.DBGetIntValue(handle, i, 17);
                    confNoticeSummary.RecvFlag = jni.DBGetIntValue(handle, i, 18);
                    confNoticeSummary.SendStatus= jni.DBGetIntValue(handle, i, 19);
                    confNoticeSummary.Deleted = jni.DBGetIntValue(handle, i, 20);
                    confNoticeSummary.SeeFlag= jni.DBGetIntValue(handle, i, 21);
                    confNoticeSummary.draftflag = jni.DBGetIntValue(handle, i, 22);
                    notices.add(confNoticeSummary);
                }
                jni.DBRelease(handle);
            }
        }
        return notices;
    }




}
