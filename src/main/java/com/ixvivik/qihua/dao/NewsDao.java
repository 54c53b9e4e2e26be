/*
 * Reads and updates news and announcement rows in the qihua_newsinfo table, plus banner rows in
 * qihua_bannerinfo, through the native database bridge held by ApprovalDao. Every method builds an
 * SQL string, passes it to jni.DBExecSql to get a result handle, reads cells by row and column
 * index with DBGetIntValue or DBGetStrValue, and then calls DBRelease on that handle. Column
 * indices follow the order of each select list, so the list and the reads must change together.
 * The two unread counts and the SeeFlag updates work on the same rows: once approved unseen rows
 * are marked seen, both counts fall to zero.
 */
package com.ixvivik.qihua.dao;

import android.content.Context;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 类名: NewsDao <br/>
 * <br/>
 * 说明:新闻公告数据接口类 <br/>
 * 功能： 1：统计和更新新闻公告的查看状态 2：根据ID或服务器ID读取新闻公告 3：根据类型列出新闻公告 4：列出包含给定关键字的新闻公告 5：列出banner
 * 
 * 
 */
public class NewsDao extends ApprovalDao {

	/**
	 * Hands the context, user id and native bridge to ApprovalDao; the jni field that every query
	 * below uses is not declared here, so it comes from that superclass.
	 */
	public NewsDao(Context context, String userid, QihuaJni jni) {
		super(context, userid, jni);
	}
	/**
	 * 统计未查看的已审批文章（不含草稿）个数
	 */
	public int createLocalNoticeTable(){
		// Stays 0 when the handle is 0, so a failed query and an empty result both give 0.
		int nRecordCount=0;
		// Only the record count is used, so SeeFlag is selected just to have a column. The filter
		// keeps rows that are not deleted, not revoked, have SendStatus 0, are approved and
		// unseen, and are not drafts. It is createCallTable's filter plus draftflag != 1, so this
		// count is never larger than that one.
		String sql = "select SeeFlag from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and draftflag != 1 and SeeFlag = 0 and ApproveFlag = 1";
		long dbHandle = jni.DBExecSql(sql);
		if(dbHandle==0){
			// A zero handle is still passed to DBRelease, so release is called once on every path.
			jni.DBRelease(dbHandle);
		}else{
			nRecordCount=jni.DBGetRecordCount(dbHandle);		
			jni.DBRelease(dbHandle);
		}
		return nRecordCount;		
	}
	/**
	 * 统计未查看的已审批新闻公告个数
	 */
	public int createCallTable(){
		int nRecordCount=0;
		// Same filter as createLocalNoticeTable without the draft exclusion, so drafts that are
		// approved and unseen are counted here too.
		String sql = "select SeeFlag from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and SeeFlag = 0 and ApproveFlag = 1";
		long dbHandle = jni.DBExecSql(sql);
		if(dbHandle==0){
			jni.DBRelease(dbHandle);
		}else{
			nRecordCount=jni.DBGetRecordCount(dbHandle);
			jni.DBRelease(dbHandle);
		}
		return nRecordCount;		
	}
	/**
	 * 更新数据库newsinfo表，使其变为已查看状态
	 */
	public void yqflowColumns(){
		// Marks only unapproved rows (ApproveFlag = 0) as seen, so neither unread count changes,
		// since both require ApproveFlag = 1.
		String sql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE ApproveFlag = 0";
		long dbHandle = jni.DBExecSql(sql);
		jni.DBRelease(dbHandle);
		
	}
	/**
	 * 更新数据库newsinfo表，使其变为已查看状态
	 */
	public void aliasedYqflowColumns(){
		// Clears exactly the rows that createCallTable counts; right after this call both unread
		// counts return 0 until new unseen approved rows are written.
		String sql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE SeeFlag = 0 and ApproveFlag = 1";
		long dbHandle = jni.DBExecSql(sql);
		jni.DBRelease(dbHandle);
		
	}
	/**
	 * 更新数据库newsinfo表，使其变为已查看状态
	 */
	public void markSeen(int id) {
		// id is an int, so the concatenated text holds only digits and an optional minus sign. An
		// id that matches no row changes nothing, and no result of the update is checked.
		String sql = "UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE ID = " + id;
		long dbHandle = jni.DBExecSql(sql);
		jni.DBRelease(dbHandle);
	}
	/**
	 * 删除数据库中文章
	 */
	public void markDeleted(int id) {
		// A soft delete: the row stays in the table. Every list and count query here filters on
		// Deleted = 0, so the row drops out of them, but findNewsById and findNewsByServId have no
		// such filter and still return it.
		String sql = "UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = " + id;
		long dbHandle = jni.DBExecSql(sql);
		jni.DBRelease(dbHandle);
	}
	/**
	 * 解析文章信息
	 */
	public NewsVo findNewsById(int id) {
		// The returned object is never null; on a zero handle or no match the caller gets a NewsVo
		// with whatever values its constructor leaves, so a miss must be detected from its fields,
		// such as ID.
		NewsVo news = new NewsVo();
		// Selects 28 columns, read below at indices 0 to 27 in this exact order; AppvoreTime is
		// the column name as spelled in the table.
		String sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,revokename from qihua_newsinfo where ID = "
				+ id;
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			// Only row 0 is read, so if several rows match, the first one the query returns is
			// used.
			if (jni.DBGetRecordCount(dbHandle) == 0) {
				// 表中没有指定ID的新闻公告信息
				jni.DBRelease(dbHandle);
			} else {
				// 读取信息
				news.ID = jni.DBGetIntValue(dbHandle, 0, 0);
				news.ServID = jni.DBGetIntValue(dbHandle, 0, 1);
				news.Type = jni.DBGetIntValue(dbHandle, 0, 2);
				news.Subject = jni.DBGetStrValue(dbHandle, 0, 3);
				news.Summary = jni.DBGetStrValue(dbHandle, 0, 4);
				news.Senduser = jni.DBGetStrValue(dbHandle, 0, 5);
				news.content = jni.DBGetStrValue(dbHandle, 0, 6);
				news.recvdepartments = jni.DBGetStrValue(dbHandle, 0, 7);
				news.recvusers = jni.DBGetStrValue(dbHandle, 0, 8);
				news.toptime = jni.DBGetStrValue(dbHandle, 0, 9);
				news.SendFlag = jni.DBGetIntValue(dbHandle, 0, 10);
				news.SendStatus = jni.DBGetIntValue(dbHandle, 0, 11);
				news.Revoke = jni.DBGetIntValue(dbHandle, 0, 12);
				news.RevokeTime = jni.DBGetStrValue(dbHandle, 0, 13);
				news.ApproveFlag = jni.DBGetIntValue(dbHandle, 0, 14);
				news.AppvoreTime = jni.DBGetStrValue(dbHandle, 0, 15);
				news.URL = jni.DBGetStrValue(dbHandle, 0, 16);
				news.SeeFlag = jni.DBGetIntValue(dbHandle, 0, 17);
				news.Deleted = jni.DBGetIntValue(dbHandle, 0, 18);
				news.CreateTime = jni.DBGetStrValue(dbHandle, 0, 19);
				news.PictureFile = jni.DBGetStrValue(dbHandle, 0, 20);
				news.ReadTimes = jni.DBGetIntValue(dbHandle, 0, 21);
				news.RecvFlag = jni.DBGetIntValue(dbHandle, 0, 22);
				news.RejectReason = jni.DBGetStrValue(dbHandle, 0, 23);
				news.istop = jni.DBGetIntValue(dbHandle, 0, 24);
				news.endtoptime = jni.DBGetStrValue(dbHandle, 0, 25);
				news.sendName = jni.DBGetStrValue(dbHandle, 0, 26);
				// revokename is read only by the two find methods; the list methods leave it as
				// NewsVo sets it.
				news.revokename = jni.DBGetStrValue(dbHandle, 0, 27);
				// Released only after the last cell is read, because every read above goes through
				// this handle.
				jni.DBRelease(dbHandle);
			}
		}

		return news;
	}

	/**
	 * Same mapping as findNewsById but keyed on ServID; if several local rows share a ServID, only
	 * row 0 is returned, and a miss again yields a non-null NewsVo.
	 */
	public NewsVo findNewsByServId(int servid) {
		NewsVo news = new NewsVo();
		String sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,revokename from qihua_newsinfo where ServID = "
				+ servid;
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			if (jni.DBGetRecordCount(dbHandle) == 0) {
				// 表中没有指定servID的新闻公告信息
				jni.DBRelease(dbHandle);
			} else {
				// 读取信息
				news.ID = jni.DBGetIntValue(dbHandle, 0, 0);
				news.ServID = jni.DBGetIntValue(dbHandle, 0, 1);
				news.Type = jni.DBGetIntValue(dbHandle, 0, 2);
				news.Subject = jni.DBGetStrValue(dbHandle, 0, 3);
				news.Summary = jni.DBGetStrValue(dbHandle, 0, 4);
				news.Senduser = jni.DBGetStrValue(dbHandle, 0, 5);
				news.content = jni.DBGetStrValue(dbHandle, 0, 6);
				news.recvdepartments = jni.DBGetStrValue(dbHandle, 0, 7);
				news.recvusers = jni.DBGetStrValue(dbHandle, 0, 8);
				news.toptime = jni.DBGetStrValue(dbHandle, 0, 9);
				news.SendFlag = jni.DBGetIntValue(dbHandle, 0, 10);
				news.SendStatus = jni.DBGetIntValue(dbHandle, 0, 11);
				news.Revoke = jni.DBGetIntValue(dbHandle, 0, 12);
				news.RevokeTime = jni.DBGetStrValue(dbHandle, 0, 13);
				news.ApproveFlag = jni.DBGetIntValue(dbHandle, 0, 14);
				news.AppvoreTime = jni.DBGetStrValue(dbHandle, 0, 15);
				news.URL = jni.DBGetStrValue(dbHandle, 0, 16);
				news.SeeFlag = jni.DBGetIntValue(dbHandle, 0, 17);
				news.Deleted = jni.DBGetIntValue(dbHandle, 0, 18);
				news.CreateTime = jni.DBGetStrValue(dbHandle, 0, 19);
				news.PictureFile = jni.DBGetStrValue(dbHandle, 0, 20);
				news.ReadTimes = jni.DBGetIntValue(dbHandle, 0, 21);
				news.RecvFlag = jni.DBGetIntValue(dbHandle, 0, 22);
				news.RejectReason = jni.DBGetStrValue(dbHandle, 0, 23);
				news.istop = jni.DBGetIntValue(dbHandle, 0, 24);
				news.endtoptime = jni.DBGetStrValue(dbHandle, 0, 25);
				news.sendName = jni.DBGetStrValue(dbHandle, 0, 26);
				news.revokename = jni.DBGetStrValue(dbHandle, 0, 27);
				jni.DBRelease(dbHandle);
			}
		}

		return news;
	}

	// 根据类型来列出新闻公告
	public ArrayList<NewsVo> listNewsByType(int type) {
		// Returned as an empty list, never null, when the handle is 0 or nothing matches.
		ArrayList<NewsVo> list = new ArrayList<NewsVo>();

		// Keeps approved, unrevoked, undeleted rows with SendStatus 0 and the given Type, newest
		// approval time first. Only 27 columns are selected, so revokename is not read here.
		String sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 and Type = "
				+ type + " order by AppvoreTime desc";
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			int nRecordCount = jni.DBGetRecordCount(dbHandle);
			if (nRecordCount == 0) {
				jni.DBRelease(dbHandle);
			} else {
				// Reads row i for i from 0 to count minus 1; with a count of 3, rows 0, 1 and 2
				// are read and added in the ORDER BY order.
				for (int i = 0; i < nRecordCount; i++) {
					// 读取新闻公告信息
					NewsVo news = new NewsVo();
					news.ID = jni.DBGetIntValue(dbHandle, i, 0);
					news.ServID = jni.DBGetIntValue(dbHandle, i, 1);
					news.Type = jni.DBGetIntValue(dbHandle, i, 2);
					news.Subject = jni.DBGetStrValue(dbHandle, i, 3);
					news.Summary = jni.DBGetStrValue(dbHandle, i, 4);
					news.Senduser = jni.DBGetStrValue(dbHandle, i, 5);
					news.content = jni.DBGetStrValue(dbHandle, i, 6);
					news.recvdepartments = jni.DBGetStrValue(dbHandle, i, 7);
					news.recvusers = jni.DBGetStrValue(dbHandle, i, 8);
					news.toptime = jni.DBGetStrValue(dbHandle, i, 9);
					news.SendFlag = jni.DBGetIntValue(dbHandle, i, 10);
					news.SendStatus = jni.DBGetIntValue(dbHandle, i, 11);
					news.Revoke = jni.DBGetIntValue(dbHandle, i, 12);
					news.RevokeTime = jni.DBGetStrValue(dbHandle, i, 13);
					news.ApproveFlag = jni.DBGetIntValue(dbHandle, i, 14);
					news.AppvoreTime = jni.DBGetStrValue(dbHandle, i, 15);
					news.URL = jni.DBGetStrValue(dbHandle, i, 16);
					news.SeeFlag = jni.DBGetIntValue(dbHandle, i, 17);
					news.Deleted = jni.DBGetIntValue(dbHandle, i, 18);
					news.CreateTime = jni.DBGetStrValue(dbHandle, i, 19);
					news.PictureFile = jni.DBGetStrValue(dbHandle, i, 20);
					news.ReadTimes = jni.DBGetIntValue(dbHandle, i, 21);
					news.RecvFlag = jni.DBGetIntValue(dbHandle, i, 22);
					news.RejectReason = jni.DBGetStrValue(dbHandle, i, 23);
					news.istop = jni.DBGetIntValue(dbHandle, i, 24);
					news.endtoptime = jni.DBGetStrValue(dbHandle, i, 25);
					news.sendName = jni.DBGetStrValue(dbHandle, i, 26);
					list.add(news);
				}
				jni.DBRelease(dbHandle);
			}
		}
		return list;
	}

	/**
	 * @Title: listApprovedNews
	 * @Description: 列出已审批的新闻公告，type为100时按审批时间排序，否则按阅读次数排序
	 * @param: @param type
	 * @param: @return
	 * @return: ArrayList<NewsVo>
	 */
	public ArrayList<NewsVo> listApprovedNews(int type) {
		ArrayList<NewsVo> list = new ArrayList<NewsVo>();
		String sql = "";
		// Only 100 picks approval-time order; any other value, such as 1, picks read-count order.
		// Unlike listNewsByType, type never filters on the Type column, so both branches return
		// the same rows in a different order.
		if (type == 100) {
			// 全部
			sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 order by AppvoreTime desc";
		} else {
			// 最多已阅
			sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 order by ReadTimes desc";
		}

		// From here the handle flow and column mapping match listNewsByType, with indices 0 to 26.
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			int nRecordCount = jni.DBGetRecordCount(dbHandle);
			if (nRecordCount == 0) {
				jni.DBRelease(dbHandle);
			} else {
				for (int i = 0; i < nRecordCount; i++) {
					// 读取新闻公告信息
					NewsVo news = new NewsVo();
					news.ID = jni.DBGetIntValue(dbHandle, i, 0);
					news.ServID = jni.DBGetIntValue(dbHandle, i, 1);
					news.Type = jni.DBGetIntValue(dbHandle, i, 2);
					news.Subject = jni.DBGetStrValue(dbHandle, i, 3);
					news.Summary = jni.DBGetStrValue(dbHandle, i, 4);
					news.Senduser = jni.DBGetStrValue(dbHandle, i, 5);
					news.content = jni.DBGetStrValue(dbHandle, i, 6);
					news.recvdepartments = jni.DBGetStrValue(dbHandle, i, 7);
					news.recvusers = jni.DBGetStrValue(dbHandle, i, 8);
					news.toptime = jni.DBGetStrValue(dbHandle, i, 9);
					news.SendFlag = jni.DBGetIntValue(dbHandle, i, 10);
					news.SendStatus = jni.DBGetIntValue(dbHandle, i, 11);
					news.Revoke = jni.DBGetIntValue(dbHandle, i, 12);
					news.RevokeTime = jni.DBGetStrValue(dbHandle, i, 13);
					news.ApproveFlag = jni.DBGetIntValue(dbHandle, i, 14);
					news.AppvoreTime = jni.DBGetStrValue(dbHandle, i, 15);
					news.URL = jni.DBGetStrValue(dbHandle, i, 16);
					news.SeeFlag = jni.DBGetIntValue(dbHandle, i, 17);
					news.Deleted = jni.DBGetIntValue(dbHandle, i, 18);
					news.CreateTime = jni.DBGetStrValue(dbHandle, i, 19);
					news.PictureFile = jni.DBGetStrValue(dbHandle, i, 20);
					news.ReadTimes = jni.DBGetIntValue(dbHandle, i, 21);
					news.RecvFlag = jni.DBGetIntValue(dbHandle, i, 22);
					news.RejectReason = jni.DBGetStrValue(dbHandle, i, 23);
					news.istop = jni.DBGetIntValue(dbHandle, i, 24);
					news.endtoptime = jni.DBGetStrValue(dbHandle, i, 25);
					news.sendName = jni.DBGetStrValue(dbHandle, i, 26);
					list.add(news);
				}
				jni.DBRelease(dbHandle);
			}
		}
		return list;
	}

	/**
	 * @Title: listSentNews
	 * @Description: 已发布（含草稿）
	 * @return: ArrayList<NewsVo>
	 */
	public ArrayList<NewsVo> listSentNews() {
		// Empty list, never null, on a zero handle or no match.
		ArrayList<NewsVo> list = new ArrayList<NewsVo>();
		// 除已发布未读（SendStatus == 2）外的已发文章，草稿始终包含
		String sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag,LocalPictureFile,NeedPraise,NeedAnswer from qihua_newsinfo where Deleted = 0 and (SendStatus != 2 or draftflag = 1) and SendFlag =1 and Revoke = 0 order by CreateTime desc";

		// There is no ApproveFlag condition, so rows in any approval state appear, with
		// RejectReason read at index 23; rows are ordered newest CreateTime first.
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			int nRecordCount = jni.DBGetRecordCount(dbHandle);
			if (nRecordCount == 0) {
				jni.DBRelease(dbHandle);
			} else {
				for (int i = 0; i < nRecordCount; i++) {
					// 读取新闻公告信息
					NewsVo news = new NewsVo();
					news.ID = jni.DBGetIntValue(dbHandle, i, 0);
					news.ServID = jni.DBGetIntValue(dbHandle, i, 1);
					news.Type = jni.DBGetIntValue(dbHandle, i, 2);
					news.Subject = jni.DBGetStrValue(dbHandle, i, 3);
					news.Summary = jni.DBGetStrValue(dbHandle, i, 4);
					news.Senduser = jni.DBGetStrValue(dbHandle, i, 5);
					news.content = jni.DBGetStrValue(dbHandle, i, 6);
					news.recvdepartments = jni.DBGetStrValue(dbHandle, i, 7);
					news.recvusers = jni.DBGetStrValue(dbHandle, i, 8);
					news.toptime = jni.DBGetStrValue(dbHandle, i, 9);
					news.SendFlag = jni.DBGetIntValue(dbHandle, i, 10);
					news.SendStatus = jni.DBGetIntValue(dbHandle, i, 11);
					news.Revoke = jni.DBGetIntValue(dbHandle, i, 12);
					news.RevokeTime = jni.DBGetStrValue(dbHandle, i, 13);
					news.ApproveFlag = jni.DBGetIntValue(dbHandle, i, 14);
					news.AppvoreTime = jni.DBGetStrValue(dbHandle, i, 15);
					news.URL = jni.DBGetStrValue(dbHandle, i, 16);
					news.SeeFlag = jni.DBGetIntValue(dbHandle, i, 17);
					news.Deleted = jni.DBGetIntValue(dbHandle, i, 18);
					news.CreateTime = jni.DBGetStrValue(dbHandle, i, 19);
					news.PictureFile = jni.DBGetStrValue(dbHandle, i, 20);
					news.ReadTimes = jni.DBGetIntValue(dbHandle, i, 21);
					news.RecvFlag = jni.DBGetIntValue(dbHandle, i, 22);
					news.RejectReason = jni.DBGetStrValue(dbHandle, i, 23);
					news.istop = jni.DBGetIntValue(dbHandle, i, 24);
					news.endtoptime = jni.DBGetStrValue(dbHandle, i, 25);
					news.sendName = jni.DBGetStrValue(dbHandle, i, 26);
					// Indices 27 to 30 follow the four extra columns at the end of the select
					// list: draftflag, LocalPictureFile, NeedPraise and NeedAnswer.
					news.draftflag = jni.DBGetIntValue(dbHandle, i, 27);
					news.LocalPictureFile = jni.DBGetStrValue(dbHandle, i, 28);
					// NeedPraise is stored in isZan and NeedAnswer in isHuifu; this is the only
					// method here that fills these two fields.
					news.isZan = jni.DBGetIntValue(dbHandle, i, 29);
					news.isHuifu = jni.DBGetIntValue(dbHandle, i, 30);
					list.add(news);
				}
				jni.DBRelease(dbHandle);
			}
		}
		return list;
	}

	/**
	 * 
	 * @Title: listActiveNews
	 * @Description: 列出发送成功的非草稿文章
	 * @return: ArrayList<NewsVo>
	 */
	public ArrayList<NewsVo> listActiveNews() {
		ArrayList<NewsVo> list = new ArrayList<NewsVo>();
		// There is no Revoke or ApproveFlag condition, so revoked or unapproved rows also appear
		// as long as they are undeleted, have SendStatus 0 and are not drafts.
		String sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus"
				+ ",Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag from qihua_newsinfo where Deleted = 0 and SendStatus = 0 and draftflag != 1 order by CreateTime desc";

		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			int nRecordCount = jni.DBGetRecordCount(dbHandle);
			if (nRecordCount == 0) {
				jni.DBRelease(dbHandle);
			} else {
				for (int i = 0; i < nRecordCount; i++) {
					// 读取新闻公告信息
					NewsVo news = new NewsVo();
					news.ID = jni.DBGetIntValue(dbHandle, i, 0);
					news.ServID = jni.DBGetIntValue(dbHandle, i, 1);
					news.Type = jni.DBGetIntValue(dbHandle, i, 2);
					news.Subject = jni.DBGetStrValue(dbHandle, i, 3);
					news.Summary = jni.DBGetStrValue(dbHandle, i, 4);
					news.Senduser = jni.DBGetStrValue(dbHandle, i, 5);
					news.content = jni.DBGetStrValue(dbHandle, i, 6);
					news.recvdepartments = jni.DBGetStrValue(dbHandle, i, 7);
					news.recvusers = jni.DBGetStrValue(dbHandle, i, 8);
					news.toptime = jni.DBGetStrValue(dbHandle, i, 9);
					news.SendFlag = jni.DBGetIntValue(dbHandle, i, 10);
					news.SendStatus = jni.DBGetIntValue(dbHandle, i, 11);
					news.Revoke = jni.DBGetIntValue(dbHandle, i, 12);
					news.RevokeTime = jni.DBGetStrValue(dbHandle, i, 13);
					news.ApproveFlag = jni.DBGetIntValue(dbHandle, i, 14);
					news.AppvoreTime = jni.DBGetStrValue(dbHandle, i, 15);
					news.URL = jni.DBGetStrValue(dbHandle, i, 16);
					news.SeeFlag = jni.DBGetIntValue(dbHandle, i, 17);
					news.Deleted = jni.DBGetIntValue(dbHandle, i, 18);
					news.CreateTime = jni.DBGetStrValue(dbHandle, i, 19);
					news.PictureFile = jni.DBGetStrValue(dbHandle, i, 20);
					news.ReadTimes = jni.DBGetIntValue(dbHandle, i, 21);
					news.RecvFlag = jni.DBGetIntValue(dbHandle, i, 22);
					news.RejectReason = jni.DBGetStrValue(dbHandle, i, 23);
					news.istop = jni.DBGetIntValue(dbHandle, i, 24);
					news.endtoptime = jni.DBGetStrValue(dbHandle, i, 25);
					news.sendName = jni.DBGetStrValue(dbHandle, i, 26);
					// draftflag is read even though the filter excludes draftflag = 1, so any
					// value returned here differs from 1.
					news.draftflag = jni.DBGetIntValue(dbHandle, i, 27);
					list.add(news);
				}
				jni.DBRelease(dbHandle);
			}
		}
		return list;
	}

	// 列出包含了关键字的新闻公告
	public ArrayList<NewsVo> searchNews(String keyword, int type) {
		ArrayList<NewsVo> list = new ArrayList<NewsVo>();
		// 转义单引号，防止关键字破坏SQL语句
		String escapedKeyword = keyword == null ? null : keyword.replace("'", "''");
		// Only 100 and 200 assign a statement; any other type leaves this empty string as the SQL
		// passed on.
		String sql = "";
		// Matches the keyword anywhere in Subject, Summary or content; for 100 the rows must be
		// unrevoked, have SendFlag = 1, and have SendStatus other than 2 unless they are drafts,
		// the same filter as listSentNews.
		if (type == 100) {
			sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag,LocalPictureFile from qihua_newsinfo where Deleted = 0 and Revoke = 0 and (SendStatus != 2 or draftflag = 1) and SendFlag = 1 and (Subject like '%"
					+ escapedKeyword
					+ "%' or Summary like '%"
					+ escapedKeyword
					+ "%' or content like '%"
					+ escapedKeyword + "%') order by CreateTime desc";
		} else if (type == 200) {
			// For 200 the only conditions besides the keyword are Deleted = 0 and SendStatus = 0,
			// so revoked, unapproved and draft rows can match.
			sql = "select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime,URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag,LocalPictureFile  from qihua_newsinfo where Deleted = 0 and SendStatus = 0 and (Subject like '%"
					+ escapedKeyword
					+ "%' or Summary like '%"
					+ escapedKeyword
					+ "%' or content like '%" + escapedKeyword + "%') order by CreateTime desc";
		}
		// Logs the whole statement, keyword included, under the tag devuser.
		MLog.i("devuser", "sql==    " + sql);

		// The 29 columns are read at indices 0 to 28, including draftflag and LocalPictureFile,
		// the same for both types since their select lists match.
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			int nRecordCount = jni.DBGetRecordCount(dbHandle);
			if (nRecordCount == 0) {
				jni.DBRelease(dbHandle);
			} else {
				for (int i = 0; i < nRecordCount; i++) {
					// 读取新闻公告信息
					NewsVo news = new NewsVo();
					news.ID = jni.DBGetIntValue(dbHandle, i, 0);
					news.ServID = jni.DBGetIntValue(dbHandle, i, 1);
					news.Type = jni.DBGetIntValue(dbHandle, i, 2);
					news.Subject = jni.DBGetStrValue(dbHandle, i, 3);
					news.Summary = jni.DBGetStrValue(dbHandle, i, 4);
					news.Senduser = jni.DBGetStrValue(dbHandle, i, 5);
					news.content = jni.DBGetStrValue(dbHandle, i, 6);
					news.recvdepartments = jni.DBGetStrValue(dbHandle, i, 7);
					news.recvusers = jni.DBGetStrValue(dbHandle, i, 8);
					news.toptime = jni.DBGetStrValue(dbHandle, i, 9);
					news.SendFlag = jni.DBGetIntValue(dbHandle, i, 10);
					news.SendStatus = jni.DBGetIntValue(dbHandle, i, 11);
					news.Revoke = jni.DBGetIntValue(dbHandle, i, 12);
					news.RevokeTime = jni.DBGetStrValue(dbHandle, i, 13);
					news.ApproveFlag = jni.DBGetIntValue(dbHandle, i, 14);
					news.AppvoreTime = jni.DBGetStrValue(dbHandle, i, 15);
					news.URL = jni.DBGetStrValue(dbHandle, i, 16);
					news.SeeFlag = jni.DBGetIntValue(dbHandle, i, 17);
					news.Deleted = jni.DBGetIntValue(dbHandle, i, 18);
					news.CreateTime = jni.DBGetStrValue(dbHandle, i, 19);
					news.PictureFile = jni.DBGetStrValue(dbHandle, i, 20);
					news.ReadTimes = jni.DBGetIntValue(dbHandle, i, 21);
					news.RecvFlag = jni.DBGetIntValue(dbHandle, i, 22);
					news.RejectReason = jni.DBGetStrValue(dbHandle, i, 23);
					news.istop = jni.DBGetIntValue(dbHandle, i, 24);
					news.endtoptime = jni.DBGetStrValue(dbHandle, i, 25);
					news.sendName = jni.DBGetStrValue(dbHandle, i, 26);
					news.draftflag = jni.DBGetIntValue(dbHandle, i, 27);
					news.LocalPictureFile = jni.DBGetStrValue(dbHandle, i, 28);
					list.add(news);
				}
				jni.DBRelease(dbHandle);
			}
		}
		return list;
	}

	/**
	 * 列出能够显示的banner，按照排序从大到小的顺序
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, String>> listBanners() {
		// Empty list, never null, on a zero handle or no rows.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		// Reads every banner row with no filter, highest sortorder first.
		String sql = "select id,subject,picture,url,createtime from qihua_bannerinfo order by sortorder desc";
		long dbHandle = jni.DBExecSql(sql);
		if (dbHandle == 0) {
			jni.DBRelease(dbHandle);
		} else {
			int nRecordCount = jni.DBGetRecordCount(dbHandle);
			if (nRecordCount == 0) {
				jni.DBRelease(dbHandle);
			} else {
				for (int i = 0; i < nRecordCount; i++) {
					// 读取Banner信息
					HashMap<String, String> map = new HashMap<String, String>();
					// The integer id is turned into decimal text, e.g. 7 becomes "7", so every map
					// value is a string; the map keys, such as bannerid for the id column, are
					// what callers look up, not the column names.
					map.put("bannerid", "" + jni.DBGetIntValue(dbHandle, i, 0));
					map.put("subject", jni.DBGetStrValue(dbHandle, i, 1));
					map.put("picture", jni.DBGetStrValue(dbHandle, i, 2));
					map.put("url", jni.DBGetStrValue(dbHandle, i, 3));
					map.put("createtime", jni.DBGetStrValue(dbHandle, i, 4));
					list.add(map);
				}
				// Released once after the loop, as in the news lists, since all reads use this
				// handle.
				jni.DBRelease(dbHandle);
			}
		}
		return list;
	}
}
