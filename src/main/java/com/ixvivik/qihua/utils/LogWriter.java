/*
 * Writes diagnostics to two text files in the log folder, each entry headed by a timestamp and a
 * device string that is built once when the singleton is created. Error text is written only when
 * the error file does not exist yet, so the file keeps the first error until it is removed.
 * Request records are appended on every call. Both writers are synchronized on the shared
 * instance, because they reuse the same writer and date format fields.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	private Writer mWriter;
	private SimpleDateFormat df;
	private static LogWriter logWriter;
	private static String deviceInfo = "";

	/**
	 * The context is read only on the first call, to build deviceInfo; later calls ignore it.
	 */
	public static LogWriter getInstance(Context context){
		if(logWriter == null){
			logWriter = new LogWriter();
			deviceInfo = getMobileInfo(context);
		}
		return logWriter;
	}
	private LogWriter(){}

	@SuppressLint("SimpleDateFormat")
	public synchronized void printErr(String msg) {
		try {
			FileHelper.creatDir(Constent.LogPath);
			File file = new File(Constent.LogPath + "errorlog.txt");
			// 仅在日志文件新建时写入
			if (!file.exists()) {
				if (file.createNewFile()) {
					df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
					mWriter = new BufferedWriter(new FileWriter(file, true),
							2048);
					mWriter.write("createTime：\n");
					mWriter.write(df.format(new Date()) + "\n");
					mWriter.write("deviceInfo：\n");
					mWriter.write(deviceInfo + "\n");
					mWriter.write("Exception:\n");
					mWriter.write(msg + "\n");
					mWriter.write("\n\n\n");
					mWriter.flush();
					mWriter.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return;
	}

	public synchronized void printRequest(int msgid, int status, int dline_id,String l1, String l2, String l3) {
		try {
			FileHelper.creatDir(Constent.LogPath);
			File file = new File(Constent.LogPath + "requestlog.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
			mWriter = new BufferedWriter(new FileWriter(file, true),
					2048);
			mWriter.write("createTime：\n");
			mWriter.write(df.format(new Date()) + "\n");
			mWriter.write("deviceInfo：\n");
			mWriter.write(deviceInfo + "\n");
			mWriter.write("Request:\n");
			// The request fields go on a single line, separated by underscores:
			// "methodid:7_status:0_dialogid:3_arg1:...".
			mWriter.write("methodid:" + msgid);
			mWriter.write("_status:" + status);
			mWriter.write("_dialogid:" + dline_id);
			mWriter.write("_arg1:" + l1);
			mWriter.write("_arg2:" + l2);
			mWriter.write("_arg3:" + l3);
			mWriter.write("\n\n\n");
			mWriter.flush();
			mWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//设备品牌、型号、版本号
	private static String getMobileInfo(Context context){
		// Produces "BRAND:<brand>_MODEL:<model>_VERSION:<versionName>".
		StringBuffer sb = new StringBuffer();
		try { 
			sb.append("BRAND:"+Build.BRAND);
			sb.append("_MODEL:"+Build.MODEL);
			sb.append("_VERSION:"+getVersionInfo(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	//获取版本号
	private static String getVersionInfo(Context context){
		String version;
		try {
			PackageInfo packInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to a fixed "version unknown" text when the package lookup fails.
			version = "版本号未知";
		} 
		return version;
	}

}
