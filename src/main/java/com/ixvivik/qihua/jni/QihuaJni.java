/*
 * Bridges the app to two native libraries through a shared instance held in a static field. That
 * instance carries a long list of native declarations for login, calls, conferences, chat,
 * notices, flows and a local database, plus Java helpers that prepare data before some native
 * calls. InitJni must run first: it loads the libraries, initialises the native side, sets file
 * directory, version and a stored or default volume, then calls Run, and releaseJniConnect undoes
 * this so InitJni can run again. Native events enter through HanderRecvMsg, which queues them so
 * ReceiveMessage runs on a Handler's thread and routes each event id to registered CommonCallBacks
 * and to the matching listener fields. Picture helpers read sizes, subsample, turn images upright
 * by EXIF orientation and re-encode JPEGs under the app data directory before files are sent.
 */
package com.ixvivik.qihua.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.CompareNetWorkLitener;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.listener.InformationJniCallBack;
import com.ixvivik.qihua.listener.MeetStartLitener;
import com.ixvivik.qihua.listener.MeetingLitener;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.MessageCompanyLitener;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.listener.MyPhoneListJniListener;
import com.ixvivik.qihua.listener.PersonNetWorkLitener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.listener.VersionUpdateLitener;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.DeviceUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LogWriter;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.webrtc.voiceengine.WebRtcAudioRecord;

@SuppressLint("ShowToast")
public class QihuaJni {
	/**
	 * Sent to the native side by InitJni through SetVersion, together with OSTYPE.
	 */
	public static final String VERSION = "3047";
	public static final int OSTYPE = 2;
	public static final int SYSTEM_TPYE = 0;
	/**
	 * Guards the body of InitJni so it runs once; it is set to true before the libraries load and
	 * cleared again by releaseJniConnect.
	 */
	public static boolean m_bInitJni = false;

	private static LogWriter logWriter;

	public UserInfor userInfor;


	static public boolean isStartService() {
		return isStartService;
	}

	static public void setStartService(boolean isStartService) {
		QihuaJni.isStartService = isStartService;
	}

	static public boolean isStartService = false;

	/**
	 * Listener slots filled by other code; ReceiveMessage checks each one for null before calling
	 * it, so an unset listener simply misses its events.
	 */
	public StartMeetNetWorkLitener startMeetNetWorkLitener;
	public CreatgroupListener creatgroupListener;
	public MyPhoneListJniListener myPhoneListJniListener;

	public MeetStartLitener meetStartLitener;

	public InformationJniCallBack informationJniCallBack;
	public ChatMessageListener chatMessageListener;

	public MeetingLitener meetingLitener;
	public CompareNetWorkLitener compareNetWorkLitener;
	public MeettConfLitener meettConfLitener;
	public MessageCompanyLitener messageCompanyLitener;

	public PersonNetWorkLitener personNetWorkLitener;

	public MessageListLitener messageListLitener;

	public VersionUpdateLitener verUpdateLitener;

	/**
	 * Set by InitJni; ReceiveMessage uses it to show a toast, start the call screen and read saved
	 * login data, so events reaching those paths need InitJni to have run.
	 */
	public Context context;

	@SuppressLint("DefaultLocale")
	static public int InitJni(Context context) {
		if (m_bInitJni == false) {
			// qihuaJni is assigned during class initialisation, which completes before any static
			// method body runs, so it is not null here.
			qihuaJni.context = context;
			qihuaJni.qIhuaAPP = QIhuaAPP.getInstance();
			logWriter = LogWriter.getInstance(context);

			m_bInitJni = true;
			if (qihuaJni.LoadDll() == 0) {
				return 0;
			}

			int nInit = qihuaJni.InitPorgram(context);
			// SetSystemType runs before the nInit check, so the native side receives it even when
			// initialisation reports failure.
			qihuaJni.SetSystemType(0);
			if (nInit == 0) {
				return 0;
			}
			// Reached only after a successful load and init; the directory from
			// Utility.CreatSdcard is handed over before Run starts the native side.
			String sPath = Utility.CreatSdcard();
			qihuaJni.SetFileDir(sPath);
			qihuaJni.SetVersion(VERSION, OSTYPE);
			String model = Build.BRAND;
			// A value of -1 means no volume was ever stored. On first run a default is chosen by
			// matching the lower-cased Build.BRAND against fixed substrings, giving 5, 0 or
			// otherwise 3, and the choice is saved, so later runs take the else branch and reuse
			// it.
			int volume = PreferenceHelper.getInt("VOICE_VOLUME", -1);
			if (volume == -1) {
				if (model != null && model.toLowerCase().contains("samsung")) {
					qihuaJni.InitVolume(5);
					PreferenceHelper.putInt("VOICE_VOLUME", 5);
				}else if (model != null && (model.toLowerCase().contains("xiaomi")||model.toLowerCase().contains("htc"))) {
					qihuaJni.InitVolume(0);
					PreferenceHelper.putInt("VOICE_VOLUME", 0);
				} else {
					qihuaJni.InitVolume(3);
					PreferenceHelper.putInt("VOICE_VOLUME", 3);
				}
			} else {
				qihuaJni.InitVolume(volume);
			}

			// Run comes last, after file directory, version and volume have been set.
			qihuaJni.Run();
		}

		return 1;
	}

	/**
	 * Returns the instance held in the static field.
	 */
	public static QihuaJni getInstance(QIhuaAPP mIhuaapp) {
		return qihuaJni;
	}

	public static boolean isJniInit() {
		return m_bInitJni;
	}

	/**
	 * Loads webrtcdll before qihuadll and returns 1 only when both load. On UnsatisfiedLinkError
	 * the message is kept in m_ErrorInfo and 0 is returned; if the first load succeeds and the
	 * second fails, the first library stays loaded.
	 */
	public int LoadDll() {

		int libnumber = 0;
		try {
			System.loadLibrary("webrtcdll");
			System.loadLibrary("qihuadll");
			libnumber = 1;

		} catch (UnsatisfiedLinkError e) {
			Log.d("pzdf", "Load qihuadll error");
			Log.d("", e.getMessage());
			m_ErrorInfo = e.getMessage();
			e.printStackTrace();
		}

		return (libnumber);
	}

	/**
	 * Returns the address at position index among non-loopback IPv4 addresses, counting from 0 in
	 * the order interfaces and their addresses are enumerated. With two such addresses, index 1
	 * gives the second and index 2 gives the empty string; a SocketException also gives the empty
	 * string.
	 */
	public String GetLocalIP(int index) {
		try {
			// counts IPv4 addresses across all interfaces
			int my_count = 0;
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						if (index == my_count) {
							return inetAddress.getHostAddress();
						}
						my_count++;
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	/**
	 * Empty until LoadDll fails; then it holds the UnsatisfiedLinkError message.
	 */
	public String m_ErrorInfo = "";

	public native String GetUserAccount();

	public native String GetCompPic();

	public native String GetCompName();
	
	public native String GetCompWeb();
	public native String GetCompDiaplay();

	public native String GetCalloutPrefix();

	/**
	 * Saves the company id for this account, so the next LoginToServer for that account reads it
	 * back, then switches the native database to that account and company. Returns 1 whatever
	 * UseDatabase returns.
	 */
	public int UseCompany(String accounts, int nCompID) {
		Save.PutCompID(QIhuaAPP.getInstance(), accounts, nCompID);
		UseDatabase(accounts, nCompID);
		return 1;
	}

	public native int IsInit();

	public native int MakeLogin();

	public native int MakeLogout();

	public native int SetUserInfo(String accounts, String pwd);

	public native int SetServerInfo(String severIP, int severPort);

	/**
	 * Started last by InitJni, after the other setup calls.
	 */
	public native int Run();

	public native int ExitPorgram();

	/**
	 * InitJni treats a return of 0 as a failed initialisation.
	 */
	public native int InitPorgram(Context context);

	public native int IsLogined();

	public native int UploadUserFlowInfoToServer();

	public native String Base64Decode(String obj);

	public native int GetUserID();

	public native int OpenVideo(int dialog_id, Object view);

	/**
	 * Unlike the native overload, takes a file name and only forwards it to MediaSetup.
	 */
	public void OpenVideo(String filename) {
		MediaSetup(filename);
	}

	public native int GetMyCompanySize();

	public native String GetMyCompanyName(int Index);

	public native int GetMyCompanyID(int Index);

	public native int GetCompID();

	public native void CreateVideoConf(String confName, String pass, Object view);


	public native void AnswerVideoConf(int conf_id, int answer_type, Object view);

	public native int UpdateLocalWnd();

	public native int UpdateRemoteWnd(Object view);


	public native int UpdateDisplayWnd(Object view);

	public native void LockDB();

	public native void UnlockDB();

	public native void SendConfDoc(String filename);

	public native int SetDocFile(int conf_id, String filename);

	public native int IsFinishGetMsg();

	public native String GetError(int e);

	public native int DBGetIntValue(long m_nSql, int lRow, int lCol);

	public native String DBGetStrValue(long m_nSql, int lRow, int lCol);

	public native int DBGetRecordCount(long m_nSql);

	public native int DBRelease(long m_nSql);

	/**
	 * Counts each call in sqlnum, then returns JNIDBExecSql's result unchanged.
	 */
	public long DBExecSql(String sql_value) {
		sqlnum++;
		return JNIDBExecSql(sql_value);
	}

	public native int ChangePassword(String password);


	public native int HSTConfCreate(String arg0, String arg1);

	public native int HSTConfInvite(String arg0);

	/**
	 * Reached through SendMsgFile, which may replace arg3 for picture messages first.
	 */
	public native int JNISendMsgFile(String username, String filename,
			int msgtype, String arg3, int arg4, int arg5, int arg6);

	public native int SetLogFile(String phoneID,String serverIp);

	public native int GetMaxFileSize();

	public native int SetMobileInfo(String arg0, String arg1, String arg2);

	public native void SendConfDisplayPic(int conf_id);

	public native void ConfHangUp(String number);

	public native int ConfToMobile(String args);

	public native int CloseConfVideo();

	public native int OpenConfVideo(Object view);

	public native int StartCapture(Object view);

	public native int StopCapture();

	public native void ExitVideoConf(int conf_id);

	public native int SetDeviceID(String args);

	public native void SeeConfMember(String args, Object view);

	public native int CreateConf(String args, String userid);

	public native String NewConfUser(String arg1, String arg2, String arg3);

	public native void DisplayConf(String args);

	public native void EnterConf(String args);

	public native int SetConfMute(String arg0, int arg1);

	public native int DeleteConfUser(String args);

	public native String GetCurConfID();

	public native int IsConfCall(String number);

	public native int IsMyConf(String number);

	public native int DeleteConf(int conf_id);

	public native int CloseConf();

	public native int ChangeMobile(String args, String arg1, String arg2);

	public native String SendCheckCode(String mobile, int type,
			String verifycode);

	public native int SetStartMode(int index);

	public native int SetGroupMsgShowType(String groupID, int iShowType);

	public native int GetUserLogo(int memid, String picurl);

	public native int GetMsgFile(String uri, String file, int fileID);

	public native void CancelFile(int file_id);

	public native int RepeatSendFile(int file_id, int flag);

	public native int SendMsgIM(String receiver, String msg_id,
			int message_type, String content);


	public native void GetConfHistory();

	public native int JoinConfNoticeUser(int notice_id, String arg1);

	public native int CreateMsgNotice(String content, String arg1, int len,
			int priority, int level, String arg5);

	public native int RevokeFlow(int flow_id);

	public native int SendFlowText(int flow_id, String content);

	public native int ForgetChangePassword(String account, int compid,
			String old_pwd, String new_pwd, String confirm_pwd);

	public native int SetSeeInfo(int msg_id, int see_type);

	public native int SendFlow(int flow_id);

	public native int FlowOutCar(int flow_id, int car_id, String driver_name,
			String car_num);

	public native int CreateFlow(int comp_id, String name, String note,
			String reason, int time, int send_falg);

	public native int SetSeeInfoAll(int msg_id);

	public native int RepeatSendMsgNotice(int msg_id);

	public native int ApproveFlow(int flow_id, int result, String content);

	public native int AddRecordFile(int dialog_id, String file);

	public native String GetVersion();

	public native int ChangeLoginMobile(String arg0);

	public native int AddCommonGroupUsers(int arg0, String arg1, String arg2);

	public native int CreateSchema(String content, String arg1);

	public native int IsPictureFile(String filename);

	public native int ModifyCommonGroupUsers(int group_id, String name);

	public native int ModifyGroup(String groupID,String GroupName,String Creator,int GroupType,int MemberNum);

	public native int CreateGroupChat(String groupID,String GroupName,String Creator,int GroupType,int MemberNum);
	public native String CreateFileUrl(String args);

	public native int UrlFileExist(String url);

	public native int CountItem(String sql);


	public native boolean NativeInit(Context context);

	public native int PhoneVisible(int array_index, int visible);

	public native String GetFileServer(String args);

	public native String UrlFilePath(String file_id);

	public native String NewZipFile(String sFileName);

	public native int ReleasetChairman();

	public native int MakeAnswer(int nAnswerMode, int nDialogID,
			int type, Object v);

	public native int MakeCall(String szCalled, int nMode, int type, Object v);

	public native int SupportCompanyTooMuch();

	public native int UnReadCallTimes();


	public native int GetFlowManager(int arg0, int arg1);

	public native int GetApproveAuth();

	public native int DontUseSipServer();

	public native int AuthServiceCreate(int service_id);

	public native int SetMsgShowType(int args1);


	public native int GetMsgShowType();

	public native int AddPictrueFile(int dialog_id, String image_filename);

	public native int GetCompany();
	
	public native int GetCompanyFile();

	public native int FlowFinish(int flow_id, int result, String content);

	public native int GroupForbidExit(int groupID);

	public native int GroupMode(int args1);

	public native int MuteSpeak(int flow_id, int type);

	public native int FlowCancel(int flow_id, String content);

	public native int ClearUnReadCall();

	public native String DecodeArgument(String value, String args);

	public native int GetConfInfo(String confID);

	public native int IsFlowManager(int iUserID);

	public native int SetApnsToken(String sArgv1, String sArgv2, String sArgv3);

	public native int SetQRUserInfo(String arg0);

	public native int FlowCloseCar(int flow_id, String km, String cost,
			String closetime);

	public native int RemoveFlowText(int flow_id);

	public native int CreateCommonGroup(String name, String member);

	public native int RepeatSendMsgBoard(int len);

	public native String GetGroupName(String group_id);

	public native int CancelCall(int dialog_id);

	public native int ModifyCommonGroupName(int group_id, String name);

	public native int GroupTop(String group_id, int top);

	public native int TopUser(int dialog_id, int top, int user_id);

	public native int TopDepartment(int dialog_id, int top);

	public native String GetDepartmentDisplay(int depart_id);

	public native String GetDepartmentDisplayAll(int depart_id);

	public native int GetCollection();

	public native int AddCollection(int type, String title, String describe,
			String content, int size, String suffix, String source, String url,
			int user_id, int flag);

	public native int GetLoginDevice();

	public native int IsDeviceLogin(int index);

	public native int CreateRemind(String strtext, String strFieldJson,
			int iImportantLevel, int strRemindTime, int strSetString);

	public native int SendRemind(int iSchID);

	public native int CreateModifySchema(int iSchID, String strFieldJson,
			String strFileJson);

	public native int RepeatSendRemind(int iSchID);

	public native int SendModifySchedule(int iSchID);

	public native int RevokeSchedule(int iSchID);

	public native int FWConfSummary(int iConfID, String strContent,
			String strAppendUser);

	public native int ApproveMsgNews(int iNewsID, int iResult,
			String strApproveComment);

	public native int RepeatSendMsgNews(int iNewsID);

	public native int AppendConfNoticeUser(int iNoticeID, String strAppendUser);

	public native int AddDriver(int iUserID);

	public native int SetFlowParam(int iFlowID, int iParamID, String strParam);

	public native int SetFlowIntParam(int iFlowID, int iParamID, int iParam);

	public native int SetScheduleParam(int iSchID, int iParamID, String strParam);

	public native int SetScheduleIntParam(int iSchID, int iParamID, int iParam);

	public native int SetRecvDepartment(int iSchID, String strDepartID);

	public native int ApproveConfLeave(int iNoticeID, int iResult,
			String strApproveComment);

	public native int CreateConfNoticeSummary(int iConfID, String strTitle,
			String strContent, String cSupervisor, String cDrafter,
			String cRemark, String cNoticeOtherType, int iShowAttendUserSign,
			int iAllowAttachFile);

	public native int FWMsgNotice(int iNoticeID, String strDepartID,
			String strUserID);

	public native String GetConfNoticeLeave(int iNoticeID);

	public native String AccountToUserID(String account);

	public native int AddBlackDevice(String deviceId);

	public native int AddCar(String carNum, int carType, int seatCount,
			String carModel, String carColor, int driverId, String remark);

	public native int AddCarLimit(int carId, String limit);

	public native int AnswerOpenVideo(int dialog_id, int answer, Object view);

	public native int CheckPasswordFormat(String password, int type, int level);

	public native int CheckVersion();

	public native int CloseVideo(int dialog_id);

	public native int CreateDialogID();

	public native int CreateGroup(String groupID,String GroupName,String Creator,int GroupType,int MemberNum);

	public native int CreateMsgNews(String content, String title, int len,
			int priority, String recvUsers, int type);

	public native int CreateTable();

	public native int CreateTelNotice(String content, int type, int times,
			int interval, String recvUsers);

	public native String CreateWebUrl(String url, int type);

	public native String DecodeFileUrl(String url, int type, int size);

	public native int DeleteMessage(int msg_id);

	public native int DeleteNotice(int notice_id);

	public native int DownloadCompanyInfo(String account, int compid, String path);

	public native int DownloadFile(String url, String file, int fileID, int type);

	public native String EncodeCommonGroupUsers();

	public native int GetGroupInfo();

	public native void GetOfflineMsg();

	public native int GetRemindDetail(int iSchID, String detail);

	public native int InviteToConf(String users);

	public native int IsGroupManager(String groupID, String userID);

	public native int LeaveGroup(String groupID);

	public native int MaxCreateGroup();

	public native int MaxGroupMemeber();

	public native int RejectAnswer(int nDialogID, int nRejectReason);

	public native int RemCollection(int collection_id);

	public native int RemoveCar(String carNum);

	public native int RemoveCarLimit(int carId);

	public native int RemoveCommonGroup(int group_id);

	public native int RemoveDriver(int iUserID);

	public native int RepeatSendConfNoticeSummary(int iConfID);

	public native int RepeatSendMsg(int msg_id);

	public native int RepeatSendTelNotify(int notify_id);

	public native int RequestChairman();

	public native int RevokeMsg(int msg_id);

	public native int RevokeMsgBoard(int board_id);

	public native int RevokeMsgNews(int iNewsID);

	public native int RevokeTelNotify(int notify_id);

	public native int RmBlackDevice(String deviceId);

	public native int SeeMessage(String msg_id);

	public native int SendConfNoticeSummary(int iConfID);

	public native int SendDtmf(int dialog_id, String digits);

	public native String SendLoginCheckCode(String mobile, int type,
			String verifycode);

	public native int SendMsgNews(int iNewsID);

	public native int SendSchedule(int iSchID);

	public native int SendTelNotice(int notify_id);

	public native int SendTelNotifyReply(int notify_id, int result, String content);

	public native int SetDraft(int draft_id);

	public native int SetRemindItem(int iSchID, int itemIndex, String value, int type);

	public native int SetSystemType(int type);

	public native int SetUseCompID(int nCompID);

	public native int StartCommonGroupUsers();

	public native int SupportService(int service_id);

	public native String Test();

	public native int UpdateCamera(int camera);

	public native int UploadUserLogo(String filename);



	/**
	 * Created during class initialisation and used by every static method here. Its two Handler
	 * fields are built in this constructor call, so they bind to the Looper of the thread that
	 * first initialises the class, and that thread must have a Looper or construction fails.
	 */
	static private QihuaJni qihuaJni = new QihuaJni();
	/**
	 * Incremented by DBExecSql on every call.
	 */
	private int sqlnum = 0;
	public QIhuaAPP qIhuaAPP = null;
	/**
	 * Message code that mhHandler checks to end a pending login.
	 */
	private final int FLAG_LOGIN_REQUEST = 100;
	

	/**
	 * Reset to 0 by releaseJniConnect, as is m_bInit.
	 */
	public int loginStateFinsh = 0;

	public int m_bInit = 0;
	/**
	 * Keyed by the decimal text of each callback's hashCode; see addCallback for what that means
	 * for duplicates.
	 */
	public HashMap<String, CommonCallBack> callbackMap = new HashMap<String, CommonCallBack>();

	/**
	 * Copies the database file to test.db at the root of external storage when the file exists,
	 * otherwise only logs; UseDatabase calls it only when Constent.ISDEBUG holds. A
	 * FileNotFoundException is caught and printed.
	 */
	private static void copyDb(String src) {
		try {
			File file = new File(src);
			if (file.exists()) {
				FileHelper.copyFile(src, Environment
						.getExternalStorageDirectory()
						+ "/test.db");
			} else {
				MLog.i("tag", "copy fail");
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

	}
	

	/**
	 * Derives the database name from account and company: a non-zero company id is appended after
	 * a dash, so account abc with id 7 becomes abc-7, while id 0 leaves abc. Returns SetDatabase's
	 * result for the full path.
	 */
	public int UseDatabase(String compName,int compId) {
		compName=compId!=0?compName+"-"+String.valueOf(compId):compName;
		String svm_log = getDbPath(compName);
		if (Constent.ISDEBUG) {
			copyDb(svm_log);
		}

		DebugUtils.writeLog("useDataBase "+svm_log);

		int ret = SetDatabase(svm_log);
		MLog.i("aaa", "DatabasePath : "+svm_log);
		return ret;

	}

	/**
	 * Prefixes Debug or release according to Constent.ISDEBUG and appends .db, so abc-7 maps to
	 * Debugabc-7.db or releaseabc-7.db, resolved by QIhuaAPP.getDbFilePath; the two modes
	 * therefore keep separate files.
	 */
	public static String getDbPath(String compName) {
		return Constent.ISDEBUG?QIhuaAPP.getDbFilePath("Debug"+compName+".db") :QIhuaAPP.getDbFilePath("release"+compName+".db");
	}

	/**
	 * Called by UseDatabase with the full path built by getDbPath.
	 */
	public native int SetDatabase(String dataBase);

	public native long JNIDBExecSql(String sql);


	/**
	 * Sends device brand, model, OS release and device id, then opens the database for the company
	 * last saved for this account, and only after that passes account, password and server address
	 * before MakeLogin. SetUseCompID is skipped when no company was saved, which reads back as 0.
	 * Returns 1 regardless of what the native calls return.
	 */
	public int LoginToServer(String accounts, String pwd) {
		String release = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		String mobileBrand =Build.MANUFACTURER;
		MLog.i("aaa", "mobileBrand== "+ mobileBrand);
		MLog.i("aaa","mobileModel== "+Build.MODEL);
		MLog.i("aaa", "mobileVersion== "+ Build.VERSION.RELEASE);
		SetMobileInfo(mobileBrand, model, release);
		SetDeviceID(DeviceUtil.getUniqueId(QIhuaAPP.getInstance()));
		int compId = Save.getCompID(QIhuaAPP.getInstance(), accounts);
		UseDatabase(accounts, compId);
		if (compId != 0) {
			SetUseCompID(compId);
		}
		SupportCompanyTooMuch();
		SetUserInfo(accounts, pwd);
		// Server address and port come from Constent and are set just before MakeLogin, after
		// every other setting.
		qihuaJni.SetServerInfo(Constent.getIp(), Constent.getPort());
		MakeLogin();
		return 1;
	}
	
	/**
	 * Every message type goes to JNISendMsgFile with the same arguments, except that for type 6 a
	 * readable picture's size replaces arg3; when the size can't be read, the caller's arg3 is
	 * sent as given.
	 */
	public int SendMsgFile(String username, String filename, int msgtype, String arg3, int arg4, int arg5, int arg6) {
		if (msgtype == 6){
			// picture messages carry their size as "WxH"
			String tmp = GetPictrueSize(filename);
			if(tmp != ""){
				arg3 = tmp;
			}
			MLog.i("aaa", "==font="+arg3);
			return JNISendMsgFile(username, filename, msgtype, arg3, arg4, arg5, arg6);
		}
		else
		{
			return JNISendMsgFile(username, filename, msgtype, arg3, arg4, arg5, arg6);
		}	
	}
	
	/**
	 * inJustDecodeBounds reads only the image header, so no pixels are allocated and the
	 * dimensions arrive in outWidth and outHeight. A 1920 by 1080 image gives 1920x1080; a zero
	 * width or height gives the empty string.
	 */
	public String GetPictrueSize(String filepath) {
		BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, option);
        
        int picture_x=option.outWidth;
        int picture_y=option.outHeight;
        String outpath="";
        if(picture_x==0||picture_y==0)
        {
        	return outpath;
        }
        
		outpath = String.valueOf(picture_x) + "x" + String.valueOf(picture_y);
		
		return  outpath;
	}

	/**
	 * Scales a picture toward a size computed natively. If CalculatePictureX and CalculatePictureY
	 * leave both sides unchanged, the original path is returned untouched; otherwise the picture
	 * is decoded subsampled, turned upright by its EXIF orientation, written as a quality-50 JPEG
	 * under sendfilename in the app data directory, and that path is returned. If the full decode
	 * yields no bitmap, the original path is returned, and any throwable is rethrown unchecked.
	 */
	public String ChangePictureSize(String path, String sendfilename,int size_x, int size_y,int angle) {
		BitmapFactory.Options option = null;
		try {
			option = new BitmapFactory.Options();
			option.inDither = false;
			option.inPurgeable = true;
			option.inInputShareable = true;
			option.inTempStorage = new byte[32 * 1024];
			option.inJustDecodeBounds= true;
			Bitmap src = BitmapFactory.decodeFile(path,option);
			// picture_x holds the height and picture_y the width, so both calculations below
			// receive the width first and the height second.
			int picture_x = option.outHeight;
			int picture_y = option.outWidth;

			int new_x=qihuaJni.CalculatePictureX(picture_y, picture_x, size_x);
			int new_y=qihuaJni.CalculatePictureY(picture_y, picture_x, size_y);
			// new_x is compared with the width and new_y with the height.
			if (new_x == picture_y && new_y == picture_x) {
				return path;
			}
			
			File dir = new File(QIhuaAPP.getInstance().getAppDataDir());
			File bmpfile = new File(dir, sendfilename);
			sendfilename=QIhuaAPP.getInstance().getAppDataDir()+sendfilename;
			String bmpname=sendfilename;
			if(!bmpfile.exists())
			{
				bmpfile.createNewFile();
			}

			
			// inSampleSize is computed while option still holds the bounds from the first decode;
			// clearing inJustDecodeBounds next makes the second decodeFile return pixels.
			option.inSampleSize = caculateInSampleSize(option,(float)new_x,(float)new_y);
			option.inJustDecodeBounds= false;
			src = BitmapFactory.decodeFile(path,option);
			
			angle=readPictureDegree(path);
			
		    if(src!=null)
			{
				src = rotaingImageView(angle, src);
				try {
					FileOutputStream out = null;
					out = new FileOutputStream(bmpname);
					// Quality 50; the file was created above if absent, and opening the stream
					// overwrites any earlier content.
					src.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				path=bmpname;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		
		return path;
	}
	
	/**
	 * Returns a new bitmap rotated by angle degrees with filtering; for 90 or 270 the width and
	 * height swap. The source bitmap is not recycled here.
	 */
	public  Bitmap rotaingImageView(int angle, Bitmap bitmap) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	    		bitmap.getHeight(), matrix, true);
	}
	
    /**
     * Returns 1 when either requested side is 0 or the image already fits both. Otherwise each
     * side's ratio is rounded and the smaller one kept. Example: 3000 high by 4000 wide against
     * 1000 by 1000 gives round(3.0)=3 and round(4.0)=4, so 3 is returned.
     */
    public  final static int caculateInSampleSize(final BitmapFactory.Options options , float reqWidth , float reqHeight) {
        
        final int _height = options.outHeight;
        final int _width = options.outWidth;
        
        int inSampleSize = 1;
        
        if(reqHeight != 0 && reqWidth != 0 && (_height > reqHeight || _width > reqWidth))
        {                       
            // Dividing an int by a float is float division, so nothing is truncated before
            // Math.round: a height of 3000 against 800 gives round(3.75)=4.
            inSampleSize = Math.round(_height / reqHeight);
            final int temp = Math.round( _width / reqWidth );

            inSampleSize = inSampleSize >= temp ? temp : inSampleSize;
        }
        
        return inSampleSize;
    }
    
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a normal, mirrored or missing
	 * orientation, and any IOException while reading, give 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * ChangePictureSize calls this with width, height and the target, and compares the result with
	 * the current width.
	 */
	public native int CalculatePictureX(int x, int y, int size);

	public native int CalculatePictureY(int x, int y, int size);

	/**
	 * ChangePictureQuality re-encodes at quality 30 unless this returns 0.
	 */
	public native int IsChangePicture(String filepath);
	
	/**
	 * An upright copy at quality 100 is always written first to rota.jpg in the app data
	 * directory, replacing the copy from the last call. That copy is returned when IsChangePicture
	 * gives 0 or type is 2. Otherwise a quality-30 JPEG under sendfilename is returned. If writing
	 * rota.jpg fails, the original path is carried forward. A picture that cannot be decoded is
	 * returned as it is.
	 */
	public  String ChangePictureQuality(String path, String sendfilename,
			int type) {
		BitmapFactory.Options options = null;
		try {

			options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[32 * 1024];

			// RGB_565 stores 2 bytes per pixel instead of 4, halving the decoded bitmap's memory
			// at the cost of any alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			FileInputStream fs = new FileInputStream(path);
			Bitmap src = null;

			// The stream is closed right after decoding; a null result means the file could not be
			// decoded as an image.
			src = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
			fs.close();
			if (src == null) {
				return path;
			}
			int angle = readPictureDegree(path);
			src = rotaingImageView(angle, src);
			
			// Starts as the original path, so if writing rota.jpg fails below, IsChangePicture and
			// the return both see the unrotated original.
			String bmpname = path;

			try {
				FileOutputStream out = null;
				File dir = new File(QIhuaAPP.getInstance().getAppDataDir());
				String rotaname = QIhuaAPP.getInstance().getAppDataDir()+"rota.jpg";
				File bmpfile = new File(dir, "rota.jpg");
				if (bmpfile.exists()) {
					bmpfile.delete();
				}
				bmpfile.createNewFile();
				out = new FileOutputStream(rotaname);
				src.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				bmpname = rotaname;

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// type 2 skips the quality-30 pass even when IsChangePicture asks for it.
			if (IsChangePicture(bmpname) == 0 || type == 2) {
				return bmpname;
			}

			File dir = new File(QIhuaAPP.getInstance().getAppDataDir());
			File bmpfile = new File(dir, sendfilename);
			sendfilename = QIhuaAPP.getInstance().getAppDataDir()+sendfilename;
			if(!bmpfile.exists())
			{
				bmpfile.createNewFile();
			}

			try {
				FileOutputStream out = null;
				out = new FileOutputStream(sendfilename);
				src.compress(Bitmap.CompressFormat.JPEG, 30, out);
				out.flush();
				out.close();
				// The bitmap is recycled only on this path, after its last use.
				src.recycle();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return sendfilename;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public native int SendConfMsg(String arg0);

	public native int CreateMsgBoard(String RecverList,String Context,int len,String createtime);

	public native int SendMsgBoard(int flow_id);

	public native int DropGroup(String groupid);

	public native int GroupChangeManager(String groupid, String GroupName);

	public native int SetRecordFile(int dialog_id, String recordfile,int record_time,int path);

	public native int GetUserShow();

	public native int SendLogFile(String Compid,int userid);

	public native int MediaClear(String filename);


	/**
	 * Called by OpenVideo(String) and by ReceiveMessage for event 100015.
	 */
	public native int MediaSetup(String filename);

	public native int UpdateMedia(String filename, String filePath,
			String conversationID);

	public native int GetRingType();
	public native int SetRingType(int type);
	public native int SetVolume(int nLevel);


	

	/**
	 * Called once by InitJni with the stored level or the chosen default.
	 */
	public native int InitVolume(int volume);

	public native int SetFileDir(String arg0);

	public native int SetVersion(String args, int type);

	public native int DisplayGroup(int groupid, String groupname);

	public native int ReCallTelNotify(String callid, int arg1);

	public native int GetGroupMsgShowType(String groupID);

	public native int GroupAddUser(String arg0, String arg1);

	public native int GroupDelUser(String arg0, String arg1);

	public native int GroupAnswer(String groupID, int answer);

	public native int SendMsgNotice(int iNoticeID);

	public native int RevokeMsgNotice(int iNoticeID);
	
	public native int GetCommonUse();
	public native int AddCommonUse(String name);
	public native int RemCommonUse(String name);
	
	public native String  CreateGroupAccount(int groupid);
	
	

	public native int GetServerWakeMode();
	
	public native int GetHistoryMessage();
	
	public native int SetNoticeExtInfo(int notice_id, int extPosition,
	        String RecvAddr,
	        String RecvEndAddr,
	        String strStartTime,
	        String strEndTime,
	        int SelMode,
	        int iReferenceType);
	
	
	public native int FetchTelNotifyResult(int notty_id);
	
	
	public native int WriteCall(String name, String number, String result);  

	
	public native int ChangePhoneExt(String phoneExt);
	
	
	public native int SetRecvUsers(int notice_id, String recvUsers);	
	public native int ModifyMsgNotice(int notice_id, String content);
	

	public native int UpResultTelNotify(int notify_id,int result);

	/**
	 * Ends a pending login: a FLAG_LOGIN_REQUEST message whose obj is a Long equal to
	 * loginRequestCount clears isLogining, so a message carrying another count is ignored. The
	 * null check avoids unboxing null; the comparison unboxes, so a Long of 3 against a count of 3
	 * matches. ReceiveMessage also posts its callback and UI work onto this handler.
	 */
	public Handler mhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLAG_LOGIN_REQUEST:
				Long loginCount = (Long) msg.obj;
				if (null != loginCount && loginRequestCount == loginCount) {
					if (isLogining) {
						isLogining = false;
					}
				}
				break;
			}
		}
	};
	/**
	 * Cleared by mhHandler when counts match and by releaseJniConnect.
	 */
	private boolean isLogining = false;
	private long loginRequestCount = 0;
	

	/**
	 * Because the key is the hashCode text, adding the same callback twice keeps a single entry,
	 * and two distinct callbacks with equal hash codes share one slot, the later replacing the
	 * earlier. removeCallBack removes whatever entry has the same hash code.
	 */
	public void addCallback(CommonCallBack callBack) {
		callbackMap.put("" + callBack.hashCode(), callBack);
	}

	public void removeCallBack(CommonCallBack callBack) {
		callbackMap.remove("" + callBack.hashCode());
	}

	/**
	 * Stops the native program and clears the init flags so the next InitJni call runs its full
	 * body again; System.loadLibrary ignores repeat loads of a library this class loader has
	 * already loaded.
	 */
	public void releaseJniConnect() {
		isLogining = false;
		qihuaJni.ExitPorgram();
		qihuaJni.m_bInit = 0;
		qihuaJni.loginStateFinsh = 0;
		m_bInitJni = false;
	}


	// queues a native event so that ReceiveMessage runs on the handler's thread
	public void HanderRecvMsg(int methodid,int statues, int dialogID, String fellowuri,String args,String arg3) {
		// A Message holds two ints and one object, so the three strings travel together in a
		// QihuaArg.
		QihuaArg arg = new QihuaArg();
		arg.m_Arg1 = fellowuri;
		arg.m_Arg2 = args;
		arg.m_Arg3 = arg3;
		Message msg = new Message();
		msg.what = methodid;
		msg.arg1 = statues;
		msg.arg2 = dialogID;
		msg.obj = arg;
		// sendMessage returns at once; ReceiveMessage runs when the handler's Looper reaches the
		// message, in the order messages were sent.
		handler.sendMessage(msg);
	}
	
	/**
	 * Unpacks what HanderRecvMsg packed and calls ReceiveMessage on this handler's thread; obj
	 * must be a QihuaArg, since its fields are read without a null check.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			 int methodid = msg.what;
			 int statues = msg.arg1;
			 int dialogID = msg.arg2;
			 QihuaArg arg=(QihuaArg)msg.obj;
			 String arg1=arg.m_Arg1;
			 String arg2=arg.m_Arg2;
			 String arg3=arg.m_Arg3;
			
			ReceiveMessage(methodid, statues, dialogID, arg1, arg2, arg3);
		}
	};

	/**
	 * Dispatches one native event by id. The two file-progress ids go only to chatMessageListener;
	 * every other id is first handed to all CommonCallBacks, then checked separately for 100007,
	 * then routed to one branch of the else-if chain, and finally checked for 100007 and 100015. A
	 * null listener is skipped, so an event whose listener is unset has no effect through that
	 * branch.
	 */
	public void ReceiveMessage(int methodid,int statues, int dialogID, String fellowuri,String args,String arg3) {
		if (methodid == 100206) {
			if(chatMessageListener!=null){
				// Progress is forwarded only for multiples of 10: a status of 40 reaches the
				// listener, 37 does not.
				if (statues%10==0) {
					chatMessageListener.sendMessageFileProgress(dialogID,statues);	
				}	
			}
			
		} else if (methodid == 100207) {
			if(chatMessageListener!=null){
				if (statues%10==0) {
					chatMessageListener.GetMessageFileProgress(dialogID,statues);
				}			
			}						
		}else{
		if (callbackMap.size() > 0) {
			// A copy taken here is walked on a fresh thread, so callbacks added or removed meanwhile
			// do not break the walk. Each callback is posted to mhHandler and runs on the handler's
			// thread in map iteration order, not in registration order.
			final List<CommonCallBack> callbacks = new ArrayList<CommonCallBack>(callbackMap.values());
			// The thread only posts. mhHandler and handler share one Looper, so when
			// ReceiveMessage is reached through handler, every callback runs after ReceiveMessage
			// has returned.
			new Thread() {
				public void run() {
					try {
						for (final CommonCallBack tempCallback : callbacks) {
							// Null values in the map are skipped.
							if (tempCallback != null) {
								mhHandler.post(new Runnable() {
									public void run() {
										tempCallback.HanderRecvMsg(methodid,statues,
												dialogID, fellowuri,args,arg3);
									}
								});

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		

		// Checked outside the else-if chain, so it runs in addition to that chain; the toast is
		// shown from mhHandler's thread.
		if (methodid == 100007) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mhHandler.post(new Runnable() {

						@Override
						public void run() {
							qIhuaAPP.showDeletedAccountToast();
						}
					});

				}
			}).start();

		}
		// A new message: the chat listener gets the dialog id, and the list and information
		// refreshes happen only while InformationActivity reports itself visible.
		if (methodid == 100203) {
			if (chatMessageListener != null) {
				chatMessageListener.AddMessage(dialogID);
			}
			
			if (InformationActivity.isActivityVisible&&messageListLitener!=null) {
				messageListLitener.DataRefrush();
			}
			if (InformationActivity.isActivityVisible && informationJniCallBack != null) {
				informationJniCallBack.RequstMessage();

			}
		} else if (methodid == 100202 || methodid == 100201) {
			// SendFailStatuas gets 1 for these two ids and 0 for the next pair.
			if (chatMessageListener != null) {
				chatMessageListener.SendFailStatuas(dialogID,1);
			}
		} else if (methodid == 100208 || methodid == 100209) {
			if (chatMessageListener != null) {
				chatMessageListener.SendFailStatuas(dialogID,0);
			}
		} else if (methodid == 100101) {
			// Runs on mhHandler's thread and picks one of three outcomes: a call into the
			// conference this user is in is answered at once; without audio recording access a
			// toast is shown and the call is rejected; otherwise conference info is requested and
			// the call screen starts with the caller, video flag and dialog id.
			mhHandler.post(new Runnable() {
				public void run() {
					// Appending an empty string turns a null fellowuri or GetCurConfID result into
					// the text null instead of passing null on.
					if (IsConfCall(fellowuri + "") == 1 && IsMyConf(GetCurConfID() + "") == 1) {
						MakeAnswer(1, dialogID, 0, 0);
					}
					else if(!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance()))
					{
						ConUtil.showToast(context, "无法接听网络电话，请确认录音权限是否已经打开");
						QihuaJni.getInstance(null).RejectAnswer(dialogID, 0);						
					}
					else
					{
						GetConfInfo(fellowuri + "");
						Intent intent = new Intent(context, TongHuaActivity.class);
						// NEW_TASK is needed because context is the one stored by InitJni, not
						// necessarily an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("calling", fellowuri);
						intent.putExtra("video", args);
						intent.putExtra("dialog_id", dialogID);
						context.startActivity(intent);
						
					}
				}
				});
		} else if (methodid == 100413) {
			mhHandler.post(new Runnable() {
				public void run() {
				}
			});

		} else if (methodid == 200208) {
			// RequsetTeam and RequseNewTeam run on a new background thread, not on the handler's
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (informationJniCallBack != null) {
						informationJniCallBack.RequsetTeam();
					}
					if (myPhoneListJniListener != null) {
						myPhoneListJniListener.RequseNewTeam();
					}
				}
			}).start();
		} else if (methodid == 100006) {
			if (verUpdateLitener != null) {
				verUpdateLitener.CallBackMessage(methodid, statues,
						dialogID, fellowuri, args,arg3);
			}

		} else if (methodid == 200202) {
			if (creatgroupListener != null) {
				creatgroupListener.statuas(statues, fellowuri);
			}
		} else if (methodid == 100004) {
			if (messageCompanyLitener != null) {
				messageCompanyLitener.CallBackMessage(methodid, statues,
						dialogID, fellowuri, args, arg3);
			}
		} else if (methodid == 100401 || methodid == 200306 || methodid == 100402
				|| methodid == 100404 || methodid == 100412 || methodid == 100405) {
			// The id is passed twice, as both of MeetStartMessage's first two arguments; 10078
			// below does the same.
			if (meetStartLitener != null) {
				meetStartLitener.MeetStartMessage(methodid, methodid, statues,
						dialogID, fellowuri, args, arg3);
			}
		} else if (methodid == 100409) {
			Log.w("ceshi", "huiyi");
			if (meettConfLitener != null) {
				meettConfLitener.MeettConf(methodid, statues, dialogID,
						fellowuri, args, arg3);
			}
		} else if (methodid == 10078) {
			if (meetStartLitener != null) {
				meetStartLitener.MeetStartMessage(methodid, methodid, statues,
						dialogID, fellowuri, args, arg3);
			}
		} else if (methodid == 100306 || methodid == 200206 || methodid == 200205
				|| methodid == 100307) {
			if (chatMessageListener != null) {
				chatMessageListener.SendAddTeam(methodid, statues, dialogID,
						fellowuri,args,arg3);
			}
		} else if (methodid == 100005) {
            // kickOut runs on mhHandler's thread; 100005 passes 1 and the next branch, 100010,
            // passes 0.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            qIhuaAPP.kickOut(1);
                        }
                    });

                }
            }).start();

        }else if (methodid == 100010) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            qIhuaAPP.kickOut(0);
                        }
                    });

                }
            }).start();
        }
        else if (methodid == 200002 && statues == 14) {

            Log.w("ceshi","JniMessage._EVENT_RES_LOGIN fuwudaoqi");
			// The kick-out with 3 happens only when a past login is recorded and both the saved
			// name and password are non-empty; otherwise this event changes nothing here.
			boolean ever_logged = Save.isLogged(qihuaJni.context);
			String uriString = Save.getUserInforName(qihuaJni.context);
			String getpwString = Save.getUserInforPw(qihuaJni.context);
			if(ever_logged && !TextUtils.isEmpty(uriString) && !TextUtils.isEmpty(getpwString)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                qIhuaAPP.kickOut(3);
                            }
                        });

                    }
                }).start();
            }

        }else if(methodid==200002&&statues==18){
            // Statuses 18 and 19 of the same id, and id 100027, map to showLoginForbidden with 0,
            // 1 and 2; these run directly on the current thread, not through a post.
            qIhuaAPP.showLoginForbidden(0);

        }else if(methodid==200002&&statues==19){
            qIhuaAPP.showLoginForbidden(1);
        }else if(methodid==100027){
            qIhuaAPP.showLoginForbidden(2);
        }else if(methodid==100028){
            // forceLogout gets the uri and args strings exactly as they came from native code.
            qIhuaAPP.forceLogout(fellowuri,args);
        }

		// Also outside the else-if chain: 100007 is only logged here, and 100015 hands arg3 to
		// MediaSetup.
		if (methodid == 100007) {
			Log.d("test", "JniMessage._EVENT_REPORT_REMOVEMYSELF");
		} else if (methodid == 100015) {
			MediaSetup(arg3);
		}
		}

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged;
		// the method never returns normally, and its RuntimeException return type only lets
		// callers write throw before the call.
		throw (T) thrown;
	}
	
}
