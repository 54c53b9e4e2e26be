package com.ixvivik.qihua.dao;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ArgDecoder;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.NamedValue;
import com.ixvivik.qihua.enty.UserDeptInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.AllyMeni.AllyInfo;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for approval, flow, vehicle and user-show tables, run through the native QihuaJni
 * database. DBExecSql returns a result handle, and 0 means the query failed. Values are read by
 * (row, column) index in the order of the select list, so reordering or adding columns in any SQL
 * here means shifting every index that follows.
 */
public class ApprovalDao {


	protected QihuaJni jni;
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Counts the flows this user still has to approve. The approval row must be usertype 0 and
	 * state 0, and the flow must be live, sent, not a draft and not revoked.
	 */
	public int countWillHandleYqFlows(int userId) {
		int result = 0;
		String sql = "select b.ID from qihua_flowapproval a,qihua_yqflowinfo b where b.deleted = 0  and b.SendStatus = 0 and b.draftflag != 1 and b.Revoke != 1 and a.flowID = b.id and a.usertype = 0 and a.state = 0 and a.userid = " + userId;
		long sqlParam = jni.DBExecSql(sql);
		// A failed query counts as 0 rather than raising an error.
		if (sqlParam == 0) {
			jni.DBRelease(sqlParam);
			return result;
		}
		result = jni.DBGetRecordCount(sqlParam);
		return result;
	}
	public List<CarInfo> getCars(int typeFromAll) {
		List<CarInfo> list = new ArrayList<CarInfo>();
		// typeFromAll -1 lists every car. Any other value keeps only that cartype.
		String typefrom = typeFromAll!=-1?" where cartype = "+typeFromAll+" ":" ";
		// Lower carstate values come first, and within a state the newest crtime comes first.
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
		
		return list;
	}
	

	public NamedValue getTodayLimit() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), using the device's default time zone.
		// That value is compared with the week column.
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		NamedValue result = null;
		String sql = "select weekday,content,crtime from qihua_flowlimitinfo where week = "+weekday+" order by crtime";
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
		// Only the first row is used, which is the earliest crtime because of the ascending order.
		result = new NamedValue();
		result.weekday = jni.DBGetIntValue(sqlParam, 0, 0);
		result.content = jni.DBGetStrValue(sqlParam,  0,1);
		result.crtime = jni.DBGetStrValue(sqlParam, 0, 2);
	
		return result;
	}

	/**
	 * Comments for one id, newest first. Each row runs a separate user lookup through getUserById.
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
			info.userId = jni.DBGetIntValue(sqlParam, i, 1);
			info.content =  jni.DBGetStrValue(sqlParam,  i,2);
			info.crtime =  jni.DBGetStrValue(sqlParam,  i,3);
			info.msgId = jni.DBGetIntValue(sqlParam, i, 4);
			info.user = getUserById(info.userId);
			result.add(info);
		}
		return result;
	}
	
	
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
	 * Unseen, unhandled flow messages (servtype 3) whose flow is marked fast and not deleted. The
	 * join uses LocalID = flow id, but the attached flow is looked up by ServID.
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
		return list;
	}
	
	
	public void markMsgSeen(int servId) {

		String sql = "update qihua_approvemsg set SeeFlag = 1 "
				+ (servId == 0 ? "" : " where ID = " + servId);
		long sqlParam = jni.DBExecSql(sql);
		jni.DBRelease(sqlParam);
	}
	
	
	
	/**
	 * Returns live, non-revoked messages newest first. msgState 0 selects unhandled ones (State =
	 * 0), and any other value selects handled ones (State != 0). Each row gets its news, notice or
	 * flow attached according to servtype.
	 */
	public List<ApproveMsg> getApproveMsgs(int servType, int msgState) {
		List<ApproveMsg> list = new ArrayList<ApproveMsg>();
		NewsDao newsDao = new NewsDao(QIhuaAPP.getInstance(), Save.getDBName(QIhuaAPP.getInstance()), jni);;
		String b = "";
		// 审批id： 1 布告 2 通知 3流程 ，  与底层对应
		if (servType != 0) {
			b = " and servtype = " + servType;
		} else {
			// With servType 0 the type filter comes from the client's capabilities: service 11
			// adds flows (3), approve auth adds notices (1), service 13 adds type 2. Terms are
			// joined with "or" only after the first one. For example, 11 and 13 on gives " and (
			// servtype = 3 or servtype = 2)".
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
			// The parentheses keep the "or" terms from binding against the earlier "and"
			// conditions. If no capability is on, no type filter is added, so every type is
			// returned.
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
			     // The notice id comes from the noticeid parameter in ExtData. It is trimmed
			     // because Integer.parseInt rejects surrounding whitespace. A non-numeric value
			     // throws NumberFormatException.
			     String xiangnum =  ConUtil.getUrlParams(msg.ExtData).get("noticeid");
			     if(xiangnum ==null)return list;
				msg.notice = getNoticeByServId(Integer.parseInt(xiangnum.trim()));
			}
			if (msg.servtype == 3) {
				msg.yqflowInfo = findYqflowByServId(msg.ServID);
			}
			list.add(msg);
		}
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
		return result;
	}
	// 返回所有还没处理的消息数
	public int countUnhandledApproveMsgs() {
		int result = 0;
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
	 * True when at least one qihua_messagenew row has servicetype 13. A failed query counts as no
	 * new messages.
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
	 * Counts flows not yet seen that are live, sent, not drafts, not revoked, not approval flows,
	 * and that are flagged for sending or handling.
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
	 * Handles for one flow, oldest first, excluding deleted rows.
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
			aDecoder.flowId = jni.DBGetIntValue(sqlParam, i, 1);
			aDecoder.userId = jni.DBGetIntValue(sqlParam, i, 2);
			aDecoder.state = jni.DBGetIntValue(sqlParam, i, 3);
			aDecoder.content =  jni.DBGetStrValue(sqlParam,  i,4);
			aDecoder.crtime =  jni.DBGetStrValue(sqlParam,  i,5);
			result.add(aDecoder);
		}
		jni.DBRelease(sqlParam);
		return result;
	}
	
	/**
	 * True when the flow has any handle with a non-zero state. Unlike getFlowHandles, deleted
	 * handles are not excluded here.
	 */
	public boolean hasFlowHandles(int id){
		String sql = "select * from qihua_flowhandle where state != 0 and flowid = "+id+" order by crtime ";
		long sqlParam = jni.DBExecSql(sql);
		int iCount = jni.DBGetRecordCount(sqlParam);
		jni.DBRelease(sqlParam);
		return iCount != 0;
	}
	
	public ArrayList<AllyInfo> searchUserShows(String str) {
		// 转义单引号，避免拼接的 SQL 被输入破坏
		String escaped = str == null ? null : str.replace("'", "''");
		// The mobile number matches only as a prefix, while the other three fields match anywhere.
		// For example, "138" matches "13812345678" but not "02138". A null input is concatenated
		// as the text "null".
		String a = " mobile1 like '"+escaped+"%' ";
		String b = " industryname like '%"+escaped+"%' ";
		String c = " compname like '%"+escaped+"%' ";
		String d = " username like '%"+escaped+"%' ";
		

		// Results are ordered by sortindex, highest first, the same as getAllUserShows.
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
	
	
	public ArrayList<String> getSurnames(String firstSpell) {
		ArrayList<String> result = new ArrayList<String>();
		
		// 转义单引号，避免拼接的 SQL 被输入破坏
		String escaped = firstSpell == null ? null : firstSpell.replace("'", "''");
		// group by returns each surname once. Only users that are not deleted and have SeeFlag 1
		// are included.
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
	

	

	
	
}
