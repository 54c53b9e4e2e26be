package com.ixvivik.qihua.dao;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.IdNamePair;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserEntry;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.set.Device;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;
import java.util.List;

// Queries that load and count approval flows, notices and flow types from the local database.
public class ApprovalDao {

    // 通讯录查询的列
    private static final String[] contactColumns = { "display_name", "data1", "photo_id", "contact_id" };


    private final CharacterParser characterParser = CharacterParser.getInstance();
    private ArrayList<String> cachedNames = new ArrayList<String>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Every query goes through this handle, so it must be assigned before any method is called.
     */
    protected QihuaJni jni;

    /**
     * 查询会议通知
     */
    public ConfNoticeSummary findConfNoticeSummary(int id) {

        ConfNoticeSummary summary = null;
        // Only sent, undeleted summaries qualify; the newest by curtime is read. Returns null when
        // nothing matches.
        String sql =
                "select id,ServID,noticeid,senduser,sendName,subject,content,joinTime,joinPlace,JoinUser,docfile,localdocfile,recvdepartments,recvusers,URL,fwid,curtime,SendFlag,RecvFlag,SendStatus,Deleted,SeeFlag,draftflag from qihua_confnoticesummary where  noticeId = "
                        + id + " and Deleted = 0 and SendFlag = 1 order by curtime desc";
        long resultSet = jni.DBExecSql(sql);

        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else if (jni.DBGetRecordCount(resultSet) == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {

            summary = new ConfNoticeSummary();

            // Column indexes follow the select list above.
            summary.id = jni.DBGetIntValue(resultSet, 0, 0);
            summary.ServID = jni.DBGetIntValue(resultSet, 0, 1);
            summary.noticeid = jni.DBGetIntValue(resultSet, 0, 2);
            summary.senduser = jni.DBGetStrValue(resultSet, 0, 3);
            summary.sendName = jni.DBGetStrValue(resultSet, 0, 4);
            summary.subject = jni.DBGetStrValue(resultSet, 0, 5);

            summary.content = jni.DBGetStrValue(resultSet, 0, 6);
            summary.joinTime = jni.DBGetStrValue(resultSet, 0, 7);
            summary.joinPlace = jni.DBGetStrValue(resultSet, 0, 8);
            summary.JoinUser = jni.DBGetStrValue(resultSet, 0, 9);
            summary.docfile = jni.DBGetStrValue(resultSet, 0, 10);
            summary.localdocfile = jni.DBGetStrValue(resultSet, 0, 11);
            summary.recvdepartments = jni.DBGetStrValue(resultSet, 0, 12);
            summary.recvusers = jni.DBGetStrValue(resultSet, 0, 13);
            summary.URL = jni.DBGetStrValue(resultSet, 0, 14);
            summary.fwid = jni.DBGetIntValue(resultSet, 0, 15);
            summary.curtime = jni.DBGetStrValue(resultSet, 0, 16);
            summary.SendFlag = jni.DBGetIntValue(resultSet, 0, 17);
            summary.RecvFlag = jni.DBGetIntValue(resultSet, 0, 18);
            summary.SendStatus = jni.DBGetIntValue(resultSet, 0, 19);
            summary.Deleted = jni.DBGetIntValue(resultSet, 0, 20);
            summary.SeeFlag = jni.DBGetIntValue(resultSet, 0, 21);
            summary.draftflag = jni.DBGetIntValue(resultSet, 0, 22);

        }

        return summary;
    }

    /**
     * 查询会议通知类型
     */

    public ArrayList<IdNamePair> loadNoticeTypes(){
        ArrayList<IdNamePair> typeList = new ArrayList<>();
        // Ordered by SortIndex; returns an empty list when the query yields no handle.
        long resultSet = jni.DBExecSql(" select TypeId,TypeName from qihua_confnoticetype order by SortIndex");

        if (resultSet != 0) {
            int count = jni.DBGetRecordCount(resultSet);
            for(int i=0;i<count;i++){
                IdNamePair temp = new IdNamePair();
                temp.id = jni.DBGetIntValue(resultSet,i,0);
                temp.name = jni.DBGetStrValue(resultSet,i,1);
                typeList.add(temp);
            }
            jni.DBRelease(resultSet);

        }
        return typeList;
    }



    /**
     * 查询用户设备
     */
    public ArrayList<Device> loadUserDevices() {
        StringBuilder sb = new StringBuilder();
        // Newest login first; column indexes below follow this select list.
        sb.append("select").append(" DeviceID,DevType,MClientV,MBrand,MModel,PClientV,PWinInfo,ISBlack,LoginTime ")
                .append("from qihua_userdevice order by LoginTime desc");

        ArrayList<Device> ds = new ArrayList<Device>();

        long resultSet = jni.DBExecSql(sb.toString());

        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {

            int count = jni.DBGetRecordCount(resultSet);

            if (count == 0) {
                jni.DBRelease(resultSet);// 释放资源
            } else {
                Device d = null;
                for (int i = 0; i < count; i++) {
                    d = new Device();
                    d.DeviceID = jni.DBGetStrValue(resultSet, i, 0);
                    d.DevType = jni.DBGetIntValue(resultSet, i, 1);

                    d.MClientV = jni.DBGetStrValue(resultSet, i, 2);
                    d.MBrand = jni.DBGetStrValue(resultSet, i, 3);
                    d.MModel = jni.DBGetStrValue(resultSet, i, 4);

                    d.PClientV = jni.DBGetStrValue(resultSet, i, 5);
                    d.PWinInfo = jni.DBGetStrValue(resultSet, i, 6);
                    d.ISBlack = jni.DBGetIntValue(resultSet, i, 7);
                    d.LoginTime = jni.DBGetStrValue(resultSet, i, 8);

                    ds.add(d);
                }

                jni.DBRelease(resultSet);// 释放资源

            }

        }

        return ds;
    }

    // 加载业务类型名称列表
    public List<CountedText> loadFlowTypeNames(int type) {
        // Each CountedText carries type in id and subtype in count, ordered by creation time.
        // Empty list when nothing matches.
        String sql = "select type,subtype,name from qihua_flowtypetoname where type = " + type + " order by crtime";
        List<CountedText> types = new ArrayList<CountedText>();

        long resultSet = jni.DBExecSql(sql);

        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {

            int count = jni.DBGetRecordCount(resultSet);

            if (count == 0) {
                jni.DBRelease(resultSet);// 释放资源
            } else {
                CountedText ft = null;
                for (int i = 0; i < count; i++) {
                    ft = new CountedText();
                    ft.id = jni.DBGetIntValue(resultSet, i, 0);
                    ft.count = jni.DBGetIntValue(resultSet, i, 1);
                    ft.text = jni.DBGetStrValue(resultSet, i, 2);
                    types.add(ft);
                }
            }

        }

        return types;
    }


    /**
     * 流程表查询的列
     */
    private String yqflowColumns() {
            // Must keep the same order and count (39 columns) as the index reads in
            // queryYqflowInfos.
            return  " id, ServID, flowtype, starttime, endtime, reason, docfile, LocalDocFile, isfast, approvalusers, exeuser, usecartype, driverman, fromplace, toplace, passplace, personcount, sealtype, sealcount, Revoke, RevokeTime, revokename, crtime, sendflag, recvflag, sendstatus, deleted, seeflag, draftflag, approvflag,handleflag, handlefinish,sendUser,sendname,handlestate,updatetime,prompttext,handletext,canceldesc ";
    }

    private String aliasedYqflowColumns() {
        // Same order as yqflowColumns(), except that position 34 is b.state from
        // qihua_flowapproval. Through queryYqflowInfos it therefore lands in handlestate, so flows
        // from queryApprovalYqflows carry this user's approval state there instead of the flow's
        // handling state.
        return " a.id, a.ServID, a.flowtype, a.starttime, a.endtime, a.reason, a.docfile, a.LocalDocFile, a.isfast, a.approvalusers, a.exeuser, a.usecartype, a.driverman, a.fromplace, a.toplace, a.passplace, a.personcount, a.sealtype, a.sealcount, a.Revoke, a.RevokeTime, a.revokename, a.crtime, a.sendflag, a.recvflag, a.sendstatus, a.deleted, a.seeflag, a.draftflag,  a.approvflag,a.handleflag, a.handlefinish, a.sendUser, a.sendname,b.state,a.updatetime,a.prompttext,a.handletext,a.canceldesc ";
    }

    /**
     * Maps one row per flow by column position, so indexes 0 to 38 must follow the order of
     * yqflowColumns() or aliasedYqflowColumns(). Adding, removing or moving a column in either
     * list shifts every later field. Returns an empty list when the query yields no handle or no
     * rows.
     */
    public List<YqflowInfo> queryYqflowInfos(String sql) {
        List<YqflowInfo> flows = new ArrayList<YqflowInfo>();
        long resultSet = jni.DBExecSql(sql);
        if (resultSet == 0) {
            jni.DBRelease(resultSet);

        } else {
            int count = jni.DBGetRecordCount(resultSet);
            if (count == 0) {
                jni.DBRelease(resultSet);
            } else {
                for (int i = 0; i < count; i++) {
                    YqflowInfo info = new YqflowInfo();
                    info.ID = jni.DBGetIntValue(resultSet, i, 0);
                    info.servID = jni.DBGetIntValue(resultSet, i, 1);
                    info.flowtype = jni.DBGetIntValue(resultSet, i, 2);
                    info.startTime = jni.DBGetStrValue(resultSet, i, 3);
                    info.endTime = jni.DBGetStrValue(resultSet, i, 4);
                    info.reason = jni.DBGetStrValue(resultSet, i, 5);
                    info.docfile = jni.DBGetStrValue(resultSet, i, 6);
                    info.localDocFile = jni.DBGetStrValue(resultSet, i, 7);
                    info.isFast = jni.DBGetIntValue(resultSet, i, 8);
                    info.approvalUsers = jni.DBGetStrValue(resultSet, i, 9);
                    info.exeuser = jni.DBGetStrValue(resultSet, i, 10);
                    info.useCarType = jni.DBGetIntValue(resultSet, i, 11);
                    info.driverMan = jni.DBGetStrValue(resultSet, i, 12);
                    info.fromPlace = jni.DBGetStrValue(resultSet, i, 13);
                    info.toPlace = jni.DBGetStrValue(resultSet, i, 14);
                    info.passPlace = jni.DBGetStrValue(resultSet, i, 15);
                    info.personCount = jni.DBGetIntValue(resultSet, i, 16);
                    info.sealType = jni.DBGetIntValue(resultSet, i, 17);
                    info.sealCount = jni.DBGetIntValue(resultSet, i, 18);
                    info.revoke = jni.DBGetIntValue(resultSet, i, 19);

                    info.revokeTime = jni.DBGetStrValue(resultSet, i, 20);
                    String revokeName = jni.DBGetStrValue(resultSet, i, 21);
                    info.revokeName = revokeName;
                    info.crtime = jni.DBGetStrValue(resultSet, i, 22);
                    info.sendFlag = jni.DBGetIntValue(resultSet, i, 23);
                    info.recvFlag = jni.DBGetIntValue(resultSet, i, 24);
                    info.sendStatus = jni.DBGetIntValue(resultSet, i, 25);
                    info.deleted = jni.DBGetIntValue(resultSet, i, 26);
                    info.seeFlag = jni.DBGetIntValue(resultSet, i, 27);
                    info.draftFlag = jni.DBGetIntValue(resultSet, i, 28);
                    info.approvflag = jni.DBGetIntValue(resultSet, i, 29);
                    info.handleflag = jni.DBGetIntValue(resultSet, i, 30);
                    info.handleFinish = jni.DBGetIntValue(resultSet, i, 31);
                    info.sendUser = jni.DBGetIntValue(resultSet, i, 32);
                    info.sendname = jni.DBGetStrValue(resultSet, i, 33);
                    info.handlestate = jni.DBGetIntValue(resultSet, i, 34);
                    info.updatetime = jni.DBGetStrValue(resultSet, i, 35);
                    info.prompttext = jni.DBGetStrValue(resultSet, i, 36);
                    info.handletext = jni.DBGetStrValue(resultSet, i, 37);
                    info.canceldesc = jni.DBGetStrValue(resultSet, i, 38);

                    flows.add(info);

                }
            }

        }

        return flows;
    }
    public void softDeleteYqflow(int flowid){
        // Marks the row deleted instead of removing it; list and count queries filter on deleted =
        // 0, so the flow drops out of them.
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = "+flowid;
        long resultSet = jni.DBExecSql(sql);
        jni.DBRelease(resultSet);
    }

    /**
     * 按状态查询发起的流程
     */

    public List<YqflowInfo> queryYqflowsByCategory(int type,int subtype) {
        String con = " ";

        // Types 1 to 4 exclude drafts and revoked flows and pick handling states: 1 = 0, 2 = 2 or
        // 3, 3 = 1, 4 = 4, 5 or 7. Type 5 collects drafts, revoked flows and handlestate 6. Any
        // other type adds no state filter.
        switch (type){
            case 1:
                con += " and draftflag != 1 and Revoke != 1 and handlestate = 0 ";
                break;
            case 2:
                con += " and draftflag != 1 and Revoke != 1 and ( handlestate = 2 or handlestate = 3 ) ";
                break;
            case 3:
                con += " and draftflag != 1 and Revoke != 1 and handlestate = 1 ";
                break;
            case 4:
                con += " and draftflag != 1 and Revoke != 1 and ( handlestate = 4 or handlestate = 5 or handlestate = 7 ) ";
                break;
            case 5:
                con += " and ( draftflag = 1 or Revoke = 1 or handlestate = 6 ) ";
                break;
            default:
                break;
        }
        // A subtype of 0 means all flow types.
        if(subtype!=0){
            con += " and flowtype = "+ subtype +" ";
        }
        String sql = "select " + yqflowColumns() +
                " from qihua_yqflowinfo where deleted = 0 and sendStatus = 0 and sendFlag = 1 " + con + " order by crtime desc ";

        return queryYqflowInfos(sql);
    }


    /**
     * 查询与用户相关的流程
     */

    public  List<YqflowInfo> queryUserYqflows(int subType,int userId) {

        // A flow belongs to the user when it was sent by this client, is to be handled here, or
        // names this user as driver.
        String con = " and (sendFlag = 1 or handleflag = 1 or driverman =" + userId +") ";

        // Only subtypes 1 and 2 narrow by flow type; any other value returns all types.
        switch (subType) {
            case 1:
                con += " and flowtype = 1 ";
                break;
            case 2:
                con += " and flowtype = 2 ";
                break;
            default:
                break;
        }

        String sql = "select " + yqflowColumns()
                + " from qihua_yqflowinfo where  deleted = 0 and revoke = 0 and draftflag = 0 and sendstatus = 0 " + con
                + " order by updatetime desc ";

        return queryYqflowInfos(sql);
    }

    /**
     * 查询我审批的
     */
    public List<YqflowInfo> queryApprovalYqflows(int filter,int subType, int userId) {

        String con = " and b.userid = "+userId+" ";
        // Filter 1 to 4 selects approval state filter-1; for example, filter 3 gives b.state = 2.
        // Any other filter applies no state condition and also keeps revoked flows.
        switch (filter) {// 1 到 4 对应审批状态 0 到 3
            case 1:
            case 2:
            case 3:
            case 4:
                con += " and a.revoke!=1 and b.state = " + (filter-1) + " ";
                break;
            default:
                break;
        }

        if (subType != 0) {
            con += " and flowtype = " + subType + " ";
        }

        // Only approver rows (usertype 0) for this user are joined, so a flow appears once per
        // matching approval row of that user.
        String sql = "select " + aliasedYqflowColumns()
                + " from qihua_yqflowinfo a INNER JOIN qihua_flowapproval b ON a.id = b.flowID  where a.deleted = 0 and a.sendstatus = 0 and approvflag = 1 and b.usertype = 0 "
                + con + " order by a.crtime desc ";

        return queryYqflowInfos(sql);
    }


    /**
     * 查询需要处理的流程
     */
    public List<YqflowInfo> queryHandledYqflows(int filter ,int subType) {

        String con = " and handleflag = 1  ";

        // Filter 1 is handlestate 1, filter 2 is states 4, 5 or 7; other values return every flow
        // marked for handling.
        switch (filter) {
            case 1:
                con += " and handlestate = 1 ";
                break;
            case 2:
                con += " and (handlestate = 4 or handlestate =5 or handlestate = 7) ";
                break;

            default:
                break;
        }

        if (subType != 0) {
            con += " and flowtype = " + subType + " ";
        }

        String sql = "select " + yqflowColumns()
                + " from qihua_yqflowinfo where deleted = 0 " + con
                + " order by crtime desc ";

        return queryYqflowInfos(sql);
    }


    public List<Notice> searchNotices(String key, int startIndex) {
        List<Notice> list = new ArrayList<>();

        // 转义单引号，避免关键字破坏语句
        String safeKey = TextUtils.isEmpty(key) ? key : key.replace("'", "''");
        String condition = " and n.Subject like '%" + safeKey + "%' ";

        // The left join keeps notices that have no conference summary, or whose summary is
        // deleted, so notices already shown as conference notices are left out.
        String sql = "select n.ID,n.Subject,n.Summary,n.URL,n.content,n.sendname,n.CreateTime,n.Type " +
                " from qihua_noticeinfo n LEFT JOIN qihua_confnoticesummary c ON n.ServID = c.noticeid " +
                " where (c.noticeid IS NULL or c.Deleted = 1)" +
                //条件
                (!TextUtils.isEmpty(key) ? " and n.Deleted = 0 and n.SendFlag = 1 and n.draftflag = 0 " +
                        " and n.SendStatus = 0 and n.Revoke = 0 and n.fwid = 0 and n.modifyid = 0 and n.Type = 2 and n.subtype = 1  " + condition
                        : " and n.Deleted = 0 and n.SendFlag = 1 and n.draftflag = 0 " +
                        " and n.SendStatus = 0 and n.Revoke = 0 and n.fwid = 0 and n.modifyid = 0 and n.Type = 2 and n.subtype = 1  " ) +
                " order by CreateTime desc limit " + startIndex + " ,10";

        long resultSet = jni.DBExecSql(sql);

        if (resultSet == 0) {
            jni.DBRelease(resultSet);

        } else {

            int count = jni.DBGetRecordCount(resultSet);

            if (count == 0) {
                jni.DBRelease(resultSet);
            } else {

                for (int i = 0; i < count; i++) {
                    Notice notice = new Notice();

                    notice.ID = jni.DBGetIntValue(resultSet, i, 0);
                    notice.Subject = jni.DBGetStrValue(resultSet, i, 1);
                    notice.Summary = jni.DBGetStrValue(resultSet, i, 2);
                    notice.URL = jni.DBGetStrValue(resultSet, i, 3);
                    notice.content = jni.DBGetStrValue(resultSet, i, 4);
                    notice.sendname = jni.DBGetStrValue(resultSet, i, 5);
                    notice.CreateTime = jni.DBGetStrValue(resultSet, i, 6);
                    notice.Type = jni.DBGetStrValue(resultSet, i, 7);
                    list.add(notice);
                }
            }
        }
        return list;
    }


    public YqflowInfo findYqflowById(int id) {
        // Unlike the list queries, this has no deleted or status filter, so soft-deleted flows are
        // still found. Returns the first matching row, or null when there is none.
        String sql = "select " + yqflowColumns() +
                " from qihua_yqflowinfo where id = " + id;
        List<YqflowInfo> infos  = queryYqflowInfos(sql);
        if(infos!=null && infos.size()>0){
            return infos.get(0);
        }else{
            return null;
        }
    }

    public YqflowInfo findYqflowByServId(int servId){
        // Same as findYqflowById but keyed by the server id; returns null when nothing matches.
        String sql = "select " + yqflowColumns() +
                " from qihua_yqflowinfo where ServID = " + servId;
        List<YqflowInfo> infos  = queryYqflowInfos(sql);
        if(infos!=null && infos.size()>0){
            return infos.get(0);
        }else{
            return null;
        }
    }


    public CountedText findFlowTypeName(int type, int subtype) {

        CountedText ft = null;
        // id holds type and count holds subtype, not a count. With several rows the earliest by
        // crtime wins; returns null when there is no match.
        String sql = "select type,subtype,name from qihua_flowtypetoname where type = " + type + " and subtype = " + subtype + " order by crtime";

        long resultSet = jni.DBExecSql(sql);

        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {

            int count = jni.DBGetRecordCount(resultSet);

            if (count == 0) {
                jni.DBRelease(resultSet);// 释放资源
            } else {

                ft = new CountedText();
                ft.id = jni.DBGetIntValue(resultSet, 0, 0);
                ft.count = jni.DBGetIntValue(resultSet, 0, 1);
                ft.text = jni.DBGetStrValue(resultSet, 0, 2);
            }

        }

        return ft;
    }

    /**
     * 获取用户在流程中的审批记录
     */
    public Flowapproval findFlowApproval(int flowId, int userId) {

        Flowapproval ft = null;
        // Only approver rows (userType 0) are read; the earliest by crtime is returned, or null.
        String sql = "select flowID,userid ,usertype ,state,content,sortorder,crtime from qihua_flowapproval where flowID = "
                + flowId + " and userType = 0 and userid = " + userId + " order by crtime";

        long resultSet = jni.DBExecSql(sql);

        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {

            int count = jni.DBGetRecordCount(resultSet);

            if (count == 0) {

                jni.DBRelease(resultSet);// 释放资源
            } else {

                ft = new Flowapproval();
                ft.flowID = jni.DBGetIntValue(resultSet, 0, 0);
                ft.userid = jni.DBGetIntValue(resultSet, 0, 1);
                ft.usertype = jni.DBGetIntValue(resultSet, 0, 2);
                ft.state = jni.DBGetIntValue(resultSet, 0, 3);
                ft.content = jni.DBGetStrValue(resultSet, 0, 4);
                ft.sortorder = jni.DBGetIntValue(resultSet, 0, 5);
                ft.crtime = jni.DBGetStrValue(resultSet, 0, 6);
            }

        }

        return ft;
    }

    public void softDeleteYqflowInfo(int flowid){
        // Same statement as softDeleteYqflow.
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = "+flowid;
        long resultSet = jni.DBExecSql(sql);
        jni.DBRelease(resultSet);
    }


    /**
     * 流程司机列表，只保留能找到用户信息的
     */
    public List<UserEntry> loadFlowDrivers() {
        List<UserEntry> info = new ArrayList<UserEntry>();
        long resultSet = jni.DBExecSql("select userid,crtime from qihua_flowdriverinfo order by crtime desc");
        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {
            int count = jni.DBGetRecordCount(resultSet);
            if (count == 0) {
                jni.DBRelease(resultSet);// 释放资源

            } else {
                for (int i = 0; i < count; i++) {
                    UserEntry entry = new UserEntry();
                    // type holds the user id and title holds the creation time.
                    entry.type = jni.DBGetIntValue(resultSet, i, 0);
                    entry.title = jni.DBGetStrValue(resultSet, i, 1);
                    // Drivers whose user cannot be resolved here (getUserById returns null) are
                    // left out of the list.
                    entry.userInfo = getUserById(entry.type);

                    if (entry.userInfo != null) {
                        info.add(entry);
                    }

                }

            }
        }


        return info;

    }


    public int countYqflows(int type){
        String con = " ";
        switch (type){
            //我发起的
            case 1:
                con += " and sendFlag = 1 ";
                break;
            //我审批的
            case 2:
                con += " and approvflag = 1 ";
                break;
            //我处理的
            case 3:
                con += " and handleflag = 1 ";
                break;
            default:
                break;
        }
        // Counts only unseen flows (SeeFlag = 0), excluding drafts and revoked flows. The result
        // is the number of ID rows returned. Type 1 counts sent flows, 2 approvals, 3 handled
        // flows; any other type counts all. Returns 0 when the query yields no handle.
        String sql = "select ID from qihua_yqflowinfo where deleted = 0  and SeeFlag = 0 and SendStatus = 0 and draftflag != 1 and Revoke != 1 " + con ;
        int c = 0;
        long resultSet = jni.DBExecSql(sql);
        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {
            int count = jni.DBGetRecordCount(resultSet);
            c =count;
            jni.DBRelease(resultSet);// 释放资源
        }
        return c;

    }

    public int countPendingFlows(int type, int userId){
        String con = " ";
        switch (type){
            case 1:
                con += " and sendFlag = 1 and handlestate = 0 ";
                break;
            case 2:
                // Approval counts come from countPendingApprovals, not from the query below.
                return countPendingApprovals(userId);
            case 3:
                con += " and handleflag = 1 and handlestate = 1 ";
                break;
            default:
                break;
        }
        // Unlike countYqflows, seen flows are counted too; pending means handlestate 0 for sent
        // flows and 1 for handled ones.
        String sql = "select ID from qihua_yqflowinfo where deleted = 0  and SendStatus = 0 and draftflag != 1 and Revoke != 1 " + con ;
        int c = 0;
        long resultSet = jni.DBExecSql(sql);
        if (resultSet == 0) {
            jni.DBRelease(resultSet);// 释放资源
        } else {
            int count = jni.DBGetRecordCount(resultSet);
            c =count;
            jni.DBRelease(resultSet);// 释放资源
        }
        return c;

    }


}
