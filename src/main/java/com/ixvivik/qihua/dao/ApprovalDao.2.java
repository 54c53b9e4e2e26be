package com.ixvivik.qihua.dao;

import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.CharacterParser;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads users and departments from the local Qihua tables through native result handles. Every
 * path that gets a nonzero handle calls DBRelease before it returns, so a new early return has to
 * do the same.
 */
public class ApprovalDao {

	/**
	 * Every query goes through this field, so it must be set before any method here is called.
	 */
	protected QihuaJni jni;
	private final CharacterParser characterParser = CharacterParser.getInstance();

	private ArrayList<String> cachedNames = new ArrayList<>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<>();

	private final static String[] contactColumns = { ContactsContract.PhoneLookup.DISPLAY_NAME,      //名称
			ContactsContract.CommonDataKinds.Phone.NUMBER,            //手机号
			ContactsContract.CommonDataKinds.Photo.PHOTO_ID,          //头像id
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID         //联系人id
	};

	/**
	 * Returns the first matching row, or null when the query fails or UserID matches nothing. Each
	 * column index below is the position of that column in the SELECT list, so the list and the
	 * indexes must change together.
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
		// The local starts at the column index and is then overwritten with the value, so id reads
		// column 0 and compid reads column 1.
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
	 * Returns null when the query fails but an empty list when no rows match, so callers must
	 * handle both. Rows are sorted by firstspell, then FullSpell, which suits grouping by initial
	 * letter.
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
	 * includeDeleteUser leaves the deleted filter out of the WHERE clause. Only the first matching
	 * row is read.
	 */
	public UserInfor queryUserByAccount(String account, boolean includeDeleteUser) {

		UserInfor user = null;
		// The blank and the trailing "and" keep the WHERE clause well formed whichever branch is
		// taken, e.g. "where  deleted = 0 and  Account=...".
		String delete = includeDeleteUser ? " " : " deleted = 0 and ";
		// 转义双引号，防止拼接SQL被注入
		String safeAccount = account == null ? null : account.replace("\"", "\"\"");
		// The account sits inside double quotes, so any quote in it must already be doubled. A
		// null account is concatenated as the text null.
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
	 * Unlike queryUserByAccount(account, false), this also finds users marked deleted.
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

		// Null or empty input returns null without running a query.
		if (TextUtils.isEmpty(mobile2))
			return null;

		UserInfor user = null;
		// A quote becomes two quotes, so a value like a"b is matched as the literal text a"b.
		String safeMobile = mobile2.replace("\"", "\"\"");
		// Only visible, non-deleted users match; a hidden or deleted user with this mobile number
		// gives null.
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
	 * Returns "" when the query fails or no row matches. There is no deleted or SeeFlag filter, so
	 * deleted users' icons are found too.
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
		// When several rows share the account, the last row's icon wins.
		for(int i = 0; i < iRecordCount; ++i){
			userIcon = jni.DBGetStrValue(handle, i, userIconIndex);
		}
		picUrl = userIcon;
		jni.DBRelease(handle);

		return picUrl;
	}

	/**
	 * Walks from the given department up through its parents. The start is first in the list and
	 * the top is last. For example, 12 with parent 5, then 5 with parent 1, then 1 with parent 0
	 * gives [12, 5, 1].
	 */
	public ArrayList<Department> getDepartmentPath(int departmentId) {
		ArrayList<Department> path = new ArrayList<>();
		// Ends only when a lookup returns null, a ParentID is 0, or a name is null, so parent
		// chains must reach one of these.
		while (true) {
			Department dept = getDepartmentById(departmentId);
			if (dept == null)
				break;
			// A department with ParentID 0 or a null name is still added, but the walk stops after
			// it.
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
	 * Returns null when the query fails or the id is unknown. If several rows match, the last one
	 * read is kept.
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
	 * Only users with SeeFlag 1, userstate 0 and deleted 0 are returned. A failed query gives an
	 * empty list, not null.
	 */
	public ArrayList<UserInfor> getActiveUsers(int column) {
		// This SELECT has one column fewer than the other user queries, so the indexes from 30 on
		// differ from theirs.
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
	 * Returns every visible department the user belongs to, ordered by SortOrder. A failed query
	 * or no membership gives an empty list.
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
		// The local starts at 0, so this reads column 0 (DeptID) of the first row.
		deptId = jni.DBGetIntValue(handle, 0, deptId);
		jni.DBRelease(handle);

		return deptId;
	}

	/**
	 * Builds the root departments (ParentID 0), pinned ones first with the newest toptime at the
	 * top, then unpinned ones by sortorder. Each department gets its users and, if present, its
	 * child departments.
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
				// parseDate gets whatever string is stored in toptime, including for unpinned
				// rows.
				String dstr = jni.DBGetStrValue(handle, i, 8);
				Date d = StringUtils.parseDate(dstr);
				dept.topTime = d;

				dept.users = this.getDeptTopAndNormalUsers(dept);

				if (hasChildDepartments(dept)) {
					dept.childDepts = this.getChildDepartments(dept);
				}
				depts.add(dept);
			}
			jni.DBRelease(handle);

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
					// isTop is set from the query branch, not read from the row, so it always
					// agrees with the istop filter.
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
		}

		return depts;
	}
}
