/*
 * Reads and writes the app's local database through the native QihuaJni bridge. Each method builds
 * one SQL string, runs it with DBExecSql to get a result handle, and copies rows into entity
 * objects by row and column index. It then passes the handle to DBRelease. Text arguments are
 * embedded as quoted literals after their quote characters are doubled. Many readers fill related
 * objects by calling sibling methods per row, such as getUserByAccount for message senders, so one
 * list can issue many queries. Department trees are built recursively, and loadContacts copies
 * device contacts into a local table on its own thread.
 */
package com.ixvivik.qihua.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ArgDecoder;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.CompanyFile;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.FileRecord;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.IdNamePair;
import com.ixvivik.qihua.enty.MeetingInfo;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NamedValue;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.RecordInfo;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.enty.UserDeptInfo;
import com.ixvivik.qihua.enty.UserEntry;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.set.Device;
import com.ixvivik.qihua.soft.AllyMeni.AllyInfo;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every column index passed to DBGetIntValue or DBGetStrValue is a position in that method's own
 * select list. Adding, removing or reordering a selected column therefore means shifting every
 * read that follows it. The handle from DBExecSql is read and then handed to DBRelease, so the
 * copying has to be finished before the release.
 */
public class ApprovalDao {

	/**
	 * Projection for the SIM query in loadSimContacts. That method reads position 0 as the entry's
	 * name and position 1 as the value it stores into pinyinList, and skips any row whose position
	 * 1 is empty.
	 */
	private static final String[] contactColumns = new String[] {
			"display_name", "data1", "photo_id",
			"contact_id" };
	/**
	 * Fetched once in the constructor and used by loadContacts to turn a contact name into text
	 * whose first letter becomes the contact's sort letter.
	 */
	private final CharacterParser characterParser;
	/**
	 * Filled only by loadSimContacts with the display names of SIM entries, kept in the same order
	 * as pinyinList so the two lists pair up by position; each load appends to what is already
	 * there.
	 */
	private ArrayList<String> cachedNames = new ArrayList<String>();
	/**
	 * Receives the data1 value of each SIM entry, the column at position 1 of contactColumns,
	 * paired by index with cachedNames.
	 */
	private ArrayList<String> pinyinList = new ArrayList<String>();
	@SuppressWarnings("unused")
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Native bridge that runs every statement in this class. It is protected, so subclasses and
	 * classes in this package can reach the same bridge.
	 */
	protected QihuaJni jni;

	/**
	 * Keeps only the bridge and the parser singleton. The context and dbPath arguments are not
	 * stored, so queries run against whatever database the passed QihuaJni serves.
	 */
	public ApprovalDao(Context context, String dbPath, QihuaJni qihuajni) {
		this.jni = qihuajni;
		characterParser = CharacterParser.getInstance();
	}

	/**
	 * Matches the number against Mobile and Phone1 to Phone3 of every user row, deleted or not,
	 * and builds a user only when exactly one row matches. Zero rows, or two rows where the number
	 * is one user's Mobile and another user's Phone2, both give null.
	 */
	public UserInfor findUserByPhone(String phone) {
		UserInfor userInfor = null;
		// 转义单引号，防止SQL注入
		String escaped = String.valueOf(phone).replace("'", "''");

		long recordSetId = jni
				.DBExecSql("select UserID,Name,Account,Mobile,Phone1,Phone2,Phone3 from Qihua_Userinfo where (Mobile = '"
						+ escaped
						+ "') or (Phone1 = '"
						+ escaped
						+ "') or (Phone2 = '"
						+ escaped + "') or (Phone3 = '" + escaped + "')");
		int num = jni.DBGetRecordCount(recordSetId);

		// Requiring exactly one row means an ambiguous number is treated like an unknown one;
		// callers see null in both cases and cannot tell them apart.
		if (num == 1) {
			userInfor = new UserInfor();
			userInfor.UserID = jni.DBGetIntValue(recordSetId, 0, 0);
			userInfor.Name = jni.DBGetStrValue(recordSetId, 0, 1);
			userInfor.Account = jni.DBGetStrValue(recordSetId, 0, 2);
			userInfor.Mobile = jni.DBGetStrValue(recordSetId, 0, 3);
			userInfor.Phone1 = jni.DBGetStrValue(recordSetId, 0, 4);
			userInfor.Phone2 = jni.DBGetStrValue(recordSetId, 0, 5);
			userInfor.Phone3 = jni.DBGetStrValue(recordSetId, 0, 6);
		}
		// Released after the count is read whether or not a user was built, so both outcomes free
		// the result set.
		jni.DBRelease(recordSetId);

		return userInfor;
	}

	/**
	 * Looks up a live user (Deleted = 0) whose Mobile or Phone1 equals the argument, using
	 * double-quoted literals. When several users match, the first row the engine returns is used.
	 */
	public UserInfor getUserByMobile(String mobile) {
		// 转义双引号，防止SQL注入
		String escaped = String.valueOf(mobile).replace("\"", "\"\"");
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,Name,FullSpell,InitSpell,Email,"
				+ "Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,"
				+ "UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,userstate"
				+ " FROM Qihua_Userinfo where  Deleted =0 and ((Mobile = \"" + escaped + "\") or (Phone1 = \"" + escaped + "\"))";
		UserInfor user = null;
		long queryId = jni.DBExecSql(sql);
		// A failed query or no matching row yields null. Otherwise row 0 is read.
		if (queryId == 0) {
			user = null;
		} else if (jni.DBGetRecordCount(queryId) == 0) {
			jni.DBRelease(queryId);
			user = null;
		} else {
			user = new UserInfor();
			user.UserID = jni.DBGetIntValue(queryId, 0, 0);
			user.CompID = jni.DBGetIntValue(queryId, 0, 1);
			user.Account = jni.DBGetStrValue(queryId, 0, 2);
			user.Mobile = jni.DBGetStrValue(queryId, 0, 3);
			user.PhoneExt = jni.DBGetStrValue(queryId, 0, 4);
			user.Name = jni.DBGetStrValue(queryId, 0, 5);
			user.FullSpell = jni.DBGetStrValue(queryId, 0, 6);
			user.InitSpell = jni.DBGetStrValue(queryId, 0, 7);
			user.Email = jni.DBGetStrValue(queryId, 0, 8);
			user.Phone1 = jni.DBGetStrValue(queryId, 0, 9);
			user.Phone2 = jni.DBGetStrValue(queryId, 0, 10);
			user.Gender = jni.DBGetIntValue(queryId, 0, 11);
			user.Birthday = jni.DBGetStrValue(queryId, 0, 12);
			user.Position = jni.DBGetStrValue(queryId, 0, 13);
			user.Address = jni.DBGetStrValue(queryId, 0, 14);
			user.Postcode = jni.DBGetStrValue(queryId, 0, 15);
			user.Note = jni.DBGetStrValue(queryId, 0, 16);
			user.UserRole = jni.DBGetIntValue(queryId, 0, 17);
			user.UserLevel = jni.DBGetIntValue(queryId, 0, 18);
			user.UserSerial = jni.DBGetIntValue(queryId, 0, 19);
			user.Ringtone_id = jni.DBGetIntValue(queryId, 0, 20);
			user.photo_id = jni.DBGetIntValue(queryId, 0, 21);
			user.user_icon = jni.DBGetStrValue(queryId, 0, 22);
			user.PhoneBookUri = jni.DBGetStrValue(queryId, 0, 23);
			// Positions 24 to 26 (Deleted, CreateTime, UpdateTime) are selected but not copied,
			// which is why the reads jump from position 23 to 27.
			user.SeeFlag = jni.DBGetIntValue(queryId, 0, 27);
			user.userstate = jni.DBGetIntValue(queryId, 0, 28);
			jni.DBRelease(queryId);
		}
		return user;
	}

	/**
	 * 获取用户所属部门
	 * */
	public ArrayList<Department> getUserDepartments(int userId) {
		// Joins the user's live employee rows to their departments. Ordering by FirstDept
		// descending puts the department flagged as first ahead of the others. The fifth selected
		// column repeats b.DeptID and is not read.
		ArrayList<Department> list = new ArrayList<Department>();
				
		String sql = "select a.DeptID,a.ParentID,a.CompID,a.Deptname,b.DeptID from qihua_department a,qihua_employees b"
				+ " where b.UserID = "
				+ userId
				+ " and a.DeptID = b.DeptID and b.deleted = 0 order by b.FirstDept desc ";

		long queryId = jni.DBExecSql(sql);
		// A failed query and an empty result both return the empty list; the handle is released on
		// each of these paths and after the loop.
		if (queryId == 0) {
			jni.DBRelease(queryId);
			return list;
		}
		int count = jni.DBGetRecordCount(queryId);
		if (count == 0) {
			jni.DBRelease(queryId);
			return list;
		}
		for (int i = 0; i < count; i++) {
			Department dept = new Department();
			dept.DeptID = jni.DBGetIntValue(queryId, i, 0); 
			dept.ParentID = jni.DBGetIntValue(queryId, i, 1); 
			dept.CompID = jni.DBGetIntValue(queryId, i, 2); 
			dept.Deptname = jni.DBGetStrValue(queryId, i, 3); 
			list.add(dept);
		}
		jni.DBRelease(queryId);

		return list;
	}

	
	/**
	 * 获取用户在部门中的职务，查不到时使用用户的职位
	 * */
	public String getUserJob(int userId, int deptId) {
		String sql = "";
		String mplayerNum = "";
		// A user id of 0 returns the empty string without running any query.
		if (userId == 0) {
			return mplayerNum;
		}

		// Takes the Job of the employee row for this exact department. With several rows, ordering
		// by toptime ascending makes the row with the earliest toptime win.
		sql = "select Job from qihua_employees" + " where UserID = " + userId
				+ " and deleted = 0 and DeptID = " + deptId + " order by toptime asc";

		long queryId = jni.DBExecSql(sql);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			// A failed query falls back to the user's Position from getUserById, or to the empty
			// string when that user does not exist. The no-row branch below does the same.
			UserInfor user = getUserById(userId);
			if (user == null) {
				return "";
			} else {
				return user.Position;
			}
		}
		int count = jni.DBGetRecordCount(queryId);
		if (count == 0) {
			jni.DBRelease(queryId);
			UserInfor user = getUserById(userId);
			if (user == null) {
				return "";
			} else {
				return user.Position;
			}
		}
		mplayerNum = jni.DBGetStrValue(queryId, 0, 0);
		jni.DBRelease(queryId);

		return mplayerNum;
	}

	/**
	 * True when at least one row with SeeFlag = 1 has Mobile or Phone1 equal to the text; Deleted
	 * is not checked here. The conference-history readers call it before falling back to
	 * getUserByMobile for a number.
	 */
	public boolean isVisibleUser(String account) {
		// 转义双引号，防止SQL注入
		String escaped = String.valueOf(account).replace("\"", "\"\"");
		long queryId;
		queryId = jni.DBExecSql("SELECT Mobile FROM Qihua_Userinfo where SeeFlag=1 and ((Mobile = \"" + escaped + "\") or (Phone1 = \"" + escaped + "\"))");

		if (queryId == 0) {
			jni.DBRelease(queryId);
			return false;
		}

		if (jni.DBGetRecordCount(queryId) > 0) {
			jni.DBRelease(queryId);
			return true;
		} else {
			jni.DBRelease(queryId);
			return false;
		}
	}

	/**
	 * 获取部门的层级。
	 */
	public int getDeptLevel(int deptId, int parentLevel) {

		String sql = "";
		// Returns parentLevel plus one for each further ancestor above deptId. The recursion adds
		// 1 per step and stops at the first department whose ParentID is 0. For a chain 9 → 4 → 0,
		// getDeptLevel(9, 1) reads parent 4, calls getDeptLevel(4, 2), reads parent 0 and returns
		// 2.
		int level = parentLevel;
		int parentId = 0;
		sql = "select DeptID,ParentID,CompID,Deptname," + "Leader,Notes from qihua_department where DeptID = " + deptId;

		long queryId = jni.DBExecSql(sql);
		// Row 0 is read without a zero-handle or row-count check, so deptId is expected to exist.
		// The parent chain must end at a ParentID of 0 for the recursion to stop.
		parentId = jni.DBGetIntValue(queryId, 0, 1);
		jni.DBRelease(queryId);
		if (parentId != 0) {
			level = getDeptLevel(parentId , parentLevel+1);
		}
		return level;
	}

	/**
	 * 获取部门的下一级部门。置顶的按toptime排序，其余按sortorder排序
	 */
	public ArrayList<Department> getChildDepartments(Department fatherDept) {
		ArrayList<Department> dept = new ArrayList<Department>();
		String sql = "";
		// First pass: pinned, visible, live children (istop = 1), newest toptime first. The second
		// query below adds the unpinned ones by SortOrder, so pinned children come before unpinned
		// ones in the returned list.
		sql = "select DeptID,ParentID,CompID,Deptname,"
				+ "Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where ParentID = "
				+ fatherDept.DeptID + " and SeeFlag = 1 and Deleted = 0 and istop=1 order by toptime desc";

		long queryId = jni.DBExecSql(sql);
		// If the pinned query fails, the else block and with it the unpinned query are skipped, so
		// the method returns an empty list.
		if (queryId == 0) {
			jni.DBRelease(queryId);
		} else {
			int count = jni.DBGetRecordCount(queryId);
			for (int i = 0; i < count; i++) {
				Department deptInfor = new Department();
				deptInfor.DeptID = jni.DBGetIntValue(queryId, i, 0);
				deptInfor.ParentID = jni.DBGetIntValue(queryId, i, 1);
				deptInfor.CompID = jni.DBGetIntValue(queryId, i, 2);
				deptInfor.Deptname = jni.DBGetStrValue(queryId, i, 3);
				deptInfor.Leader = jni.DBGetStrValue(queryId, i, 4);
				deptInfor.Notes = jni.DBGetStrValue(queryId, i, 5);
				deptInfor.SortOrder = jni.DBGetIntValue(queryId, i, 6);
				// 获取上一级部门。
				deptInfor.parrentDept = fatherDept;
				// 获取下属user。
				deptInfor.users = getDeptTopAndNormalUsers(deptInfor);
				deptInfor.isTop = 1;
				// Column 8 is toptime, parsed by StringUtils.parseDate. Column 7 (SeeFlag) is
				// selected but not read.
				deptInfor.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 8));
				// NODE is the depth: 0 for a root department, otherwise getDeptLevel(ParentID, 1),
				// which counts the ancestors. A child of a root department therefore gets 1 and a
				// grandchild gets 2.
				if (deptInfor.ParentID == 0) {
					deptInfor.NODE = 0;
				} else {
					deptInfor.NODE = getDeptLevel(deptInfor.ParentID, 1);
				}

				// Recursion builds the whole subtree, since each child with rows under it gets its
				// own getChildDepartments call. hasChildDepartments counts rows of any visibility,
				// so childDepts can be an empty list when every child is hidden or deleted.
				if (hasChildDepartments(deptInfor)) {
					deptInfor.childDepts = getChildDepartments(deptInfor);
				}

				dept.add(deptInfor);
			}
			jni.DBRelease(queryId);

			sql = "";
			sql = "select DeptID,ParentID,CompID,Deptname,"
					+ "Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where ParentID = "
					+ fatherDept.DeptID + " and SeeFlag = 1 and Deleted = 0 and istop=0 order by sortorder asc";

			// Second pass for unpinned children. Here, unlike the first pass, an empty result
			// releases the handle and skips the loop explicitly.
			queryId = jni.DBExecSql(sql);
			if (queryId == 0) {
				jni.DBRelease(queryId);
			} else {
				count = jni.DBGetRecordCount(queryId);
				if (count == 0) {
					jni.DBRelease(queryId);
				} else {
					for (int i = 0; i < count; i++) {
						Department deptInfor = new Department();
						deptInfor.DeptID = jni.DBGetIntValue(queryId, i, 0);
						deptInfor.ParentID = jni.DBGetIntValue(queryId, i, 1);
						deptInfor.CompID = jni.DBGetIntValue(queryId, i, 2);
						deptInfor.Deptname = jni.DBGetStrValue(queryId, i, 3);
						deptInfor.Leader = jni.DBGetStrValue(queryId, i, 4);
						deptInfor.Notes = jni.DBGetStrValue(queryId, i, 5);
						deptInfor.SortOrder = jni.DBGetIntValue(queryId, i, 6);
						// 获取上一级部门。
						deptInfor.parrentDept = fatherDept;
						// 获取下属user。
						deptInfor.users = getDeptTopAndNormalUsers(deptInfor);
						deptInfor.isTop = 0;
						deptInfor.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 8));
						if (deptInfor.ParentID == 0) {
							deptInfor.NODE = 0;
						} else {
							deptInfor.NODE = getDeptLevel(deptInfor.ParentID, 1);
						}

						if (hasChildDepartments(deptInfor)) {
							deptInfor.childDepts = getChildDepartments(deptInfor);
						}

						dept.add(deptInfor);
					}
					jni.DBRelease(queryId);
				}
			}
		}

		return dept;
	}

	/**
	 * True when any qihua_department row names this department as its parent, with no SeeFlag or
	 * Deleted filter. A failed query counts as false.
	 */
	public boolean hasChildDepartments(Department department) {
		String sql = "select * from qihua_department where ParentID = " + department.DeptID;

		long queryId = jni.DBExecSql(sql);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			return false;
		} else {
			int count = jni.DBGetRecordCount(queryId);
			if (count == 0) {
				jni.DBRelease(queryId);
				return false;
			} else {
				jni.DBRelease(queryId);
				return true;
			}
		}
	}

	/**
	 * Returns only the ids and names of members with SeeFlag = 1 and userstate = 0, pinned
	 * employee rows first by newest toptime. Deleted is not checked on either table, and a failed
	 * query gives an empty list.
	 */
	public ArrayList<UserInfor> getDeptUsers(int deptId) {
		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		
		String sql = "select a.UserID,a.Name from qihua_userinfo a, qihua_employees b where b.deptid= " + deptId
			   + " and b.userid=a.userid and a.SeeFlag = 1 and a.userstate = 0  order by b.istop desc , b.toptime desc";
		
		long queryId = jni.DBExecSql(sql);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			return users;
		}

		int count = jni.DBGetRecordCount(queryId);
		for (int i = 0; i < count; i++) {
			UserInfor user = new UserInfor();
			user.UserID = jni.DBGetIntValue(queryId, i, 0);
			user.Name = jni.DBGetStrValue(queryId, i, 1);
			users.add(user);
		}
		jni.DBRelease(queryId);
		return users;
	}
	
	/*
	 * 获取部门中的人员。
	 */
	public ArrayList<UserInfor> getDeptMembers(int deptid) {
		String sql = "";
		// SeeFlag here comes from the employee row (b.SeeFlag), not from the user row. Only live
		// users with live employee rows are kept, pinned rows first, then by SortOrder ascending.
		sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"
				+ "a.Position,a.user_icon,a.Deleted,b.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate,b.istop from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ deptid
				+ " and b.userid=a.userid and b.SeeFlag = 1 and a.deleted = 0 and b.deleted=0  order by b.istop desc,b.SortOrder asc";

		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		long queryId = jni.DBExecSql(sql);
		// Unlike getDeptUsers, a failed query returns null rather than an empty list; zero rows
		// still give an empty list.
		if (queryId == 0) {
			jni.DBRelease(queryId);
			return null;
		}
		int count = jni.DBGetRecordCount(queryId);
		for (int i = 0; i < count; i++) {
			UserInfor user = new UserInfor();
			user.UserID = jni.DBGetIntValue(queryId, i, 0);
			user.CompID = jni.DBGetIntValue(queryId, i, 1);
			user.Account = jni.DBGetStrValue(queryId, i, 2);
			user.Mobile = jni.DBGetStrValue(queryId, i, 3);
			user.PhoneExt = jni.DBGetStrValue(queryId, i, 4);
			user.Name = jni.DBGetStrValue(queryId, i, 5);
			user.FullSpell = jni.DBGetStrValue(queryId, i, 6);
			user.InitSpell = jni.DBGetStrValue(queryId, i, 7);
			user.Email = jni.DBGetStrValue(queryId, i, 8);
			user.Phone1 = jni.DBGetStrValue(queryId, i, 9);
			user.Phone2 = jni.DBGetStrValue(queryId, i, 10);
			user.Position = jni.DBGetStrValue(queryId, i, 11);
			user.user_icon = jni.DBGetStrValue(queryId, i, 12);
			user.Deleted = jni.DBGetIntValue(queryId, i, 13);
			user.SeeFlag = jni.DBGetIntValue(queryId, i, 14);
			user.user_bigicon = jni.DBGetStrValue(queryId, i, 15);
			user.Phone3 = jni.DBGetStrValue(queryId, i, 16);
			// deptid is copied from the argument. Column 20 (istop) fills isTop, while columns 17
			// to 19 fill topTime, SortOrder and userstate, so the reads do not follow select
			// order.
			user.deptid=deptid;
			user.isTop = jni.DBGetIntValue(queryId, i, 20);
			user.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 17));
			user.SortOrder = jni.DBGetIntValue(queryId, i, 18);
			user.userstate = jni.DBGetIntValue(queryId, i, 19);
			
			users.add(user);
		}
		jni.DBRelease(queryId);

		return users;
	}

	/*
	 * 取出部门中人员包括置顶和不置顶的人
	 */
	public ArrayList<UserInfor> getDeptTopAndNormalUsers(Department dept){
		if(dept==null || dept.DeptID == null){
			return null;
		}
		String sql = "";
		// SeeFlag is copied from the user row (a.SeeFlag) here, while the membership itself is
		// filtered on b.SeeFlag.
		sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"
				+ "a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ dept.DeptID
				+ " and b.userid=a.userid and b.istop = 1 and b.SeeFlag = 1 and a.deleted = 0 and b.deleted = 0  order by b.toptime desc";

		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		long queryId = jni.DBExecSql(sql);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			return null;
		}
		int count = jni.DBGetRecordCount(queryId);
		for (int i = 0; i < count; i++) {
			UserInfor user = new UserInfor();
			user.UserID = jni.DBGetIntValue(queryId, i, 0);
			user.CompID = jni.DBGetIntValue(queryId, i, 1);
			user.Account = jni.DBGetStrValue(queryId, i, 2);
			user.Mobile = jni.DBGetStrValue(queryId, i, 3);
			user.PhoneExt = jni.DBGetStrValue(queryId, i, 4);
			user.Name = jni.DBGetStrValue(queryId, i, 5);
			user.FullSpell = jni.DBGetStrValue(queryId, i, 6);
			user.InitSpell = jni.DBGetStrValue(queryId, i, 7);
			user.Email = jni.DBGetStrValue(queryId, i, 8);
			user.Phone1 = jni.DBGetStrValue(queryId, i, 9);
			user.Phone2 = jni.DBGetStrValue(queryId, i, 10);
			user.Position = jni.DBGetStrValue(queryId, i, 11);
			user.user_icon = jni.DBGetStrValue(queryId, i, 12);
			user.Deleted = jni.DBGetIntValue(queryId, i, 13);
			user.SeeFlag = jni.DBGetIntValue(queryId, i, 14);
			user.user_bigicon = jni.DBGetStrValue(queryId, i, 15);
			user.Phone3 = jni.DBGetStrValue(queryId, i, 16);
			// Both the object and its id are set, so callers can reach the department either way.
			// isTop is fixed to 1 by this pass rather than read from the row.
			user.Dept = dept;
			user.deptid=dept.DeptID;
			user.isTop = 1;
			user.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 17));
			user.SortOrder = jni.DBGetIntValue(queryId, i, 18);
			user.userstate = jni.DBGetIntValue(queryId, i, 19);
			// ismore flags users listed in more than one department. A user with visible employee
			// rows in departments 3 and 8 gets depts [3, 8] and ismore true; one or zero rows give
			// false.
			ArrayList<Integer> depts = getDeptIdsByUser(user.UserID);
			user.depts = depts;
			if (depts.size() <= 1) {
				user.ismore = false;
			} else {
				user.ismore = true;
			}

			users.add(user);
		}
		jni.DBRelease(queryId);
		
		String sql2 = "";
		sql2 = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"
				+ "a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ dept.DeptID
				+ " and b.userid=a.userid and b.istop = 0 and b.SeeFlag = 1  and a.deleted = 0 and b.deleted = 0 order by b.sortorder asc";
		
		// The unpinned query reuses queryId; the pinned handle was already released above.
		queryId = jni.DBExecSql(sql2);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			return users;
		}
		count = jni.DBGetRecordCount(queryId);
		if (count == 0) {
			jni.DBRelease(queryId);
			return users;
		}

		for (int i = 0; i < count; i++) {
			UserInfor user = new UserInfor();
			user.UserID = jni.DBGetIntValue(queryId, i, 0);
			user.CompID = jni.DBGetIntValue(queryId, i, 1);
			user.Account = jni.DBGetStrValue(queryId, i, 2);
			user.Mobile = jni.DBGetStrValue(queryId, i, 3);
			user.PhoneExt = jni.DBGetStrValue(queryId, i, 4);
			user.Name = jni.DBGetStrValue(queryId, i, 5);
			user.FullSpell = jni.DBGetStrValue(queryId, i, 6);
			user.InitSpell = jni.DBGetStrValue(queryId, i, 7);
			user.Email = jni.DBGetStrValue(queryId, i, 8);
			user.Phone1 = jni.DBGetStrValue(queryId, i, 9);
			user.Phone2 = jni.DBGetStrValue(queryId, i, 10);
			user.Position = jni.DBGetStrValue(queryId, i, 11);
			user.user_icon = jni.DBGetStrValue(queryId, i, 12);
			user.Deleted = jni.DBGetIntValue(queryId, i, 13);
			user.SeeFlag = jni.DBGetIntValue(queryId, i, 14);
			user.user_bigicon = jni.DBGetStrValue(queryId, i, 15);
			user.Phone3 = jni.DBGetStrValue(queryId, i, 16);
			user.Dept = dept;
			user.deptid = dept.DeptID;
			user.isTop = 0;
			user.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 17));
			user.SortOrder = jni.DBGetIntValue(queryId, i, 18);
			user.userstate = jni.DBGetIntValue(queryId, i, 19);
			ArrayList<Integer> depts = getDeptIdsByUser(user.UserID);
			user.depts = depts;
			if (depts.size() <= 1) {
				user.ismore = false;
			} else {
				user.ismore = true;
			}

			users.add(user);
		}
		jni.DBRelease(queryId);
		
		return users;
	}


	/**
	 * Reads the full user row by id without a Deleted filter, so removed users are returned too;
	 * null on a failed query or no row. Each local int below holds the column position that the
	 * next read uses, matching the 32-column select list.
	 */
	public UserInfor getUserById(int UserID) {
		UserInfor user = null;
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where UserID="
				+ UserID;

		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return null;
		}

		int iRecordCount = 0;
		iRecordCount = jni.DBGetRecordCount(handle);
		if (iRecordCount == 0) {
			jni.DBRelease(handle);
			return null;
		}
		user = new UserInfor();
		int id = 0;
		// id starts as position 0 and is then overwritten with the value read from that column.
		id = jni.DBGetIntValue(handle, 0, id);
		user.UserID = id;

		// As with id, compid serves first as the position and then as the value read.
		int compid = 1;
		compid = jni.DBGetIntValue(handle, 0, compid);
		user.CompID = compid;

		int acc = 2;
		String acount = jni.DBGetStrValue(handle, 0, acc);
		user.Account = acount;

		int mobile = 3;
		String strmobile = jni.DBGetStrValue(handle, 0, mobile);
		user.Mobile = strmobile;

		int phoneext = 4;
		String strphoneext = jni.DBGetStrValue(handle, 0, phoneext);
		user.PhoneExt = strphoneext;

		int upass = 5;
		String struserpass = jni.DBGetStrValue(handle, 0, upass);
		user.Password = struserpass;

		int uname = 6;
		String struname = jni.DBGetStrValue(handle, 0, uname);
		user.Name = struname;

		int fullspell = 7;
		String strfullspell = jni.DBGetStrValue(handle, 0, fullspell);
		user.FullSpell = strfullspell;

		int initspell = 8;
		String strinitspell = jni.DBGetStrValue(handle, 0, initspell);
		user.InitSpell = strinitspell;

		int email = 9;
		String stremail = jni.DBGetStrValue(handle, 0, email);
		user.Email = stremail;

		int phone1 = 10;
		String strphone1 = jni.DBGetStrValue(handle, 0, phone1);
		user.Phone1 = strphone1;

		int phone2 = 11;
		String strphone2 = jni.DBGetStrValue(handle, 0, phone2);
		user.Phone2 = strphone2;

		int gender = 12;
		int genderid = jni.DBGetIntValue(handle, 0, gender);
		user.Gender = genderid;

		int birthday = 13;
		String strbirthday = jni.DBGetStrValue(handle, 0, birthday);
		user.Birthday = strbirthday;

		int pos = 14;
		String strpos = jni.DBGetStrValue(handle, 0, pos);
		user.Position = strpos;

		int addr = 15;
		String straddr = jni.DBGetStrValue(handle, 0, addr);
		user.Address = straddr;

		int post = 16;
		String strpost = jni.DBGetStrValue(handle, 0, post);
		user.Postcode = strpost;

		int note = 17;
		String strnote = jni.DBGetStrValue(handle, 0, note);
		user.Note = strnote;

		int role = 18;
		int roleid = jni.DBGetIntValue(handle, 0, role);
		user.UserRole = roleid;

		int level = 19;
		int levelid = jni.DBGetIntValue(handle, 0, level);
		user.UserLevel = levelid;

		int serial = 20;
		int serialid = jni.DBGetIntValue(handle, 0, serial);
		user.UserSerial = serialid;

		int ringid = 21;
		int ringtoneid = jni.DBGetIntValue(handle, 0, ringid);
		user.Ringtone_id = ringtoneid;

		int photoi = 22;
		int photoid = jni.DBGetIntValue(handle, 0, photoi);
		user.photo_id = photoid;

		int user_icon = 23;
		String struser_icon = jni.DBGetStrValue(handle, 0, user_icon);
		user.user_icon = struser_icon;

		int phonebook = 24;
		String strphonebook = jni.DBGetStrValue(handle, 0, phonebook);
		user.PhoneBookUri = strphonebook;

		int delete = 25;
		int deleteid = jni.DBGetIntValue(handle, 0, delete);
		user.Deleted = deleteid;

		int create = 26;
		String strcreate = jni.DBGetStrValue(handle, 0, create);
		user.CreateTime = strcreate;

		int update = 27;
		String strupdate = jni.DBGetStrValue(handle, 0, update);
		user.UpdateTime = strupdate;

		int seef = 28;
		int seefid = jni.DBGetIntValue(handle, 0, seef);
		user.SeeFlag = seefid;

		int sdf = 29;
		String strsdf = jni.DBGetStrValue(handle, 0, sdf);
		user.user_bigicon = strsdf;

		int fdg = 30;
		String strfdg = jni.DBGetStrValue(handle, 0, fdg);
		user.Phone3 = strfdg;

		int userstat = 31;
		int userstatid = jni.DBGetIntValue(handle, 0, userstat);
		user.userstate = userstatid;
		jni.DBRelease(handle);
		return user;
	}

	/**
	 * Lists every visible, live user with the fields needed for an alphabetical list, ordered by
	 * firstspell then FullSpell. A failed query gives null, but an empty list is returned when
	 * there are no rows.
	 */
	public ArrayList<UserInfor> getVisibleUsers() {

		ArrayList<UserInfor> list = new ArrayList<UserInfor>();
		String where = "select UserID,Mobile,Name,FullSpell,InitSpell,user_icon,surname,firstspell from qihua_userinfo ";
		where += " where SeeFlag = 1 and deleted=0 ";

		String order = "order by firstspell,FullSpell";
		String sql = where + order;
		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return null;
		}

		int iRecordCount = 0;
		iRecordCount = jni.DBGetRecordCount(handle);
		if (iRecordCount == 0) {
			jni.DBRelease(handle);
			return list;
		}
		for (int i = 0; i < iRecordCount; i++) {
			UserInfor user = new UserInfor();

			int id = 0;
			id = jni.DBGetIntValue(handle, i, id);
			user.UserID = id;

			int mobile = 1;
			String strmobile = jni.DBGetStrValue(handle, i, mobile);
			user.Mobile = strmobile;

			int uname = 2;
			String struname = jni.DBGetStrValue(handle, i, uname);
			user.Name = struname;

			int fullspell = 3;
			String strfullspell = jni.DBGetStrValue(handle, i, fullspell);
			user.FullSpell = strfullspell;

			int initspell = 4;
			String strinitspell = jni.DBGetStrValue(handle, i, initspell);
			user.InitSpell = strinitspell;

			int user_icon = 5;
			String struser_icon = jni.DBGetStrValue(handle, i, user_icon);
			user.user_icon = struser_icon;

			int surname = 6;
			String strsurname = jni.DBGetStrValue(handle, i, surname);
			user.surname = strsurname;

			int firstspell = 7;
			String strfirstspell = jni.DBGetStrValue(handle, i, firstspell);
			user.firstspell = strfirstspell;

			list.add(user);
		}
		jni.DBRelease(handle);
		return list;
	}

	/**
	 * Finds a user by exact Account. With includeDeleteUser true the where clause holds only the
	 * Account test; with false it also requires deleted = 0. A null account becomes the text null
	 * inside the double-quoted literal.
	 */
	public UserInfor queryUserByAccount(String account, boolean includeDeleteUser) {

		UserInfor user = null;
		// Both strings keep the where clause well formed. A single space leaves just the Account
		// test after where, and the other string puts the Deleted test and its trailing and in
		// front of it.
		String delete = includeDeleteUser ? " " : " deleted = 0 and ";
		// 转义双引号，防止拼接SQL被注入
		String safeAccount = account == null ? null : account.replace("\"", "\"\"");
		// Same 32-column list and positions as getUserById, so the reads below mirror that method
		// one for one.
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where "
				+ delete + " Account=\"" + safeAccount + "\"";

		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return null;
		}

		int iRecordCount = 0;
		iRecordCount = jni.DBGetRecordCount(handle);
		if (iRecordCount == 0) {
			jni.DBRelease(handle);
			return null;
		}

		user = new UserInfor();
		int id = 0;
		id = jni.DBGetIntValue(handle, 0, id);
		user.UserID = id;

		int compid = 1;
		compid = jni.DBGetIntValue(handle, 0, compid);
		user.CompID = compid;

		int acc = 2;
		String acount = jni.DBGetStrValue(handle, 0, acc);
		user.Account = acount;

		int mobile = 3;
		String strmobile = jni.DBGetStrValue(handle, 0, mobile);
		user.Mobile = strmobile;

		int phoneext = 4;
		String strphoneext = jni.DBGetStrValue(handle, 0, phoneext);
		user.PhoneExt = strphoneext;

		int upass = 5;
		String struserpass = jni.DBGetStrValue(handle, 0, upass);
		user.Password = struserpass;

		int uname = 6;
		String struname = jni.DBGetStrValue(handle, 0, uname);
		user.Name = struname;

		int fullspell = 7;
		String strfullspell = jni.DBGetStrValue(handle, 0, fullspell);
		user.FullSpell = strfullspell;

		int initspell = 8;
		String strinitspell = jni.DBGetStrValue(handle, 0, initspell);
		user.InitSpell = strinitspell;

		int email = 9;
		String stremail = jni.DBGetStrValue(handle, 0, email);
		user.Email = stremail;

		int phone1 = 10;
		String strphone1 = jni.DBGetStrValue(handle, 0, phone1);
		user.Phone1 = strphone1;

		int phone2 = 11;
		String strphone2 = jni.DBGetStrValue(handle, 0, phone2);
		user.Phone2 = strphone2;

		int gender = 12;
		int genderid = jni.DBGetIntValue(handle, 0, gender);
		user.Gender = genderid;

		int birthday = 13;
		String strbirthday = jni.DBGetStrValue(handle, 0, birthday);
		user.Birthday = strbirthday;

		int pos = 14;
		String strpos = jni.DBGetStrValue(handle, 0, pos);
		user.Position = strpos;

		int addr = 15;
		String straddr = jni.DBGetStrValue(handle, 0, addr);
		user.Address = straddr;

		int post = 16;
		String strpost = jni.DBGetStrValue(handle, 0, post);
		user.Postcode = strpost;

		int note = 17;
		String strnote = jni.DBGetStrValue(handle, 0, note);
		user.Note = strnote;

		int role = 18;
		int roleid = jni.DBGetIntValue(handle, 0, role);
		user.UserRole = roleid;

		int level = 19;
		int levelid = jni.DBGetIntValue(handle, 0, level);
		user.UserLevel = levelid;

		int serial = 20;
		int serialid = jni.DBGetIntValue(handle, 0, serial);
		user.UserSerial = serialid;

		int ringid = 21;
		int ringtoneid = jni.DBGetIntValue(handle, 0, ringid);
		user.Ringtone_id = ringtoneid;

		int photoi = 22;
		int photoid = jni.DBGetIntValue(handle, 0, photoi);
		user.photo_id = photoid;

		int user_icon = 23;
		String struser_icon = jni.DBGetStrValue(handle, 0, user_icon);
		user.user_icon = struser_icon;

		int phonebook = 24;
		String strphonebook = jni.DBGetStrValue(handle, 0, phonebook);
		user.PhoneBookUri = strphonebook;

		int delete2 = 25;
		int deleteid = jni.DBGetIntValue(handle, 0, delete2);
		user.Deleted = deleteid;

		int create = 26;
		String strcreate = jni.DBGetStrValue(handle, 0, create);
		user.CreateTime = strcreate;

		int update = 27;
		String strupdate = jni.DBGetStrValue(handle, 0, update);
		user.UpdateTime = strupdate;

		int seef = 28;
		int seefid = jni.DBGetIntValue(handle, 0, seef);
		user.SeeFlag = seefid;

		int sdf = 29;
		String strsdf = jni.DBGetStrValue(handle, 0, sdf);
		user.user_bigicon = strsdf;

		int fdg = 30;
		String strfdg = jni.DBGetStrValue(handle, 0, fdg);
		user.Phone3 = strfdg;

		int user_state = 31;
		int userstid = jni.DBGetIntValue(handle, 0, user_state);
		user.userstate = userstid;

		jni.DBRelease(handle);
		return user;
	}

	/**
	 * Used throughout this class to resolve message senders, call parties, meeting members and
	 * reply authors. It includes deleted users, so a removed colleague still resolves to a name.
	 */
	public UserInfor getUserByAccount(String account) {
		return queryUserByAccount(account, true);
	}

    /**
	 * 获取用户
	 *
	 * @param mobile2
	 * 手机号码
	 * @return 用户
	 */
	public UserInfor getUserByMobile2(String mobile2) {

		// Null or empty input returns null without touching the database.
		if (TextUtils.isEmpty(mobile2))
			return null;

		UserInfor user = null;
		String safeMobile = mobile2.replace("\"", "\"\"");
		// Requires the row to be live and visible and matches Mobile only, whereas getUserByMobile
		// also matches Phone1 and ignores SeeFlag.
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,Phone3,userstate FROM Qihua_Userinfo where " +
				" deleted = 0 and seeFlag = 1 and Mobile=\"" + safeMobile + "\"";

		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return null;
		}

		int iRecordCount = 0;
		iRecordCount = jni.DBGetRecordCount(handle);
		if (iRecordCount == 0) {
			jni.DBRelease(handle);
			return null;
		}

		user = new UserInfor();
		int id = 0;
		id = jni.DBGetIntValue(handle, 0, id);
		user.UserID = id;

		int compid = 1;
		compid = jni.DBGetIntValue(handle, 0, compid);
		user.CompID = compid;

		int acc = 2;
		String acount = jni.DBGetStrValue(handle, 0, acc);
		user.Account = acount;

		int mobile = 3;
		String strmobile = jni.DBGetStrValue(handle, 0, mobile);
		user.Mobile = strmobile;

		int phoneext = 4;
		String strphoneext = jni.DBGetStrValue(handle, 0, phoneext);
		user.PhoneExt = strphoneext;

		int upass = 5;
		String struserpass = jni.DBGetStrValue(handle, 0, upass);
		user.Password = struserpass;

		int uname = 6;
		String struname = jni.DBGetStrValue(handle, 0, uname);
		user.Name = struname;

		int fullspell = 7;
		String strfullspell = jni.DBGetStrValue(handle, 0, fullspell);
		user.FullSpell = strfullspell;

		int initspell = 8;
		String strinitspell = jni.DBGetStrValue(handle, 0, initspell);
		user.InitSpell = strinitspell;

		int email = 9;
		String stremail = jni.DBGetStrValue(handle, 0, email);
		user.Email = stremail;

		int phone1 = 10;
		String strphone1 = jni.DBGetStrValue(handle, 0, phone1);
		user.Phone1 = strphone1;

		int phone2 = 11;
		String strphone2 = jni.DBGetStrValue(handle, 0, phone2);
		user.Phone2 = strphone2;

		int gender = 12;
		int genderid = jni.DBGetIntValue(handle, 0, gender);
		user.Gender = genderid;

		int birthday = 13;
		String strbirthday = jni.DBGetStrValue(handle, 0, birthday);
		user.Birthday = strbirthday;

		int pos = 14;
		String strpos = jni.DBGetStrValue(handle, 0, pos);
		user.Position = strpos;

		int addr = 15;
		String straddr = jni.DBGetStrValue(handle, 0, addr);
		user.Address = straddr;

		int post = 16;
		String strpost = jni.DBGetStrValue(handle, 0, post);
		user.Postcode = strpost;

		int note = 17;
		String strnote = jni.DBGetStrValue(handle, 0, note);
		user.Note = strnote;

		int role = 18;
		int roleid = jni.DBGetIntValue(handle, 0, role);
		user.UserRole = roleid;

		int level = 19;
		int levelid = jni.DBGetIntValue(handle, 0, level);
		user.UserLevel = levelid;

		int serial = 20;
		int serialid = jni.DBGetIntValue(handle, 0, serial);
		user.UserSerial = serialid;

		int ringid = 21;
		int ringtoneid = jni.DBGetIntValue(handle, 0, ringid);
		user.Ringtone_id = ringtoneid;

		int photoi = 22;
		int photoid = jni.DBGetIntValue(handle, 0, photoi);
		user.photo_id = photoid;

		int user_icon = 23;
		String struser_icon = jni.DBGetStrValue(handle, 0, user_icon);
		user.user_icon = struser_icon;

		int phonebook = 24;
		String strphonebook = jni.DBGetStrValue(handle, 0, phonebook);
		user.PhoneBookUri = strphonebook;

		int delete2 = 25;
		int deleteid = jni.DBGetIntValue(handle, 0, delete2);
		user.Deleted = deleteid;

		int create = 26;
		String strcreate = jni.DBGetStrValue(handle, 0, create);
		user.CreateTime = strcreate;

		int update = 27;
		String strupdate = jni.DBGetStrValue(handle, 0, update);
		user.UpdateTime = strupdate;

		int seef = 28;
		int seefid = jni.DBGetIntValue(handle, 0, seef);
		user.SeeFlag = seefid;

		int sdf = 29;
		String strsdf = jni.DBGetStrValue(handle, 0, sdf);
		user.user_bigicon = strsdf;

		int fdg = 30;
		String strfdg = jni.DBGetStrValue(handle, 0, fdg);
		user.Phone3 = strfdg;

		int user_state = 31;
		int userstid = jni.DBGetIntValue(handle, 0, user_state);
		user.userstate = userstid;

		jni.DBRelease(handle);
		return user;
	}

	/**
	 * Returns the user_icon of the account, or the empty string when the query fails or finds no
	 * row. A failed query returns before DBRelease is called.
	 */
	public String getUserIconByAccount(String account){
		String picUrl = "";
		String safeAccount = account == null ? null : account.replace("\"", "\"\"");
		long handle = jni.DBExecSql("select user_icon from qihua_userinfo where Account=\"" + safeAccount + "\"");
		if (handle == 0) {
			return picUrl;
		}

		int iRecordCount = 0;
		iRecordCount = jni.DBGetRecordCount(handle);

		int userIconIndex = 0;
		String userIcon = "";
		// With several matching rows the loop keeps overwriting userIcon, so the last row read
		// wins.
		for(int i = 0; i < iRecordCount; ++i){
			userIcon = jni.DBGetStrValue(handle, i, userIconIndex);
		}
		picUrl = userIcon;
		jni.DBRelease(handle);

		return picUrl;
	}

	/**
	 * Walks from departmentId up to the root, with the starting department first. For 7, whose
	 * parent is 4, whose parent is 0, the result is [7, 4]. The walk stops after adding a
	 * department with ParentID 0 or a null Deptname, or when a lookup returns null.
	 */
	public ArrayList<Department> getDepartmentPath(int departmentId) {
		ArrayList<Department> path = new ArrayList<>();
		// Termination relies on the chain reaching ParentID 0, a null name or an id with no row.
		while (true) {
			Department dept = getDepartmentById(departmentId);
			if (dept == null)
				break;
			if (dept.Deptname != null && dept.ParentID != 0) {
				path.add(dept);
				departmentId = dept.ParentID;
			} else {
				path.add(dept);
				break;
			}
		}

		return path;
	}

	/**
	 * Returns null when the query fails or finds no row. Otherwise it returns the last row read,
	 * though DeptID selects one department. No Deleted or SeeFlag filter applies.
	 */
	public Department getDepartmentById(int DeptID) {
		String sql = "select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder from qihua_department where DeptID="
				+ DeptID + " order by sortorder";

		Department dept = null;
		int iRecordCount = 0;
		long handle = jni.DBExecSql(sql);

		if (handle != 0) {
			iRecordCount = jni.DBGetRecordCount(handle);

			for (int i = 0; i < iRecordCount; ++i) {
				dept = new Department();
				dept.DeptID = jni.DBGetIntValue(handle, i, 0);  // ID
				dept.ParentID = jni.DBGetIntValue(handle, i, 1);  // ParentID
				dept.CompID = jni.DBGetIntValue(handle, i, 2);  // CompID
				dept.Deptname = jni.DBGetStrValue(handle, i, 3);  // Deptname
				dept.Leader = jni.DBGetStrValue(handle, i, 4);  // Leader
				dept.Notes = jni.DBGetStrValue(handle, i, 5);  // Note
				dept.SortOrder = jni.DBGetIntValue(handle, i, 6);
			}
			jni.DBRelease(handle);
		}

		return dept;
	}

	/**
	 * Lists every visible, live user with userstate 0, using the same positions as getUserById up
	 * to column 29.
	 */
	public ArrayList<UserInfor> getActiveUsers(int column) {
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,CompID,Name,FullSpell,InitSpell,Email,Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,user_bigicon,userstate FROM Qihua_Userinfo where SeeFlag=1 and userstate = 0 and deleted = 0 ";

		ArrayList<UserInfor> userList = new ArrayList<UserInfor>();

		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return userList;
		}

		int iRecordCount = 0;
		iRecordCount = jni.DBGetRecordCount(handle);
		for (int i = 0; i < iRecordCount; i++) {
			UserInfor user = new UserInfor();

			int id = 0;
			id = jni.DBGetIntValue(handle, i, id);
			user.UserID = id;

			int compid = 1;
			compid = jni.DBGetIntValue(handle, i, compid);
			user.CompID = compid;

			int acc = 2;
			String acount = jni.DBGetStrValue(handle, i, acc);
			user.Account = acount;

			int mobile = 3;
			String strmobile = jni.DBGetStrValue(handle, i, mobile);
			user.Mobile = strmobile;

			int phoneext = 4;
			String strphoneext = jni.DBGetStrValue(handle, i, phoneext);
			user.PhoneExt = strphoneext;

			int upass = 5;
			String struserpass = jni.DBGetStrValue(handle, i, upass);
			user.Password = struserpass;

			int uname = 6;
			String struname = jni.DBGetStrValue(handle, i, uname);
			user.Name = struname;

			int fullspell = 7;
			String strfullspell = jni.DBGetStrValue(handle, i, fullspell);
			user.FullSpell = strfullspell;

			int initspell = 8;
			String strinitspell = jni.DBGetStrValue(handle, i, initspell);
			user.InitSpell = strinitspell;

			int email = 9;
			String stremail = jni.DBGetStrValue(handle, i, email);
			user.Email = stremail;

			int phone1 = 10;
			String strphone1 = jni.DBGetStrValue(handle, i, phone1);
			user.Phone1 = strphone1;

			int phone2 = 11;
			String strphone2 = jni.DBGetStrValue(handle, i, phone2);
			user.Phone2 = strphone2;

			int gender = 12;
			int genderid = jni.DBGetIntValue(handle, i, gender);
			user.Gender = genderid;

			int birthday = 13;
			String strbirthday = jni.DBGetStrValue(handle, i, birthday);
			user.Birthday = strbirthday;

			int pos = 14;
			String strpos = jni.DBGetStrValue(handle, i, pos);
			user.Position = strpos;

			int addr = 15;
			String straddr = jni.DBGetStrValue(handle, i, addr);
			user.Address = straddr;

			int post = 16;
			String strpost = jni.DBGetStrValue(handle, i, post);
			user.Postcode = strpost;

			int note = 17;
			String strnote = jni.DBGetStrValue(handle, i, note);
			user.Note = strnote;

			int role = 18;
			int roleid = jni.DBGetIntValue(handle, i, role);
			user.UserRole = roleid;

			int level = 19;
			int levelid = jni.DBGetIntValue(handle, i, level);
			user.UserLevel = levelid;

			int serial = 20;
			int serialid = jni.DBGetIntValue(handle, i, serial);
			user.UserSerial = serialid;

			int ringid = 21;
			int ringtoneid = jni.DBGetIntValue(handle, i, ringid);
			user.Ringtone_id = ringtoneid;

			int photo = 22;
			int photoid = jni.DBGetIntValue(handle, i, photo);
			user.photo_id = photoid;

			int user_icon = 23;
			String struser_icon = jni.DBGetStrValue(handle, i, user_icon);
			user.user_icon = struser_icon;

			int phonebook = 24;
			String strphonebook = jni.DBGetStrValue(handle, i, phonebook);
			user.PhoneBookUri = strphonebook;

			int delete = 25;
			int deleteid = jni.DBGetIntValue(handle, i, delete);
			user.Deleted = deleteid;

			int create = 26;
			String strcreate = jni.DBGetStrValue(handle, i, create);
			user.CreateTime = strcreate;

			int update = 27;
			String strupdate = jni.DBGetStrValue(handle, i, update);
			user.UpdateTime = strupdate;

			int seef = 28;
			int seefid = jni.DBGetIntValue(handle, i, seef);
			user.SeeFlag = seefid;

			int sdf = 29;
			String strsdf = jni.DBGetStrValue(handle, i, sdf);
			user.user_bigicon = strsdf;

			// 该查询不含 Phone3 列，userstate 在第 30 列
			int userstat = 30;
			int userstatid = jni.DBGetIntValue(handle, i, userstat);
			user.userstate = userstatid;

			userList.add(user);
		}
		jni.DBRelease(handle);


		return userList;
	}

	/**
	 * Department ids of the user's visible employee rows, ordered by SortOrder, with deleted rows
	 * included. Empty on failure or no rows. getDeptTopAndNormalUsers uses the size of this list
	 * to set ismore.
	 */
	public ArrayList<Integer> getDeptIdsByUser(int userId) {
		ArrayList<Integer> deptIds = new ArrayList<Integer>();
		String sql = "select DeptID";
		sql += " from qihua_employees";
		sql += " where UserID = " + userId;
		sql += " and SeeFlag = 1";
		sql += " order by SortOrder asc";

		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return deptIds;
		}

		int recCount = jni.DBGetRecordCount(handle);
		if (recCount == 0) {
			jni.DBRelease(handle);
			return deptIds;
		}

		for (int i = 0; i < recCount; i++) {
			int id = 0;
			id = jni.DBGetIntValue(handle, i, id);
			deptIds.add(id);
		}
		jni.DBRelease(handle);
		return deptIds;
	}

	/**
	 * 根据用户ID获取用户所在的首个部门
	 */
	public Integer getFirstDeptIdByUser(int userId){
		// Only a visible, live employee row flagged FirstDept = 1 counts, and with several the
		// lowest SortOrder wins. Returns 0 when the query fails or no row matches, and
		// getDepartmentName and getDepartmentFullName pass that 0 on to the engine unchanged.
		String sql = "select DeptID";
		sql += " from qihua_employees";
		sql += " where UserID = " + userId;
		sql += " and SeeFlag = 1 and FirstDept = 1 and Deleted = 0";
		sql += " order by SortOrder asc";

		long handle = jni.DBExecSql(sql);
		if (handle == 0) {
			jni.DBRelease(handle);
			return 0;
		}

		int recCount = jni.DBGetRecordCount(handle);
		if (recCount == 0) {
			jni.DBRelease(handle);
			return 0;
		}

		int deptId = 0;
		deptId = jni.DBGetIntValue(handle, 0, deptId);
		jni.DBRelease(handle);

		return deptId;
	}

	/**
	 * Builds the root level of the department tree: visible, live departments with ParentID 0,
	 * pinned ones first by newest toptime, then the rest by SortOrder. Each gets NODE 0, its users
	 * and, recursively, its subtree through getChildDepartments, so one call loads the whole
	 * visible organisation.
	 */
	public ArrayList<Department> getTopLevelDepartments() {

		ArrayList<Department> depts = new ArrayList<Department>();

		// 置顶的部门
		long handle = jni.DBExecSql("select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=1 order by toptime desc");
		if (handle == 0) {
			jni.DBRelease(handle);
		}
		else {
			int iRecordCount = jni.DBGetRecordCount(handle);
			for (int i = 0; i < iRecordCount; ++i) {
				Department dept = new Department();
				dept.NODE = 0;
				dept.DeptID = jni.DBGetIntValue(handle, i, 0);
				dept.ParentID = jni.DBGetIntValue(handle, i, 1);
				dept.CompID = jni.DBGetIntValue(handle, i, 2);
				dept.Deptname = jni.DBGetStrValue(handle, i, 3);
				dept.Leader = jni.DBGetStrValue(handle, i, 4);
				dept.Notes = jni.DBGetStrValue(handle, i, 5);
				dept.SortOrder = jni.DBGetIntValue(handle, i, 6);
				dept.SortOrder = jni.DBGetIntValue(handle, i, 6);
				dept.isTop = 1;
				String dstr = jni.DBGetStrValue(handle, i, 8);
				Date d = StringUtils.parseDate(dstr);
				dept.topTime = d;

				// The users query runs once per department, and every child department repeats it
				// inside getChildDepartments, so load time grows with both departments and
				// members.
				dept.users = this.getDeptTopAndNormalUsers(dept);

				if (hasChildDepartments(dept)) {
					dept.childDepts = this.getChildDepartments(dept);
				}
				depts.add(dept);
			}
			jni.DBRelease(handle);
		}

			// 未置顶部门
			long handle1 = jni.DBExecSql("select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where Deleted = 0 and SeeFlag = 1 and ParentID= 0 and istop=0 order by sortorder asc");
			if (handle1 == 0) {
				jni.DBRelease(handle1);
			}
			else
			{

				int iRecordCount1 = jni.DBGetRecordCount(handle1);
				for (int i = 0; i < iRecordCount1; ++i) {
					Department dept = new Department();
					dept.NODE = 0;
					dept.DeptID = jni.DBGetIntValue(handle1, i, 0);
					dept.ParentID = jni.DBGetIntValue(handle1, i, 1);
					dept.CompID = jni.DBGetIntValue(handle1, i, 2);
					dept.Deptname = jni.DBGetStrValue(handle1, i, 3);
					dept.Leader = jni.DBGetStrValue(handle1, i, 4);
					dept.Notes = jni.DBGetStrValue(handle1, i, 5);
					dept.SortOrder = jni.DBGetIntValue(handle1, i, 6);
					dept.isTop = 0;
					String dstr = jni.DBGetStrValue(handle1, i, 8);
					Date d = StringUtils.parseDate(dstr);
					dept.topTime = d;


					dept.users = this.getDeptTopAndNormalUsers(dept);

					if (hasChildDepartments(dept)) {
						dept.childDepts = this.getChildDepartments(dept);
					}
					depts.add(dept);
				}
				jni.DBRelease(handle1);
			}

		return depts;
	}

    private ArrayList<String> idlistt=new ArrayList<String>();
    /**
     * methodName：loadDepartments
     * params：[iDepID, iFlag, iNodes, m_oDepartmentListTmp]
     * return: m_oDepartmentListTmp
     * description: 加载部门名单列表
     */
    public ArrayList<Department> loadDepartments(int iDepID, int iFlag, int iNodes, ArrayList<Department> m_oDepartmentListTmp)
    {
        long iRes = jni.DBExecSql("select DeptID,ParentID,CompID,Deptname,Leader,Notes,SortOrder,SeeFlag from qihua_department where "+
                "Deleted = 0 and SeeFlag = 1  order by parentid ,istop desc, case when istop=1 then toptime end desc, "+
                " case when istop=0 then SortOrder end " );
        if( iRes!=0L )
        {
            int iCount = jni.DBGetRecordCount(iRes);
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
                _dept.SortOrder = jni.DBGetIntValue(iRes, i, 6);
                m_oDepartmentListTmp.add(_dept);
            }
            jni.DBRelease(iRes);
        }
        return m_oDepartmentListTmp;

    }
    /**
     * Search without the userState filter; see searchUserInfos.
     */
    public ArrayList<UserInfor> searchUsers(String sSearchContent) {
        return searchUserInfos(sSearchContent, false);
    }

    /**
     * Searches visible users by pinyin, name, mobile or position and returns one entry per user,
     * ranked by how the text matched.
     */
    public ArrayList<UserInfor> searchUserInfos(String sSearchContent, boolean bTag) {
        ArrayList<UserInfor> m_oSearchList =new ArrayList<>();
        // The text is upper-cased before matching and its single quotes are doubled for the LIKE
        // patterns. A null argument throws NullPointerException here.
        sSearchContent = sSearchContent.toUpperCase().replace("'", "''");
        String sSeeFlag="";
        // bTag true also drops users whose userState is 1. Both branches require a visible
        // employee row in a visible department and a live user, so users without such a membership
        // are not found.
        if (bTag){
            sSeeFlag = " userState != 1  and ";
            sSeeFlag +=" (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 and a.deleted = 0 and ";
        }else {
            sSeeFlag += " (a.userid = b.userid and b.SeeFlag = 1) and b.deptId = c.deptID and c.seeflag=1 and a.deleted = 0 and ";
        }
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
        // A failed query leaves the list empty.
        if( iRes==0L )
            jni.DBRelease(iRes);
        else
        {
            int iCount = jni.DBGetRecordCount(iRes);
            int i=0;
            for( ; i<iCount; i++ )
            {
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
                // group by a.userid merges the rows a user has for several departments, so this
                // column holds the DeptId of whichever joined row the engine keeps.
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
        // Reads messages addressed to this account, newest first. The offset is iStartID * iCount
        // + seqId, so page 2 of 20 with seqId 3 skips 43 rows and returns rows 44 to 63.
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        long iRes = jni.DBExecSql("select duration,deviceType,filepath,fromuser,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser" +
                ",content,localpath,font,unzipurl,unzipflag from qihua_message where Deleted = 0 and  " +
                "touser=\""+sMyAccount+"\" order by sendtime desc  limit "+((iStartID * iCount) + seqId)+","+iCount + " ");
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
                // The font column fills imageSize.
                message.imageSize=jni.DBGetStrValue(iRes, i, 15);
                message.unzipurl=jni.DBGetStrValue(iRes, i, 16);
                message.unzipflag=jni.DBGetIntValue(iRes, i, 17);
                // Each row costs one getUserByAccount query for its sender.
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
        String sKey = sSendTime == null ? null : sSendTime.replace("'", "''");
        // The sSendTime argument is used as the search text. Text messages (msgtype 0) match on
        // content and every other type on filepath, so a file message is found by its path.
        // Results run oldest first.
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
    /**
     * Pages through the two-way conversation between sMyAccount and sTargetAccount, newest first,
     * with the same offset formula as loadMessagePage. This query also reads filesize, which moves
     * unzipurl and unzipflag to columns 17 and 18.
     */
    public ArrayList<Message> loadChatHistoryPage(String sMyAccount, String sTargetAccount, int iStartID, int iCount, int seqId) {
        ArrayList<Message> _return = new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        sTargetAccount = escapeDoubleQuoted(sTargetAccount);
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
    /**
     * Returns messages with an ID greater than startId, newest first. flag 1 selects the two-way
     * conversation between the accounts; any other flag selects every message addressed to
     * sTargetAccount, whatever its sender.
     */
    public ArrayList<Message> loadNewChatMessages(String sMyAccount, String sTargetAccount, int startId,int flag) {
        ArrayList<Message> _return = new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        sTargetAccount = escapeDoubleQuoted(sTargetAccount);
        long iRes;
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
    /**
     * Sets localpath for the message identified by msgid, sender and receiver together, since
     * msgid alone is not used as the key. A null path is written as the text null because the
     * value is concatenated inside quotes.
     */
    public void updateLocalPath( int sMsgid,String fromuser,String touser,String sPath) {
        String sSafePath = sPath == null ? null : sPath.replace("'", "''");
        String sFrom = fromuser == null ? null : fromuser.replace("'", "''");
        String sTo = touser == null ? null : touser.replace("'", "''");
        String ssql = "update qihua_message set localpath = '"+sSafePath+"' where msgid ="+sMsgid+" and fromuser='"+sFrom+"' and touser='"+sTo+"'";
        long result = jni.DBExecSql(ssql);
        jni.DBRelease(result);
    }
    /**
     * Keyword search within one conversation, oldest first. As in searchMessagesByContent,
     * sSendTime is the search text, matched against content for text messages and against filepath
     * otherwise.
     */
    public ArrayList<Message> searchChatMessages(String sMyAccount, String sTargetAccount, String sSendTime) {
        ArrayList<Message> m_oSearchList =new ArrayList<>();
        sMyAccount = escapeDoubleQuoted(sMyAccount);
        sTargetAccount = escapeDoubleQuoted(sTargetAccount);
        String sKey = sSendTime == null ? null : sSendTime.replace("'", "''");
        String sBrandWhere=" (( msgtype=0 and content like '%"+sKey+"%') or ( msgtype!=0 and filepath like '%"+sKey+"%'))";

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
    /**
     * Loads one live message by ID, or null. The select starts with deviceType and has duration
     * fourth, so its positions differ from the other message readers.
     */
    public Message getMessageById(int MessageId){
        Message message=null;
        long iRes = jni.DBExecSql("select deviceType,filepath,fromuser,duration,ID,issend,msgid,msgtype," +
                "seeflag,sendfail,sendtime,totype,touser,content,localpath,font,filesize,localsend,unzipurl,unzipflag from qihua_message where Deleted = 0 " +
                "and ID = "+MessageId);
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
     * Doubles double quotes so the value stays inside a double-quoted SQL literal. A null value
     * stays null and later concatenates as the text null.
     */
    private static String escapeDoubleQuoted(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

	/*
	 * 本地数据库查询：消息、群聊、群成员、部门和会议记录
	 */
	private static final String[] PHONES_PROJECTION = {"display_name", "data1", "photo_id", "contact_id"};
	private ArrayList<String> stringList = new ArrayList<>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<>();

	/**
	 * 获取一个消息 参数：messageId 消息Id， acount 会话帐号
	 * 
	 * @return 找不到对应的群时返回null
	 */
	public Message getMessage(int messageId, String acount) {

		// Returns null when the message is missing or deleted, and also when a group message
		// (totype 1 or 2) has no stored group for acount.
		Message message = null;

		String sql;
		sql = " select content,duration,deviceType,filepath,fromuser,duration,ID,issend,msgid,msgtype,seeflag,sendfail,sendtime,totype,touser,localpath,font,unzipurl,unzipflag from qihua_message where Deleted = 0 and id="
				+ messageId;
		long query = jni.DBExecSql(sql);
		if (query != 0) {
			int recordCount = jni.DBGetRecordCount(query);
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
				// The font column fills imageSize, as in the other message readers.
				message.imageSize = jni.DBGetStrValue(query, i, 16);
				message.unzipurl = jni.DBGetStrValue(query, i, 17);
				message.unzipflag = jni.DBGetIntValue(query, i, 18);

				// totype selects how acount is resolved. 0 loads the peer user; 1 and 2 load the
				// chat group and return null when it is absent; 1 also loads the sender, the
				// engine's group name and whether the current user has an unseen mention.
				if (message.totype == 2) {
					ChatGroup chatGroup = getChatGroupByAccount(acount);
					if (chatGroup == null) {
						jni.DBRelease(query);
						return null;
					}
					message.chatGroup = chatGroup;
				} else if (message.totype == 0) {
					message.userInfor = getUserByAccount(acount);
				}else if(message.totype == 1){
					ChatGroup chatGroup = getChatGroupByAccount(acount);
					if (chatGroup == null) {
						jni.DBRelease(query);
						return null;
					}
					message.chatGroup = chatGroup;
					
					
					message.userInfor = getUserByAccount(message.fromuser);
					
					// The group name comes from the engine. The mention check that follows passes
					// the group account as the touser to match and the current account as the
					// fromuser to exclude, so it looks for unseen flagged messages in this group
					// sent by others.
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
		// All stored groups, newest CreateTime first; a failed query gives an empty list.
		sql = " select Bulletin,CreateTime,GroupAccount,GroupID,Groupname,UserAccount,Version,mode,forbidexit from qihua_chatgroup order by CreateTime desc";
		long query = jni.DBExecSql(sql);

		if (query == 0) {
			jni.DBRelease(query);
			return chatGroups;
		}
		int recordCount = jni.DBGetRecordCount(query);

		for (int i = 0; i < recordCount; i++) {
			ChatGroup chatGroup = new ChatGroup();
			chatGroup.Bulletin = jni.DBGetStrValue(query, i, 0);
			chatGroup.CreateTime = jni.DBGetStrValue(query, i, 1);
			chatGroup.GroupAccount = jni.DBGetStrValue(query, i, 2);
			chatGroup.GroupID = jni.DBGetIntValue(query, i, 3);
			// The display name comes from the engine's GetGroupName for the account, not from the
			// Groupname column at position 4, which getChatGroupById and getChatGroupByAccount
			// read instead.
			chatGroup.Groupname = jni.GetGroupName(chatGroup.GroupAccount);
			chatGroup.UserAccount = jni.DBGetStrValue(query, i, 5);
			chatGroup.Version = jni.DBGetIntValue(query, i, 6);
			// Loads up to four member icons per group, which costs one query for the members plus
			// one per icon.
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

		// Returns null on a failed query or when no row matches; a failed query returns before
		// DBRelease.
		ChatGroup chatGroup = null;
		String sql;
		sql = " select Bulletin,CreateTime,GroupAccount,GroupID,Groupname,UserAccount,Version,mode,forbidexit from qihua_chatgroup where GroupID="
				+ id;
		long query = jni.DBExecSql(sql);

		if (query == 0) {
			return chatGroup;
		}
		int recordCount = jni.DBGetRecordCount(query);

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

		// count(*) yields a single row, so row 0, column 0 holds the member count; a failed query
		// gives 0.
		sql = "select count(*) from qihua_ChatGroupMember where GroupId = "
				+ GroupId;
		query = jni.DBExecSql(sql);

		if (query == 0) {
			jni.DBRelease(query);
			return count;
		}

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

		// Members are matched to users through their account, so members whose user is deleted or
		// not stored locally are left out. This count can therefore be lower than
		// getGroupMemberCount.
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

		// A non-empty key narrows members to those whose name, position, InitSpell or mobile
		// contains it, or whose FullSpell starts with it. A null or empty key adds only a space.
		if (!TextUtils.isEmpty(keyString)) {
			name = " and ( name like '%" + keyString + "%' or FullSpell like '"
					+ keyString + "%' or position like '%" + keyString
					+ "%' or InitSpell like '%" + keyString + "%' or mobile like '%"
					+ keyString + "%') ";
		}else{
			name = " ";
		}

		// 职位条件暂未使用
		String pos = " position like '%" + key + "%' ";

		// Managers come first (Manager descending), and one page holds 20 rows starting at offset.
		// offset counts rows, not pages, so offset 40 gives members 41 to 60.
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
		// Unfiltered page of members; filter is passed through to searchGroupMembers.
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

		// Same member columns and manager-first order as searchGroupMembers, but without paging or
		// key.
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
			// Inserting at index 0 reverses the query order, so managers end up last: rows M, A, B
			// become [B, A, M].
			groupMembers.add(0, user);

		}
		jni.DBRelease(query);

		return groupMembers;
	}

	/**
	 * 获取用户部门全称 参数： userId 用户Id
	 */
	public String getDepartmentFullName(int userId) {
		
		// getFirstDeptIdByUser gives 0 when the user has no first department, and that 0 is passed
		// to the engine as it is.
		int deptId = getFirstDeptIdByUser(userId);
		return jni.GetDepartmentDisplayAll(deptId);

	}

	/**
	 * 获取用户部门名称 参数： userId 用户Id
	 */
	public String getDepartmentName(int userId) {
		
		// Uses the same first department as getDepartmentFullName but asks the engine for its
		// shorter display.
		int deptId = getFirstDeptIdByUser(userId);
		return jni.GetDepartmentDisplay(deptId);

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

		// Members are read in the engine's row order, and the loop stops once four icons are
		// collected.
		sql = " select UserAccount from qihua_ChatGroupMember where GroupId ="
				+ groupID;

		query = jni.DBExecSql(sql);

		// A failed query returns the empty list without releasing the handle.
		if (query == 0) {
			return previewNames;
		}

		int recordCount = jni.DBGetRecordCount(query);

		for (int i = 0; i < recordCount; i++) {

			// The size check runs before each read, so no member past the fourth is looked up.
			if (previewNames.size() == 4) {
				jni.DBRelease(query);
				return previewNames;
			}
			String name = jni.DBGetStrValue(query, i, 0);
			// Each icon is one more query. Accounts without a user row contribute an empty string,
			// which still counts toward the four.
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

		// sqlLiteral single-quotes the account, so a null account searches for the text null.
		sql = "select Bulletin,CreateTime,GroupAccount,GroupID,Groupname,UserAccount,Version,mode,forbidexit from qihua_chatgroup where GroupAccount = "
				+ sqlLiteral(groupAccount);
		query = jni.DBExecSql(sql);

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
		// Reads the 15 newest live histories of the given kind. Accounts and DelAccounts are
		// comma-separated account lists.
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
				// split is called on Accounts directly, so the column must not be null. Empty
				// items from doubled commas are skipped below.
				String[] accounts = account.split(",");
				// The fields are filled from other columns than their names suggest: place gets
				// CreateTime, remark gets EndTime, startTime gets ConfTermId and stopTime gets
				// Creator. Callers must read them that way.
				meeting.place = jni.DBGetStrValue(query, i, 2);
				meeting.remark = jni.DBGetStrValue(query, i, 3);
				meeting.subject = jni.DBGetStrValue(query, i, 4);
				meeting.meetingId = jni.DBGetIntValue(query, i, 5);
				meeting.status = jni.DBGetIntValue(query, i, 6);
				meeting.startTime = jni.DBGetStrValue(query, i, 7);
				meeting.stopTime = jni.DBGetStrValue(query, i, 8);

				meeting.persons = new ArrayList<SelectMeetingPerson>();

				// strings remembers accounts already added, so a company member listed twice
				// appears once. Outside numbers are not deduplicated.
				List<String> strings = new ArrayList<String>();
				for (int j = 0; j < accounts.length; j++) {
					if (!"".equals(accounts[j])) {
						SelectMeetingPerson person = new SelectMeetingPerson();
						// Resolution order is: a user whose Account matches (isincompany 0), then
						// a visible user found by mobile, then the phone-book name with
						// isincompany 1.
						UserInfor infor = getUserByAccount(accounts[j]);
						if (null != infor) {
							person.isincompany = 0;
							person.name = infor.Name;
							person.Account = infor.Account;
							person.moble = infor.Account;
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
								person.Account = accounts[j];
								person.moble = accounts[j];
								String name = Utility.queryContactName(
										QIhuaAPP.getInstance(),
										person.Account);
								// A missing or blank phone-book name falls back to the fixed text
								// 未知姓名.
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
				// DelAccounts may be null. Each non-empty item is added through getUserByAccount,
				// which gives null for unknown accounts, so the list can hold nulls.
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
	 * 获取指定时间之前的会议记录（最多15条） 参数：isVideo 是否视频会议， sendtime 时间
	 * 
	 * @return ArrayList<MeetingInfo>
	 */
	public ArrayList<MeetingInfo> getConfHistoriesBefore(int isVideo, String sendtime) {
		String sql;
		// Like getConfHistories, but only histories created before sendtime, for loading the next
		// 15. The comparison is on CreateTime text, so sendtime must use the stored format.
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

				// This variant does not deduplicate, so an account listed twice yields two
				// persons.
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
	 * Wraps a value in single quotes with inner quotes doubled. String.valueOf turns null into the
	 * quoted text null rather than SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/*
	 * 数据访问层，该层封装对数据库访问实现
	 */
	private static String sqlText(String value) {
		// Unlike sqlLiteral, null becomes the bare keyword NULL, and a comparison such as calluser
		// = NULL matches no row in SQL.
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}
	/**
	 * Returns all live histories with this ConfTermId. The column list differs from
	 * getConfHistories: place gets CreateTime, subject gets Subject, meetingId gets ID, startTime
	 * gets ConfTermId, stopTime gets Creator and status gets EndFlag.
	 */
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
				strings=account.split(",");
				info.persons = new ArrayList<SelectMeetingPerson>();
				// Here empty items are not skipped and persons are not deduplicated, so every
				// comma-separated item, even an empty one, becomes a person.
				for(int j=0;j<strings.length;j++)//根据账号得到所有用户
				{
					SelectMeetingPerson person = new SelectMeetingPerson();
					UserInfor infor = getUserByAccount(strings[j]);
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
				// Every DelAccounts item, empty ones included, is looked up and added, so unknown
				// accounts add null entries.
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
			
			jni.DBRelease(hResult);
		}
		return list;
	}
	
	/**
	 * Returns one row per caller: the inner query groups by calluser using Max(calltime), and the
	 * outer query orders the groups newest first. Each entry also gets its caller's user and total
	 * call count, which costs two more queries per caller.
	 */
	public synchronized ArrayList<Call> getCallRecords() {
		ArrayList<Call> list = new ArrayList<Call>();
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
		// Counts every stored call for the account by selecting all its rows and reading the
		// record count.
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
		// Pinned (topstn = 1) outgoing calls, one per caller, newest first. No call counts are
		// filled here.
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
		// Returns the first call row with this exact number, or null. A failed query returns null
		// without a release.
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where callnumber = "+sqlText(callnumber);
		Call call = null;
		long hResult = jni.DBExecSql(sql);
		if (hResult == 0) {
			return null;
		} else {
			if (jni.DBGetRecordCount(hResult) == 0) { jni.DBRelease(hResult); return null; }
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
		// First call row for this account, with its user resolved, or null.
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where calluser = "+sqlText(calluser);
		Call call = null;
		long hResult = jni.DBExecSql(sql);
		if (hResult == 0) {
			return null;
		} else {
			if (jni.DBGetRecordCount(hResult) == 0) { jni.DBRelease(hResult); return null; }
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
		// Call with this ID, with its user resolved, or null. getServiceMessages uses it for call
		// service entries.
		String sql = "Select calluser,Outcall,ID,deviceType,videoflag,status,duration,calltime,topstn,callnumber,callname from qihua_call where ID = "+id;
		Call call = null;
		long hResult = jni.DBExecSql(sql);
		if (hResult == 0) {
			return null;
		} else {
			if (jni.DBGetRecordCount(hResult) == 0) { jni.DBRelease(hResult); return null; }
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
	 * Looks only at the newest call row, the one with the largest ID. If its number equals
	 * callnumber, its OutCall is set to 0; otherwise nothing changes. An empty stored number never
	 * matches.
	 */
	public void clearLastOutgoingCall(String callnumber) {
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
					// The update's own handle is released at once by nesting the two calls.
					jni.DBRelease(jni.DBExecSql(strSql));
				}
			}
			jni.DBRelease(result);
		}
	}

	/**
	 * A duration of -1 updates status only; any other value also stores duration. For example, (7,
	 * -1, 2) sets status 2 on call 7 and keeps its duration.
	 */
	public synchronized void updateCallStatus(int ID, int duration, int status) {
		String strSql = "";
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


	
	
	/**
	 * Every call for one account, newest first, each with its user resolved.
	 */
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
	 * Marks the unseen messages of one conversation as seen, skipping msgtype 7. For totype 0 the
	 * account is compared with fromuser; for 1 and 2 it is compared with touser. Other totype
	 * values run nothing.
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
	
	/**
	 * Marks one message seen by id, deleted or not.
	 */
	public synchronized void markMessageSeen(int id) {
		String strSql = "update qihua_message set seeflag=1 where id="+id;
		long hResult = jni.DBExecSql(strSql);
		if (hResult != 0) 
		{
			jni.DBRelease(hResult);
		}
	}
	
	/**
	 * Builds the recent-conversation list from qihua_messagenew, newest first. Each row's msgid is
	 * loaded through getMessage with its account, and entries whose message, group or user cannot
	 * be resolved are dropped.
	 */
	public synchronized ArrayList<Message> getMessages(Context context, String loginUser) {
		ArrayList<Message> list = new ArrayList<Message>();
		long hResult =jni.DBExecSql(" select crtime,msgid,account from qihua_messagenew order by crtime desc");
		if (hResult!=0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) 
			{
				// RecordInfo serves as a holder: path carries crtime, status the msgid and name
				// the account.
				RecordInfo record = new RecordInfo();
				record.path = jni.DBGetStrValue(hResult, i, 0);
				record.status = jni.DBGetIntValue(hResult, i, 1);
				record.name = jni.DBGetStrValue(hResult, i, 2);
				// getMessage returns null for deleted messages and unresolved groups, and those
				// rows are skipped.
				Message message = getMessage(record.status,record.name);
				
				if(message!=null)
				{
					
					message.account = record.name;
					message.crtime = record.path;
					if(message!=null&&message.chatGroup!=null)
					{ 
						// Group entries count unread with type 1 on touser. One-to-one entries
						// count type 0 on whichever side is not loginUser, so a message from
						// loginUser to B counts the unread messages sent by B.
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
	
	/**
	 * Counts rows of the summary table for one notice by selecting all columns.
	 */
	public synchronized int countConfNoticeSummary(int noticeId)
	{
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
	
	/**
	 * Unseen, received conference summaries that are live, not drafts and have SendStatus 0.
	 * getServiceMessages shows this as the count for service type 11.
	 */
	public synchronized int countUnseenConfNotices()
	{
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
	
	/**
	 * Unseen, received notices of one Type with subtype 1, excluding revoked, deleted and draft
	 * rows and rows with non-zero SendStatus.
	 */
	public synchronized int countUnseenNotices(int type)
	{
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
	
	/**
	 * Same count as countUnseenNotices for subtypes other than 1; getServiceMessages uses it for
	 * service type 2.
	 */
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
	
	
	/**
	 * Builds the message-tab list from qihua_messagenew, newest first, mixing chat entries
	 * (isservice 0) with service entries. Service entries whose service the engine does not
	 * support are skipped with continue. The rest carry an unread count in extInt and the
	 * referenced record in relationData.
	 */
	public synchronized ArrayList<Message> getServiceMessages(String loginUser) {
		ArrayList<Message> list = new ArrayList<Message>();
		long hResult =jni.DBExecSql(" select crtime,msgid,account, isservice,servicetype from qihua_messagenew order by crtime desc");
		if (hResult!=0) {
			int cnt = jni.DBGetRecordCount(hResult);
			for (int i = 0; i < cnt; i++) 
			{
				// RecordInfo is a holder here: path is crtime, status the msgid or referenced
				// record id, name the account, count isservice and level servicetype.
				RecordInfo record = new RecordInfo();
				record.path = jni.DBGetStrValue(hResult, i, 0);
				record.status = jni.DBGetIntValue(hResult, i, 1);
				record.name = jni.DBGetStrValue(hResult, i, 2);
				record.count = jni.DBGetIntValue(hResult, i, 3);
				record.level = jni.DBGetIntValue(hResult, i, 4);
				// Chat entries follow the same rules as getMessages(Context, String).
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
					// Each service type is gated by its own SupportService id, and a result of 0
					// drops the entry. Types 14 and 15 have no gate.
					if(msg.servicetype== 4){//如果通话服务
						if(jni.SupportService(17)==0)
						{
							continue;
						}
						Call call = getCallById(record.status);
						msg.relationData = getCallById(record.status);
						if(call!=null)
						{
							// The call's user goes into extData only when the call exists.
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
						// For flow approvals (servtype 3) the flow itself goes into extData, found
						// by the message's ServID.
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
						// A new NewsDao bound to this bridge is built for each news entry, and its
						// createCallTable result is used as the count.
						NewsDao dao = new NewsDao(QIhuaAPP.getInstance(), Save.getDBName(QIhuaAPP.getInstance().getApplicationContext()), jni); 
						msg.extInt = dao.createCallTable();
						msg.relationData = dao.findNewsById(record.status);
					}
					else if(msg.servicetype== 0)
					{
						if(jni.SupportService(4)==0)
						{
							continue;
						}
					
						// countUnreadNotices receives the servicetype value itself, so type 0
						// counts notices of Type 0 and type 1 those of Type 1. Type 2 passes 2 to
						// countUnseenOtherNotices.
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
						// Schedule counts and records come from ScheduleDao.getInstance() rather
						// than from queries in this class.
						msg.extInt = ScheduleDao.getInstance().countUnseen();
						msg.relationData = ScheduleDao.getInstance().getById(record.status);
					}
					else if(msg.servicetype== 15)//日程提醒
					{
					
					  msg.extInt = ScheduleDao.getInstance().countUnseenReminders();
					}
					// Service types not named above are still added, with only the holder fields
					// set.
					list.add(msg);
				}
			}
			jni.DBRelease(hResult);
		}
		return list;
	}
	
	/**
	 * Removes every call row; calls are deleted outright, whereas messages are only flagged.
	 */
	public synchronized void clearCalls() {
		long hResult = jni.DBExecSql("delete from qihua_call");
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
	}
	
	/**
	 * Removes every call of one account; a null account matches nothing because sqlText writes
	 * NULL.
	 */
	public synchronized void deleteCallsByUser(String userAccount) {
		long hResult = jni.DBExecSql("delete from qihua_call where calluser = "+sqlText(userAccount));
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
	}
	
	/**
	 * Clears the Deleted flag on every message, which brings back all soft-deleted messages.
	 */
	public synchronized void resetDeletedMessages() {
		long hResult = jni.DBExecSql("update qihua_message set Deleted = 0");
		if (hResult != 0) {
			jni.DBRelease(hResult);
		}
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
        // Soft-deletes messages addressed to the account only; messages it sent stay.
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
        // msgid is compared with a double-quoted value built from the int.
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

        // Soft-deletes both directions of the conversation between self and other. Already deleted
        // rows are not filtered out, so repeating the call changes nothing further.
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

        // Types 1 and 2 count unseen messages whose touser is the account, and type 0 those whose
        // fromuser is. Any other type returns 0 without a query. With several rows the loop would
        // keep the last, though count(*) yields one.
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
        // Flags every message as seen, deleted ones included.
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

        // Stores lastid on every recent-list row of the account; no row is created when none
        // exists.
        String sql = "update qihua_messagenew set lastid= " + lastid
                + "  where account = "
                + quote(account);
        long qret = jni.DBExecSql(sql);
        if (qret != 0L) {
            jni.DBRelease(qret);
        }
    }

    /**
     * Returns the lastid stored by saveLastId, or 0 when no row exists or the query fails; with
     * several rows the last one read wins.
     */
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


    /**
     * i 0 lists received notices of Type 2 and subtype 1, unseen first and then newest; i 1 lists
     * the sent ones, drafts included. Any other i leaves sql empty.
     */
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
            // Type and subtype are set to 2 and 1 to match the filter rather than read from the
            // row.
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

    /**
     * Received, live, non-revoked notices of Type 2 and subtype 1 whose starttime lies strictly
     * between the two bounds. The comparison is on text, so both bounds must use the stored time
     * format. RecordDuration is not selected, so audioduration stays unset.
     */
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

    /**
     * i 0 is the inbox: for type 1 every subtype with SendStatus other than 2, for other types
     * subtypes other than 1 with SendStatus 0. i 1 is the outbox for the type, subtypes other than
     * 1, drafts included.
     */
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
            // Type is copied from the argument rather than read.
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

    /**
     * Unseen, received notices with subtype 1, read through queryUnseenNotices.
     */
    public ArrayList<Notice> listSpecialNotices() {
        final String specialNotices = " and subtype = 1 ";
        return queryUnseenNotices(specialNotices);
    }

    /**
     * Unseen, received notices with any subtype other than 1.
     */
    public ArrayList<Notice> listRegularNotices() {
        final String regularNotices = " and subtype != 1 ";
        return queryUnseenNotices(regularNotices);
    }

    /**
     * condition is appended to the where clause as written, so it must be a complete SQL fragment
     * starting with and. Only unseen, received, non-revoked Type 2 notices with sendFlag 0 are
     * read.
     */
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
            // This select orders its columns differently: ServID is 20, subtype 21, anstime 22 and
            // starttime 23.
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
		// flag 1 searches the outbox instead. Both are limited to subtype 1 and match the text
		// anywhere in Subject, Summary or content; any other flag leaves sql empty.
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
		// Same search for subtypes other than 1; the inbox branch here does not exclude drafts or
		// revoked notices.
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
	 * Marks one notice seen by ID, whatever its state.
	 */
	public void markNoticeSeen(int ID)
	{
		String sql = "UPDATE qihua_noticeinfo SET SeeFlag = 1 WHERE ID = " + ID;

		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Counts unseen, received notices of one Type across all subtypes; getServiceMessages uses it
	 * for service types 0 and 1.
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
	 * Returns one notice by ID with no Deleted filter, or null. Its columns put startTime at 20,
	 * anstime at 21, ServID at 22, stoptime at 23 and RevokeName at 27.
	 */
	public Notice getNotice(int id)
	{
		Notice notice = null;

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

	/**
	 * Same as getNotice but keyed by ServID, and position 27 is joinplace, which fills place
	 * instead of RevokeName. When several rows share the ServID, the first is taken.
	 */
	public Notice getNoticeByServId(int servid)
	{
		Notice notice = null;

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
	 * Soft delete: only the Deleted flag is set, and the row remains for later reads by id.
	 */
	public void deleteNotice(int ID)
	{
		String sql = "UPDATE qihua_noticeinfo SET Deleted = 1 WHERE ID = " + ID;

		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	public void deleteNews(int ID)
	{
		String sql = "UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = " + ID;

		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Subject of a live conference history, or the empty string; getServiceMessages shows it for
	 * service type 5.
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
	 * Common groups, oldest first, each with its members. Groups whose member list comes back
	 * empty are left out.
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

	/**
	 * Type 0 members are company users and must resolve to a user that is not deleted, or they are
	 * skipped. Other members are kept with only their stored name and account.
	 */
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
	 * One group with its members, or null. Unlike getCommonGroups, the group is returned even when
	 * it has no members.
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
		// Created on demand, since saveNotice calls this first. gid is the primary key, so a later
		// save with the same gid replaces the earlier row.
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

	// Local notice, call and contact storage, plus the news, collection and file queries.
	public synchronized void saveNotice(MessageNotice noticeinfo){
		// Table creation runs on every save; CREATE TABLE IF NOT EXISTS makes the repeat a no-op
		// once the table exists.
		createLocalNoticeTable();
		StringBuilder sb = new StringBuilder();
		sb.append("replace INTO Qihua_LocalNotication (");
		sb.append("gid,");
		sb.append("msgid,");
		sb.append("senduser,");
		sb.append("subject,");
		sb.append("senddate,");
		sb.append("type");
		sb.append(") VALUES (");
		// gid and msgid are written unquoted as numbers. The three text values go into
		// double-quoted literals, and a null value is written as the text null.
		sb.append(noticeinfo.gid);
		sb.append(",");
		sb.append(noticeinfo.msgid);
		sb.append(",\"");
		// double quotes inside the values are escaped for the SQL literals
		sb.append(noticeinfo.senduser == null ? null : noticeinfo.senduser.replace("\"", "\"\""));
		sb.append("\",\"");
		sb.append(noticeinfo.subject == null ? null : noticeinfo.subject.replace("\"", "\"\""));
		sb.append("\",\"");
		sb.append(noticeinfo.senddate == null ? null : noticeinfo.senddate.replace("\"", "\"\""));
		sb.append("\",");
		sb.append(noticeinfo.type);
		sb.append(")");

		String sql = sb.toString();
		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Removes every stored local notice.
	 */
	public synchronized void clearNotices(){
		String sql = "DELETE FROM Qihua_LocalNotication";
		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Returns every stored local notice in table order; empty when the table holds none or the
	 * query fails.
	 */
	public synchronized ArrayList<MessageNotice> getNotices() {
		ArrayList<MessageNotice> noticeInfos = new ArrayList<MessageNotice>();
		String sql = "select msgid,senduser,subject,senddate,type,gid from Qihua_LocalNotication";
		long sqlparam = jni.DBExecSql(sql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return noticeInfos;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return noticeInfos;
		}
		for(int i =0;i<iCount;i++){
			MessageNotice noticeinfo = new MessageNotice();
			noticeinfo.msgid = jni.DBGetIntValue(sqlparam, i, 0);
			noticeinfo.senduser = jni.DBGetStrValue(sqlparam, i, 1);
			noticeinfo.subject = jni.DBGetStrValue(sqlparam, i, 2);
			noticeinfo.senddate = jni.DBGetStrValue(sqlparam, i, 3);
			noticeinfo.type = jni.DBGetIntValue(sqlparam, i, 4);
			noticeinfo.gid = jni.DBGetIntValue(sqlparam, i, 5);

			noticeInfos.add(noticeinfo);
		}

		jni.DBRelease(sqlparam);
		return noticeInfos;
	}

	private boolean createCallTable(){
		// No column is a key, so the REPLACE in saveContact has nothing to conflict on and adds a
		// row per call; clearContacts empties the table.
		String sql = "CREATE TABLE IF NOT EXISTS Qihua_LocalCall (id text(1024),litter text(1024),number text(1024),name text(1024))";
		long  sqlparam = jni.DBExecSql(sql);
		int creatResult = 1;
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			creatResult = 0;
		}else{
			jni.DBRelease(sqlparam);
			creatResult = 1;
		}
		// True when the statement returned a non-zero handle.
		return creatResult == 1;
	}

	/**
	 * Stores one phone-book contact: its numbers joined by commas with null numbers skipped, its
	 * name and its sort letter. For numbers 123 and 456 the stored text is 123,456, which
	 * getContacts splits back.
	 */
	public synchronized void saveContact(SortModel data){
		String strPhone = "";
		if(data.numberList!=null){
			if(data.numberList.size()>0){
				for(PhoneNumber number:data.numberList){
					if(number.number!=null){
						if(strPhone.length() == 0) {
							strPhone = number.number;
						}else{
							strPhone = strPhone + "," + number.number;
						}
					}
				}
			}
		}

		createCallTable();
		StringBuilder sb = new StringBuilder();
		sb.append("replace into Qihua_LocalCall (");
		sb.append("id,");
		sb.append("number,");
		sb.append("name,");
		sb.append("litter");
		sb.append(") VALUES (");
		// contacts_id is written unquoted.
		sb.append(data.contacts_id);
		sb.append(",\"");
		// double quotes inside the values are escaped for the SQL literals
		sb.append(strPhone.replace("\"", "\"\""));
		sb.append("\",\"");
		sb.append(data.name == null ? null : data.name.replace("\"", "\"\""));
		sb.append("\",\"");
		sb.append(data.sortLetters == null ? null : data.sortLetters.replace("\"", "\"\""));
		sb.append("\"");
		sb.append(")");
		String sql = sb.toString();
		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	public synchronized void clearContacts(){
		String sql = "DELETE FROM Qihua_LocalCall";
		long sqlparam = jni.DBExecSql(sql);
		MLog.i("LocalCall","clearQihua_LocalCall sqlparam = "+sqlparam);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Finds a stored phone-book contact whose first number equals the argument and wraps it as an
	 * outside user (isInCompany 1) with the number as Account and Mobile. Other numbers of a
	 * contact are not compared. Returns null when none match or nothing is stored.
	 */
	public  synchronized UserInfor getUserByNumber(String number){
		ArrayList<SortModel> contacts = getContacts();
		if(contacts!=null){
			if(contacts.size()>0){
				for(SortModel data:contacts){
					if(data.numberList.get(0).number.equals(number)){
						UserInfor userInfo  = new UserInfor();
						userInfo.isInCompany = 1;
						userInfo.Name= data.name;
						userInfo.Account = number;
						userInfo.Mobile = number;

						return userInfo;
					}
				}
			}
		}

		return null;
	}
	/**
	 * Returns null, not an empty list, when the query fails or the table is empty.
	 */
	public synchronized ArrayList<SortModel> getContacts(){
		ArrayList<SortModel> contacts = null;
		String sql = "select id,number,name,litter from Qihua_LocalCall";
		long  sqlparam = jni.DBExecSql(sql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return null;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return null;
		}

		contacts = new ArrayList<SortModel>();
		for(int i =0;i<iCount;i++){
			SortModel model = new SortModel();
			model.contacts_id = jni.DBGetStrValue(sqlparam,i,0);
			String path = jni.DBGetStrValue(sqlparam,i,1);
			model.name = jni.DBGetStrValue(sqlparam,i,2);
			model.sortLetters = jni.DBGetStrValue(sqlparam,i,3);

			// Numbers are split back from the comma-joined text saveContact wrote; an empty stored
			// text yields one empty number.
			String[]items = path.split(",");
			ArrayList<PhoneNumber>numbers = new ArrayList<PhoneNumber>();
			for(int j=0;j<items.length;j++){
				PhoneNumber data = new PhoneNumber(items[j],false);
				numbers.add(data);
			}
			model.numberList = numbers;
			contacts.add(model);
		}

		jni.DBRelease(sqlparam);

		// The loop has added iCount entries, more than zero, so this returns the list.
		return contacts != null && contacts.size()>0 ? contacts : null;
	}

	/**
	 * Stored contacts whose name or number contains the text. The number lands in Phone1, and each
	 * result is marked as outside the company.
	 */
	public ArrayList<UserInfor> searchContacts(String searchKey){
		ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
		// single quotes in the search text are escaped for the SQL literal
		String key = searchKey == null ? null : searchKey.replace("'", "''");
		String strSql = "select number,name from Qihua_LocalCall where name like '%"+key+"%' or number like '%"+key+"%'";
		long sqlparam = jni.DBExecSql(strSql);
		if(sqlparam==0){
			jni.DBRelease(sqlparam);
			return userInfors;
		}

		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return userInfors;
		}

		for(int i =0;i<iCount;i++){
			UserInfor userInfor = new UserInfor();
			userInfor.Phone1 = jni.DBGetStrValue(sqlparam,i,0);
			userInfor.Name = jni.DBGetStrValue(sqlparam,i,1);
			userInfor.isInCompany = 1;
			userInfors.add(userInfor);
		}
		jni.DBRelease(sqlparam);

		return userInfors;
	}

	//获取消息列表
	public ArrayList<Message> getMessages(){
		ArrayList<Message> messageInfos = new ArrayList<Message>();

		// Chat entries only (isservice 0), newest first, without unread counts; rows whose message
		// no longer resolves are skipped. A failed query returns before DBRelease.
		long  sqlparam = jni.DBExecSql(" select crtime,msgid,account, isservice from qihua_messagenew where isservice = 0 order by crtime desc");

		if(sqlparam == 0){
			return messageInfos;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return messageInfos;
		}
		for(int i=0;i<iCount;i++){
			RecordInfo recordInfo = new RecordInfo();
			recordInfo.path=jni.DBGetStrValue(sqlparam,i,0);
			recordInfo.status=jni.DBGetIntValue(sqlparam,i,1);
			recordInfo.name=jni.DBGetStrValue(sqlparam,i,2);
			recordInfo.count=jni.DBGetIntValue(sqlparam,i,3);
			Message messageInfo = getMessage(recordInfo.status, recordInfo.name);
			if(messageInfo!=null)
				messageInfos.add(messageInfo);
		}

		jni.DBRelease(sqlparam);
		return messageInfos;
	}

	/**
	 * Copies device contacts into Qihua_LocalCall on a new thread, then sends
	 * ACTION_UPDATE_CONTACT_LIST through LocalBroadcastManager. The cursor must expose _id,
	 * display_name and has_phone_number columns.
	 */
	public void loadContacts(final Context context, final ApprovalDao dataCacheDao, final Cursor cursor){
		new Thread(){
			public void run() {
				try {
					// SIM entries are read first, into cachedNames and pinyinList.
					loadSimContacts(context,dataCacheDao,cursor);
					if(cursor!=null){
						int iCount = cursor.getCount();
						if(iCount > 0){
							cursor.moveToFirst();
							for(int i = 0; i < iCount; i++){
								SortModel data = new SortModel();
								cursor.moveToPosition(i);
								int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
								int contactIdIndex = cursor.getColumnIndex("_id");
								int displayNameIndex = cursor.getColumnIndex("display_name");
								String id = cursor.getString(contactIdIndex);
								String name = cursor.getString(displayNameIndex);
								// Contacts without numbers are skipped. For the others, each
								// number has dashes and spaces stripped, so 12-34 56 becomes
								// 123456.
								if(hasPhoneNumber>0) {
									Cursor phones = context.getContentResolver()
											.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
													null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
													null,
													null);
									if (phones != null) {
										if(phones.moveToFirst()){
											do {
												String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
												if(phoneNumber!=null){
													phoneNumber = phoneNumber.replaceAll("-","");
													phoneNumber = phoneNumber.replaceAll(" ","");
												}
												data.numberList.add(new PhoneNumber(phoneNumber,false));

											} while (phones.moveToNext());
										}
										phones.close();
										data.contacts_id = id;
										data.name = name;
										//汉字转换成拼音
										if(!TextUtils.isEmpty(name)){
											// The sort letter is the upper-cased first character
											// of the text getSelling returns when that is A to Z,
											// and # otherwise, including for an empty name.
											String pinyin = characterParser.getSelling(name+"");
											String sortString = "";
											if(!TextUtils.isEmpty(pinyin)){
												sortString = pinyin.substring(0, 1).toUpperCase();
											}

											// 正则表达式，判断首字母是否是英文字母
											if(!TextUtils.isEmpty(sortString) && sortString.matches("[A-Z]")){
												data.sortLetters = sortString.toUpperCase();
											}else{
												data.sortLetters = "#";
											}

										}else{
											data.sortLetters = "#";
										}

										// Saved through the passed dao rather than this instance.
										dataCacheDao.saveContact(data);
									}
								}
							}
							cursor.close();
						}
					}


				}catch (Exception ex){
					MLog.i("LocalCall","Exception = "+ex);
					ex.printStackTrace();
				}

				// The broadcast is sent after the try block, so listeners hear of completion even
				// when an exception stopped the loading.
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}.start();

	}

	private void loadSimContacts(Context context,ApprovalDao dataCacheDao,Cursor cursor) {
		try {
			Uri uri = Uri.parse("content://icc/adn");
			Cursor cursor1 = context.getContentResolver().query(uri, contactColumns, null, null, null);
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					String pinyin =cursor1.getString(1);
					if(TextUtils.isEmpty(pinyin))continue;

					String name = cursor1.getString(0);
					cachedNames.add(name);
					pinyinList.add(pinyin);
				}
				cursor1.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * News bars ordered by SortIndex; only id and name are copied.
     */
    public ArrayList<Companynewsbar> getNewsBars(){
    	ArrayList<Companynewsbar> companyNewsBars = new ArrayList<Companynewsbar>();
    	
    	long  sqlparam = jni.DBExecSql("select NewsBarID,NewsBarName,SortIndex,CreateTime from qihua_companynewsbar order by SortIndex asc");
    	MLog.i("news", "getNewsTitle sql = select NewsBarID,NewsBarName,SortIndex,CreateTime from qihua_companynewsbar order by SortIndex asc");
        if(sqlparam == 0){
        	jni.DBRelease(sqlparam);
        	return companyNewsBars;
        }
        
        int iCount = jni.DBGetRecordCount(sqlparam);

        MLog.i("news", "getNewsTitle iCount = "+iCount);
        
        if(iCount == 0){
        	jni.DBRelease(sqlparam);
        	return companyNewsBars;
        }
       
        for(int i=0;i<iCount;i++){
        	Companynewsbar newsbar = new Companynewsbar();
         	newsbar.NewsBarName = jni.DBGetStrValue(sqlparam, i, 1);
         	newsbar.NewsBarID = jni.DBGetIntValue(sqlparam, i, 0);
        	companyNewsBars.add(newsbar);
        }
        
        jni.DBRelease(sqlparam);

        return companyNewsBars;
	}

	/**
	 * All saved collection items, newest first.
	 */
	public ArrayList<CollectInfo> getCollections(){
		ArrayList<CollectInfo> collectInfos = new ArrayList<CollectInfo>();

		String strSql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection order by createtime desc ";
		long  sqlparam = jni.DBExecSql(strSql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return collectInfos;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return collectInfos;
		}

		for(int i =0;i<iCount;i++){
			CollectInfo collectInfo = new CollectInfo();
			collectInfo.id = jni.DBGetIntValue(sqlparam, i, 0);
			collectInfo.type = jni.DBGetIntValue(sqlparam, i, 1);
			collectInfo.peeruser = jni.DBGetStrValue(sqlparam, i, 2);
			collectInfo.peername = jni.DBGetStrValue(sqlparam, i, 3);
			collectInfo.relationacc = jni.DBGetStrValue(sqlparam, i, 4);
			collectInfo.relationid = jni.DBGetIntValue(sqlparam, i, 5);
			collectInfo.subject = jni.DBGetStrValue(sqlparam, i, 6);
			collectInfo.content = jni.DBGetStrValue(sqlparam, i, 7);
			collectInfo.picturefile = jni.DBGetStrValue(sqlparam, i, 8);
			collectInfo.filepath = jni.DBGetStrValue(sqlparam, i, 9);
			collectInfo.filesize = jni.DBGetIntValue(sqlparam, i, 10);
			collectInfo.duration = jni.DBGetStrValue(sqlparam, i, 11);
			collectInfo.createtime = jni.DBGetStrValue(sqlparam, i, 12);

			collectInfos.add(collectInfo);
		}
		jni.DBRelease(sqlparam);
		return collectInfos;
	}
	
	/**
	 * One collection item by id, or null.
	 */
	public CollectInfo  getCollection(int id){
		CollectInfo collectInfo=null;
		String strSql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where id= "+id;
		long  sqlparam = jni.DBExecSql(strSql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return collectInfo;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return collectInfo;
		}
		
		collectInfo = new CollectInfo();
		collectInfo.id = jni.DBGetIntValue(sqlparam, 0, 0);
		collectInfo.type = jni.DBGetIntValue(sqlparam, 0, 1);
		collectInfo.peeruser = jni.DBGetStrValue(sqlparam, 0, 2);
		collectInfo.peername = jni.DBGetStrValue(sqlparam, 0, 3);
		collectInfo.relationacc = jni.DBGetStrValue(sqlparam, 0, 4);
		collectInfo.relationid = jni.DBGetIntValue(sqlparam, 0, 5);
		collectInfo.subject = jni.DBGetStrValue(sqlparam, 0, 6);
		collectInfo.content = jni.DBGetStrValue(sqlparam, 0, 7);
		collectInfo.picturefile = jni.DBGetStrValue(sqlparam, 0, 8);
		collectInfo.filepath = jni.DBGetStrValue(sqlparam, 0, 9);
		collectInfo.filesize = jni.DBGetIntValue(sqlparam, 0, 10);
		collectInfo.duration = jni.DBGetStrValue(sqlparam, 0, 11);
		collectInfo.createtime = jni.DBGetStrValue(sqlparam, 0, 12);
		
		jni.DBRelease(sqlparam);
		return collectInfo;
	}
	
	/**
	 * Stores a new file path for a collection item; null is written as the text null.
	 */
	public void updateCollectionPath(int id, String filepath){

		String path = filepath == null ? null : filepath.replace("'", "''");
		String strSql = "update qihua_collection set filepath= '"+path+"' where id = "+id;
		long  sqlparam = jni.DBExecSql(strSql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Reads one file class into FileRecord with shifted meanings: fileType gets fileclass,
	 * fileName gets subject, filePath gets createtime and fileSize gets parentid.
	 */
	public FileRecord getFileClass(int fileId){
		FileRecord fileClass = null;
		String strSql = "select id,fileclass,subject,createtime,parentid from qihua_fileclass where id = "+fileId+" order by createtime desc ";
		long  sqlparam = jni.DBExecSql(strSql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return fileClass;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return fileClass;
		}

		fileClass = new FileRecord();

		fileClass.fileId = jni.DBGetIntValue(sqlparam, 0, 0);
		fileClass.fileType = jni.DBGetIntValue(sqlparam, 0, 1);
		fileClass.fileName = jni.DBGetStrValue(sqlparam, 0, 2);
		fileClass.filePath = jni.DBGetStrValue(sqlparam, 0, 3);
		fileClass.fileSize = jni.DBGetIntValue(sqlparam, 0, 4);

		jni.DBRelease(sqlparam);
		return fileClass;
	}

	/**
	 * Child file classes of parentId, newest first, with the same field mapping as getFileClass.
	 */
	public ArrayList<FileRecord> getFileClasses(int parentId){
		ArrayList<FileRecord> fileClasses = new ArrayList<FileRecord>();
		String strSql = "select id,fileclass,subject,createtime,parentid from qihua_fileclass where parentid = "+parentId+" order by createtime desc ";
		long  sqlparam = jni.DBExecSql(strSql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return fileClasses;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		if(iCount == 0){
			jni.DBRelease(sqlparam);
			return fileClasses;
		}
		for(int i =0;i<iCount;i++){
			FileRecord fileClass = new FileRecord();
			fileClass.fileId = jni.DBGetIntValue(sqlparam, i, 0);
			fileClass.fileType = jni.DBGetIntValue(sqlparam, i, 1);
			fileClass.fileName = jni.DBGetStrValue(sqlparam, i, 2);
			fileClass.filePath = jni.DBGetStrValue(sqlparam, i, 3);
			fileClass.fileSize = jni.DBGetIntValue(sqlparam, i, 4);
			fileClasses.add(fileClass);
		}
		jni.DBRelease(sqlparam);

		return fileClasses;
	}

	/**
	 * Files of one class, newest first; a null class id gives an empty list without a query.
	 */
	public ArrayList<CompanyFile> getCompanyFiles(Integer fileClassId){
		ArrayList<CompanyFile> collectFiles = new ArrayList<CompanyFile>();
		if(fileClassId!=null) {
			String strSql = "select id,fileclass,subject,summary,filename,filesize,filepath,localpath,senduser,sendname,createtime from qihua_companyfile where fileclass = " + fileClassId + " order by createtime desc ";
			long sqlparam = jni.DBExecSql(strSql);
			if(sqlparam == 0){
				jni.DBRelease(sqlparam);
				return collectFiles;
			}
			int iCount = jni.DBGetRecordCount(sqlparam);
			if(iCount == 0){
				jni.DBRelease(sqlparam);
				return collectFiles;
			}
			for(int i =0;i<iCount;i++){
				CompanyFile collectFile = new CompanyFile();

				collectFile.id = jni.DBGetIntValue(sqlparam, i, 0);
				collectFile.fileclass = jni.DBGetIntValue(sqlparam, i, 1);
				collectFile.subject = jni.DBGetStrValue(sqlparam, i, 2);
				collectFile.summary = jni.DBGetStrValue(sqlparam, i, 3);
				collectFile.filename = jni.DBGetStrValue(sqlparam, i, 4);
				collectFile.filesize = jni.DBGetStrValue(sqlparam, i, 5);
				collectFile.filepath = jni.DBGetStrValue(sqlparam, i, 6);
				collectFile.localpath = jni.DBGetStrValue(sqlparam, i, 7);
				collectFile.senduser = jni.DBGetStrValue(sqlparam, i, 8);
				collectFile.sendname = jni.DBGetStrValue(sqlparam, i, 9);
				collectFile.createtime = jni.DBGetStrValue(sqlparam, i, 10);
				// The file cabinet screens and LoadFileUtil read these names.
				collectFile.fileName = collectFile.filename;
				collectFile.fileUrl = collectFile.filepath;
				collectFile.localPath = collectFile.localpath;
				collectFile.createTime = collectFile.createtime;
				collectFile.userName = collectFile.sendname;
				collectFiles.add(collectFile);
			}
			jni.DBRelease(sqlparam);
		}
		return collectFiles;
	}
	
	/**
	 * Stores the local download path of a company file.
	 */
	public void updateCompanyFilePath(int id, String filepath){
		String path = filepath == null ? null : filepath.replace("'", "''");
		String strSql = "update qihua_companyfile set localpath='"+path+"' where id = "+id;
		long  sqlparam = jni.DBExecSql(strSql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * type 0 lists received tel notices that are not drafts, unseen first; any other type lists
	 * sent ones, drafts included, newest first. Only rows with Deleted 0 are read.
	 */
	public  ArrayList<TelNotice> getTelNotices(int type){
		String strSql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify where Deleted = 0 and ";
		if(type==0)
			strSql+=" draftflag!=1 and RecvFlag = 1 order by SeeFlag asc,CreateTime desc";
		else
			strSql+="  sendflag = 1 order by CreateTime desc";
		ArrayList<TelNotice> telNotices = new ArrayList<TelNotice>();
		long  sqlparam = jni.DBExecSql(strSql);
		if(sqlparam == 0){
			jni.DBRelease(sqlparam);
			return telNotices;
		}
		int iCount = jni.DBGetRecordCount(sqlparam);
		for(int i =0;i<iCount;i++){
			TelNotice telNotice = new TelNotice();
			telNotice.ID = jni.DBGetIntValue(sqlparam, i, 0);
			telNotice.ServID = jni.DBGetIntValue(sqlparam, i, 1);
			telNotice.Subject = jni.DBGetStrValue(sqlparam, i, 2);
			telNotice.RecvUsers = jni.DBGetStrValue(sqlparam, i, 3);
			telNotice.SendUser = jni.DBGetStrValue(sqlparam, i, 4);
			telNotice.SendName = jni.DBGetStrValue(sqlparam, i, 5);
			telNotice.CreateTime = jni.DBGetStrValue(sqlparam, i, 6);

			telNotice.audiofile= jni.DBGetStrValue(sqlparam, i, 7);
			telNotice.audiosize= jni.DBGetIntValue(sqlparam,i,8);
			telNotice.audioduration= jni.DBGetIntValue(sqlparam,i,9);
			telNotice.NeedAnswer= jni.DBGetIntValue(sqlparam, i, 10);
			telNotice.RepeatInteval= jni.DBGetIntValue(sqlparam,i,11);
			telNotice.RepeatTimes= jni.DBGetIntValue(sqlparam,i,12);
			telNotice.StopTime= jni.DBGetStrValue(sqlparam, i, 13);
			telNotice.draftflag= jni.DBGetIntValue(sqlparam,i,14);
			telNotice.sendflag= jni.DBGetIntValue(sqlparam,i,15);
			telNotice.recvflag= jni.DBGetIntValue(sqlparam,i,16);
			telNotice.sendfail= jni.DBGetIntValue(sqlparam,i,17);
			telNotice.EndFlag= jni.DBGetIntValue(sqlparam,i,18);
			telNotice.mychoide= jni.DBGetIntValue(sqlparam,i,19);
			telNotice.Received= jni.DBGetStrValue(sqlparam, i, 20);
			telNotice.NotReceive= jni.DBGetStrValue(sqlparam, i, 21);
			telNotice.Joined= jni.DBGetStrValue(sqlparam, i, 22);
			telNotice.NotJoin= jni.DBGetStrValue(sqlparam, i, 23);
			telNotice.NotDecide= jni.DBGetStrValue(sqlparam, i, 24);

			telNotices.add(telNotice);
		}
		jni.DBRelease(sqlparam);
		return telNotices;
	}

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
		// Matches the keyword anywhere in Subject. type 0 searches received notices and any other
		// value sent ones.
		String sql = "select ID ,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,audiofile,audiosize,audioduration,NeedAnswer,RepeatInteval,RepeatTimes,"
				+ "StopTime,draftflag,sendflag,RecvFlag,sendfail,EndFlag,mychoide,Received,NotReceive,Joined,NotJoin,NotDecide from qihua_telnotify "
				+ "where Deleted = 0 and  "+(type == 0 ? "  RecvFlag = 1 and ( Subject like '%"+safeKeyword+"%') order by SeeFlag asc,CreateTime desc"
						:"  sendflag = 1 and ( Subject like '%"+safeKeyword+"%') order by CreateTime desc");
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
	 * Returns a new, empty TelNotice instead of null when the query fails; row 0 is read without a
	 * row-count check.
	 */
	public TelNotice getTelNotice(int id)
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
		// Same as getTelNotice but selected by ServID; when several rows share it, row 0 is used.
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
	 * Unseen, received tel notices that did not fail to send and are not deleted.
	 */
	public int countUnreadTelNotices()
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
	 * Counts MsgType 0 replies for one notice; listNoticeReplies returns the same rows.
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
	 * Same rule as sqlText: null becomes the bare NULL keyword, anything else a single-quoted
	 * literal with inner quotes doubled.
	 */
	private static String quote(String value)
	{
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Stores the audio path of a tel notice; a null path stores SQL NULL.
	 */
	public void updateAudioFile(int id,String path)
	{
		String sql = "update qihua_telnotify  set audiofile = "+quote(path)+" where id = "+id;
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	/**
	 * Soft-deletes a tel notice.
	 */
	public void deleteNotice2(int id)
	{
		String sql = "update qihua_telnotify  set Deleted = 1 where id = "+id;
	
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	/**
	 * Soft delete of a received reminder; deleteSendRemind does the same for sent ones.
	 */
	public void deleteRecvRemind(int id)
	{
		String sql = "update qihua_recvremind set Deleted = 1 where ID = "+id;
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	public void deleteSendRemind(int id)
	{
		String sql = "update qihua_sendremind set Deleted = 1 where ID = "+id;
		long handle = jni.DBExecSql(sql);
		jni.DBRelease(handle);
	}
	
	/**
	 * Latest MsgType 1 reply content written by this account for the notice, or the empty string.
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
		
		if (jni.DBGetRecordCount(handle) > 0)
			ret = jni.DBGetStrValue(handle, 0, 0);
		jni.DBRelease(handle);
		return ret;
	}
	
	/**
	 * MsgType 0 replies to a notice, newest first, each with its author resolved.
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
	 * Replies are removed outright, not flagged.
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
		// Unseen, received tel notices, excluding sent, failed and draft rows, newest first.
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
		// The || short-circuit reads the row count only for a non-zero handle; either failure
		// releases the handle and returns null.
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
		// Live, successfully sent reminders of one type attached to one notice; empty list on
		// failure or no rows.
		String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag"
				+ " from qihua_sendremind where Deleted = 0  and sendfail != 1 and NotifyId = "+notifyid+" and RemindType ="+remindtype;
		
		long handle = jni.DBExecSql(sql);
		if (handle == 0 || jni.DBGetRecordCount(handle) == 0)
		{
			jni.DBRelease(handle);
			return list;
		}
		// The loop bound re-reads the row count through the bridge on each pass.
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
		// A null ids throws NullPointerException, and text made only of commas splits into no
		// items and returns early.
		String[] sids = ids.split(",");
		if (sids.length == 0)
		{
			return list;
		}
		String temp = "";
		for (int i = 0; i < sids.length; i++)
		{
			// Each item becomes " or id = " plus a quoted literal, and substring(3) then drops the
			// leading " or". For "3, 5" the clause becomes id = '3' or id = '5'.
			temp += " or id = "+quote(sids[i].trim());
		}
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
			// The map keys are Id, ServID, starttime, sendtime, method, endflag, member and
			// membercount; integer columns are stored as their decimal text.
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

	// Database queries for reminders, app messages and conference notices.
    private ArrayList<String> users = new ArrayList();


    /**
     * Every live sent reminder, newest first. Returns null rather than an empty list when the
     * query fails or finds nothing.
     */
    public List<Sendremind> getSendReminds(){
        String condition = " where Deleted = 0 ";
        String sql = "select ID,ServID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyWho,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted ,SeeFlag,draftflag,sendfail, result from qihua_sendremind " + condition + "order by CreateTime desc";
        long handle = jni.DBExecSql(sql);
        List<Sendremind> sendreminds;
        if (handle != 0L && jni.DBGetRecordCount(handle) != 0) {
            sendreminds = new ArrayList();

            for(int i = 0; i < jni.DBGetRecordCount(handle); ++i) {
                Sendremind sendremind = new Sendremind();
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
            sendreminds = null;
            return sendreminds;
        }
    }

    /**
     * Every live received reminder, unseen first then newest; null when there are none.
     */
    public List<Recvremind> getRecvReminds(){
        String condition = " where Deleted = 0 ";
        String sql = "select ID,Subject,RecvUsers,SendUser,SendName,CreateTime,RemindType,NotifyId,NotifyMethod,RemintTime,StopTime,audiofile,audiosize,audioduration,Deleted,SeeFlag from qihua_recvremind " + condition + "order by SeeFlag asc,CreateTime desc";
        long handle = jni.DBExecSql(sql);
        List<Recvremind> recvreminds;
        if (handle != 0L && jni.DBGetRecordCount(handle) != 0) {
            recvreminds = new ArrayList();

            for(int i = 0; i < jni.DBGetRecordCount(handle); ++i) {
                Recvremind recvremind = new Recvremind();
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
     * Unseen received reminders, newest first; a failed query gives an empty list.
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

    /**
     * Counts all unseen, live received reminders without the stop-time filter of
     * getUnseenRecvReminds, so it can exceed that list's size.
     */
    public int getUnseenRecvCount(){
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
     * True when an unseen, live message with atflag 1 has touser equal to uid and fromuser
     * different from groupId. getMessage passes the group account first and the current user's
     * account second.
     */
    public boolean hasAtMessage(String uid,String groupId) {
        boolean hasat=false;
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
     * type 0 limits app messages to the service types the engine supports: SupportService(2) adds
     * servtype 1 to 3 and SupportService(13) adds 4 to 6. Both are joined with or, and with
     * neither no servtype filter is added. Types 1 and 2 pick those ranges directly; other types
     * are unfiltered.
     */
    public ArrayList<AppMessage> getAppMessages(int type){
        ArrayList<AppMessage> appMessages=new ArrayList<AppMessage>();
        String sql="";
        String typeCondition="";
        if(type==0){
            // only the service types the client supports
            String tag="";
            String tag1="";
            if(jni.SupportService(2)==1){
                tag=" servtype = 1 or servtype = 2 or servtype = 3";
            }
            if(jni.SupportService(13)==1){
                tag1=" servtype = 4 or servtype = 5 or servtype = 6";
            }
            String result="";
            // When tag is empty, tag1 takes its place; when both are set they are joined with or
            // into one condition.
            if(!TextUtils.isEmpty(tag)){
                if(!TextUtils.isEmpty(tag1)){
                    tag=tag+" or "+tag1;
                }
            }else{
                tag=tag1;
            }
            if(!TextUtils.isEmpty(tag)){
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
            jni.DBRelease(handle);
        }
        return appMessages;
    }

    /**
     * One app message by id, deleted or not, or null.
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
            jni.DBRelease(handle);
        }
        return appMessage;
    }

    /**
     * Soft-deletes an app message.
     */
    public void deleteAppMessage(int id){
        String sql="update qihua_appmessage set Deleted = 1  where id="+id;
        long handle = jni.DBExecSql(sql);
        if (handle != 0) {
            jni.DBRelease(handle);
        }
    }

    /**
     * Unseen, live app messages of every servtype.
     */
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


    /**
     * Soft-deletes a conference summary.
     */
    public void deleteConfNotice(int id){
        String sql="update qihua_confnoticesummary set Deleted = 1  where id="+id;
        long handle = jni.DBExecSql(sql);
        if (handle != 0) {
            jni.DBRelease(handle);
        }
    }

    /**
     * istask true lists sent summaries, drafts included, newest first. false lists received,
     * non-draft ones with SendStatus 0, unseen first.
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
     * One summary by id regardless of flags, or null.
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
                jni.DBRelease(handle);
            }
        }
        return notice;
    }

    /**
     * Same two lists filtered by a subject containing condCont; the sent branch here has no
     * SendStatus or draft condition.
     */
    public ArrayList<ConfNoticeSummary> searchConfNotices(boolean istask,String condCont){
        ArrayList<ConfNoticeSummary> notices=new ArrayList<ConfNoticeSummary>();
        String sql="";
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

	// Queries that load and count approval flows, notices and flow types from the local database.
    /**
     * 查询会议通知
     */
    public ConfNoticeSummary findConfNoticeSummary(int id) {

        ConfNoticeSummary summary = null;
        // Matched on noticeId, not id, this returns the newest live summary sent for that notice,
        // or null.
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
            jni.DBRelease(resultSet);// 释放资源

        }

        return summary;
    }

    /**
     * 查询会议通知类型
     */

    public ArrayList<IdNamePair> loadNoticeTypes(){
        // Conference notice types ordered by SortIndex; empty list on failure.
        ArrayList<IdNamePair> typeList = new ArrayList<>();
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
        // The user's devices, most recent login first.
        StringBuilder sb = new StringBuilder();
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
        // CountedText carries id = type, count = subtype and text = name.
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
                jni.DBRelease(resultSet);// 释放资源
            }

        }

        return types;
    }


    /**
     * 流程表查询的列
     */
    private String yqflowColumns() {
            // Lists the 39 columns in the order queryYqflowInfos reads them; any select passed to
            // that method must keep this order.
            return  " id, ServID, flowtype, starttime, endtime, reason, docfile, LocalDocFile, isfast, approvalusers, exeuser, usecartype, driverman, fromplace, toplace, passplace, personcount, sealtype, sealcount, Revoke, RevokeTime, revokename, crtime, sendflag, recvflag, sendstatus, deleted, seeflag, draftflag, approvflag,handleflag, handlefinish,sendUser,sendname,handlestate,updatetime,prompttext,handletext,canceldesc ";
    }

    /**
     * Same order with the a. prefix, except that position 34 is b.state from the joined approval
     * row instead of handlestate. Results of queryApprovalYqflows therefore carry the user's
     * approval state in handlestate.
     */
    private String aliasedYqflowColumns() {
        return " a.id, a.ServID, a.flowtype, a.starttime, a.endtime, a.reason, a.docfile, a.LocalDocFile, a.isfast, a.approvalusers, a.exeuser, a.usecartype, a.driverman, a.fromplace, a.toplace, a.passplace, a.personcount, a.sealtype, a.sealcount, a.Revoke, a.RevokeTime, a.revokename, a.crtime, a.sendflag, a.recvflag, a.sendstatus, a.deleted, a.seeflag, a.draftflag,  a.approvflag,a.handleflag, a.handlefinish, a.sendUser, a.sendname,b.state,a.updatetime,a.prompttext,a.handletext,a.canceldesc ";
    }

    /**
     * Runs any select whose column order follows yqflowColumns and maps each row to a YqflowInfo;
     * empty list on failure or no rows. sendUser is read as an int.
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
                jni.DBRelease(resultSet);
            }

        }

        return flows;
    }
    /**
     * Soft-deletes a flow.
     */
    public void softDeleteYqflow(int flowid){
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = "+flowid;
        long resultSet = jni.DBExecSql(sql);
        jni.DBRelease(resultSet);
    }

    /**
     * 按状态查询发起的流程
     */

    public List<YqflowInfo> queryYqflowsByCategory(int type,int subtype) {
        String con = " ";

        // type picks flows by handling state: 1 is handlestate 0, 2 is 2 or 3, 3 is 1, and 4 is 4,
        // 5 or 7, all excluding drafts and revoked flows. 5 picks drafts, revoked flows or
        // handlestate 6. Other types add nothing.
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
        // A non-zero subtype also narrows by flowtype.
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

        // A flow belongs to the user when the user sent it, was assigned to handle it, or is its
        // driverman. subType 1 or 2 narrows flowtype and other values do not. Results are ordered
        // by newest update.
        String con = " and (sendFlag = 1 or handleflag = 1 or driverman =" + userId +") ";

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

        // Joins each flow with the user's approval rows (usertype 0). filter 1 to 4 selects
        // b.state 0 to 3 and drops revoked flows, so filter 2 gives state 1. Other filters keep
        // every state, revoked flows included.
        String con = " and b.userid = "+userId+" ";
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

        String sql = "select " + aliasedYqflowColumns()
                + " from qihua_yqflowinfo a INNER JOIN qihua_flowapproval b ON a.id = b.flowID  where a.deleted = 0 and a.sendstatus = 0 and approvflag = 1 and b.usertype = 0 "
                + con + " order by a.crtime desc ";

        return queryYqflowInfos(sql);
    }


    /**
     * 查询需要处理的流程
     */
    public List<YqflowInfo> queryHandledYqflows(int filter ,int subType) {

        // Flows the user handles: filter 1 is handlestate 1, filter 2 is handlestate 4, 5 or 7,
        // and other filters apply no state condition.
        String con = " and handleflag = 1  ";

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


    /**
     * Returns pages of 10 sent, final notices (Type 2, subtype 1, not revoked, fwid and modifyid
     * 0) that have no live conference summary. The LEFT JOIN keeps a notice when no summary
     * matches or the matching one is deleted. A non-empty key adds a Subject filter.
     */
    public List<Notice> searchNotices(String key, int startIndex) {
        List<Notice> list = new ArrayList<>();

        // 转义单引号，避免关键字破坏语句
        String safeKey = TextUtils.isEmpty(key) ? key : key.replace("'", "''");
        // Used only when key is non-empty; otherwise the subject filter is left out of the query.
        String condition = " and n.Subject like '%" + safeKey + "%' ";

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
                jni.DBRelease(resultSet);
            }
        }
        return list;
    }


    /**
     * First flow with this local id, or null.
     */
    public YqflowInfo findYqflowById(int id) {
        String sql = "select " + yqflowColumns() +
                " from qihua_yqflowinfo where id = " + id;
        List<YqflowInfo> infos  = queryYqflowInfos(sql);
        if(infos!=null && infos.size()>0){
            return infos.get(0);
        }else{
            return null;
        }
    }

    /**
     * First flow with this server id, or null; getServiceMessages and the approval readers use it.
     */
    public YqflowInfo findYqflowByServId(int servId){
        String sql = "select " + yqflowColumns() +
                " from qihua_yqflowinfo where ServID = " + servId;
        List<YqflowInfo> infos  = queryYqflowInfos(sql);
        if(infos!=null && infos.size()>0){
            return infos.get(0);
        }else{
            return null;
        }
    }


    /**
     * First name entry for type and subtype, with the same field mapping as loadFlowTypeNames.
     */
    public CountedText findFlowTypeName(int type, int subtype) {

        CountedText ft = null;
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
                jni.DBRelease(resultSet);// 释放资源
            }

        }

        return ft;
    }

    /**
     * 获取用户在流程中的审批记录
     */
    public Flowapproval findFlowApproval(int flowId, int userId) {

        // Earliest approval row (usertype 0) of the user in the flow, or null.
        Flowapproval ft = null;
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
                jni.DBRelease(resultSet);// 释放资源
            }

        }

        return ft;
    }

    /**
     * Same update as softDeleteYqflow.
     */
    public void softDeleteYqflowInfo(int flowid){
        String sql = "UPDATE qihua_yqflowinfo SET Deleted = 1 WHERE ID = "+flowid;
        long resultSet = jni.DBExecSql(sql);
        jni.DBRelease(resultSet);
    }


    /**
     * 流程司机列表，只保留能找到用户信息的
     */
    public List<UserEntry> loadFlowDrivers() {
        // UserEntry.type carries the user id and title the crtime; drivers whose id has no user
        // row are dropped.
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
                    entry.type = jni.DBGetIntValue(resultSet, i, 0);
                    entry.title = jni.DBGetStrValue(resultSet, i, 1);
                    entry.userInfo = getUserById(entry.type);

                    if (entry.userInfo != null) {
                        info.add(entry);
                    }

                }
                jni.DBRelease(resultSet);// 释放资源

            }
        }


        return info;

    }


    /**
     * Counts unseen, live, sent-out flows that are neither drafts nor revoked. type 1, 2 or 3
     * narrows to flows the user sent, approves or handles; others count all.
     */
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

    /**
     * Pending counts: type 1 is sent flows not yet handled (handlestate 0), type 2 delegates to
     * countPendingApprovals, and type 3 is handled flows in handlestate 1. Others count every
     * live, sent-out flow.
     */
    public int countPendingFlows(int type, int userId){
        String con = " ";
        switch (type){
            case 1:
                con += " and sendFlag = 1 and handlestate = 0 ";
                break;
            case 2:
                return countPendingApprovals(userId);
            case 3:
                con += " and handleflag = 1 and handlestate = 1 ";
                break;
            default:
                break;
        }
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

	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Counts the user's approval rows still at state 0 whose flow is live, sent out, not a draft
	 * and not revoked.
	 */
	public int countPendingApprovals(int userId) {
		int result = 0;
		String sql = "select b.ID from qihua_flowapproval a,qihua_yqflowinfo b where b.deleted = 0  and b.SendStatus = 0 and b.draftflag != 1 and b.Revoke != 1 and a.flowID = b.id and a.usertype = 0 and a.state = 0 and a.userid = " + userId;
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = jni.DBGetRecordCount(sqlParam);
		jni.DBRelease(sqlParam);
		return result;
	}
	/**
	 * typeFromAll -1 lists every car, and any other value keeps that cartype. Cars are ordered by
	 * carstate ascending, then newest first.
	 */
	public List<CarInfo> getCars(int typeFromAll) {
		List<CarInfo> list = new ArrayList<CarInfo>();
		String typefrom = typeFromAll!=-1?" where cartype = "+typeFromAll+" ":" ";
		String sql = "select carnumber,cartype,carstate,carbrand,carmodel,kmvalue,cardesc,crtime from qihua_flowcarinfo  "+typefrom+" order by carstate asc ,crtime desc ";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return list;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return list;
		}
		for (int i = 0; i < iCount; i++) {
			CarInfo info = new CarInfo();
			info.carNumber = jni.DBGetStrValue(sqlParam, i, 0);
			info.carType = jni.DBGetIntValue(sqlParam, i, 1);
			info.carState = jni.DBGetIntValue(sqlParam, i, 2);
			info.carBrand = jni.DBGetStrValue(sqlParam, i, 3);
			info.carModel = jni.DBGetStrValue(sqlParam, i, 4);
			info.kmValue = jni.DBGetIntValue(sqlParam, i, 5);
			info.cardesc = jni.DBGetStrValue(sqlParam,  i,6);
			info.crtime = jni.DBGetStrValue(sqlParam,  i,7);
			list.add(info);
		}
		jni.DBRelease(sqlParam);
		
		return list;
	}
	

	/**
	 * Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so the week column must use
	 * that numbering; on a Wednesday the query asks for week = 4. NamedValue gets id = week, name
	 * = content and value = crtime.
	 */
	public NamedValue getTodayLimit() {
		Calendar c = Calendar.getInstance();
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		NamedValue result = null;
		String sql = "select week,content,crtime from qihua_flowlimitinfo where week = "+weekday+" order by crtime";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = new NamedValue();
		result.id = jni.DBGetIntValue(sqlParam, 0, 0);
		result.name = jni.DBGetStrValue(sqlParam,  0,1);
		result.value = jni.DBGetStrValue(sqlParam, 0, 2);
		jni.DBRelease(sqlParam);
	
		return result;
	}

	/**
	 * UserDeptInfo fields hold: flag the user id, name the content, content the crtime and type
	 * the msgId; user is resolved from flag.
	 */
	public ArrayList<UserDeptInfo> getFlowTexts(int id) {
		ArrayList<UserDeptInfo> result = new ArrayList<UserDeptInfo>();
		String sql = "select id,userID,content,crtime,msgId from qihua_flowtext where id = "+id+" order by crtime desc ";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		for(int i=0;i<iCount;i++){
			UserDeptInfo info = new UserDeptInfo();
			info.id = jni.DBGetIntValue(sqlParam, i, 0);
			info.flag = jni.DBGetIntValue(sqlParam, i, 1);
			info.name =  jni.DBGetStrValue(sqlParam,  i,2);
			info.content =  jni.DBGetStrValue(sqlParam,  i,3);
			info.type = jni.DBGetIntValue(sqlParam, i, 4);
			info.user = getUserById(info.flag);
			result.add(info);
		}
		jni.DBRelease(sqlParam);
		return result;
	}
	
	
	/**
	 * Number of text rows for the flow id.
	 */
	public int countFlowTexts(int id) {
		int result = 0;
		String sql = "select id from qihua_flowtext where id = "+id;
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = jni.DBGetRecordCount(sqlParam);
		jni.DBRelease(sqlParam);
		return result;
	}
	
	
	/**
	 * Unhandled, unseen flow approval messages (servtype 3) whose local flow is fast and not
	 * deleted. Reason comes from the flow, and each message also loads its flow by ServID.
	 */
	public List<ApproveMsg> getFastApproveMsgs() {

		List<ApproveMsg> list = new ArrayList<ApproveMsg>();
		String sql = "select "
				+ " a.ID,a.LocalID,a.ServID,a.fromuser,a.fromname, a.msgdesc,a.servtype,a.ExtData,a.msgtime,a.localtime, a.Deleted,a.SeeFlag,a.State,b.reason "
				+ " from qihua_approvemsg a , qihua_yqflowinfo b where a.LocalID = b.id  and a.State = 0 and a.servtype =3  and a.seeFlag = 0 and b.isfast = 1 and b.Deleted = 0 ";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return list;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return list;
		}
		for (int i = 0; i < iCount; i++) {
			ApproveMsg msg = new ApproveMsg();
			msg.ID = jni.DBGetIntValue(sqlParam, i, 0);
			msg.LocalID = jni.DBGetIntValue(sqlParam, i, 1);
			msg.ServID = jni.DBGetIntValue(sqlParam, i, 2);
			msg.fromuser = jni.DBGetIntValue(sqlParam, i, 3);
			msg.fromname = jni.DBGetStrValue(sqlParam, i, 4);
			msg.msgdesc = jni.DBGetStrValue(sqlParam, i, 5);
			msg.servtype = jni.DBGetIntValue(sqlParam, i, 6);
			msg.ExtData = jni.DBGetStrValue(sqlParam, i, 7);
			msg.msgtime = jni.DBGetStrValue(sqlParam, i, 8);
			msg.localtime = jni.DBGetStrValue(sqlParam, i, 9);
			msg.Deleted = jni.DBGetIntValue(sqlParam, i, 10);
			msg.SeeFlag = jni.DBGetIntValue(sqlParam, i, 11);
			msg.State = jni.DBGetIntValue(sqlParam, i, 12);
			msg.Reason = jni.DBGetStrValue(sqlParam, i, 13);
			msg.yqflowInfo = findYqflowByServId(msg.ServID);
			list.add(msg);
		}
		jni.DBRelease(sqlParam);
		return list;
	}
	
	
	/**
	 * 0 marks every approval message seen; any other value marks the row whose ID equals it.
	 */
	public void markMsgSeen(int servId) {

		String sql = "update qihua_approvemsg set SeeFlag = 1 "
				+ (servId == 0 ? "" : " where ID = " + servId);
		long sqlParam = jni.DBExecSql(sql);
		jni.DBRelease(sqlParam);
	}
	
	
	
	/**
	 * servType 0 builds the filter from what the engine allows: SupportService(11) adds servtype
	 * 3, GetApproveAuth() adds 1 and SupportService(13) adds 2; with none, servtype is unfiltered.
	 * msgState 0 lists unhandled messages (State 0), and anything else handled ones.
	 */
	public List<ApproveMsg> getApproveMsgs(int servType, int msgState) {
		List<ApproveMsg> list = new ArrayList<ApproveMsg>();
		// The NewsDao is created up front for servtype 1 rows.
		NewsDao newsDao = new NewsDao(QIhuaAPP.getInstance(), Save.getDBName(QIhuaAPP.getInstance()), jni);;
		String b = "";
		// 审批id： 1 布告 2 通知 3流程 ，  与底层对应
		if (servType != 0) {
			b = " and servtype = " + servType;
		} else {
			String c = "";
			if(jni.SupportService(11) == 1){
				c = c+"servtype = 3";
			}
			if(jni.GetApproveAuth() == 1){
				if(!TextUtils.isEmpty(c)){
					c = c+" or ";
				}
				c = c +"servtype = 1";
			}
			if(jni.SupportService(13) == 1){
				if(!TextUtils.isEmpty(c)){
					c = c+" or ";
				}
				c = c +"servtype = 2";
			}
			if(!TextUtils.isEmpty(c)){
				b = b + " and ( "+c+")";
			}
			
		}
		String a = "";
		if (msgState == 0) {// 0 未处理 所有大于 0 的都是已处理。
			a = a + " and State = 0 ";
		} else {// 已处理消息
			a = a + " and State != 0 ";
		}
		String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Reason from qihua_approvemsg "
				+ "where Deleted = 0 and Deleted = 0 and Revoke = 0 " + b
				+ a+" order by msgtime desc";
		MLog.i("aaa", "sql= "+sql);
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return list;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		MLog.i("aaa", "iCount= "+iCount);
		MLog.i("aaa", "sqlparam= "+sqlParam);
		MLog.i("aaa", "sql2= "+sql);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return list;
		}
		for (int i = 0; i < iCount; i++) {
			ApproveMsg msg = new ApproveMsg();
			msg.ID = jni.DBGetIntValue(sqlParam, i, 0);
			msg.LocalID = jni.DBGetIntValue(sqlParam, i, 1);
			msg.ServID = jni.DBGetIntValue(sqlParam, i, 2);
			msg.fromuser = jni.DBGetIntValue(sqlParam, i, 3);
			msg.fromname = jni.DBGetStrValue(sqlParam, i, 4);
			msg.msgdesc = jni.DBGetStrValue(sqlParam, i, 5);
			msg.servtype = jni.DBGetIntValue(sqlParam, i, 6);
			msg.ExtData = jni.DBGetStrValue(sqlParam, i, 7);
			msg.msgtime = jni.DBGetStrValue(sqlParam, i, 8);
			msg.localtime = jni.DBGetStrValue(sqlParam, i, 9);
			msg.Deleted = jni.DBGetIntValue(sqlParam, i, 10);
			msg.SeeFlag = jni.DBGetIntValue(sqlParam, i, 11);
			msg.State = jni.DBGetIntValue(sqlParam, i, 12);
			msg.Reason = jni.DBGetStrValue(sqlParam, i, 13);

			if (msg.servtype == 1) {
				msg.newsVo = newsDao.findNewsByServId(msg.ServID);
			}
			if (msg.servtype == 2) {
			     // For notices, the target comes from the noticeid parameter that
			     // ConUtil.getUrlParams finds in ExtData. Without it the message is added bare,
			     // and a value that is not an integer throws NumberFormatException.
			     String xiangnum =  ConUtil.getUrlParams(msg.ExtData).get("noticeid");
			     if(xiangnum ==null){ list.add(msg); continue; }
				msg.notice = getNoticeByServId(Integer.parseInt(xiangnum.trim()));
			}
			if (msg.servtype == 3) {
				msg.yqflowInfo = findYqflowByServId(msg.ServID);
			}
			list.add(msg);
		}
		jni.DBRelease(sqlParam);
		return list;
	}
	
	
	

	// 按 ID 返回未删除的审批消息
	public ApproveMsg getApproveMsg(int id) {

		ApproveMsg result = null;
		String sql = "select ID,LocalID,ServID,fromuser,fromname,msgdesc,servtype,ExtData,msgtime,localtime,Deleted,SeeFlag,State,Reason from qihua_approvemsg "
				+ "where Deleted = 0 and ID = "
				+ id
				+ " order by msgtime";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = new ApproveMsg();
		result.ID = jni.DBGetIntValue(sqlParam, 0, 0);
		result.LocalID = jni.DBGetIntValue(sqlParam, 0, 1);
		result.ServID = jni.DBGetIntValue(sqlParam, 0, 2);
		result.fromuser = jni.DBGetIntValue(sqlParam, 0, 3);
		result.fromname = jni.DBGetStrValue(sqlParam, 0, 4);
		result.msgdesc = jni.DBGetStrValue(sqlParam, 0, 5);
		result.servtype = jni.DBGetIntValue(sqlParam, 0, 6);
		result.ExtData = jni.DBGetStrValue(sqlParam, 0, 7);
		result.msgtime = jni.DBGetStrValue(sqlParam, 0, 8);
		result.localtime = jni.DBGetStrValue(sqlParam, 0, 9);
		result.Deleted = jni.DBGetIntValue(sqlParam, 0, 10);
		result.SeeFlag = jni.DBGetIntValue(sqlParam, 0, 11);
		result.State = jni.DBGetIntValue(sqlParam, 0, 12);
		result.Reason = jni.DBGetStrValue(sqlParam, 0, 13);
		jni.DBRelease(sqlParam);
		return result;
	}
	// 返回所有还没处理的消息数
	public int countUnhandledApproveMsgs() {
		int result = 0;
		// Counts across every service type, whereas getApproveMsgs with servType 0 may narrow to
		// the supported ones.
		String sql = "select ID from qihua_approvemsg where State = 0 and revoke = 0 and deleted = 0";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return 0;
		}
		result = jni.DBGetRecordCount(sqlParam);
		jni.DBRelease(sqlParam);

		return result;

	}

		
	/**
	 * True when any recent-list row has servicetype 13, the type getServiceMessages fills with
	 * approval data.
	 */
	public boolean hasNewMessages(){
		boolean showRedPoint = false;

		int count = 0;
		String sql = "select * from qihua_messagenew where servicetype = 13";
		long sqlParam = 0;
		sqlParam = jni.DBExecSql(sql);
		if (sqlParam != 0) {
			count = jni.DBGetRecordCount(sqlParam);
		}
		jni.DBRelease(sqlParam);
		if (count != 0) {
			showRedPoint = true;
		}
		return showRedPoint;
	}
	
	
	/**
	 * Unseen, live, final flows the user sent or handles, excluding those marked for approval.
	 */
	public int countUnseenYqflows() {
		int result = 0;
		String sql = "select ID from qihua_yqflowinfo where deleted = 0  and SeeFlag = 0 and SendStatus = 0 and draftflag != 1 and Revoke != 1 and approvflag != 1 and( sendflag =1 or handleFlag=1 ) ";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = jni.DBGetRecordCount(sqlParam);
		jni.DBRelease(sqlParam);
		return result;
	}
	
	/**
	 * Row 0 is read without a row-count check; null comes back only when the query fails.
	 */
	public String getFlowDescUrl(int type) {
		String result = null;
		String sql = "select url from qihua_flowdesc where type = "+type;
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = jni.DBGetStrValue(sqlParam, 0, 0);
		jni.DBRelease(sqlParam);
		return result;
	}
	
	/**
	 * ArgDecoder fields are reused: end holds flowid, start and length both hold userid, flags
	 * holds the state, key the content and text the crtime.
	 */
	public List<ArgDecoder> getFlowHandles(int id) {
		List<ArgDecoder> result = new ArrayList<ArgDecoder>();
		String sql = "select  id,flowid,userid,state,content,crtime  from qihua_flowhandle where  deleted = 0 and flowid = "+id+" order by crtime ";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		for(int i=0;i<iCount;i++){
			ArgDecoder aDecoder = new ArgDecoder();
			aDecoder.id = jni.DBGetIntValue(sqlParam, i, 0);
			aDecoder.end = jni.DBGetIntValue(sqlParam, i, 1);
			aDecoder.start = aDecoder.length = jni.DBGetIntValue(sqlParam, i, 2);
			aDecoder.flags = jni.DBGetIntValue(sqlParam, i, 3);
			aDecoder.key =  jni.DBGetStrValue(sqlParam,  i,4);
			aDecoder.text =  jni.DBGetStrValue(sqlParam,  i,5);
			result.add(aDecoder);
		}
		jni.DBRelease(sqlParam);
		return result;
	}
	
	/**
	 * True when the flow has any handle row whose state is not 0.
	 */
	public boolean hasFlowHandles(int id){
		String sql = "select * from qihua_flowhandle where state != 0 and flowid = "+id+" order by crtime ";
		long sqlParam = jni.DBExecSql(sql);
		int iCount = jni.DBGetRecordCount(sqlParam);
		jni.DBRelease(sqlParam);
		return iCount != 0;
	}
	
	/**
	 * mobile1 must start with the text, while the industry name, company name and user name may
	 * contain it anywhere; results follow sortindex descending.
	 */
	public ArrayList<AllyInfo> searchUserShows(String str) {
		// 转义单引号，避免拼接的 SQL 被输入破坏
		String escaped = str == null ? null : str.replace("'", "''");
		String a = " mobile1 like '"+escaped+"%' ";
		String b = " industryname like '%"+escaped+"%' ";
		String c = " compname like '%"+escaped+"%' ";
		String d = " username like '%"+escaped+"%' ";
		

		String sql = "select  id,compname,username,duty,jointime,pictrue,bigpicurue,mobile1,industry,industryname,sortindex,url,createtime  from qihua_usershow where  ( "+a+" or "+b+" or "+c +" or "+d +" ) order by sortindex desc";
		ArrayList<AllyInfo> result = new ArrayList<AllyInfo>();
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}

		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		for (int i = 0; i < iCount; i++) {
			AllyInfo info = new AllyInfo();
			info.id = jni.DBGetIntValue(sqlParam, i, 0);
			info.compName = jni.DBGetStrValue(sqlParam, i, 1);
			info.userName = jni.DBGetStrValue(sqlParam, i, 2);
			info.duty = jni.DBGetStrValue(sqlParam, i, 3);
			info.joinTime = jni.DBGetStrValue(sqlParam, i, 4);
			info.picture = jni.DBGetStrValue(sqlParam, i, 5);
			info.bigPicture = jni.DBGetStrValue(sqlParam, i, 6);
			info.mobile = jni.DBGetStrValue(sqlParam, i, 7);
			info.industry = jni.DBGetStrValue(sqlParam, i, 8);
			info.industryName = jni.DBGetStrValue(sqlParam, i, 9);
			info.sortIndex = jni.DBGetIntValue(sqlParam, i, 10);
			info.url = jni.DBGetStrValue(sqlParam, i, 11);
			info.createTime = jni.DBGetStrValue(sqlParam, i, 12);
			result.add(info);
		}
		jni.DBRelease(sqlParam);
		return result;
	}
	
	/**
	 * All user-show entries, ordered by sortindex descending.
	 */
	public ArrayList<AllyInfo> getAllUserShows() {

		String sql = "select" +
				" id,compname,username,duty,jointime,pictrue,bigpicurue,mobile1,industry,industryname "
				+ ",sortindex,url,createtime "
				+ "from qihua_usershow order by sortindex desc";
		ArrayList<AllyInfo> result = new ArrayList<AllyInfo>();
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		for (int i = 0; i < iCount; i++) {
			AllyInfo info = new AllyInfo();
			info.id = jni.DBGetIntValue(sqlParam, i, 0);
			info.compName = jni.DBGetStrValue(sqlParam, i, 1);
			info.userName = jni.DBGetStrValue(sqlParam, i, 2);
			info.duty = jni.DBGetStrValue(sqlParam, i, 3);
			info.joinTime = jni.DBGetStrValue(sqlParam, i, 4);
			info.picture = jni.DBGetStrValue(sqlParam, i, 5);
			info.bigPicture = jni.DBGetStrValue(sqlParam, i, 6);
			info.mobile = jni.DBGetStrValue(sqlParam, i, 7);
			info.industry = jni.DBGetStrValue(sqlParam, i, 8);
			info.industryName = jni.DBGetStrValue(sqlParam, i, 9);
			info.sortIndex = jni.DBGetIntValue(sqlParam, i, 10);
			info.url = jni.DBGetStrValue(sqlParam, i, 11);
			info.createTime = jni.DBGetStrValue(sqlParam, i, 12);
			result.add(info);
		}
		jni.DBRelease(sqlParam);
		return result;

	}
	
	
	/**
	 * Distinct surnames of visible, live users whose firstspell equals the argument.
	 */
	public ArrayList<String> getSurnames(String firstSpell) {
		ArrayList<String> result = new ArrayList<String>();
		
		// 转义单引号，避免拼接的 SQL 被输入破坏
		String escaped = firstSpell == null ? null : firstSpell.replace("'", "''");
		String sql = "select surname from qihua_userinfo where deleted = 0 and SeeFlag = 1 and firstspell = '"+escaped+"' group by surname";
		long sqlParam = jni.DBExecSql(sql);
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		int iCount = jni.DBGetRecordCount(sqlParam);
		if (iCount == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		for (int i = 0; i < iCount; i++) {
			result.add(jni.DBGetStrValue(sqlParam, i, 0));
		}
		jni.DBRelease(sqlParam);
		return result;
	}

	/**
	 * Finds a user that is not deleted by display name; null when no row matches. When several
	 * users share the name, the one with the lowest UserID is taken.
	 */
	public UserInfor getUserByName(String name) {
		// A null name is searched as the text null; the full record is then loaded through
		// getUserById.
		String escaped = String.valueOf(name).replace("'", "''");
		long queryId = jni.DBExecSql("select UserID from qihua_userinfo where Deleted = 0 and Name = '" + escaped
				+ "' order by UserID limit 0,1");
		if (queryId == 0) {
			return null;
		}
		if (jni.DBGetRecordCount(queryId) == 0) {
			jni.DBRelease(queryId);
			return null;
		}
		int userId = jni.DBGetIntValue(queryId, 0, 0);
		jni.DBRelease(queryId);
		return getUserById(userId);
	}

	/**
	 * GroupID of the discussion group as stored in qihua_chatgroup, or 0 when the group is not
	 * stored locally.
	 */
	public int getGroupId(int groupId) {
		// Echoes groupId when such a group is stored: 12 gives 12 when present and 0 otherwise.
		int result = 0;
		long queryId = jni.DBExecSql("select GroupID from qihua_chatgroup where GroupID = " + groupId);
		if (queryId == 0) {
			return result;
		}
		if (jni.DBGetRecordCount(queryId) > 0) {
			result = jni.DBGetIntValue(queryId, 0, 0);
		}
		jni.DBRelease(queryId);
		return result;
	}

	/**
	 * qihua_call has no read flag: the unread-call state is kept by the engine as one state for
	 * all calls, so it is cleared as a whole whatever calluser is.
	 */
	public void markCallsRead(String calluser) {
		jni.ClearUnReadCall();
	}

	/**
	 * Marks every received notice of the message tab (Type 2, subtype other than 1) as seen.
	 */
	public synchronized void clearReceivedNoticeBadge() {
		// Deleted rows are updated too, since the condition does not test Deleted.
		long qret = jni.DBExecSql("update qihua_noticeinfo set SeeFlag = 1 where SeeFlag = 0 and RecvFlag = 1 and subtype != 1 and Type = 2");
		if (qret != 0L) {
			jni.DBRelease(qret);
		}
	}

	/**
	 * Marks every sent notice of the message tab (Type 2, subtype other than 1) as seen.
	 */
	public synchronized void clearWrittenNoticeBadge() {
		long qret = jni.DBExecSql("update qihua_noticeinfo set SeeFlag = 1 where SeeFlag = 0 and SendFlag = 1 and subtype != 1 and Type = 2");
		if (qret != 0L) {
			jni.DBRelease(qret);
		}
	}
}
