package com.ixvivik.qihua.dao;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MeetingInfo;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库查询：消息、群聊、群成员、部门和会议记录
 */
public class ApprovalDao {

	private static final String[] PHONES_PROJECTION = {"display_name", "data1", "photo_id", "contact_id"};
	private final CharacterParser characterParser = CharacterParser.getInstance();
	private ArrayList<String> stringList = new ArrayList<>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<>();
	/**
	 * Every method reads through jni, so it must be set before the first call.
	 */
	protected QihuaJni jni;

	/**
	 * 获取一个消息 参数：messageId 消息Id， acount 会话帐号
	 * 
	 * @return 找不到对应的群时返回null
	 */
	public Message getMessage(int messageId, String acount) {

		Message message = null;

		String sql;
		sql = " select content,duration,deviceType,filepath,fromuser,duration,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser,localpath,font,unzipurl,unzipflag from qihua_message where Deleted = 0 and id="
				+ messageId;
		// A handle of 0 means the query failed; any nonzero handle must be passed to DBRelease
		// once reading is done.
		long query = jni.DBExecSql(sql);
		if (query != 0) {
			int recordCount = jni.DBGetRecordCount(query);
			// If several rows match, each one overwrites message and the last wins; no rows or a
			// failed query returns null.
			for (int i = 0; i < recordCount; i++) {
				message = new Message();
				message.content = jni.DBGetStrValue(query, i, 0);
				message.duration = jni.DBGetStrValue(query, i, 1);
				message.deviceType = jni.DBGetIntValue(query, i, 2);
				message.filepath = jni.DBGetStrValue(query, i, 3);
				message.fromuser = jni.DBGetStrValue(query, i, 4);
				message.duration = jni.DBGetStrValue(query, i, 5);
				message.ID = jni.DBGetIntValue(query, i, 6);
				message.issend = jni.DBGetIntValue(query, i, 7);
				message.msgid = jni.DBGetIntValue(query, i, 8);
				message.msgtype = jni.DBGetIntValue(query, i, 9);
				message.seeflag = jni.DBGetIntValue(query, i, 10);
				message.sendfail = jni.DBGetIntValue(query, i, 11);
				message.sendtime = jni.DBGetStrValue(query, i, 12);
				message.totype = jni.DBGetIntValue(query, i, 13);
				message.touser = jni.DBGetStrValue(query, i, 14);
				message.localpath = jni.DBGetStrValue(query, i, 15);
				message.imageSize = jni.DBGetStrValue(query, i, 16);
				message.unzipurl = jni.DBGetStrValue(query, i, 17);
				message.unzipflag = jni.DBGetIntValue(query, i, 18);

				// Types 2 and 1 both need the group row, so a missing group makes the whole call
				// return null even though the message itself exists.
				if (message.totype == 2) {
					ChatGroup chatGroup = getChatGroupByAccount(acount);
					if (chatGroup == null)
						return null;
					message.chatGroup = chatGroup;
				} else if (message.totype == 0) {
					message.userInfor = getUserByAccount(acount);
				}else if(message.totype == 1){
					ChatGroup chatGroup = getChatGroupByAccount(acount);
					if (chatGroup == null)
						return null;
					message.chatGroup = chatGroup;
					
					
					// For this type the attached user is the sender from fromuser, not the
					// conversation account passed in.
					message.userInfor = getUserByAccount(message.fromuser);
					
					message.extString = jni.GetGroupName(chatGroup.GroupAccount);
					// 确认是否有@此人的消息
					message.extBoolean = hasAtMessage(message.chatGroup.GroupAccount,jni.GetUserAccount());
					
				}

			}

			jni.DBRelease(query);
		}

		return message;
	}

	/**
	 * 获取所有群聊天 参数：无
	 */
	public ArrayList<ChatGroup> getAllChatGroups() {

		ArrayList<ChatGroup> chatGroups = new ArrayList<ChatGroup>();

		String sql;
		sql = " select Bulletin,CreateTime,GroupAccount,GroupID,Groupname,UserAccount,Version,mode,forbidexit from qihua_chatgroup order by CreateTime desc";
		long query = jni.DBExecSql(sql);

		if (query == 0) {
			jni.DBRelease(query);
			// A failed query yields an empty list rather than null.
			return chatGroups;
		}
		int recordCount = jni.DBGetRecordCount(query);

		for (int i = 0; i < recordCount; i++) {
			ChatGroup chatGroup = new ChatGroup();
			chatGroup.Bulletin = jni.DBGetStrValue(query, i, 0);
			chatGroup.CreateTime = jni.DBGetStrValue(query, i, 1);
			chatGroup.GroupAccount = jni.DBGetStrValue(query, i, 2);
			chatGroup.GroupID = jni.DBGetIntValue(query, i, 3);
			// The name is taken from GetGroupName for the group account, not from the Groupname
			// column that the other group lookups read.
			chatGroup.Groupname = jni.GetGroupName(chatGroup.GroupAccount);
			chatGroup.UserAccount = jni.DBGetStrValue(query, i, 5);
			chatGroup.Version = jni.DBGetIntValue(query, i, 6);
			// Each group costs one further member query for its preview icons.
			chatGroup.images = getGroupPreviewNames(chatGroup.GroupID);
			chatGroup.mode = jni.DBGetIntValue(query, i, 7);
			chatGroup.forbidexit = jni.DBGetIntValue(query, i, 8);
			chatGroups.add(chatGroup);

		}
		jni.DBRelease(query);

		return chatGroups;

	}

	/**
	 * 根据id获取群 参数：id 群Id
	 */
	public ChatGroup getChatGroupById(int id) {

		ChatGroup chatGroup = null;
		String sql;
		sql = " select Bulletin,CreateTime,GroupAccount,GroupID,Groupname,UserAccount,Version,mode,forbidexit from qihua_chatgroup where GroupID="
				+ id;
		long query = jni.DBExecSql(sql);

		if (query == 0) {
			return chatGroup;
		}
		int recordCount = jni.DBGetRecordCount(query);

		// If several rows match, the last one wins; null when none match or the query fails.
		for (int i = 0; i < recordCount; i++) {
			chatGroup = new ChatGroup();
			chatGroup.Bulletin = jni.DBGetStrValue(query, i, 0);
			chatGroup.CreateTime = jni.DBGetStrValue(query, i, 1);
			chatGroup.GroupAccount = jni.DBGetStrValue(query, i, 2);
			chatGroup.GroupID = jni.DBGetIntValue(query, i, 3);
			chatGroup.Groupname = jni.DBGetStrValue(query, i, 4);
			chatGroup.UserAccount = jni.DBGetStrValue(query, i, 5);
			chatGroup.Version = jni.DBGetIntValue(query, i, 6);
			chatGroup.images = getGroupPreviewNames(chatGroup.GroupID);
			chatGroup.mode = jni.DBGetIntValue(query, i, 7);
			chatGroup.forbidexit = jni.DBGetIntValue(query, i, 8);

		}
		jni.DBRelease(query);

		return chatGroup;

	}

	/**
	 * 获取群成员数量 参数： GroupId 群Id，
	 */
	public int getGroupMemberCount(int GroupId) {
		String sql = "";
		long query;
		int count = 0;

		sql = "select count(*) from qihua_ChatGroupMember where GroupId = "
				+ GroupId;
		query = jni.DBExecSql(sql);

		if (query == 0) {
			jni.DBRelease(query);
			return count;
		}

		// count(*) yields one row, so row 0 column 0 holds the count; a failed query returns 0.
		count = jni.DBGetIntValue(query, 0, 0);
		jni.DBRelease(query);

		return count;
	}

	/**
	 * 获取群成员ID 参数： GroupId 群Id，
	 */
	public ArrayList<String> getGroupMemberIds(int GroupId) {
		String sql = "";
		long query;
		ArrayList<String> groupMemberIds = new ArrayList<String>();

		sql = "select a.UserID from qihua_userinfo a, qihua_ChatGroupMember b where b.GroupId = "
				+ GroupId + " and b.UserAccount = a.Account and a.deleted = 0 ";
		query = jni.DBExecSql(sql);
		if (query == 0) {
			jni.DBRelease(query);
			return groupMemberIds;
		}

		int recordCount = jni.DBGetRecordCount(query);
		for (int i = 0; i < recordCount; i++) {
			int id = jni.DBGetIntValue(query, i, 0);
			// IDs are returned as decimal strings; only members with a matching, non-deleted user
			// row are included.
			groupMemberIds.add(id + "");

		}
		jni.DBRelease(query);

		return groupMemberIds;
	}

	/**
	 * 获取群成员，每页20条 参数： GroupId 群Id， filter 未使用， offset 偏移量， key 搜索关键字 nullable
	 */
	public ArrayList<UserInfor> searchGroupMembers(int GroupId, String filter,
			int offset, String key) {
		String sql = "";
		String startSql = "";
		ArrayList<UserInfor> groupMembers = new ArrayList<UserInfor>();

		// 单引号转义，避免关键字破坏 SQL 语句
		String keyString = key == null ? null : key.replace("'", "''");

		String name = "";

		// A null or empty key adds no condition, so every member is listed page by page;
		// getGroupMembers relies on this by passing null.
		if (!TextUtils.isEmpty(keyString)) {
			// FullSpell is matched only as a prefix while the other four columns match anywhere,
			// so "zh" finds a FullSpell starting with zh but not one merely containing it.
			name = " and ( name like '%" + keyString + "%' or FullSpell like '"
					+ keyString + "%' or position like '%" + keyString
					+ "%' or InitSpell like '%" + keyString + "%' or mobile like '%"
					+ keyString + "%') ";
		}else{
			name = " ";
		}

		// 职位条件暂未使用
		String pos = " position like '%" + key + "%' ";

		// limit offset,20 skips offset rows and returns up to 20, so offset 40 gives rows 41 to
		// 60; members with the highest Manager value sort first across the pages.
		startSql = "select a.UserID"
				+ ",a.CompID"
				+ ",a.Account"
				+ ",a.Mobile"
				+ ", a.PhoneExt"
				
				+ ",a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1"
				+ ", a.Phone2,a.Position,a.user_icon, a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,a.userstate "
				+ " from qihua_userinfo a, qihua_ChatGroupMember b " + " where b.GroupId = " + GroupId
				+ " and b.UserAccount = a.Account and a.deleted=0 " + name + " order by b.Manager desc " + "limit "
				+ offset + ",20";

		sql = startSql;

		long query2 = jni.DBExecSql(sql);
		if (query2 == 0) {
			jni.DBRelease(query2);
			return groupMembers;
		}

		int recordCount = jni.DBGetRecordCount(query2);
		for (int i = 0; i < recordCount; i++) {
			UserInfor user = new UserInfor();
			user.UserID = jni.DBGetIntValue(query2, i, 0);
			user.CompID = jni.DBGetIntValue(query2, i, 1);
			user.Account = jni.DBGetStrValue(query2, i, 2);
			user.Mobile = jni.DBGetStrValue(query2, i, 3);
			user.PhoneExt = jni.DBGetStrValue(query2, i, 4);
			
			user.Name = jni.DBGetStrValue(query2, i, 5);
			user.FullSpell = jni.DBGetStrValue(query2, i, 6);
			user.InitSpell = jni.DBGetStrValue(query2, i, 7);
			user.Email = jni.DBGetStrValue(query2, i, 8);
			user.Phone1 = jni.DBGetStrValue(query2, i, 9);
			user.Phone2 = jni.DBGetStrValue(query2, i, 10);
			user.Position = jni.DBGetStrValue(query2, i, 11);
			user.user_icon = jni.DBGetStrValue(query2, i, 12);
			user.Deleted = jni.DBGetIntValue(query2, i, 13);
			user.SeeFlag = jni.DBGetIntValue(query2, i, 14);
			user.user_bigicon = jni.DBGetStrValue(query2, i, 15);
			user.Phone3 = jni.DBGetStrValue(query2, i, 16);
			user.userstate = jni.DBGetIntValue(query2, i, 17);
			groupMembers.add(user);

		}
		jni.DBRelease(query2);

		return groupMembers;
	}

	/**
	 * 获取群成员 参数： GroupId 群Id， filter 未使用， offset 偏移量
	 */
	public ArrayList<UserInfor> getGroupMembers(int GroupId, String filter,
			int offset) {
		return searchGroupMembers(GroupId, filter, offset, null);
	}

	/**
	 * 获取群成员 参数： GroupId 群Id， filter 未使用
	 */
	//普通群倒序
	public ArrayList<UserInfor> getGroupMembersReversed(int GroupId, String filter) {
		String sql = "";
		long query;
		String startSql = "";

		startSql = "select a.UserID"
				+ ",a.CompID"
				+ ",a.Account"
				+ ",a.Mobile"
				+ ",a.PhoneExt"
				+ ",a.Name,a.FullSpell,a.InitSpell,a.Email"
				+ ",a.Phone1,a.Phone2,a.Position,a.user_icon,a.Deleted"
				+ ",a.SeeFlag,a.user_bigicon,a.Phone3,a.userstate "
				+ "from qihua_userinfo a, qihua_ChatGroupMember b "
				+ "where b.GroupId = " + GroupId
				+ " and b.UserAccount = a.Account and a.deleted=0 "
				+ "order by b.Manager desc ";

		sql = startSql;

		ArrayList<UserInfor> groupMembers = new ArrayList<UserInfor>();
		query = jni.DBExecSql(sql);
		if (query == 0) {
			jni.DBRelease(query);
			return groupMembers;
		}

		int recordCount = jni.DBGetRecordCount(query);
		for (int i = 0; i < recordCount; i++) {
			UserInfor user = new UserInfor();
			user.UserID = jni.DBGetIntValue(query, i, 0);
			user.CompID = jni.DBGetIntValue(query, i, 1);
			user.Account = jni.DBGetStrValue(query, i, 2);
			user.Mobile = jni.DBGetStrValue(query, i, 3);
			user.PhoneExt = jni.DBGetStrValue(query, i, 4);
			user.Name = jni.DBGetStrValue(query, i, 5);
			user.FullSpell = jni.DBGetStrValue(query, i, 6);
			user.InitSpell = jni.DBGetStrValue(query, i, 7);
			user.Email = jni.DBGetStrValue(query, i, 8);
			user.Phone1 = jni.DBGetStrValue(query, i, 9);
			user.Phone2 = jni.DBGetStrValue(query, i, 10);
			user.Position = jni.DBGetStrValue(query, i, 11);
			user.user_icon = jni.DBGetStrValue(query, i, 12);
			user.Deleted = jni.DBGetIntValue(query, i, 13);
			user.SeeFlag = jni.DBGetIntValue(query, i, 14);
			user.user_bigicon = jni.DBGetStrValue(query, i, 15);
			user.Phone3 = jni.DBGetStrValue(query, i, 16);
			user.userstate = jni.DBGetIntValue(query, i, 17);
			// Each row is inserted at the front, so the list comes out in the opposite of query
			// order: members with the highest Manager value end up last, not first.
			groupMembers.add(0, user);

		}
		jni.DBRelease(query);

		return groupMembers;
	}

	/**
	 * 获取用户部门全称 参数： userId 用户Id
	 */
	public String getDepartmentFullName(int userId) {
		
		// The department is the first one getFirstDeptIdByUser returns for the user.
		int deptId = getFirstDeptIdByUser(userId);
		String department_name = jni.GetDepartmentDisplayAll(deptId);
		return department_name;

	}

	/**
	 * 获取用户部门名称 参数： userId 用户Id
	 */
	public String getDepartmentName(int userId) {
		
		int deptId = getFirstDeptIdByUser(userId);
		String department_name = jni.GetDepartmentDisplay(deptId);
		return department_name;

	}

	/**
	 * 获取群预览图标，最多4个 参数： groupID 群Id
	 * 
	 * @return 头像名称
	 */
	public ArrayList<String> getGroupPreviewNames(int groupID) {
		String sql = "";
		long query;
		ArrayList<String> previewNames = new ArrayList<String>();

		sql = " select UserAccount from qihua_ChatGroupMember where GroupId ="
				+ groupID;

		query = jni.DBExecSql(sql);

		if (query == 0) {
			return previewNames;
		}

		int recordCount = jni.DBGetRecordCount(query);

		for (int i = 0; i < recordCount; i++) {

			// Stops after four entries and releases the handle early; the entries are icons from
			// getUserIconByAccount, in table order, not account names.
			if (previewNames.size() == 4) {
				jni.DBRelease(query);
				return previewNames;
			}
			String name = jni.DBGetStrValue(query, i, 0);
			previewNames.add(getUserIconByAccount(name));
		}
		jni.DBRelease(query);

		return previewNames;

	}

	/**
	 * 获取群详情 参数： groupAccount 群帐号
	 * 
	 * @return ChatGroup 群
	 */
	public ChatGroup getChatGroupByAccount(String groupAccount) {
		String sql = "";
		long query;
		ChatGroup chatGroup = null;

		sql = "select Bulletin,CreateTime,GroupAccount,GroupID,Groupname,UserAccount,Version,mode,forbidexit from qihua_chatgroup where GroupAccount = "
				+ sqlLiteral(groupAccount);
		query = jni.DBExecSql(sql);

		// Null is returned both when the query fails and when no group has this account; only the
		// first row is read.
		if (query == 0)
			jni.DBRelease(query);
		else {
			int recordCount = jni.DBGetRecordCount(query);
			if (recordCount == 0) {
				jni.DBRelease(query);
				return null;
			}
			chatGroup = new ChatGroup();
			chatGroup.Bulletin = jni.DBGetStrValue(query, 0, 0);
			chatGroup.CreateTime = jni.DBGetStrValue(query, 0, 1);
			chatGroup.GroupAccount = jni.DBGetStrValue(query, 0, 2);
			chatGroup.GroupID = jni.DBGetIntValue(query, 0, 3);
			chatGroup.Groupname = jni.DBGetStrValue(query, 0, 4);
			chatGroup.UserAccount = jni.DBGetStrValue(query, 0, 5);
			chatGroup.Version = jni.DBGetIntValue(query, 0, 6);
			chatGroup.images = getGroupPreviewNames(chatGroup.GroupID);
			chatGroup.mode = jni.DBGetIntValue(query, 0, 7);
			chatGroup.forbidexit = jni.DBGetIntValue(query, 0, 8);
			jni.DBRelease(query);
		}

		return chatGroup;
	}

	/**
	 * 获取最近的会议记录（最多15条），公司内成员去重 参数：isVideo 是否视频会议
	 * 
	 * @return ArrayList<MeetingInfo>
	 */
	public ArrayList<MeetingInfo> getConfHistories(int isVideo) {
		String sql;
		// Returns at most the 15 newest non-deleted records of the given kind.
		sql = " select Accounts,DelAccounts,CreateTime,EndTime,Subject,ID,EndFlag,ConfTermId,Creator from qihua_confhistory where Deleted=0 and isvideo = "
				+ isVideo + " order by CreateTime desc limit 15";
		long query = jni.DBExecSql(sql);
		ArrayList<MeetingInfo> confInfos = new ArrayList<MeetingInfo>();
		if (query != 0) {
			int recordCount = jni.DBGetRecordCount(query);
			MeetingInfo meeting = null;
			for (int i = 0; i < recordCount; i++) {
				meeting = new MeetingInfo();
				String account = jni.DBGetStrValue(query, i, 0);
				String delAccount = jni.DBGetStrValue(query, i, 1);
				// Accounts holds a comma-separated list; empty pieces, such as the one before a
				// leading comma or between ",,", are skipped below.
				String[] accounts = account.split(",");
				// Columns are assigned by position, so place holds CreateTime, the value
				// getConfHistoriesBefore compares against when loading older records.
				meeting.place = jni.DBGetStrValue(query, i, 2);
				meeting.remark = jni.DBGetStrValue(query, i, 3);
				meeting.subject = jni.DBGetStrValue(query, i, 4);
				meeting.meetingId = jni.DBGetIntValue(query, i, 5);
				meeting.status = jni.DBGetIntValue(query, i, 6);
				meeting.startTime = jni.DBGetStrValue(query, i, 7);
				meeting.stopTime = jni.DBGetStrValue(query, i, 8);

				meeting.persons = new ArrayList<SelectMeetingPerson>();

				List<String> strings = new ArrayList<String>();
				for (int j = 0; j < accounts.length; j++) {
					if (!"".equals(accounts[j])) {
						SelectMeetingPerson person = new SelectMeetingPerson();
						UserInfor infor = getUserByAccount(accounts[j]);
						if (null != infor) {
							person.isincompany = 0;
							person.name = infor.Name;
							person.Account = infor.Account;
							person.moble = infor.Account;
							// Company members are added only once per account; outside numbers in
							// the else branch below are added every time they appear.
							if (strings.contains(infor.Account)) {
							} else {
								strings.add(infor.Account);
								meeting.persons.add(person);
							}
						} else {
							if (isVisibleUser(accounts[j])) {
								UserInfor userInfor = getUserByMobile(accounts[j]);
								person.isincompany = 0;
								person.name = userInfor.Name;
								person.Account = userInfor.Account;
								person.moble = userInfor.Account;
								if (strings.contains(userInfor.Account)) {
								} else {
									strings.add(userInfor.Account);
									meeting.persons.add(person);
								}
							} else {
								// An account that is neither in the user table nor visible is
								// treated as an outside phone number, named from the device
								// contacts or "未知姓名" when none is found.
								person.Account = accounts[j];
								person.moble = accounts[j];
								String name = Utility.queryContactName(
										QIhuaAPP.getInstance(),
										person.Account);
								if (null != name && name.length() > 0)
									person.name = name;
								else
									person.name = "未知姓名";
								person.isincompany = 1;
								meeting.persons.add(person);
							}
						}

					}

				}
				meeting.users = new ArrayList<UserInfor>();
				// A null DelAccounts leaves users as an empty list.
				if (delAccount == null) {

				} else {
					String[] delAccounts = delAccount.split(",");
					for (int j = 0; j < delAccounts.length; j++) {
						if (!"".equals(delAccounts[j])) {
							meeting.users.add(getUserByAccount(delAccounts[j]));
						}
					}
				}
				confInfos.add(meeting);
			}
			jni.DBRelease(query);
		}
		return confInfos;
	}

	/**
	 * 获取指定时间之前的会议记录（最多15条） 参数：isVideo 是否视频会议， sendtime 时间
	 * 
	 * @return ArrayList<MeetingInfo>
	 */
	public ArrayList<MeetingInfo> getConfHistoriesBefore(int isVideo, String sendtime) {
		String sql;
		sql = " select Accounts,DelAccounts,CreateTime,EndTime,Subject,ID,EndFlag,ConfTermId,Creator from qihua_confhistory where Deleted=0 and isvideo = "
				+ isVideo + " and CreateTime<" + sqlLiteral(sendtime) + " order by CreateTime desc limit 15";
		long query = jni.DBExecSql(sql);
		ArrayList<MeetingInfo> confInfos = new ArrayList<MeetingInfo>();
		if (query != 0) {
			int recordCount = jni.DBGetRecordCount(query);
			MeetingInfo meeting = null;
			for (int i = 0; i < recordCount; i++) {
				meeting = new MeetingInfo();
				String account = jni.DBGetStrValue(query, i, 0);
				String delAccount = jni.DBGetStrValue(query, i, 1);
				String[] accounts = account.split(",");
				meeting.place = jni.DBGetStrValue(query, i, 2);
				meeting.remark = jni.DBGetStrValue(query, i, 3);
				meeting.subject = jni.DBGetStrValue(query, i, 4);
				meeting.meetingId = jni.DBGetIntValue(query, i, 5);
				meeting.status = jni.DBGetIntValue(query, i, 6);
				meeting.startTime = jni.DBGetStrValue(query, i, 7);
				meeting.stopTime = jni.DBGetStrValue(query, i, 8);

				meeting.persons = new ArrayList<SelectMeetingPerson>();

				// Unlike getConfHistories, persons are not de-duplicated here, so a repeated
				// account appears more than once.
				for (int j = 0; j < accounts.length; j++) {
					if (!"".equals(accounts[j])) {
						SelectMeetingPerson person = new SelectMeetingPerson();
						UserInfor infor = getUserByAccount(accounts[j]);
						if (null != infor) {
							person.isincompany = 0;
							person.name = infor.Name;
							person.Account = infor.Account;
							person.moble = infor.Account;
						} else {
							if (isVisibleUser(accounts[j])) {
								UserInfor userInfor = getUserByMobile(accounts[j]);
								person.isincompany = 0;
								person.name = userInfor.Name;
								person.Account = userInfor.Account;
								person.moble = userInfor.Account;

							} else {
								person.Account = accounts[j];
								person.moble = accounts[j];
								String name = Utility.queryContactName(
										QIhuaAPP.getInstance(),
										person.Account);
								if (null != name && name.length() > 0)
									person.name = name;
								else
									person.name = "未知姓名";
								person.isincompany = 1;

							}
						}

						meeting.persons.add(person);
					}
				}
				meeting.users = new ArrayList<UserInfor>();
				if (delAccount == null) {

				} else {
					String[] delAccounts = delAccount.split(",");
					for (int j = 0; j < delAccounts.length; j++) {
						if (!"".equals(delAccounts[j])) {
							meeting.users.add(getUserByAccount(delAccounts[j]));
						}
					}
				}
				confInfos.add(meeting);
			}
			jni.DBRelease(query);
		}
		return confInfos;
	}

	/**
	 * Quotes a value as an SQL string literal and doubles embedded quotes, so O'Neil becomes
	 * 'O''Neil'. String.valueOf turns null into the text null, so a null value is matched as
	 * 'null'.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

}
