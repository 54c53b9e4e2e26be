package com.ixvivik.qihua.dao;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MeetingInfo;
import com.ixvivik.qihua.enty.RecordInfo;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;

/**
 * 数据访问层，该层封装对数据库访问实现
 */
public class ApprovalDao  {
	private static final String[] contactColumns = {"display_name", "data1", "photo_id", "contact_id"};
	protected QihuaJni jni;

	private ArrayList<String> cachedNames = new ArrayList<String>();
	private final CharacterParser characterParser = CharacterParser.getInstance();

	/**
	 * Builds a SQL literal by doubling each single quote and wrapping the value in quotes, so
	 * O'Neil becomes 'O''Neil'. Null becomes the bare keyword NULL, and "col = NULL" is never true
	 * in SQL, so a null argument matches no rows and updates or deletes nothing.
	 */
	private static String sqlText(String value) {
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}
	public ArrayList<MeetingInfo>  getConfHistory(String ConfTermId)
	{
		ArrayList<MeetingInfo>  list = new ArrayList<MeetingInfo>();
		String sql = "select Accounts,DelAccounts,CreateTime,Subject,ID,ConfTermId,Creator,EndFlag from qihua_confhistory where Deleted=0 and ConfTermId=" + sqlText(ConfTermId);
		long hResult =jni.DBExecSql(sql);
		if (hResult != 0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) 
			{
				MeetingInfo info = new MeetingInfo();
				String account = jni.DBGetStrValue(hResult, i, 0);
				String delaccount = jni.DBGetStrValue(hResult, i, 1);
				info.place = jni.DBGetStrValue(hResult, i, 2);
				info.subject = jni.DBGetStrValue(hResult, i, 3);
				info.meetingId = jni.DBGetIntValue(hResult, i, 4);
				info.startTime = jni.DBGetStrValue(hResult, i, 5);
				info.stopTime  = jni.DBGetStrValue(hResult, i, 6);
				info.status   = jni.DBGetIntValue(hResult, i, 7);
				String[] strings = null;
				// Each comma-separated entry becomes one person. An empty Accounts string still
				// yields one entry, because "".split(",") returns a single empty string.
				strings=account.split(",");
				info.persons = new ArrayList<SelectMeetingPerson>();
				for(int j=0;j<strings.length;j++)//根据账号得到所有用户
				{
					SelectMeetingPerson person = new SelectMeetingPerson();
					UserInfor infor = getUserByAccount(strings[j]);
					// A known account, or a visible user found by mobile, counts as in the company
					// (isincompany 0). Any other entry is treated as an outside number, named from
					// the phone contacts or "未知姓名", with isincompany 1.
					if(infor!=null)
					{
						person.isincompany = 0;
						person.name = infor.Name;
						person.Account = infor.Account;
						person.moble = infor.Account;
					}
					else
					{
						if(isVisibleUser(strings[j]))
						{
							infor = getUserByMobile(strings[j]);
							person.isincompany = 0;
							person.name = infor.Name;
							person.Account = infor.Account;
							person.moble = infor.Account;
						}
						else
						{
							person.Account = strings[j];
							person.moble = strings[j];
							String name=Utility.queryContactName(QIhuaAPP.getInstance(), person.Account);
							if(name!=null&&name.length()>0)
							{
								person.name=name;
							}
							else
							{
								person.name="未知姓名";
							}
							
							person.isincompany = 1;
						}
					}
					info.persons.add(person);
				}
				
				info.users = new ArrayList<UserInfor>();
				// DelAccounts may be null, which leaves users empty. Otherwise every lookup result
				// is added as returned, null included.
				if(delaccount!=null)
				{
					String[] delstrings = delaccount.split(",");
					for (int j = 0; j < delstrings.length; j++) {
						UserInfor user = getUserByAccount(delstrings[j]);
						info.users.add(user);
					}
				}
				
				list.add(info);
			}
			
			// A handle of 0 means the query produced no result set; only a nonzero handle is
			// released.
			jni.DBRelease(hResult);
		}
		return list;
	}
	
	public synchronized ArrayList<Call> getCallRecords() {
		ArrayList<Call> list = new ArrayList<Call>();
		// The inner query groups by calluser and takes Max(calltime), giving one row per caller,
		// newest first. The count for each row costs one more query per caller.
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname"
				+ " From (select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime , Max(calltime) calltime,topstn,callnumber,callname from qihua_call  Group by calluser Order by calltime desc) Order by calltime desc";
		long hResult = jni.DBExecSql(sql);
		if (hResult != 0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) {
				Call call = new Call();
				call.calluser = jni.DBGetStrValue(hResult, i, 0);
				call.Outcall = jni.DBGetIntValue(hResult, i, 1);
				call.ID = jni.DBGetIntValue(hResult, i, 2);
				call.deviceType = jni.DBGetIntValue(hResult, i, 3);
				call.videoflag = jni.DBGetIntValue(hResult, i, 4);
				call.status = jni.DBGetIntValue(hResult, i, 5);
				call.duration = jni.DBGetIntValue(hResult, i, 6);
				call.calltime = jni.DBGetStrValue(hResult, i, 7);
				call.topstn = jni.DBGetIntValue(hResult, i, 8);
				call.callnumber = jni.DBGetStrValue(hResult, i, 9);
				call.callname = jni.DBGetStrValue(hResult, i, 10);
				call.userInfor = getUserByAccount(call.calluser);
				// Total number of calls with this user, not only the one row returned by the
				// grouping.
				call.count = countCallsByUser(call.calluser);
				list.add(call);
			}
			jni.DBRelease(hResult);
		}
		return list;
	}

	/**
	 * 针对每个人，取呼叫的记录总数
	 */
	public synchronized int countCallsByUser(String userAccount)
	{
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where calluser="+sqlText(userAccount)+" order by calltime desc";
		long hResult = jni.DBExecSql(sql);
		int count = jni.DBGetRecordCount(hResult);
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
		return count;
	}
	
	/**
	 * 得到被置顶的呼叫记录
	 */
	public synchronized ArrayList<Call> getTopOutgoingCalls()
	{
		ArrayList<Call> list = new ArrayList<Call>();
		// Only pinned (topstn=1) outgoing (Outcall=1) calls are included, one row per caller,
		// newest first.
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname"
				+ " From (select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime , Max(calltime) calltime,topstn,callnumber,callname from qihua_call where topstn=1 and Outcall = 1 Group by calluser) Order by calltime desc";

		long hResult = jni.DBExecSql(sql);
		if (hResult != 0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) {
				Call call = new Call();
				call.calluser = jni.DBGetStrValue(hResult, i, 0);
				call.Outcall = jni.DBGetIntValue(hResult, i, 1);
				call.ID = jni.DBGetIntValue(hResult, i, 2);
				call.deviceType = jni.DBGetIntValue(hResult, i, 3);
				call.videoflag = jni.DBGetIntValue(hResult, i, 4);
				call.status = jni.DBGetIntValue(hResult, i, 5);
				call.duration = jni.DBGetIntValue(hResult, i, 6);
				call.calltime = jni.DBGetStrValue(hResult, i, 7);
				call.topstn = jni.DBGetIntValue(hResult, i, 8);
				call.callnumber = jni.DBGetStrValue(hResult, i, 9);
				call.callname = jni.DBGetStrValue(hResult, i, 10);
				call.userInfor = getUserByAccount(call.calluser);
				list.add(call);
			}
			jni.DBRelease(hResult);
		}
		return list;
	}
	/**
	 * 根据电话号码，得到呼叫的信息
	 */
	public synchronized Call getCallByNumber(String callnumber) {
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where callnumber = "+sqlText(callnumber);
		Call call = null;
		long hResult = jni.DBExecSql(sql);
		if (hResult == 0) {
			return null;
		} else {
			// Only row 0 is read, so when several calls match, the first row the query returns is
			// used.
			jni.DBGetRecordCount(hResult);
			call = new Call();
			call.calluser = jni.DBGetStrValue(hResult, 0, 0);
			call.Outcall = jni.DBGetIntValue(hResult, 0, 1);
			call.ID = jni.DBGetIntValue(hResult, 0, 2);
			call.deviceType = jni.DBGetIntValue(hResult, 0, 3);
			call.videoflag = jni.DBGetIntValue(hResult, 0, 4);
			call.status = jni.DBGetIntValue(hResult, 0, 5);
			call.duration = jni.DBGetIntValue(hResult, 0, 6);
			call.calltime = jni.DBGetStrValue(hResult, 0, 7);
			call.topstn = jni.DBGetIntValue(hResult, 0, 8);
			call.callnumber = jni.DBGetStrValue(hResult, 0, 9);
			call.callname = jni.DBGetStrValue(hResult, 0, 10);
			call.userInfor = getUserByAccount(call.calluser);
			jni.DBRelease(hResult);
		}

		return call;
	}
	/**
	 * 根据用户信息，得到呼叫的信息
	 */
	public synchronized Call getCallByUser(String calluser) {
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where calluser = "+sqlText(calluser);
		Call call = null;
		long hResult = jni.DBExecSql(sql);
		if (hResult == 0) {
			return null;
		} else {
			jni.DBGetRecordCount(hResult);
			call = new Call();
			call.calluser = jni.DBGetStrValue(hResult, 0, 0);
			call.Outcall = jni.DBGetIntValue(hResult, 0, 1);
			call.ID = jni.DBGetIntValue(hResult, 0, 2);
			call.deviceType = jni.DBGetIntValue(hResult, 0, 3);
			call.videoflag = jni.DBGetIntValue(hResult, 0, 4);
			call.status = jni.DBGetIntValue(hResult, 0, 5);
			call.duration = jni.DBGetIntValue(hResult, 0, 6);
			call.calltime = jni.DBGetStrValue(hResult, 0, 7);
			call.topstn = jni.DBGetIntValue(hResult, 0, 8);
			call.callnumber = jni.DBGetStrValue(hResult, 0, 9);
			call.callname = jni.DBGetStrValue(hResult, 0, 10);
			call.userInfor = getUserByAccount(call.calluser);
			jni.DBRelease(hResult);
		}

		return call;
	}
	/**
	 * 根据id，得到呼叫的内容
	 */
	public synchronized Call getCallById(int id) {
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where ID = "+id;
		Call call = null;
		long hResult = jni.DBExecSql(sql);
		if (hResult == 0) {
			return null;
		} else {
			jni.DBGetRecordCount(hResult);
			call = new Call();
			call.calluser = jni.DBGetStrValue(hResult, 0, 0);
			call.Outcall = jni.DBGetIntValue(hResult, 0, 1);
			call.ID = jni.DBGetIntValue(hResult, 0, 2);
			call.deviceType = jni.DBGetIntValue(hResult, 0, 3);
			call.videoflag = jni.DBGetIntValue(hResult, 0, 4);
			call.status = jni.DBGetIntValue(hResult, 0, 5);
			call.duration = jni.DBGetIntValue(hResult, 0, 6);
			call.calltime = jni.DBGetStrValue(hResult, 0, 7);
			call.topstn = jni.DBGetIntValue(hResult, 0, 8);
			call.callnumber = jni.DBGetStrValue(hResult, 0, 9);
			call.callname = jni.DBGetStrValue(hResult, 0, 10);
			call.userInfor = getUserByAccount(call.calluser);
			jni.DBRelease(hResult);
		}

		return call;
	}
	public void clearLastOutgoingCall(String callnumber) {
		// Looks only at the row with the highest ID. OutCall is cleared only when that row's
		// callnumber equals the argument; an older call to the same number is left alone.
		long result =jni.DBExecSql("select  ID,callnumber from qihua_call order by ID Desc limit 0,1 ");
		if (result == 0) {
			jni.DBRelease(result);
		} else {
			if (jni.DBGetRecordCount(result) > 0) {
				int id = jni.DBGetIntValue(result, 0, 0);
				String tempStr = jni.DBGetStrValue(result, 0, 1);

				if (!TextUtils.isEmpty(tempStr)&&tempStr.equals(callnumber)) {
					String strSql = "update qihua_call set OutCall=0 where ID= "
							+ id;
					jni.DBExecSql(strSql);
				}
				jni.DBRelease(result);
			}
		}
	}

	public synchronized void updateCallStatus(int ID, int duration, int status) {
		String strSql = "";
		// A duration of -1 leaves the stored duration unchanged and updates only status.
		if (duration == -1)
			strSql = "update qihua_call set status=" + status + " where ID= "
					+ ID;
		else
			strSql = "update qihua_call set status=" + status + ",duration = "
					+ duration + " where ID= " + ID;
		long hResult = jni.DBExecSql(strSql);
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
		return;
	}


	
	
	public synchronized ArrayList<Call> getCallsForUser(String userAccount) {
		ArrayList<Call> list = new ArrayList<Call>();
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname" +
				" from qihua_call where calluser="+sqlText(userAccount)+" order by calltime desc";
		long hResult = jni.DBExecSql(sql);
		if (hResult != 0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) {
				Call call = new Call();
				call.calluser = jni.DBGetStrValue(hResult, i, 0);
				call.Outcall = jni.DBGetIntValue(hResult, i, 1);
				call.ID = jni.DBGetIntValue(hResult, i, 2);
				call.deviceType = jni.DBGetIntValue(hResult, i, 3);
				call.videoflag = jni.DBGetIntValue(hResult, i, 4);
				call.status = jni.DBGetIntValue(hResult, i, 5);
				call.duration = jni.DBGetIntValue(hResult, i, 6);
				call.calltime = jni.DBGetStrValue(hResult, i, 7);
				call.topstn = jni.DBGetIntValue(hResult, i, 8);
				call.callnumber = jni.DBGetStrValue(hResult, i, 9);
				call.callname = jni.DBGetStrValue(hResult, i, 10);
				call.userInfor = getUserByAccount(call.calluser);
				
				list.add(call);
			}
			jni.DBRelease(hResult);
		}
		return list;
	}
	
	
	/**
	 * totype 1 and 2 match on touser, while totype 0 matches on fromuser, the other party of a
	 * one-to-one chat. msgtype 7 is never marked. Any other totype runs no statement and leaves
	 * hResult at 0.
	 */
	public synchronized void markMessagesSeen(int totype, String touser) {
		long hResult = 0;
		 if (totype == 2) {
			 String sql = "update qihua_message set seeflag=1 where Deleted = 0 and totype = 2 and msgtype != 7 and touser ="+sqlText(touser);
			 hResult = jni.DBExecSql(sql);
		} else if(totype == 0){
			String sql = "update qihua_message set seeflag=1 where Deleted = 0 and totype = 0 and msgtype != 7 and fromuser ="+sqlText(touser);
			 hResult = jni.DBExecSql(sql);
		}
		  else if(totype == 1)
		  {
			  String sql = "update qihua_message set seeflag=1 where Deleted = 0 and totype = 1 and msgtype != 7 and touser ="+sqlText(touser);
				 hResult = jni.DBExecSql(sql);
		  }
		 
		if (hResult != 0) 
		{
			jni.DBRelease(hResult);
		}
	}
	
	public synchronized void markMessageSeen(int id) {
		String strSql = "update qihua_message set seeflag=1 where id="+id;
		long hResult = jni.DBExecSql(strSql);
		if (hResult != 0) 
		{
			jni.DBRelease(hResult);
		}
	}
	
	/**
	 * Each qihua_messagenew row is read into a RecordInfo as path = crtime, status = msgid and
	 * name = account, then the full message is loaded by msgid and account.
	 */
	public synchronized ArrayList<Message> getMessages(Context context, String loginUser) {
		ArrayList<Message> list = new ArrayList<Message>();
		long hResult =jni.DBExecSql(" select crtime,msgid,account from qihua_messagenew order by crtime desc");
		if (hResult!=0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) 
			{
				RecordInfo record = new RecordInfo();
				record.path = jni.DBGetStrValue(hResult, i, 0);
				record.status = jni.DBGetIntValue(hResult, i, 1);
				record.name = jni.DBGetStrValue(hResult, i, 2);
				Message message = getMessage(record.status,record.name);
				
				if(message!=null)
				{
					
					message.account = record.name;
					message.crtime = record.path;
					// Group chats count unread messages by touser. One-to-one chats count by the
					// other party: fromuser, or touser when the login user sent the message. Rows
					// with neither chatGroup nor userInfor are left out of the list.
					if(message!=null&&message.chatGroup!=null)
					{ 
						message.MessageCont = countUnread(1, message.touser);
					list.add(message);
					}
					else if(message!=null&&message.userInfor!=null)
					{
						if(!message.fromuser.equals(loginUser))
						{
							message.MessageCont = countUnread(0, message.fromuser);
						}
						else
						{
							message.MessageCont = countUnread(0, message.touser);
						}
						
						list.add(message);
					}
				}
			}
			jni.DBRelease(hResult);
		}
		return list;
	}
	
	public synchronized int countConfNoticeSummary(int noticeId)
	{
		// Returns the number of summary rows for the notice, or 0 when the query gives no result.
		long result =jni.DBExecSql("select * from qihua_confnoticesummary where noticeid = "+noticeId);
		if(result==0)
		{
			jni.DBRelease(result);
			return 0;
		}
		int sum = jni.DBGetRecordCount(result);
		jni.DBRelease(result);
		return sum;
	}
	
	public synchronized int countUnseenConfNotices()
	{
		// Counts received conference notices that are unseen, not deleted, not in the sending
		// state and not drafts.
		long result =jni.DBExecSql("select ID from qihua_confnoticesummary where SeeFlag = 0 and RecvFlag = 1 and Deleted = 0 and SendStatus = 0 and draftflag != 1");
		if(result==0)
		{
			jni.DBRelease(result);
			return 0;
		}
		int sum = jni.DBGetRecordCount(result);
		jni.DBRelease(result);
		return sum;
	}
	
	public synchronized int countUnseenNotices(int type)
	{
		// Limited to subType 1 and to notices that were not revoked; countUnseenOtherNotices
		// applies the same filters to every other subType.
		long result =jni.DBExecSql(" select ID from qihua_noticeinfo where SeeFlag = 0 and RecvFlag = 1 and Revoke = 0 and Deleted = 0 and subType = 1 and SendStatus = 0 and draftflag != 1 and Type ="+type);
		if(result==0)
		{
			jni.DBRelease(result);
			return 0;
		}
		int sum = jni.DBGetRecordCount(result);
		jni.DBRelease(result);
		return sum;
	}
	
	public synchronized int countUnseenOtherNotices(int type)
	{
		long result =jni.DBExecSql(" select ID from qihua_noticeinfo where SeeFlag = 0 and RecvFlag = 1 and Revoke = 0 and SubType != 1 and Deleted = 0 and SendStatus = 0 and draftflag != 1 and Type ="+type);
		if(result==0)
		{
			jni.DBRelease(result);
			return 0;
		}
		int sum = jni.DBGetRecordCount(result);
		jni.DBRelease(result);
		return sum;
	}
	
	
	public synchronized ArrayList<Message> getServiceMessages(String loginUser) {
		ArrayList<Message> list = new ArrayList<Message>();
		long hResult =jni.DBExecSql(" select crtime,msgid,account, isservice,servicetype from qihua_messagenew order by crtime desc");
		if (hResult!=0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) 
			{
				RecordInfo record = new RecordInfo();
				record.path = jni.DBGetStrValue(hResult, i, 0);
				record.status = jni.DBGetIntValue(hResult, i, 1);
				record.name = jni.DBGetStrValue(hResult, i, 2);
				record.count = jni.DBGetIntValue(hResult, i, 3);
				record.level = jni.DBGetIntValue(hResult, i, 4);
				// record.count holds the isservice column and record.level holds servicetype. Zero
				// means an ordinary chat entry, handled as in getMessages; any other value is a
				// service entry.
				if(record.count==0)
				{
					Message message = getMessage(record.status,record.name);
					if(message!=null)
					{
						message.isservice = record.count;
						message.servicetype = record.level;
						message.account = record.name;
						message.crtime = record.path;
						if(message!=null&&message.chatGroup!=null)
						{
							message.MessageCont = countUnread(1, message.touser);
							list.add(message);
						}
						else if(message!=null&&message.userInfor!=null)
						{
							if(!message.fromuser.equals(loginUser))
							{
								message.MessageCont = countUnread(0, message.fromuser);
							}
							else
							{
								message.MessageCont = countUnread(0, message.touser);
							}
							
							list.add(message);
						}
					}
				}
				else
				{
					//处理服务消息
					Message msg = new Message();
					msg.crtime = record.path;
					msg.msgid = record.status;
					msg.account = record.name;
					msg.isservice = record.count;
					msg.servicetype = record.level;
					if(msg.servicetype== 4){//如果通话服务
						if(jni.SupportService(17)==0)
						{
							continue;
						}
						Call call = getCallById(record.status);
						msg.relationData = getCallById(record.status);
						if(call!=null)
						{
							msg.extData = getUserByAccount(call.calluser);
						}
					}
					else if(msg.servicetype== 13){//如果审批服务
						if(jni.SupportService(15)==0)
						{
							continue;
						}
						msg.extInt = countUnhandledApproveMsgs();
						ApproveMsg msgsession = getApproveMsg(record.status);
						msg.relationData = msgsession;
						// The workflow lookup runs only for approvals with servtype 3; other
						// approvals leave extData unset.
						if(msgsession!=null && msgsession.servtype==3){
							msg.extData = findYqflowByServId(msgsession.ServID);
						}
					}
					else if(msg.servicetype== 12)
					{
						if(jni.SupportService(11)==0)
						{
							continue;
						}
						msg.extInt = countUnseenYqflows();
						msg.relationData = findYqflowById(record.status);
					}
					else if(msg.servicetype== 11)//如果会议邀请
					{
						if(jni.SupportService(13)==0)
						{
							continue;
						}
						msg.extInt = countUnseenConfNotices();
						msg.relationData = getConfNotice(record.status);
					}
					else if(msg.servicetype== 10)
					{
						if(jni.SupportService(13)==0)
						{
							continue;
						}
						msg.extInt = countUnseenNotices(2);
						msg.relationData = getNotice(record.status);
					}
					else if(msg.servicetype== 8)
					{
						if(jni.SupportService(10)==0)
						{
							continue;
						}
						msg.extInt = getUnseenRecvCount();
						msg.relationData = getRecvRemind(record.status);
					}
					else if(msg.servicetype== 9)//如果应用消息
					{
						if(jni.SupportService(14)==0)
						{
							continue;
						}
						msg.extInt = getUnseenAppMessageCount();
						msg.relationData = getAppMessage(record.status);
					}
					else if(msg.servicetype== 7)//如果电话通知
					{
						if(jni.SupportService(9)==0)
						{
							continue;
						}
						msg.extInt = countUnreadTelNotices();
						msg.relationData = getTelNotice(record.status);
					}
					else if(msg.servicetype== 5)
					{
						if(jni.SupportService(5)==0)
						{
							continue;
						}
						 msg.extString = getConfHistorySubject(record.status); 
					}
					else if(msg.servicetype== 3)//新闻
					{
						if(jni.SupportService(2)==0)
						{
							continue;
						}
						// A new NewsDao is built on every news entry, sharing this jni and the
						// database name stored for the app.
						NewsDao dao = new NewsDao(QIhuaAPP.getInstance(), Save.getDBName(QIhuaAPP.getInstance().getApplicationContext()), jni); 
						// The value returned by createCallTable becomes the unread badge count for
						// news.
						msg.extInt = dao.createCallTable();
						msg.relationData = dao.findNewsById(record.status);
					}
					else if(msg.servicetype== 0)
					{
						if(jni.SupportService(4)==0)
						{
							continue;
						}
					
						// record.level equals servicetype here, so this calls
						// countUnreadNotices(0); the branches for 1 and 2 below pass 1 and 2 in
						// the same way.
						msg.extInt = countUnreadNotices(record.level);
						msg.relationData = getNotice(record.status);
					}
					else if(msg.servicetype== 2)
					{
						if(jni.SupportService(3)==0)
						{
							continue;
						}
						msg.extInt = countUnseenOtherNotices(record.level);
						msg.relationData = getNotice(record.status);
					}
					else if(msg.servicetype== 1)
					{
						if(jni.SupportService(7)==0)
						{
							continue;
						}
						msg.extInt = countUnreadNotices(record.level);
						msg.relationData = getNotice(record.status);
					}
					else if(msg.servicetype== 14)
					{
						msg.extInt = ScheduleDao.getInstance().countUnseen();
						msg.relationData = ScheduleDao.getInstance().getById(record.status);
					}
					else if(msg.servicetype== 15)//日程提醒
					{
					
					  msg.extInt = ScheduleDao.getInstance().countUnseenReminders();
					}
					list.add(msg);
				}
			}
			jni.DBRelease(hResult);
		}
		return list;
	}
	
	public synchronized void clearCalls() {
		// Removes every call record, pinned ones included.
		long hResult = jni.DBExecSql("delete from qihua_call");
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
	}
	
	public synchronized void deleteCallsByUser(String userAccount) {
		long hResult = jni.DBExecSql("delete from qihua_call where calluser = "+sqlText(userAccount));
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
	}
	
	public synchronized void resetDeletedMessages() {
		// Clears the Deleted flag on every message, so messages deleted earlier show up again.
		long hResult = jni.DBExecSql("update qihua_message set Deleted = 0");
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
	}
	
	
}
