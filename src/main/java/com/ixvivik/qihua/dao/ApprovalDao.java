package com.ixvivik.qihua.dao;

import android.content.Context;
import android.graphics.Bitmap;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;

/**
 * Reads users and departments through the native database handle. Each DBExecSql call returns a
 * record-set id that is read by row and column index and then passed to DBRelease; an id of 0 is
 * treated as "no record set".
 */
public class ApprovalDao {

	private static final String[] contactColumns = new String[] {
			"display_name", "data1", "photo_id",
			"contact_id" };
	private final CharacterParser characterParser;
	@SuppressWarnings("unused")
	private ArrayList<String> cachedNames = new ArrayList<String>();
	@SuppressWarnings("unused")
	private ArrayList<String> pinyinList = new ArrayList<String>();
	@SuppressWarnings("unused")
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	protected QihuaJni jni;

	public ApprovalDao(Context context, String dbPath, QihuaJni qihuajni) {
		this.jni = qihuajni;
		characterParser = CharacterParser.getInstance();
	}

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

		// Only exactly one match yields a user. No match, or a number shared by several rows, both
		// return null.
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

		return userInfor;
	}

	public UserInfor getUserByMobile(String mobile) {
		// 转义双引号，防止SQL注入
		String escaped = String.valueOf(mobile).replace("\"", "\"\"");
		// The read indexes below follow this select list. Columns 24 to 26 (Deleted, CreateTime,
		// UpdateTime) are selected but not read, and SeeFlag and userstate are 27 and 28.
		// Inserting a column before them shifts these indexes.
		String sql = "SELECT UserID,CompID,Account,Mobile,PhoneExt,Name,FullSpell,InitSpell,Email,"
				+ "Phone1,Phone2,Gender,Birthday,Position,Address,Postcode,Note,UserRole,UserLevel,"
				+ "UserSerial,Ringtone_id,photo_id,user_icon,PhoneBookUri,Deleted,CreateTime,UpdateTime,SeeFlag,userstate"
				+ " FROM Qihua_Userinfo where  Deleted =0 and (Mobile = \"" + escaped + "\") or (Phone1 = \"" + escaped + "\")";
		UserInfor user = null;
		long queryId = jni.DBExecSql(sql);
		// Only an id of 0 yields null. Otherwise row 0 is read directly.
		if (queryId == 0) {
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
		ArrayList<Department> list = new ArrayList<Department>();
				
		// Rows come ordered by FirstDept descending. The fifth column, b.DeptID, is not read.
		String sql = "select a.DeptID,a.ParentID,a.CompID,a.Deptname,b.DeptID from qihua_department a,qihua_employees b"
				+ " where b.UserID = "
				+ userId
				+ " and a.DeptID = b.DeptID and b.deleted = 0 order by b.FirstDept desc ";

		long queryId = jni.DBExecSql(sql);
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
		// A userId of 0 returns an empty string without querying.
		if (userId == 0) {
			return mplayerNum;
		}

		// When several rows match, the one with the earliest toptime wins, because only row 0 is
		// read.
		sql = "select Job from qihua_employees" + " where UserID = " + userId
				+ " and deleted = 0 and DeptID = " + deptId + " order by toptime asc";

		long queryId = jni.DBExecSql(sql);
		// Without an employee row, the user's Position is returned, or an empty string if the user
		// itself is not found.
		if (queryId == 0) {
			jni.DBRelease(queryId);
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

	public boolean isVisibleUser(String account) {
		// 转义双引号，防止SQL注入
		String escaped = String.valueOf(account).replace("\"", "\"\"");
		long queryId;
		queryId = jni.DBExecSql("SELECT Mobile FROM Qihua_Userinfo where SeeFlag=1 and (Mobile = \"" + escaped + "\") or (Phone1 = \"" + escaped + "\")");

		if (queryId == 0) {
			jni.DBRelease(queryId);
			return false;
		}

		// True as soon as at least one row matches.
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
		int level = parentLevel;
		int parentId = 0;
		sql = "select DeptID,ParentID,CompID,Deptname," + "Leader,Notes from qihua_department where DeptID = " + deptId;

		long queryId = jni.DBExecSql(sql);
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
		sql = "select DeptID,ParentID,CompID,Deptname,"
				+ "Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where ParentID = "
				+ fatherDept.DeptID + " and SeeFlag = 1 and istop=1 order by toptime desc";

		long queryId = jni.DBExecSql(sql);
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
				// isTop comes from which of the two queries produced the row, since the istop
				// column is not selected.
				deptInfor.isTop = 1;
				deptInfor.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 8));
				if (deptInfor.ParentID == 0) {
					deptInfor.NODE = 0;
				} else {
					// A top-level department gets NODE 0. A child of a top-level department gets
					// 1, a grandchild gets 2, and so on.
					deptInfor.NODE = getDeptLevel(deptInfor.ParentID, 1);
				}

				// hasChildDepartments ignores SeeFlag. A department whose children are all hidden
				// therefore gets an empty childDepts list, not null.
				if (hasChildDepartments(deptInfor)) {
					deptInfor.childDepts = getChildDepartments(deptInfor);
				}

				dept.add(deptInfor);
			}
			jni.DBRelease(queryId);

			sql = "";
			sql = "select DeptID,ParentID,CompID,Deptname,"
					+ "Leader,Notes,SortOrder,SeeFlag,toptime from qihua_department where ParentID = "
					+ fatherDept.DeptID + " and SeeFlag = 1 and istop=0 order by sortorder asc";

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
	 * Any row with this ParentID counts, hidden or not.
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

	public ArrayList<UserInfor> getDeptUsers(int deptId) {
		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		
		// Filters on the user row's SeeFlag and userstate 0, unlike the member queries below,
		// which filter on the employee row's SeeFlag and the deleted flags. Pinned rows come
		// first, newest toptime first.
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
		return users;
	}
	
	/*
	 * 获取部门中的人员。
	 */
	public ArrayList<UserInfor> getDeptMembers(int deptid) {
		String sql = "";
		sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"
				+ "a.Position,a.user_icon,a.Deleted,b.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ deptid
				+ " and b.userid=a.userid and b.SeeFlag = 1 and a.deleted = 0 and b.deleted=0  order by b.istop desc,b.SortOrder asc";

		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		long queryId = jni.DBExecSql(sql);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			// A zero query id gives null, while an empty result gives an empty list, so callers
			// must handle both.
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
			// SeeFlag here is the employee row's value (b.SeeFlag), not the user's.
			user.SeeFlag = jni.DBGetIntValue(queryId, i, 14);
			user.user_bigicon = jni.DBGetStrValue(queryId, i, 15);
			user.Phone3 = jni.DBGetStrValue(queryId, i, 16);
			user.deptid=deptid;
			// isTop is 1 for every member here, whatever b.istop holds. The order by still puts
			// istop rows first.
			user.isTop = 1;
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
		// A null dept or a null DeptID returns null without querying.
		if(dept==null || dept.DeptID == null){
			return null;
		}
		String sql = "";
		sql = "select a.UserID,a.CompID,a.Account,a.Mobile,a.PhoneExt,a.Name,a.FullSpell,a.InitSpell,a.Email,a.Phone1,a.Phone2,"
				+ "a.Position,a.user_icon,a.Deleted,a.SeeFlag,a.user_bigicon,a.Phone3,b.toptime,b.SortOrder,a.userstate from qihua_userinfo a, qihua_employees b where b.deptid= "
				+ dept.DeptID
				+ " and b.userid=a.userid and b.istop = 1 and b.SeeFlag = 1 and a.deleted = 0 and b.deleted = 0  order by b.toptime desc";

		ArrayList<UserInfor> users = new ArrayList<UserInfor>();
		long queryId = jni.DBExecSql(sql);
		if (queryId == 0) {
			jni.DBRelease(queryId);
			// If the pinned query fails, the result is null. If the unpinned query fails, the
			// pinned users gathered so far are still returned.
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
			// Unlike getDeptMembers, SeeFlag here comes from the user row (a.SeeFlag).
			user.SeeFlag = jni.DBGetIntValue(queryId, i, 14);
			user.user_bigicon = jni.DBGetStrValue(queryId, i, 15);
			user.Phone3 = jni.DBGetStrValue(queryId, i, 16);
			user.Dept = dept;
			user.deptid=dept.DeptID;
			user.isTop = 1;
			user.topTime = StringUtils.parseDate(jni.DBGetStrValue(queryId, i, 17));
			user.SortOrder = jni.DBGetIntValue(queryId, i, 18);
			user.userstate = jni.DBGetIntValue(queryId, i, 19);
			ArrayList<Integer> depts = getDeptIdsByUser(user.UserID);
			user.depts = depts;
			// ismore is true only when the user is listed under more than one department.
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

}
