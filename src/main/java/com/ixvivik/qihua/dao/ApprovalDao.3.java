package com.ixvivik.qihua.dao;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;

/**
 * Data access for departments, users and chat messages. Every query returns a native result handle
 * that is released through jni.DBRelease once its rows are read.
 */
public class ApprovalDao {
    protected QihuaJni jni;
    private final CharacterParser characterParser = CharacterParser.getInstance();
    private ArrayList<String> idlistt=new ArrayList<String>();
    /**
     * methodName：loadDepartments
     * params：[iDepID, iFlag, iNodes, m_oDepartmentListTmp]
     * return: m_oDepartmentListTmp
     * description: 加载部门名单列表
     */
    public ArrayList<Department> loadDepartments(int iDepID, int iFlag, int iNodes, ArrayList<Department> m_oDepartmentListTmp)
    {
        // Only departments that are visible and not deleted are loaded. They are sorted by parent,
        // then pinned ones (istop=1) first with the newest toptime on top, then the rest by
        // SortOrder. iDepID and iFlag do not narrow the query.
        long iRes = jni.DBExecSql("select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag from qihua_department where "+
                "Deleted = 0 and SeeFlag = 1  order by parentid ,istop desc, case when istop=1 then toptime end desc, "+
                " case when istop=0 then SortOrder end " );
        // A zero handle means the query gave no result set, and the list comes back unchanged.
        if( iRes!=0L )
        {
            int iCount = jni.DBGetRecordCount(iRes);
            // Rows are appended to the caller's list, which is also the return value. Anything
            // already in it is kept, so passing the same list twice duplicates departments.
            for( int i=0; i<iCount; i++ )
            {
                Department _dept = new Department();
                _dept.NODE = iNodes;
                _dept.DeptID = jni.DBGetIntValue(iRes, i, 0);
                _dept.ParentID = jni.DBGetIntValue(iRes, i, 1);
                _dept.CompID = jni.DBGetIntValue(iRes, i, 2);
                _dept.Deptname = jni.DBGetStrValue(iRes, i, 3);
                _dept.Leader = jni.DBGetStrValue(iRes, i, 4);
                _dept.Notes = jni.DBGetStrValue(iRes, i, 5);
                // Column indexes follow the select list. SeeFlag (index 7) is selected but not
                // read.
                _dept.SortOrder = jni.DBGetIntValue(iRes, i, 6);
                m_oDepartmentListTmp.add(_dept);
            }
            jni.DBRelease(iRes);
        }
        return m_oDepartmentListTmp;

    }
    public ArrayList<UserInfor> searchUsers(String sSearchContent) {
        return searchUserInfos(sSearchContent, false);
    }

    public ArrayList<UserInfor> searchUserInfos(String sSearchContent, boolean bTag) {
        ArrayList<UserInfor> m_oSearchList =new ArrayList<>();
        // The search text is upper-cased and single quotes are doubled so it stays inside the
        // quoted LIKE literals. For example, O'b becomes O''B. A null search text throws here.
        sSearchContent = sSearchContent.toUpperCase().replace("'", "''");
        String sSeeFlag="";
        // With bTag the extra userState != 1 condition is added. Both branches require a visible
        // employee row in a visible department and a user that is not deleted.
        if (bTag){
            sSeeFlag = " userState != 1  and ";
            sSeeFlag +=" (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 and a.deleted = 0 and ";
        }else {
            sSeeFlag += " (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 and a.deleted = 0 and ";
        }
        // s1 is a prefix match on FullSpell. The others match the text anywhere in their column.
        String s1 = " a.FullSpell like '" + sSearchContent + "%' ";
        String s2 = " a.FullSpell like '%" + sSearchContent + "%' ";
        String s3 = " a.InitSpell like '%" + sSearchContent + "%' ";
        String s4 = " a.name like '%" + sSearchContent + "%' ";
        String s5= " a.mobile like '%" + sSearchContent + "%' ";
        String s6= " a.position like '%" + sSearchContent + "%' ";
        //用户id,公司id,账号,手机号码,电话分机号,密码,姓名,全拼,简拼,邮箱,电话1,电话2,性别,生日,职位,住址,邮政编码,备注,角色,级别,序列,铃音ID,照片ID,用户头像
        //电话本URI,删除,创建时间,更新时间,可见标志,电话3,用户状态,部门id
        //group by a.userid 去重，按匹配方式排序
        String sql="select  a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.PhoneExt,a.Name," +
                "a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,a.Gender,a.Birthday," +
                "a.Position,a.Address,a.Postcode,a.Note,a.UserRole,a.UserLevel," +
                "a.UserSerial,a.Ringtone_id,a.photo_id,a.user_icon,a.PhoneBookUri," +
                "a.Deleted,a.CreateTime,a.UpdateTime,a.SeeFlag,a.Phone3,a.userstate,b.DeptId  from qihua_userinfo a, qihua_employees b,qihua_department c  where "+
                sSeeFlag+" ( "+s3+ " or " +s1 +" or "+s2+ " or "+s4+  " or "+ s5+" or "+s6+" ) group by a.userid order by " +
                "(case  when " + s3 + " then 1  when "+ s1 +" then 2  when "+ s2 +" then 3  " +
                "when "+ s4 +" then 4  when "+ s5 +" then 5  when "+ s6 +" then 6 end ) ";
        long iRes = jni.DBExecSql(sql);
        if( iRes==0L )
            jni.DBRelease(iRes);
        else
        {
            int iCount = jni.DBGetRecordCount(iRes);
            int i=0;
            for( ; i<iCount; i++ )
            {
                // Indexes must stay in step with the select list above. Adding or removing a
                // column shifts every later index.
                UserInfor _user = new UserInfor();
                _user.UserID = jni.DBGetIntValue(iRes, i, 0);
                _user.CompID = jni.DBGetIntValue(iRes, i, 1);
                _user.Account = jni.DBGetStrValue(iRes, i, 2);
                _user.Mobile = jni.DBGetStrValue(iRes, i, 3);
                _user.PhoneExt = jni.DBGetStrValue(iRes, i, 4);
                _user.Password = jni.DBGetStrValue(iRes, i, 5);
                _user.Name = jni.DBGetStrValue(iRes, i, 6);
                _user.FullSpell = jni.DBGetStrValue(iRes, i, 7);
                _user.InitSpell = jni.DBGetStrValue(iRes, i, 8);
                _user.Email = jni.DBGetStrValue(iRes, i, 9);
                _user.Phone1 = jni.DBGetStrValue(iRes, i, 10);
                _user.Phone2 = jni.DBGetStrValue(iRes, i, 11);
                _user.Gender = jni.DBGetIntValue(iRes, i, 12);
                _user.Birthday = jni.DBGetStrValue(iRes, i, 13);
                _user.Position = jni.DBGetStrValue(iRes, i, 14);
                _user.Address = jni.DBGetStrValue(iRes, i, 15);
                _user.Postcode = jni.DBGetStrValue(iRes, i, 16);
                _user.Note = jni.DBGetStrValue(iRes, i, 17);
                _user.UserRole = jni.DBGetIntValue(iRes, i, 18);
                _user.UserLevel = jni.DBGetIntValue(iRes, i, 19);
                _user.UserSerial = jni.DBGetIntValue(iRes, i, 20);
                _user.Ringtone_id = jni.DBGetIntValue(iRes, i, 21);
                _user.photo_id = jni.DBGetIntValue(iRes, i, 22);
                _user.user_icon = jni.DBGetStrValue(iRes, i, 23);
                _user.PhoneBookUri = jni.DBGetStrValue(iRes, i, 24);
                _user.Deleted = jni.DBGetIntValue(iRes, i, 25);
                _user.CreateTime = jni.DBGetStrValue(iRes, i, 26);
                _user.UpdateTime = jni.DBGetStrValue(iRes, i, 27);
                _user.SeeFlag =  jni.DBGetIntValue(iRes, i, 28);
                _user.Phone3 = jni.DBGetStrValue(iRes, i, 29);
                _user.userstate = jni.DBGetIntValue(iRes, i, 30);
                _user.deptid= jni.DBGetIntValue(iRes, i, 31);
                m_oSearchList.add(_user);
            }
            jni.DBRelease(iRes);
        }

        return m_oSearchList;
    }

    /**
     * methodName：loadMessagePage
     * params：[sMyAccount, iStartID, iCount, seqId]
     * return: java.util.ArrayList<com.ixvivik.qihua.enty.Message>
     * description: 分页加载消息列表
     */
    public ArrayList<Message> loadMessagePage(String sMyAccount, int iStartID, int iCount, int seqId) {
        ArrayList<Message> _return = new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        // sMyAccount sits inside double quotes, so escapeDoubleQuoted doubles any double quote in
        // it. The offset is iStartID * iCount + seqId. For example, page 2 with 20 rows and seqId
        // 3 skips 43 rows and returns the next 20, newest first.
        long iRes = jni.DBExecSql("select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser" +
                ",content,localpath,font,unzipurl,unzipflag from qihua_message where Deleted = 0 and  " +
                "touser=\""+sMyAccount+"\" order by sendtime desc  limit "+((iStartID * iCount) + seqId)+","+iCount + " ");
        if( iRes!=0L )
        {
            // This select has no filesize or localsend, so index 15 is font (read into imageSize),
            // then unzipurl and unzipflag follow.
            int icount = jni.DBGetRecordCount(iRes);
            for( int i=0; i<icount; i++ )
            {
                Message message = new Message();
                message.duration=jni.DBGetStrValue(iRes, i, 0);
                message.deviceType=jni.DBGetIntValue(iRes, i, 1);
                message.filepath=jni.DBGetStrValue(iRes, i, 2);
                message.fromuser=jni.DBGetStrValue(iRes, i, 3);
                message.ID=jni.DBGetIntValue(iRes, i, 4);
                message.issend=jni.DBGetIntValue(iRes, i, 5);
                message.msgid=jni.DBGetIntValue(iRes, i, 6);
                message.msgtype=jni.DBGetIntValue(iRes, i, 7);
                message.seeflag=jni.DBGetIntValue(iRes, i, 8);
                message.sendfail=jni.DBGetIntValue(iRes, i, 9);
                message.sendtime=jni.DBGetStrValue(iRes, i, 10);
                message.totype=jni.DBGetIntValue(iRes, i, 11);
                message.touser=jni.DBGetStrValue(iRes, i, 12);
                message.content=jni.DBGetStrValue(iRes, i, 13);
                message.localpath=jni.DBGetStrValue(iRes, i, 14);
                message.imageSize=jni.DBGetStrValue(iRes, i, 15);
                message.unzipurl=jni.DBGetStrValue(iRes, i, 16);
                message.unzipflag=jni.DBGetIntValue(iRes, i, 17);
                // The sender lookup runs once per row while this result handle is still open.
                message.userInfor = getUserByAccount(message.fromuser);
                _return.add(message);
            }
            jni.DBRelease(iRes);
        }
        return _return;
    }
    /**
     * methodName：searchMessagesByContent
     * params：[sMyAccount, sSendTime]
     * return: java.util.ArrayList<com.ixvivik.qihua.enty.Message>
     * description: 消息列表页面搜索本地联系记录
     */
    public ArrayList<Message> searchMessagesByContent(String sMyAccount,String sSendTime) {
        ArrayList<Message> m_oSearchList =new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        // sSendTime is used as the search key. Single quotes are doubled for the LIKE literal. A
        // null key is concatenated as the text null.
        String sKey = sSendTime == null ? null : sSendTime.replace("'", "''");
        // Text messages (msgtype 0) are matched on content. All other types are matched on
        // filepath.
        String sBrandWhere=" (( msgtype=0 and content like '%"+sKey+"%') or ( msgtype!=0 and filepath like '%"+sKey+"%'))";
        long iRes = jni.DBExecSql("select duration,deviceType,filepath,fromuser,id,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser" +
                ",content,localpath,font,unzipurl,unzipflag from qihua_message where Deleted = 0 and " +
                "touser=\""+sMyAccount+"\" and "+sBrandWhere+ " order by sendtime asc");
        if( iRes!=0L )
        {
            int iCount = jni.DBGetRecordCount(iRes);
            for( int i=0; i<iCount; i++ )
            {
                Message message = new Message();
                message.duration=jni.DBGetStrValue(iRes, i, 0);
                message.deviceType=jni.DBGetIntValue(iRes, i, 1);
                message.filepath=jni.DBGetStrValue(iRes, i, 2);
                message.fromuser=jni.DBGetStrValue(iRes, i, 3);
                message.ID=jni.DBGetIntValue(iRes, i, 4);
                message.issend=jni.DBGetIntValue(iRes, i, 5);
                message.msgid=jni.DBGetIntValue(iRes, i, 6);
                message.msgtype=jni.DBGetIntValue(iRes, i, 7);
                message.seeflag=jni.DBGetIntValue(iRes, i, 8);
                message.sendfail=jni.DBGetIntValue(iRes, i, 9);
                message.sendtime=jni.DBGetStrValue(iRes, i, 10);
                message.totype=jni.DBGetIntValue(iRes, i, 11);
                message.touser=jni.DBGetStrValue(iRes, i, 12);
                message.content=jni.DBGetStrValue(iRes, i, 13);
                message.localpath=jni.DBGetStrValue(iRes, i, 14);
                message.imageSize=jni.DBGetStrValue(iRes, i, 15);
                message.unzipurl=jni.DBGetStrValue(iRes, i, 16);
                message.unzipflag=jni.DBGetIntValue(iRes, i, 17);
                message.userInfor = getUserByAccount(message.fromuser);
                m_oSearchList.add(message);
            }
            jni.DBRelease(iRes);
        }
        return m_oSearchList;
    }
    public ArrayList<Message> loadChatHistoryPage(String sMyAccount, String sTargetAccount, int iStartID, int iCount, int seqId) {
        ArrayList<Message> _return = new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        sTargetAccount = escapeDoubleQuoted(sTargetAccount);
        // This covers both directions of one conversation. Paging works as in loadMessagePage, but
        // this select also has filesize, so the indexes after 15 differ from loadMessagePage.
        long iRes = jni.DBExecSql(" select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime," +
                "totype,touser,content,localpath,font,filesize,unzipurl,unzipflag from qihua_message where  Deleted = 0 and  " +
                "((touser=\""+sTargetAccount+"\" and fromuser=\""+sMyAccount+"\" ) or (touser=\""+sMyAccount+"\"" +
                " and fromuser=\""+sTargetAccount+"\" ))  order by sendtime desc  limit "+((iStartID * iCount) + seqId)+","+iCount);
        if( iRes!=0L )
        {
            int icount = jni.DBGetRecordCount(iRes);
            for( int i=0; i<icount; i++ )
            {
                Message message = new Message();
                message.duration=jni.DBGetStrValue(iRes, i, 0);
                message.deviceType=jni.DBGetIntValue(iRes, i, 1);
                message.filepath=jni.DBGetStrValue(iRes, i, 2);
                message.fromuser=jni.DBGetStrValue(iRes, i, 3);
                message.ID=jni.DBGetIntValue(iRes, i, 4);
                message.issend=jni.DBGetIntValue(iRes, i, 5);
                message.msgid=jni.DBGetIntValue(iRes, i, 6);
                message.msgtype=jni.DBGetIntValue(iRes, i, 7);
                message.seeflag=jni.DBGetIntValue(iRes, i, 8);
                message.sendfail=jni.DBGetIntValue(iRes, i, 9);
                message.sendtime=jni.DBGetStrValue(iRes, i, 10);
                message.totype=jni.DBGetIntValue(iRes, i, 11);
                message.touser=jni.DBGetStrValue(iRes, i, 12);
                message.content=jni.DBGetStrValue(iRes, i, 13);
                message.localpath=jni.DBGetStrValue(iRes, i, 14);
                message.imageSize=jni.DBGetStrValue(iRes, i, 15);
                message.filesize=jni.DBGetIntValue(iRes, i, 16);
                message.unzipurl=jni.DBGetStrValue(iRes, i, 17);
                message.unzipflag=jni.DBGetIntValue(iRes, i, 18);
                message.userInfor = getUserByAccount(message.fromuser);
                _return.add(message);
            }
            jni.DBRelease(iRes);
        }
        return _return;
    }
    public ArrayList<Message> loadNewChatMessages(String sMyAccount, String sTargetAccount, int startId,int flag) {
        ArrayList<Message> _return = new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        sTargetAccount = escapeDoubleQuoted(sTargetAccount);
        long iRes;
        // flag 1 returns the conversation in both directions. Any other flag returns every message
        // addressed to sTargetAccount, from any sender. In both cases only rows with ID above
        // startId are returned, ordered by sendtime rather than ID.
        if (flag==1){
            iRes =jni.DBExecSql(" select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime," +
                    "totype,touser,content,localpath,font,filesize,localsend,unzipurl,unzipflag from qihua_message where  Deleted = 0 and" +
                    " ID > "+ startId+" and ((touser=\""+sTargetAccount+"\" and fromuser=\""+sMyAccount+"\" ) or (touser=\""+sMyAccount+"\"" +
                    " and fromuser=\""+sTargetAccount+"\" ))  order by sendtime desc ");
        }else {
            iRes = jni.DBExecSql("select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime" +
                    ",totype,touser,content,localpath,font,filesize,localsend,unzipurl,unzipflag from qihua_message where Deleted = 0 and" +
                    " ID > "+ startId+" and  touser=\""+sTargetAccount+"\" order by sendtime desc  ");
        }
        if( iRes!=0L )
        {
            int iCount = jni.DBGetRecordCount(iRes);
            for( int i=0; i<iCount; i++ )
            {
                Message message = new Message();
                message.duration=jni.DBGetStrValue(iRes, i, 0);
                message.deviceType=jni.DBGetIntValue(iRes, i, 1);
                message.filepath=jni.DBGetStrValue(iRes, i, 2);
                message.fromuser=jni.DBGetStrValue(iRes, i, 3);
                message.ID=jni.DBGetIntValue(iRes, i, 4);
                message.issend=jni.DBGetIntValue(iRes, i, 5);
                message.msgid=jni.DBGetIntValue(iRes, i, 6);
                message.msgtype=jni.DBGetIntValue(iRes, i, 7);
                message.seeflag=jni.DBGetIntValue(iRes, i, 8);
                message.sendfail=jni.DBGetIntValue(iRes, i, 9);
                message.sendtime=jni.DBGetStrValue(iRes, i, 10);
                message.totype=jni.DBGetIntValue(iRes, i, 11);
                message.touser=jni.DBGetStrValue(iRes, i, 12);
                message.content=jni.DBGetStrValue(iRes, i, 13);
                message.localpath=jni.DBGetStrValue(iRes, i, 14);
                message.imageSize=jni.DBGetStrValue(iRes, i, 15);
                message.filesize=jni.DBGetIntValue(iRes, i, 16);
                // This select adds localsend, so unzipurl and unzipflag are at 18 and 19.
                message.localsend=jni.DBGetIntValue(iRes, i, 17);
                message.unzipurl=jni.DBGetStrValue(iRes, i, 18);
                message.unzipflag=jni.DBGetIntValue(iRes, i, 19);
                message.userInfor = getUserByAccount(message.fromuser);
                _return.add(message);
            }
            jni.DBRelease(iRes);

        }
        return _return;
    }
    public void updateLocalPath( int sMsgid,String fromuser,String touser,String sPath) {
        // Each text value is quoted with single quotes, so its single quotes are doubled. A null
        // argument is concatenated as the text null.
        String sSafePath = sPath == null ? null : sPath.replace("'", "''");
        String sFrom = fromuser == null ? null : fromuser.replace("'", "''");
        String sTo = touser == null ? null : touser.replace("'", "''");
        String ssql = "update qihua_message set localpath = '"+sSafePath+"' where msgid ="+sMsgid+" and fromuser='"+sFrom+"' and touser='"+sTo+"'";
        // The handle is released without checking the result.
        long result = jni.DBExecSql(ssql);
        jni.DBRelease(result);
    }
    public ArrayList<Message> searchChatMessages(String sMyAccount, String sTargetAccount, String sSendTime) {
        ArrayList<Message> m_oSearchList =new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        sTargetAccount = escapeDoubleQuoted(sTargetAccount);
        String sKey = sSendTime == null ? null : sSendTime.replace("'", "''");
        String sBrandWhere=" (( msgtype=0 and content like '%"+sKey+"%') or ( msgtype!=0 and filepath like '%"+sKey+"%'))";

        // sBrandWhere ends with a closing parenthesis, so no space is needed before "order by".
        // Keep that if the filter's ending changes.
        long iRes = jni.DBExecSql(" select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime," +
                "totype,touser,content,localpath,font,filesize,localsend,unzipurl,unzipflag from qihua_message where Deleted = 0 and " +
                "((touser=\""+sTargetAccount+"\" and fromuser=\""+sMyAccount+"\" ) or (touser=\""+sMyAccount+"\" and " +
                "fromuser=\""+sTargetAccount+"\" )) and "+sBrandWhere+ "order by sendtime asc ");
        if( iRes!=0L )
        {
            int iCount = jni.DBGetRecordCount(iRes);
            for( int i=0; i<iCount; i++ )
            {
                Message message = new Message();
                message.duration=jni.DBGetStrValue(iRes, i, 0);
                message.deviceType=jni.DBGetIntValue(iRes, i, 1);
                message.filepath=jni.DBGetStrValue(iRes, i, 2);
                message.fromuser=jni.DBGetStrValue(iRes, i, 3);
                message.ID=jni.DBGetIntValue(iRes, i, 4);
                message.issend=jni.DBGetIntValue(iRes, i, 5);
                message.msgid=jni.DBGetIntValue(iRes, i, 6);
                message.msgtype=jni.DBGetIntValue(iRes, i, 7);
                message.seeflag=jni.DBGetIntValue(iRes, i, 8);
                message.sendfail=jni.DBGetIntValue(iRes, i, 9);
                message.sendtime=jni.DBGetStrValue(iRes, i, 10);
                message.totype=jni.DBGetIntValue(iRes, i, 11);
                message.touser=jni.DBGetStrValue(iRes, i, 12);
                message.content=jni.DBGetStrValue(iRes, i, 13);
                message.localpath=jni.DBGetStrValue(iRes, i, 14);
                message.imageSize=jni.DBGetStrValue(iRes, i, 15);
                message.filesize=jni.DBGetIntValue(iRes, i, 16);
                message.localsend=jni.DBGetIntValue(iRes, i, 17);
                message.unzipurl=jni.DBGetStrValue(iRes, i, 18);
                message.unzipflag=jni.DBGetIntValue(iRes, i, 19);
                message.userInfor = getUserByAccount(message.fromuser);
                m_oSearchList.add(message);
            }
            jni.DBRelease(iRes);
        }
        return m_oSearchList;
    }
    public Message getMessageById(int MessageId){
        Message message=null;
        // The column order here differs from the other message queries: deviceType is at 0 and
        // duration at 3.
        long iRes = jni.DBExecSql("select deviceType,filepath,fromuser,duration,ID,issend,msgid,msgtype," +
                "seeflag,sendfail,sendtime,totype,touser,content,localpath,font,filesize,localsend,unzipurl,unzipflag from qihua_message where Deleted = 0 " +
                "and ID = "+MessageId);
        // The method returns null when the query yields no handle or no row. Only the first row is
        // read.
        if( iRes==0L )
            jni.DBRelease(iRes);
        else
        {
            int iCount = jni.DBGetRecordCount(iRes);
            MLog.i("mmm","iCount = "+iCount);
            if (iCount==0){
                jni.DBRelease(iRes);
            }else {
                message=new Message();
                message.deviceType=jni.DBGetIntValue(iRes, 0, 0);
                message.filepath=jni.DBGetStrValue(iRes, 0, 1);
                message.fromuser=jni.DBGetStrValue(iRes, 0, 2);
                message.duration=jni.DBGetStrValue(iRes, 0, 3);
                message.ID=jni.DBGetIntValue(iRes, 0, 4);
                message.issend=jni.DBGetIntValue(iRes, 0, 5);
                message.msgid=jni.DBGetIntValue(iRes, 0, 6);
                message.msgtype=jni.DBGetIntValue(iRes, 0, 7);
                message.seeflag=jni.DBGetIntValue(iRes, 0, 8);
                message.sendfail=jni.DBGetIntValue(iRes, 0, 9);
                message.sendtime=jni.DBGetStrValue(iRes, 0, 10);
                message.totype=jni.DBGetIntValue(iRes, 0, 11);
                message.touser=jni.DBGetStrValue(iRes, 0, 12);
                message.content=jni.DBGetStrValue(iRes, 0, 13);
                message.localpath=jni.DBGetStrValue(iRes, 0, 14);
                message.imageSize=jni.DBGetStrValue(iRes, 0, 15);
                message.filesize=jni.DBGetIntValue(iRes, 0, 16);
                message.localsend=jni.DBGetIntValue(iRes, 0, 17);
                message.unzipurl=jni.DBGetStrValue(iRes, 0, 18);
                message.unzipflag=jni.DBGetIntValue(iRes, 0, 19);
                message.userInfor = getUserByAccount(message.fromuser);
                jni.DBRelease(iRes);
            }
        }
        return message;
    }

    /**
     * Values embedded between double quotes get each double quote doubled. For example, a"b
     * becomes a""b. Null passes through as null.
     */
    private static String escapeDoubleQuoted(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }
}
