package com.ixvivik.qihua.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.CompanyFile;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.FileRecord;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.RecordInfo;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;

// Local notice, call and contact storage, plus the news, collection and file queries.
public class ApprovalDao {
	protected QihuaJni jni;

	private final CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Order matters: loadSimContacts reads the name at index 0 and the number at index 1.
	 */
	private static final String[] contactColumns={ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,};


	/**
	 * Filled in step by loadSimContacts: the same index in cachedNames and pinyinList refers to
	 * the same SIM entry.
	 */
	private ArrayList<String> cachedNames = new ArrayList<String>();
	private ArrayList<String> pinyinList = new ArrayList<String>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public synchronized void saveNotice(MessageNotice noticeinfo){
		// The table is created on every save, so the first save works before anything else has
		// touched it.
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

	public synchronized void clearNotices(){
		String sql = "DELETE FROM Qihua_LocalNotication";
		long sqlparam = jni.DBExecSql(sql);
		jni.DBRelease(sqlparam);
	}

	/**
	 * Returns an empty list, never null, when the query fails or finds no rows. Row fields are
	 * read by SELECT position, so the column list and the index arguments must change together.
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
		return creatResult == 1;
	}

	public synchronized void saveContact(SortModel data){
		String strPhone = "";
		if(data.numberList!=null){
			if(data.numberList.size()>0){
				for(PhoneNumber number:data.numberList){
					if(number.number!=null){
						// Null numbers are skipped, and the rest are joined with commas, e.g.
						// "138" and "139" become "138,139". getContacts splits on that comma, so a
						// comma inside a number would split it in two.
						if(strPhone.length() == 0) {
							strPhone = number.number;
						}else{
							strPhone = strPhone + "," + number.number;
						}
					}
				}
			}
		}

		// The boolean result is ignored. A failed CREATE shows up only as a failed REPLACE below.
		createCallTable();
		StringBuilder sb = new StringBuilder();
		// The CREATE statement for Qihua_LocalCall declares no unique column, so REPLACE here
		// can't collide with an earlier row and inserts a new one on every call.
		sb.append("replace into Qihua_LocalCall (");
		sb.append("id,");
		sb.append("number,");
		sb.append("name,");
		sb.append("litter");
		sb.append(") VALUES (");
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
	 * Builds a UserInfor from the local contact list, with Account and Mobile both set to the
	 * given number. Returns null when no contact matches or none are stored.
	 */
	public  synchronized UserInfor getUserByNumber(String number){
		ArrayList<SortModel> contacts = getContacts();
		if(contacts!=null){
			if(contacts.size()>0){
				for(SortModel data:contacts){
					// Only the first stored number of each contact is compared, by exact string
					// equality. Numbers loaded from the phone have dashes and spaces removed, so
					// the caller must pass the same stripped form.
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
	 * Returns null, not an empty list, when the query fails or the table is empty. Callers must
	 * check for null.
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

			// saveContact joins the numbers with commas and this splits them back, so "138,139"
			// becomes two PhoneNumber entries. A contact saved with no numbers was stored as "",
			// and "".split(",") gives one empty-string number rather than an empty list.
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

		return contacts != null && contacts.size()>0 ? contacts : null;
	}

	/**
	 * Not synchronized, unlike the contact writers, so it can run while loadContacts is still
	 * saving rows.
	 */
	public ArrayList<UserInfor> searchContacts(String searchKey){
		ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
		// single quotes in the search text are escaped for the SQL literal
		String key = searchKey == null ? null : searchKey.replace("'", "''");
		// Matches the key anywhere in the name or the number. For example, O'Neil is sent as
		// '%O''Neil%'.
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

		// Column 1 (msgid) lands in status and column 2 (account) in name, and both feed
		// getMessage. Rows for which getMessage returns null are dropped, so the result can be
		// shorter than the row count.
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
	 * Works on a background thread and returns at once. The cursor must carry the "_id",
	 * "display_name" and "has_phone_number" columns. It is closed only when it holds at least one
	 * row. Each contact is written through dataCacheDao.saveContact, which locks on that instance,
	 * so writes are serialized with the other synchronized methods.
	 */
	public void loadContacts(final Context context, final ApprovalDao dataCacheDao, final Cursor cursor){
		new Thread(){
			public void run() {
				try {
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
								// Contacts without a phone number are never saved. A contact whose
								// phone query returns no rows is still saved, with an empty number
								// list.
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
													// "138-0013 8000" becomes "13800138000", the form
													// getUserByNumber compares against.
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
											String pinyin = characterParser.getSelling(name+"");
											String sortString = "";
											if(!TextUtils.isEmpty(pinyin)){
												// Only the first pinyin letter is kept, so a pinyin
												// starting with "z" files the contact under "Z".
												// Anything outside A-Z, or an empty name or pinyin,
												// files it under "#".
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

				// The broadcast is sent after the try block, so listeners are told to refresh even
				// when loading failed halfway.
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}.start();

	}

	/**
	 * Reads the SIM address book. The context's resolver does the query; the other two parameters
	 * are not read. Any exception is printed and swallowed, so a device without this provider
	 * still goes on to load the phone contacts.
	 */
	private void loadSimContacts(Context context,ApprovalDao dataCacheDao,Cursor cursor) {
		try {
			Uri uri = Uri.parse("content://icc/adn");
			Cursor cursor1 = context.getContentResolver().query(uri, contactColumns, null, null, null);
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					// Index 1 of contactColumns is the phone NUMBER, so pinyinList holds numbers.
					// Index 0 is the display name. Entries with an empty number are skipped.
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
         	// Only the id and name columns are read. SortIndex orders the bars in ascending order
         	// but is not kept.
         	newsbar.NewsBarName = jni.DBGetStrValue(sqlparam, i, 1);
         	newsbar.NewsBarID = jni.DBGetIntValue(sqlparam, i, 0);
        	companyNewsBars.add(newsbar);
        }
        
        jni.DBRelease(sqlparam);

        return companyNewsBars;
	}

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
		
		// Only the first row is read. The id is expected to match at most one collection.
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
	
	public void updateCollectionPath(int id, String filepath){

		String path = filepath == null ? null : filepath.replace("'", "''");
		// Single quotes are doubled for the SQL literal, e.g. it's becomes 'it''s'.
		String strSql = "update qihua_collection set filepath= '"+path+"' where id = "+id;
		long  sqlparam = jni.DBExecSql(strSql);
		jni.DBRelease(sqlparam);
	}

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
		// The names don't match the SELECT: createtime is read into filePath and parentid into
		// fileSize. getFileClasses reads the same way.
		fileClass.filePath = jni.DBGetStrValue(sqlparam, 0, 3);
		fileClass.fileSize = jni.DBGetIntValue(sqlparam, 0, 4);

		jni.DBRelease(sqlparam);
		return fileClass;
	}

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

	public ArrayList<CompanyFile> getCompanyFiles(Integer fileClassId){
		ArrayList<CompanyFile> collectFiles = new ArrayList<CompanyFile>();
		// A null class id returns an empty list without touching the database.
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
				collectFiles.add(collectFile);
			}
			jni.DBRelease(sqlparam);
		}
		return collectFiles;
	}
	
	public void updateCompanyFilePath(int id, String filepath){
		String path = filepath == null ? null : filepath.replace("'", "''");
		String strSql = "update qihua_companyfile set localpath='"+path+"' where id = "+id;
		long  sqlparam = jni.DBExecSql(strSql);
		jni.DBRelease(sqlparam);
	}

	public  ArrayList<TelNotice> getTelNotices(int type){
		// The base string ends in "and ", so each branch must supply the rest of the WHERE clause.
		// Type 0 lists received, non-draft notices, with SeeFlag ascending first and then newest
		// first. Any other type lists sent ones, newest first. Deleted rows are excluded either
		// way.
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
		// There is no early return for zero rows. The loop simply doesn't run, and the handle is
		// still released.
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

}
