package com.ixvivik.qihua.dao;

import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;

/**
 * This class reads and updates notice, news, conference history and common group rows by building
 * SQL strings for QihuaJni. Each handle from DBExecSql is passed to DBRelease before the method
 * returns.
 */
public class ApprovalDao
{
	/**
	 * jni is not assigned in this class, so it must be set before any method here is called.
	 */
	protected QihuaJni jni;
	private final CharacterParser characterParser = CharacterParser.getInstance();
	private ArrayList<String> cachedNames = new ArrayList<String>();

	/**
	 * 查找公告信息
	 *
	 * @param flag     0-查收件箱 1-查发件箱
	 */
	public ArrayList<Notice> searchNotices(int pub_type, int flag, String key)
	{
		// 转义单引号，避免拼接进SQL时破坏语句
		String safeKey = key == null ? null : key.replace("'", "''");
		String sql = "";
		// flag must be 0 or 1. Any other value leaves sql empty, and it is still passed to
		// DBExecSql. The inbox keeps only received, unrevoked, non-draft rows whose SendStatus is
		// not 2.
		if (flag == 0)//收件箱sql检索语句
		{
			sql = "select " + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid"
					+ "  from qihua_noticeinfo where " + "Deleted = 0 and Revoke = 0  and RecvFlag = 1 and subtype = 1 and draftflag!=1 and SendStatus != 2 and Type = "
					+ pub_type + " and (Subject like '%" + safeKey + "%'" + " or Summary like '%" + safeKey + "%'" + " or content like '%" + safeKey + "%') order by CreateTime desc";
		}
		else if (flag == 1) //发件箱sql检索语句
		{
			sql = "select " + " ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid"
					+ "  from qihua_noticeinfo where " + "Deleted = 0 and SendFlag = 1 and subtype = 1 and (SendStatus != 2 or draftflag = 1) and Type = "
					+ pub_type + " and (Subject like '%" + safeKey + "%'" + " or Summary like '%" + safeKey + "%'" + " or content like '%" + safeKey + "%') order by CreateTime desc";
		}

		ArrayList<Notice> noticelist = new ArrayList<Notice>();
		long sqlparam = jni.DBExecSql(sql);
		// A zero handle is treated as a failed query and gives an empty list. Every exit path
		// passes the handle to DBRelease, this one included.
		if (sqlparam == 0)
		{
			jni.DBRelease(sqlparam);
			return noticelist;
		}
		int icount = jni.DBGetRecordCount(sqlparam);
		if (icount == 0)
		{
			jni.DBRelease(sqlparam);
			return noticelist;
		}

		// Column indices follow the select list above one to one, so change the query and these
		// reads together. Reading a column by the wrong index silently fills the wrong field.
		for (int i = 0; i < icount; i++)
		{

			Notice notice = new Notice();
			notice.ID = jni.DBGetIntValue(sqlparam, i, 0);
			notice.Type = jni.DBGetStrValue(sqlparam, i, 1);
			notice.Subject = jni.DBGetStrValue(sqlparam, i, 2);
			notice.Summary = jni.DBGetStrValue(sqlparam, i, 3);
			notice.URL = jni.DBGetStrValue(sqlparam, i, 4);
			notice.SeeFlag = "" + jni.DBGetIntValue(sqlparam, i, 5);
			notice.Deleted = "" + jni.DBGetIntValue(sqlparam, i, 6);
			notice.CreateTime = jni.DBGetStrValue(sqlparam, i, 7);
			notice.content = jni.DBGetStrValue(sqlparam, i, 8);
			notice.recvdepartments = jni.DBGetStrValue(sqlparam, i, 9);
			notice.recvusers = jni.DBGetStrValue(sqlparam, i, 10);
			notice.toptime = jni.DBGetStrValue(sqlparam, i, 11);
			notice.SendFlag = "" + jni.DBGetIntValue(sqlparam, i, 12);
			notice.SendStatus = "" + jni.DBGetIntValue(sqlparam, i, 13);
			notice.Revoke = "" + jni.DBGetIntValue(sqlparam, i, 14);
			// Appending "" turns a null string into the text "null", so sendUser, endtoptime and
			// sendname are never null, unlike Subject or URL.
			notice.sendUser = jni.DBGetStrValue(sqlparam, i, 15) + "";
			notice.RecvFlag = jni.DBGetIntValue(sqlparam, i, 16) + "";
			notice.istop = jni.DBGetIntValue(sqlparam, i, 17);
			notice.endtoptime = jni.DBGetStrValue(sqlparam, i, 18) + "";
			notice.sendname = jni.DBGetStrValue(sqlparam, i, 19) + "";
			notice.draftflag = jni.DBGetIntValue(sqlparam, i, 20);
			notice.LocalRecordFile = jni.DBGetStrValue(sqlparam, i, 21);
			notice.LocalPictureFile = jni.DBGetStrValue(sqlparam, i, 22);
			notice.subtype = jni.DBGetIntValue(sqlparam, i, 23);
			notice.startTime = jni.DBGetStrValue(sqlparam, i, 24);
			notice.stopTime = jni.DBGetStrValue(sqlparam, i, 25);
			notice.answerTime = jni.DBGetStrValue(sqlparam, i, 26);
			notice.place = jni.DBGetStrValue(sqlparam, i, 27);
			notice.ServID = jni.DBGetIntValue(sqlparam, i, 28);
			notice.isQueRen = jni.DBGetIntValue(sqlparam, i, 29);
			notice.isHuifu = jni.DBGetIntValue(sqlparam, i, 30);
			notice.isZan = jni.DBGetIntValue(sqlparam, i, 31);
			notice.ConfType = jni.DBGetIntValue(sqlparam, i, 32);
			notice.ConfManager = jni.DBGetIntValue(sqlparam, i, 33);
			notice.fwid = jni.DBGetIntValue(sqlparam, i, 34);
			notice.modifyid = jni.DBGetIntValue(sqlparam, i, 35);
			noticelist.add(notice);
		}
		jni.DBRelease(sqlparam);
		return noticelist;
	}

	/**
	 * 查找消息信息
	 */
	public ArrayList<Notice> searchOtherNotices(int pub_type, int flag, String key)
	{
		// 转义单引号，避免拼接进SQL时破坏语句
		String safeKey = key == null ? null : key.replace("'", "''");
		ArrayList<Notice> noticelist = new ArrayList<Notice>();
		String sql = "";
		// This covers every subtype except 1, the complement of searchNotices. Unlike there, the
		// inbox filter does not exclude revoked notices or drafts.
		if (flag == 0) //收件箱sql检索语句
		{
			sql = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid " +
					" from qihua_noticeinfo where " + "Deleted = 0 and subtype != 1 and RecvFlag = 1 and SendStatus != 2" + " and Type = " + pub_type + " and (Subject like '%" + safeKey + "%'" + " or Summary like '%" + safeKey + "%'" + " or content like '%" + safeKey + "%') order by CreateTime desc";
		}
		else if (flag == 1) //发件箱sql检索语句
		{
			sql = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,draftflag,LocalRecordFile,LocalPictureFile,subtype,starttime,stoptime,anstime,joinplace,ServID,needConfirm,needAnswer,needPraise,ConfType,ConfManager,fwid,modifyid " +
					" from qihua_noticeinfo where " + "Deleted = 0 and subtype != 1 and SendFlag = 1 and (SendStatus != 2 or draftflag = 1)" + " and Type = " + pub_type + " and (Subject like '%" + safeKey + "%'" + " or Summary like '%" + safeKey + "%'" + " or content like '%" + safeKey + "%') order by CreateTime desc";
		}

		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0)
		{
			jni.DBRelease(sqlparam);
			return noticelist;
		}
		int icount = jni.DBGetRecordCount(sqlparam);
		if (icount == 0)
		{
			jni.DBRelease(sqlparam);
			return noticelist;
		}

		for (int i = 0; i < icount; i++)
		{
			Notice notice = new Notice();
			notice.ID = jni.DBGetIntValue(sqlparam, i, 0);
			notice.Type = jni.DBGetStrValue(sqlparam, i, 1);
			notice.Subject = jni.DBGetStrValue(sqlparam, i, 2);
			notice.Summary = jni.DBGetStrValue(sqlparam, i, 3);
			notice.URL = jni.DBGetStrValue(sqlparam, i, 4);
			notice.SeeFlag = "" + jni.DBGetIntValue(sqlparam, i, 5);
			notice.Deleted = "" + jni.DBGetIntValue(sqlparam, i, 6);
			notice.CreateTime = jni.DBGetStrValue(sqlparam, i, 7);
			notice.content = jni.DBGetStrValue(sqlparam, i, 8);
			notice.recvdepartments = jni.DBGetStrValue(sqlparam, i, 9);
			notice.recvusers = jni.DBGetStrValue(sqlparam, i, 10);
			notice.toptime = jni.DBGetStrValue(sqlparam, i, 11);
			notice.SendFlag = "" + jni.DBGetIntValue(sqlparam, i, 12);
			notice.SendStatus = "" + jni.DBGetIntValue(sqlparam, i, 13);
			notice.Revoke = "" + jni.DBGetIntValue(sqlparam, i, 14);
			notice.sendUser = jni.DBGetStrValue(sqlparam, i, 15) + "";
			notice.RecvFlag = jni.DBGetIntValue(sqlparam, i, 16) + "";
			notice.istop = jni.DBGetIntValue(sqlparam, i, 17);
			notice.endtoptime = jni.DBGetStrValue(sqlparam, i, 18) + "";
			notice.sendname = jni.DBGetStrValue(sqlparam, i, 19) + "";
			notice.draftflag = jni.DBGetIntValue(sqlparam, i, 20);
			notice.draftflag = jni.DBGetIntValue(sqlparam, i, 20);
			notice.LocalRecordFile = jni.DBGetStrValue(sqlparam, i, 21);
			notice.LocalPictureFile = jni.DBGetStrValue(sqlparam, i, 22);
			notice.subtype = jni.DBGetIntValue(sqlparam, i, 23);
			notice.startTime = jni.DBGetStrValue(sqlparam, i, 24);
			notice.stopTime = jni.DBGetStrValue(sqlparam, i, 25);
			notice.answerTime = jni.DBGetStrValue(sqlparam, i, 26);
			notice.place = jni.DBGetStrValue(sqlparam, i, 27);
			notice.ServID = jni.DBGetIntValue(sqlparam, i, 28);
			notice.isQueRen = jni.DBGetIntValue(sqlparam, i, 29);
			notice.isHuifu = jni.DBGetIntValue(sqlparam, i, 30);
			notice.isZan = jni.DBGetIntValue(sqlparam, i, 31);
			notice.ConfType = jni.DBGetIntValue(sqlparam, i, 32);
			notice.ConfManager = jni.DBGetIntValue(sqlparam, i, 33);
			notice.fwid = jni.DBGetIntValue(sqlparam, i, 34);
			noticelist.add(notice);
		}
		jni.DBRelease(sqlparam);
		return noticelist;

	}

	/**
	 * Only the read flag changes. After this the row no longer counts in countUnreadNotices for
	 * its Type.
	 */
	public void markNoticeSeen(int ID)
	{
		// ID is an int, so concatenating it cannot break the statement.
		String sql = "UPDATE qihua_noticeinfo SET SeeFlag = 1 WHERE ID = " + ID;

		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * This counts matching rows. Only received, non-draft, unrevoked, undeleted notices of this
	 * Type with SendStatus 0 and SeeFlag 0 are counted. It returns 0 when there is no result
	 * handle.
	 */
	public int countUnreadNotices(int type)
	{
		String sql = "select SeeFlag from qihua_noticeinfo where SeeFlag = 0 and RecvFlag = 1 and draftflag != 1 and Revoke = 0 and SendStatus = 0 and Deleted = 0 and Type =" + type;
		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0)
		{
			jni.DBRelease(sqlparam);
			return 0;
		}
		int count = jni.DBGetRecordCount(sqlparam);
		jni.DBRelease(sqlparam);
		return count;
	}

	/**
	 * This looks up by local ID with no Deleted or Revoke filter, so soft-deleted and revoked
	 * notices are still returned. It returns null when no row matches.
	 */
	public Notice getNotice(int id)
	{
		Notice notice = null;

		// The column order here differs from the search queries from index 20 on (startTime,
		// anstime, ServID, stoptime, ...), so index reads cannot be copied between these methods.
		// Index 27 is RevokeName here but joinplace in getNoticeByServId.
		String sql = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content," + "recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,"
				+ "startTime,anstime,ServID,stoptime,subtype,ConfType,ConfManager,RevokeName,fwid,modifyid from qihua_noticeinfo where ID = " + id;
		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0)
		{
			jni.DBRelease(sqlparam);
			return notice;
		}
		int icount = jni.DBGetRecordCount(sqlparam);
		if (icount == 0)
		{
			jni.DBRelease(sqlparam);
			return notice;
		}
		else
		{
			notice = new Notice();
			notice.ID = jni.DBGetIntValue(sqlparam, 0, 0);
			notice.Type = jni.DBGetIntValue(sqlparam, 0, 1) + "";
			notice.Subject = jni.DBGetStrValue(sqlparam, 0, 2);
			notice.Summary = jni.DBGetStrValue(sqlparam, 0, 3);
			notice.URL = jni.DBGetStrValue(sqlparam, 0, 4);
			notice.SeeFlag = jni.DBGetIntValue(sqlparam, 0, 5) + "";
			notice.Deleted = jni.DBGetIntValue(sqlparam, 0, 6) + "";
			notice.CreateTime = jni.DBGetStrValue(sqlparam, 0, 7);
			notice.content = jni.DBGetStrValue(sqlparam, 0, 8);
			notice.recvdepartments = jni.DBGetStrValue(sqlparam, 0, 9);
			notice.recvusers = jni.DBGetStrValue(sqlparam, 0, 10);
			notice.toptime = jni.DBGetStrValue(sqlparam, 0, 11);
			notice.SendFlag = jni.DBGetIntValue(sqlparam, 0, 12) + "";
			notice.SendStatus = jni.DBGetIntValue(sqlparam, 0, 13) + "";
			notice.Revoke = jni.DBGetIntValue(sqlparam, 0, 14) + "";
			notice.sendUser = jni.DBGetStrValue(sqlparam, 0, 15) + "";
			notice.RecvFlag = jni.DBGetIntValue(sqlparam, 0, 16) + "";
			notice.istop = jni.DBGetIntValue(sqlparam, 0, 17);
			notice.endtoptime = jni.DBGetStrValue(sqlparam, 0, 18) + "";
			notice.sendname = jni.DBGetStrValue(sqlparam, 0, 19) + "";
			notice.startTime = jni.DBGetStrValue(sqlparam, 0, 20) + "";
			notice.answerTime = jni.DBGetStrValue(sqlparam, 0, 21) + "";
			notice.ServID = jni.DBGetIntValue(sqlparam, 0, 22);
			notice.stopTime = jni.DBGetStrValue(sqlparam, 0, 23);
			notice.subtype = jni.DBGetIntValue(sqlparam, 0, 24);
			notice.ConfType = jni.DBGetIntValue(sqlparam, 0, 25);
			notice.ConfManager = jni.DBGetIntValue(sqlparam, 0, 26);
			notice.RevokeName = jni.DBGetStrValue(sqlparam, 0, 27);
			notice.fwid = jni.DBGetIntValue(sqlparam, 0, 28);
			notice.modifyid = jni.DBGetIntValue(sqlparam,0,29);
			jni.DBRelease(sqlparam);
		}

		return notice;
	}

	public Notice getNoticeByServId(int servid)
	{
		Notice notice = null;

		// This uses the same select list as getNotice except that index 27 is joinplace, read into
		// place. There is no ORDER BY, so if several rows share a ServID only row 0 is read, and
		// which row that is is not fixed.
		String sql = "select ID,Type,Subject,Summary,URL,SeeFlag,Deleted,CreateTime,content," + "recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,Senduser,RecvFlag,istop,endtoptime,sendname,"
				+ "startTime,anstime,ServID,stoptime,subtype,ConfType,ConfManager,joinplace,fwid,modifyid from qihua_noticeinfo where ServID = " + servid;
		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0)
		{
			jni.DBRelease(sqlparam);
			return notice;
		}
		int icount = jni.DBGetRecordCount(sqlparam);
		if (icount == 0)
		{
			jni.DBRelease(sqlparam);
			return notice;
		}
		else
		{
			notice = new Notice();
			notice.ID = jni.DBGetIntValue(sqlparam, 0, 0);
			notice.Type = jni.DBGetIntValue(sqlparam, 0, 1) + "";
			notice.Subject = jni.DBGetStrValue(sqlparam, 0, 2);
			notice.Summary = jni.DBGetStrValue(sqlparam, 0, 3);
			notice.URL = jni.DBGetStrValue(sqlparam, 0, 4);
			notice.SeeFlag = jni.DBGetIntValue(sqlparam, 0, 5) + "";
			notice.Deleted = jni.DBGetIntValue(sqlparam, 0, 6) + "";
			notice.CreateTime = jni.DBGetStrValue(sqlparam, 0, 7);
			notice.content = jni.DBGetStrValue(sqlparam, 0, 8);
			notice.recvdepartments = jni.DBGetStrValue(sqlparam, 0, 9);
			notice.recvusers = jni.DBGetStrValue(sqlparam, 0, 10);
			notice.toptime = jni.DBGetStrValue(sqlparam, 0, 11);
			notice.SendFlag = jni.DBGetIntValue(sqlparam, 0, 12) + "";
			notice.SendStatus = jni.DBGetIntValue(sqlparam, 0, 13) + "";
			notice.Revoke = jni.DBGetIntValue(sqlparam, 0, 14) + "";
			notice.sendUser = jni.DBGetStrValue(sqlparam, 0, 15) + "";
			notice.RecvFlag = jni.DBGetIntValue(sqlparam, 0, 16) + "";
			notice.istop = jni.DBGetIntValue(sqlparam, 0, 17);
			notice.endtoptime = jni.DBGetStrValue(sqlparam, 0, 18) + "";
			notice.sendname = jni.DBGetStrValue(sqlparam, 0, 19) + "";
			notice.startTime = jni.DBGetStrValue(sqlparam, 0, 20) + "";
			notice.answerTime = jni.DBGetStrValue(sqlparam, 0, 21) + "";
			notice.ServID = jni.DBGetIntValue(sqlparam, 0, 22);
			notice.stopTime = jni.DBGetStrValue(sqlparam, 0, 23);
			notice.subtype = jni.DBGetIntValue(sqlparam, 0, 24);
			notice.ConfType = jni.DBGetIntValue(sqlparam, 0, 25);
			notice.ConfManager = jni.DBGetIntValue(sqlparam, 0, 26);
			notice.place = jni.DBGetStrValue(sqlparam, 0, 27);
			notice.fwid = jni.DBGetIntValue(sqlparam, 0, 28);
			notice.modifyid = jni.DBGetIntValue(sqlparam,0,29);
			jni.DBRelease(sqlparam);
		}

		return notice;
	}

	/**
	 * This is a soft delete: the row stays in qihua_noticeinfo and is hidden only by the Deleted =
	 * 0 filters in the searches and the unread count.
	 */
	public void deleteNotice(int ID)
	{
		String sql = "UPDATE qihua_noticeinfo SET Deleted = 1 WHERE ID = " + ID;

		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * The same soft delete is applied to qihua_newsinfo.
	 */
	public void deleteNews(int ID)
	{
		String sql = "UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = " + ID;

		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * This returns an empty string when the query fails, the ID does not exist, or the entry is
	 * marked deleted.
	 */
	public String getConfHistorySubject(int id)
	{
		String subject = "";
		String sql = "select Subject from qihua_confhistory where Deleted = 0 and ID = " + id;

		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0)
		{
			jni.DBRelease(sqlparam);
			return subject;
		}
		int icount = jni.DBGetRecordCount(sqlparam);

		if (icount == 0)
		{
			jni.DBRelease(sqlparam);
			return subject;
		}
		else
		{
			subject = jni.DBGetStrValue(sqlparam, 0, 0);
			jni.DBRelease(sqlparam);
		}

		return subject;
	}

	/**
	 * Groups whose member list comes back empty are left out, including groups whose type 0
	 * members were all skipped. Groups are ordered oldest first.
	 */
	public ArrayList<ComGroup> getCommonGroups() {
		ArrayList<ComGroup> groups = new ArrayList<ComGroup>();
		String sql = "select groupid,subject,friends,createtime from qihua_commongroup order by createtime asc";
		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0) {
			jni.DBRelease(sqlparam);
		} else {
			int icount = jni.DBGetRecordCount(sqlparam);
			if (icount == 0) {
				jni.DBRelease(sqlparam);
			} else {

				for (int i = 0; i < icount; i++) {
					ComGroup group = new ComGroup();
					group.GroupID = jni.DBGetIntValue(sqlparam, i, 0);
					group.Groupname = jni.DBGetStrValue(sqlparam, i, 1);
					group.friends = jni.DBGetStrValue(sqlparam, i, 2);
					group.CreateTime = jni.DBGetStrValue(sqlparam, i, 3);
					// The member query opens its own handle while this one is still open. This
					// handle is released only after the loop has read every row.
					group.GroupMembers = getCommonGroupMembers(group.GroupID.intValue());
					if (group.GroupMembers.size() != 0) {
						groups.add(group);
					}
				}
				jni.DBRelease(sqlparam);
			}
		}
		return groups;
	}

	public ArrayList<CommonContact> getCommonGroupMembers(int groupId) {
		ArrayList<CommonContact> Members = new ArrayList<CommonContact>();
		String sql = "select groupid,type,friendName,friendAcc from qihua_commongroupmember where groupid = " + groupId;
		long sqlparam = jni.DBExecSql(sql);
		MLog.i("com_group","getCommonGroupMemberByGroupid sqlparam = " + sqlparam);
		if (sqlparam == 0) {
			jni.DBRelease(sqlparam);
		} else {
			int icount = jni.DBGetRecordCount(sqlparam);
			MLog.i("com_group","getCommonGroupMemberByGroupid iconut = " + icount);
			if (icount == 0) {
				jni.DBRelease(sqlparam);
			} else {
				for (int i = 0; i < icount; i++) {
					CommonContact groupmember = new CommonContact();
					groupmember.GroupId = jni.DBGetIntValue(sqlparam, i, 0);
					groupmember.isInCompany = jni.DBGetIntValue(sqlparam, i, 1);
					groupmember.Name = jni.DBGetStrValue(sqlparam, i, 2);
					groupmember.Account = jni.DBGetStrValue(sqlparam, i, 3);
					// Type 0 members must resolve to a user record by account. If none is found,
					// or that user has Deleted 1, the member is skipped. Other types are kept as
					// stored, with no lookup.
					if (groupmember.isInCompany == 0) {
						UserInfor userInfor = getUserByAccount(groupmember.Account);
						if (userInfor == null || userInfor.Deleted.intValue() == 1) {
							continue;
						}
						groupmember.userInfor = userInfor;
					}
					Members.add(groupmember);
				}
				jni.DBRelease(sqlparam);
			}
		}
		return Members;
	}

	/**
	 * Unlike getCommonGroups, the group is returned even when it has no remaining members. It
	 * returns null when no row matches or the query fails.
	 */
	public ComGroup getCommonGroup(int groupId) {
		ComGroup group = null;
		String sql = "select groupid,subject,friends,createtime from qihua_commongroup where groupid = " + groupId;
		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0) {
			jni.DBRelease(sqlparam);
		} else {
			int icount = jni.DBGetRecordCount(sqlparam);
			if (icount == 0) {
				jni.DBRelease(sqlparam);
			} else {
				group = new ComGroup();
				group.GroupID = jni.DBGetIntValue(sqlparam, 0, 0);
				group.Groupname = jni.DBGetStrValue(sqlparam, 0, 1);
				group.friends = jni.DBGetStrValue(sqlparam, 0, 2);
				group.CreateTime = jni.DBGetStrValue(sqlparam, 0, 3);
				group.GroupMembers = getCommonGroupMembers(group.GroupID.intValue());
				jni.DBRelease(sqlparam);
			}
		}
		return group;
	}

	//创建Qihua_LocalNotication表
	private boolean createLocalNoticeTable() {
		// IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old
		// columns. The result only reflects whether DBExecSql returned a nonzero handle.
		String sql = "CREATE TABLE IF NOT EXISTS Qihua_LocalNotication (gid int PRIMARY KEY ,msgid int,senduser text(1024),subject text(1024),senddate text(1024),type int)";
		long sqlparam = jni.DBExecSql(sql);
		if (sqlparam == 0) {
			jni.DBRelease(sqlparam);
			return false;
		} else {
			jni.DBRelease(sqlparam);
			return true;
		}
	}


}
