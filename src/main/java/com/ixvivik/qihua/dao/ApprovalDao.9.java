package com.ixvivik.qihua.dao;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and updates the notice, reply and reminder tables through native calls on jni. Every
 * DBExecSql handle is passed to DBRelease, including a handle of 0, before the method returns.
 */
public class ApprovalDao  {
	/**
	 * Must be set before any method is called, since every method dereferences it.
	 */
	protected QihuaJni jni;
    private static final String[] contactColumns = new String[] {
        "display_name",
        "data1",
        "photo_id",
        "contact_id"
    };
    private ArrayList<String> stringList = new ArrayList<>();
    /**
     * 搜索通知
     * @param type 0:收件箱，1，发件箱
     * @param keyword
     * @return
     */
	public ArrayList<TelNotice> searchNotices(int type,String keyword)
	{
		// 单引号转义，避免关键字破坏SQL语句
		String safeKeyword = keyword == null ? null : keyword.replace("'", "''");
		// A type of 0 gives the inbox (RecvFlag = 1), unseen first and then newest. Any other
		// value gives the sent box (sendflag = 1), newest first. A null keyword becomes the text
		// "null" in the pattern. An empty one matches every subject. % and _ in the keyword still
		// act as LIKE wildcards.
		String sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,"
				+ "StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify "
				+ "where Deleted = 0 and  "+(type == 0 ? "  RecvFlag = 1 and ( Subject like '%"+safeKeyword+"%') order by SeeFlag asc,CreateTime desc"
						:"  sendflag = 1 and ( Subject like '%"+safeKeyword+"%') order by CreateTime desc");
		ArrayList<TelNotice> list = new ArrayList<TelNotice>();
		long handle = jni.DBExecSql(sql);
		// A handle of 0 means the query failed, so the result is an empty list.
		if (handle == 0)
		{
			jni.DBRelease(handle);
			return list;
		}
		 long recordCount = jni.DBGetRecordCount(handle);
         // The column numbers below follow the order of the select list. Adding or moving a column
         // there means renumbering every read.
         for (int i = 0; i < recordCount; i++)
         {
        	 TelNotice tel = new TelNotice();
        	 tel.ID = jni.DBGetIntValue(handle, i, 0);
        	 tel.ServID = jni.DBGetIntValue(handle, i, 1);
        	 tel.Subject = jni.DBGetStrValue(handle, i, 2);
        	 tel.RecvUsers = jni.DBGetStrValue(handle, i, 3);
        	 tel.SendUser = jni.DBGetStrValue(handle, i, 4);
        	 tel.SendName = jni.DBGetStrValue(handle, i, 5);
        	 tel.CreateTime = jni.DBGetStrValue(handle, i, 6);
        	 tel.audiofile = jni.DBGetStrValue(handle, i, 7);
        	 tel.audiosize = jni.DBGetIntValue(handle, i, 8);	
        	 tel.audioduration = jni.DBGetIntValue(handle, i, 9);
        	 tel.NeedAnswer = jni.DBGetIntValue(handle, i, 10);
        	 tel.RepeatInteval = jni.DBGetIntValue(handle, i, 11);
        	 tel.RepeatTimes = jni.DBGetIntValue(handle, i, 12);
        	 tel.StopTime = jni.DBGetStrValue(handle, i, 13);
        	 tel.draftflag = jni.DBGetIntValue(handle, i, 14);
        	 tel.sendflag = jni.DBGetIntValue(handle, i, 15);
        	 // The RecvFlag column is stored in the lower-case field recvflag.
        	 tel.recvflag = jni.DBGetIntValue(handle, i, 16);
        	 tel.sendfail = jni.DBGetIntValue(handle, i, 17);
        	 tel.EndFlag = jni.DBGetIntValue(handle, i, 18);
        	 tel.mychoide = jni.DBGetIntValue(handle, i, 19);
        	 tel.Received = jni.DBGetStrValue(handle, i, 20);
        	 tel.NotReceive = jni.DBGetStrValue(handle, i, 21);
        	 tel.Joined = jni.DBGetStrValue(handle, i, 22);
        	 tel.NotJoin = jni.DBGetStrValue(handle, i, 23);
        	 tel.NotDecide = jni.DBGetStrValue(handle, i, 24);
        	 list.add(tel);
         }
         jni.DBRelease(handle);
         return list;
	}
	/**
	 * This never returns null. On a failed query the caller gets a blank TelNotice with default
	 * field values. Rows with Deleted = 1 are still found here.
	 */
	public TelNotice getNoticeById(int id)
	{
		TelNotice tel = new TelNotice();
		String sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,"
				+ "StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify " +
						"where id = "+id;
					
	long handle = jni.DBExecSql(sql);
	if (handle == 0)
	{
		jni.DBRelease(handle);
		return tel;
	}
	 
	tel.ID = jni.DBGetIntValue(handle, 0, 0);
	tel.ServID = jni.DBGetIntValue(handle, 0, 1);
	tel.Subject = jni.DBGetStrValue(handle, 0, 2);
	tel.RecvUsers = jni.DBGetStrValue(handle, 0, 3);
	tel.SendUser = jni.DBGetStrValue(handle, 0, 4);
	tel.SendName = jni.DBGetStrValue(handle, 0, 5);
	tel.CreateTime = jni.DBGetStrValue(handle, 0, 6);
	tel.audiofile = jni.DBGetStrValue(handle, 0, 7);
	tel.audiosize = jni.DBGetIntValue(handle, 0, 8);	
	tel.audioduration = jni.DBGetIntValue(handle, 0, 9);
	tel.NeedAnswer = jni.DBGetIntValue(handle, 0, 10);
	tel.RepeatInteval = jni.DBGetIntValue(handle, 0, 11);
	tel.RepeatTimes = jni.DBGetIntValue(handle, 0, 12);
	tel.StopTime = jni.DBGetStrValue(handle, 0, 13);
	tel.draftflag = jni.DBGetIntValue(handle, 0, 14);
	tel.sendflag = jni.DBGetIntValue(handle, 0, 15);
	tel.recvflag = jni.DBGetIntValue(handle, 0, 16);
	tel.sendfail = jni.DBGetIntValue(handle, 0, 17);
	tel.EndFlag = jni.DBGetIntValue(handle, 0, 18);
	tel.mychoide = jni.DBGetIntValue(handle, 0, 19);
	tel.Received = jni.DBGetStrValue(handle, 0, 20);
	tel.NotReceive = jni.DBGetStrValue(handle, 0, 21);
	tel.Joined = jni.DBGetStrValue(handle, 0, 22);
	tel.NotJoin = jni.DBGetStrValue(handle, 0, 23);
	tel.NotDecide = jni.DBGetStrValue(handle, 0, 24);
	 
     jni.DBRelease(handle);
     return tel;
	}
	/**
	 * 按ServID获得指定的通知
	 * @param servid
	 * @return
	 */
	 
	public TelNotice getNoticeByServId2(int servid)
	{
		TelNotice tel = new TelNotice();
		String sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,"
				+ "StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify " +
						"where ServID = "+servid;
					
	long handle = jni.DBExecSql(sql);
	if (handle == 0)
	{
		jni.DBRelease(handle);
		return tel;
	}
	 
	tel.ID = jni.DBGetIntValue(handle, 0, 0);
	tel.ServID = jni.DBGetIntValue(handle, 0, 1);
	tel.Subject = jni.DBGetStrValue(handle, 0, 2);
	tel.RecvUsers = jni.DBGetStrValue(handle, 0, 3);
	tel.SendUser = jni.DBGetStrValue(handle, 0, 4);
	tel.SendName = jni.DBGetStrValue(handle, 0, 5);
	tel.CreateTime = jni.DBGetStrValue(handle, 0, 6);
	tel.audiofile = jni.DBGetStrValue(handle, 0, 7);
	tel.audiosize = jni.DBGetIntValue(handle, 0, 8);	
	tel.audioduration = jni.DBGetIntValue(handle, 0, 9);
	tel.NeedAnswer = jni.DBGetIntValue(handle, 0, 10);
	tel.RepeatInteval = jni.DBGetIntValue(handle, 0, 11);
	tel.RepeatTimes = jni.DBGetIntValue(handle, 0, 12);
	tel.StopTime = jni.DBGetStrValue(handle, 0, 13);
	tel.draftflag = jni.DBGetIntValue(handle, 0, 14);
	tel.sendflag = jni.DBGetIntValue(handle, 0, 15);
	tel.recvflag = jni.DBGetIntValue(handle, 0, 16);
	tel.sendfail = jni.DBGetIntValue(handle, 0, 17);
	tel.EndFlag = jni.DBGetIntValue(handle, 0, 18);
	tel.mychoide = jni.DBGetIntValue(handle, 0, 19);
	tel.Received = jni.DBGetStrValue(handle, 0, 20);
	tel.NotReceive = jni.DBGetStrValue(handle, 0, 21);
	tel.Joined = jni.DBGetStrValue(handle, 0, 22);
	tel.NotJoin = jni.DBGetStrValue(handle, 0, 23);
	tel.NotDecide = jni.DBGetStrValue(handle, 0, 24);
	 
     jni.DBRelease(handle);
     return tel;
	}
	/**
	 * Counts unseen received notices, leaving out failed sends and deleted rows. The long count is
	 * narrowed to int.
	 */
	public int countUnreadNotices()
	{
		String sql = "select ID from qihua_telnotify where SeeFlag = 0 and RecvFlag = 1 and sendfail != 1  and Deleted = 0 ";
		
		long handle = jni.DBExecSql(sql);
		if (handle == 0)
		{
			jni.DBRelease(handle);
			return 0;
		}
		long count = jni.DBGetRecordCount(handle);
		jni.DBRelease(handle);
		return (int) count;
	}
	/**
	 * Counts only MsgType 0 replies. getReplyContent reads MsgType 1 rows instead.
	 */
	public int countNoticeReplies(int msgid)
	{
		String sql = "select * from qihua_telnotifyreply where MsgID = "+msgid + " and MsgType = 0 ";
		long handle = jni.DBExecSql(sql);
		if (handle == 0)
		{
			jni.DBRelease(handle);
			return 0;
		}
		long count = jni.DBGetRecordCount(handle);
		jni.DBRelease(handle);
		return (int) count;
	}
	
	/**
	 * A null value becomes the bare SQL NULL. Otherwise single quotes are doubled inside the
	 * literal, so a'b becomes 'a''b'.
	 */
	private static String quote(String value)
	{
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * A null path sets audiofile to NULL.
	 */
	public void updateAudioFile(int id,String path)
	{
		String sql = "update qihua_telnotify  set audiofile = "+quote(path)+" where id = "+id;
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	/**
	 * This is a soft delete, so the row stays. Queries that filter on Deleted = 0 hide it, but
	 * getNoticeById still returns it.
	 */
	public void deleteNotice2(int id)
	{
		String sql = "update qihua_telnotify  set Deleted = 1 where id = "+id;
	
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	/**
	 * This is a soft delete. getRecvRemind does not filter on Deleted and returns such rows with
	 * Deleted = 1.
	 */
	public void deleteRecvRemind(int id)
	{
		String sql = "update qihua_recvremind set Deleted = 1 where ID = "+id;
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	/**
	 * This is a soft delete. listSendReminds skips rows marked this way.
	 */
	public void deleteSendRemind(int id)
	{
		String sql = "update qihua_sendremind set Deleted = 1 where ID = "+id;
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	
	/**
	 * Returns the newest MsgType 1 reply text for this account and message. It returns "" when
	 * there is none or the query fails. A null account becomes "account = NULL", which never
	 * matches in SQL, so the result is "".
	 */
	public String getReplyContent(String account,int msgid)
	{
		String ret = "";
		String sql = "select SendContent from qihua_telnotifyreply where  MsgType = 1 and account = "
				+ quote(account) + " and MsgID = " + msgid + " order by CreateTime desc limit 1";
		
		long handle = jni.DBExecSql(sql);
		if (handle == 0)
		{
			jni.DBRelease(handle);
			return ret;
		}
		
		// The result is checked for zero rows because "" must come back when the account has not
		// replied.
		if (jni.DBGetRecordCount(handle) > 0)
			ret = jni.DBGetStrValue(handle, 0, 0);
		jni.DBRelease(handle);
		return ret;
	}
	
	/**
	 * Lists the MsgType 0 replies to one message, newest first.
	 */
	public ArrayList<TelNoticeReply> listNoticeReplies(int msgid)
	{
		ArrayList<TelNoticeReply> list = new ArrayList<TelNoticeReply>();
		String sql = "select ID,MsgID,MsgType,account,SendContent,CreateTime from qihua_telnotifyreply where  MsgType = 0 and MsgID = "+msgid+ " order by CreateTime desc";
		long handle = jni.DBExecSql(sql);
		if (handle == 0)
		{
			jni.DBRelease(handle);
			return list;
		}
		long count = jni.DBGetRecordCount(handle);
		for (int i = 0; i < count; i++)
		{
			TelNoticeReply tel = new TelNoticeReply();
			tel.ID = jni.DBGetIntValue(handle, i, 0);
			tel.MsgID = jni.DBGetIntValue(handle, i, 1);
			tel.MsgType = jni.DBGetStrValue(handle, i, 2);
			tel.account = jni.DBGetStrValue(handle, i, 3);
			tel.SendContent = jni.DBGetStrValue(handle, i, 4);
			tel.CreateTime = jni.DBGetStrValue(handle, i, 5);
			tel.userInfor = getUserByAccount(tel.account);
			list.add(tel);
		}
		jni.DBRelease(handle);
		return list;
	}
	
	/**
	 * This is a hard delete, unlike the soft deletes above, so the reply row is removed for good.
	 */
	public void deleteNoticeReply(int id)
	{
		String sql = "delete from qihua_telnotifyreply where ID = "+id;
		
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	/**
	 * 列表收件箱没有看过的数据
	 * @return
	 */
	
	public ArrayList<TelNotice> listUnreadReceivedNotices()
	{
		String sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,"
				+ "StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify "
				+ "where Deleted = 0 and RecvFlag = 1 and sendFlag = 0 and SeeFlag = 0 and sendfail != 1 and draftflag != 1 order by CreateTime desc";
		ArrayList<TelNotice> list = new ArrayList<TelNotice>();
		long handle = jni.DBExecSql(sql);
		if (handle == 0)
		{
			jni.DBRelease(handle);
			return list;
		}
		long recordCount = jni.DBGetRecordCount(handle);
        for (int i = 0; i < recordCount; i++)
        {
       	 TelNotice tel = new TelNotice();
       	 tel.ID = jni.DBGetIntValue(handle, i, 0);
       	 tel.ServID = jni.DBGetIntValue(handle, i, 1);
       	 tel.Subject = jni.DBGetStrValue(handle, i, 2);
       	 tel.RecvUsers = jni.DBGetStrValue(handle, i, 3);
       	 tel.SendUser = jni.DBGetStrValue(handle, i, 4);
       	 tel.SendName = jni.DBGetStrValue(handle, i, 5);
       	 tel.CreateTime = jni.DBGetStrValue(handle, i, 6);
       	 tel.audiofile = jni.DBGetStrValue(handle, i, 7);
       	 tel.audiosize = jni.DBGetIntValue(handle, i, 8);	
       	 tel.audioduration = jni.DBGetIntValue(handle, i, 9);
       	 tel.NeedAnswer = jni.DBGetIntValue(handle, i, 10);
       	 tel.RepeatInteval = jni.DBGetIntValue(handle, i, 11);
       	 tel.RepeatTimes = jni.DBGetIntValue(handle, i, 12);
       	 tel.StopTime = jni.DBGetStrValue(handle, i, 13);
       	 tel.draftflag = jni.DBGetIntValue(handle, i, 14);
       	 tel.sendflag = jni.DBGetIntValue(handle, i, 15);
       	 tel.recvflag = jni.DBGetIntValue(handle, i, 16);
       	 tel.sendfail = jni.DBGetIntValue(handle, i, 17);
       	 tel.EndFlag = jni.DBGetIntValue(handle, i, 18);
       	 tel.mychoide = jni.DBGetIntValue(handle, i, 19);
       	 tel.Received = jni.DBGetStrValue(handle, i, 20);
       	 tel.NotReceive = jni.DBGetStrValue(handle, i, 21);
       	 tel.Joined = jni.DBGetStrValue(handle, i, 22);
       	 tel.NotJoin = jni.DBGetStrValue(handle, i, 23);
       	 tel.NotDecide = jni.DBGetStrValue(handle, i, 24);
       	 list.add(tel);
        }
        jni.DBRelease(handle);
        return list;
	}
	/**
	 * 根据Id获得催办记录
	 * @param id
	 * @return
	 */
	
	public Recvremind getRecvRemind(int id)
	{
		Recvremind r = null;
		String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag "
				+ "from qihua_recvremind where ID = "+id;
		long handle = jni.DBExecSql(sql);
		// The record count is checked first so that row 0 is never read from an empty result.
		if (handle == 0 || jni.DBGetRecordCount(handle) == 0)
		{
			jni.DBRelease(handle);
			return null;
		}
		r = new Recvremind();
		r.ID = jni.DBGetIntValue(handle, 0, 0);
		r.Subject = jni.DBGetStrValue(handle, 0, 1);
		r.RecvUsers = jni.DBGetStrValue(handle, 0, 2);
		r.SendUser = jni.DBGetStrValue(handle, 0, 3);
		r.SendName = jni.DBGetStrValue(handle, 0, 4);
		r.CreateTime = jni.DBGetStrValue(handle, 0, 5);
		r.RemindType = jni.DBGetIntValue(handle, 0, 6);
		r.NotifyId = jni.DBGetIntValue(handle, 0, 7);
		r.NotifyMethod = jni.DBGetIntValue(handle, 0, 8);
		r.RemintTime = jni.DBGetStrValue(handle, 0, 9);
		r.StopTime = jni.DBGetStrValue(handle, 0, 10);
		r.audiofile = jni.DBGetStrValue(handle, 0, 11);
		r.audiosize = jni.DBGetIntValue(handle, 0, 12);	
		r.audioduration = jni.DBGetIntValue(handle, 0, 13);
		r.Deleted = jni.DBGetIntValue(handle, 0, 14);
		r.SeeFlag = jni.DBGetIntValue(handle, 0, 15);
		jni.DBRelease(handle);
		return r;
	}
	/**
	 * 根据通知id和催办类型列表它下面的催办记录
	 * @return
	 */
	
	public ArrayList<Sendremind> listSendReminds(int notifyid,int remindtype)
	{
		ArrayList<Sendremind> list = new ArrayList<Sendremind>();
		// NotifyMethod is not selected here. From RemintTime on, the column numbers are one lower
		// than in getRecvRemind.
		String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag"
				+ " from qihua_sendremind where Deleted = 0  and sendfail != 1 and NotifyId = "+notifyid+" and RemindType ="+remindtype;
		
		long handle = jni.DBExecSql(sql);
		if (handle == 0 || jni.DBGetRecordCount(handle) == 0)
		{
			jni.DBRelease(handle);
			return list;
		}
		for (int i  = 0; i < jni.DBGetRecordCount(handle); i++)
		{
			Sendremind r = new Sendremind();
			r.ID = jni.DBGetIntValue(handle, i, 0);
			r.Subject = jni.DBGetStrValue(handle, i, 1);
			r.RecvUsers = jni.DBGetStrValue(handle, i, 2);
			r.SendUser = jni.DBGetStrValue(handle, i, 3);
			r.SendName = jni.DBGetStrValue(handle, i, 4);
			r.CreateTime = jni.DBGetStrValue(handle, i, 5);
			r.RemindType = jni.DBGetIntValue(handle, i, 6);
			r.NotifyId = jni.DBGetIntValue(handle, i, 7);
			r.RemintTime = jni.DBGetStrValue(handle, i, 8);
			r.StopTime = jni.DBGetStrValue(handle, i, 9);
			r.audiofile = jni.DBGetStrValue(handle, i, 10);
			r.audiosize = jni.DBGetIntValue(handle, i, 11);	
			r.audioduration = jni.DBGetIntValue(handle, i, 12);
			r.Deleted = jni.DBGetIntValue(handle, i, 13);
			r.SeeFlag = jni.DBGetIntValue(handle, i, 14);
			
			list.add(r);
		}
		jni.DBRelease(handle);
		return list;
	}
	/**
	 * 根据一组ID串列提醒催办记录详细信息列表
	 * @return
	 */
	
	public  ArrayList<HashMap<String,String>> listReminderDetails(String ids)
	{
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		// split drops trailing empty pieces, so "," yields no entries and an empty list. An empty
		// string still yields one entry, which gives id = ''.
		String[] sids = ids.split(",");
		if (sids.length == 0)
		{
			return list;
		}
		String temp = "";
		for (int i = 0; i < sids.length; i++)
		{
			temp += " or id = "+quote(sids[i].trim());
		}
		// substring(3) removes the leading " or". For "3, 7" the pieces " or id = '3' or id = '7'"
		// become " id = '3' or id = '7'".
		String sql = "select ID,ServID,starttime,sendtime,method,endflag,member,membercount from qihua_reminddetail where "
				+ temp.substring(3) + " order by starttime desc";
		
		long handle = jni.DBExecSql(sql);
		if (handle == 0 || jni.DBGetRecordCount(handle) == 0)
		{
			jni.DBRelease(handle);
			return list;
		}
		long count = jni.DBGetRecordCount(handle);
		 for (int j = 0; j < count; j++)
         {
			HashMap<String,String> map = new HashMap<String,String>();
			// The key is "Id", not the column name ID. Number columns are stored as decimal
			// strings.
			map.put("Id", jni.DBGetIntValue(handle, j, 0)+"");
			map.put("ServID", jni.DBGetIntValue(handle, j, 1)+"");
			map.put("starttime", jni.DBGetStrValue(handle, j, 2));
			map.put("sendtime", jni.DBGetStrValue(handle, j, 3));
			map.put("method", jni.DBGetIntValue(handle, j, 4)+"");
			map.put("endflag", jni.DBGetIntValue(handle, j, 5)+"");
			map.put("member", jni.DBGetStrValue(handle, j, 6));
			map.put("membercount", jni.DBGetIntValue(handle, j, 7)+"");
			list.add(map);
         }
		 jni.DBRelease(handle);
		return list;
	}
}
