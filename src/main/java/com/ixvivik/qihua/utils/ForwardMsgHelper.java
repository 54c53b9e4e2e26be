/*
 * Forwards a stored chat message to another account after the user confirms it in a dialog.
 * sendMsg refuses to forward to the current user, shows a shortened preview from getMsgContent,
 * and on confirmation sends by message type through QihuaJni. Text is sent directly. File, video,
 * image and sound messages are sent from an existing local file, or from a copy of an earlier
 * download or disk-cached file. Image and sound copies run on a background thread before sending.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ForwardMsgHelper {
	private Context context;
	public QihuaJni mQihuaJni;
	private FileUtils fileUtils;
	public ForwardMsgHelper(Context context,QihuaJni mQihuaJni) {
		this.context = context;
		this.mQihuaJni = mQihuaJni;
		fileUtils = new FileUtils();
	}

	/**
	 * 发送转发消息
	 * 
	 * @param account
	 * @param msg
	 * @param fromPerson
	 * @param callback
	 */
	public void sendMsg(final String account, final Message msg,
			String fromPerson, final ForwardMsgCallback callback) {

		if (QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account.equals(account)) {
			// 不可以转发给自己
			new CommonAlertDialog().show("提示", "不能转发消息给自己", "", "确定",
					null, context);
			return;
		}

		// 发给其他人
		if(fromPerson.length()>=6){
			// A name of 6 or more characters is cut to its first 6 followed by "···", so a name of
			// exactly 6 characters also gets the ellipsis.
			fromPerson = fromPerson.substring(0, 6) + "···";
		}
		String content = getMsgContent(msg);
		new CommonAlertDialog().show("发送到  "+ fromPerson, content, "取消", "发送",
				new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(boolean value) {
						if (value) {

							// Types 0, 5 to 8 are handled. Any other type sends nothing, but the
							// callback below still runs.
							if (msg.msgtype.intValue() == 0) {
								mQihuaJni.SendMsgIM("" + account, msg.content,
										0, "");

								Toast.makeText(context, "已发送", Toast.LENGTH_LONG)
										.show();
							} else if (msg.msgtype.intValue() == 5
									|| msg.msgtype.intValue() == 8) {
								sendFileVideoMsg(account, msg,
										1);

							} else if (msg.msgtype.intValue() == 6) {
								sendImageMsg(account, msg,
										1);
							} else if (msg.msgtype.intValue() == 7) {
								sendSoundMsg(account, msg,
										1);
							} 
							// The callback runs once the user confirms, even if a sub-method only
							// showed "file does not exist" or is still copying on its thread.
							if (callback != null) {
								callback.callback(account, msg);
							}
						}
					}
				}, context);
	}

	/**
	 * 获取要转发的消息内容
	 * 
	 * @param msg
	 * @return
	 */
	private String getMsgContent(Message msg) {
		String content = "";
		if (msg.msgtype.intValue() == 0) {
			// Text of 17 or more characters is previewed as its first 17 characters plus "···".
			// For example, 20 characters show the first 17. Unlisted types give an empty preview.
			if (msg.content.length() < 17) {
				content = msg.content;
			} else {
				content = msg.content.substring(0, 17) + "···";
			}
		} else if (msg.msgtype.intValue() == 5) {
			content = "[文件]";
		} else if (msg.msgtype.intValue() == 6) {
			content = "[图片]";
		} else if (msg.msgtype.intValue() == 7) {
			content = "[音频]";
		} else if (msg.msgtype.intValue() == 8) {
			content = "[视频]";
		}
		return content;
	}

	/***
	 * 发送 视频和文件
	 * */
	private void sendFileVideoMsg(String account, Message msg, int flag) {
		// Fallback location is the download folder plus the last URL segment of filepath, as
		// produced by FileUtils.UrlFileName.
		String fullfilepath = fileUtils.Path() + "/qihua/downloder/"
				+ FileUtils.UrlFileName(msg.filepath);
		if (fileUtils.isFilePathExist(msg.localpath)) {
			mQihuaJni.SendMsgFile(account, msg.localpath,
					msg.msgtype, "", 0, 1, flag);
		} else if (fileUtils.isFilePathExist(fullfilepath)) {
			mQihuaJni.SendMsgFile(account, fullfilepath, msg.msgtype,
					"", 0, 1, flag);
		}else{
			Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 发送 图片
	 * */
	private void sendImageMsg(final String account,final Message msg, final int tag) {
		// The cache key must be rebuilt exactly the way the image was loaded, as the file server
		// for the content plus the content, for findInCache to find the cached file.
		String imgUrl = "http://" + mQihuaJni.GetFileServer("" + msg.content)
				+ msg.content;
		final File imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache());
		final String tempPath = tempFilePath(msg.filepath);
		if (fileUtils.isFilePathExist(msg.localpath)) {
			mQihuaJni.SendMsgFile(account, msg.localpath,
					msg.msgtype, "", 0, 1, tag);
		} else if (imageFile != null && imageFile.exists() && tempPath != null) {
            new Thread(new Runnable() {
            	public void run() {
            		copyFile(
            				imageFile,
            				tempPath);
            		if (new File(tempPath).exists()) {
            			mQihuaJni.SendMsgFile(
            					account,
            					tempPath, msg.msgtype, "", 0, 1, tag);
            		}
            	}
            }).start();
		}else{
			Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}	
	/**
	 * 发送 音频
	 * */
	private void sendSoundMsg(final String account,final Message msg, final int tagImage) {
		String imgUrl = "http://" + mQihuaJni.GetFileServer("" + msg.content)
				+ msg.content;
		final File imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache());
		final String tempPath = tempFilePath(msg.filepath);
		if (fileUtils.isFilePathExist(msg.localpath)) {
			// Integer.valueOf throws NumberFormatException if duration is not a decimal integer.
			mQihuaJni.SendMsgFile(account, msg.localpath,
					msg.msgtype, "", Integer.valueOf(msg.duration), 1, tagImage);
		} else if (imageFile != null && imageFile.exists() && tempPath != null) {
            new Thread(new Runnable() {
            	public void run() {
            		copyFile(
            				imageFile,
            				tempPath);
            		if (new File(tempPath).exists()) {
            			mQihuaJni.SendMsgFile(
            					account,
            					tempPath, msg.msgtype, "", Integer.valueOf(msg.duration), 1, tagImage);
            		}
            	}
            }).start();
		}else{
			Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}
	private String tempFilePath(String filepath) {
		// filepath is appended unchanged after "temp-". If the canonical result falls outside the
		// download folder, for example because filepath contains "../", null is returned and the
		// caller shows the missing-file toast.
		String path = fileUtils.Path() + "/qihua/downloder/" + "temp-" + filepath;
		try {
			// The trailing separator stops a sibling folder whose name merely starts with
			// "downloder" from passing the prefix test.
			String base = new File(fileUtils.Path() + "/qihua/downloder/").getCanonicalPath() + File.separator;
			if (new File(path).getCanonicalPath().startsWith(base)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	private void copyFile(File oldfile,  String newPath) { 
		int bytesum = 0; //读取的字节总数 
		int byteread = 0; //读取的字节数 
		// An existing destination is left as it is, so a temp copy made by an earlier forward is
		// reused without copying again.
		if ((new   File(newPath)).exists()) {
            return;
        }
	   InputStream inStream = null;
	   FileOutputStream fs = null;
	   boolean failed = false;
	   try { 
		if (oldfile.exists()) { //文件存在时 
		  inStream = new FileInputStream(oldfile); //读入原文件 
		  fs = new FileOutputStream(newPath); 
		  byte[] buf = new byte[1444];  
		  while ( (byteread = inStream.read(buf)) != -1) { 
			bytesum += byteread; //字节数文件大小 
			System.out.println(bytesum); 
			fs.write(buf, 0, byteread); 
		  } 
		  fs.close();
		} 
	   } 
	   catch (Exception e) { 
		e.printStackTrace(); 
		failed = true;
	   }   
	   finally {
		if (inStream != null) {
			try { inStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		if (fs != null) {
			try { fs.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	   }
	   // On any exception the partial destination is deleted, so the exists() check afterwards
	   // does not send a truncated file.
	   if (failed) {
		new File(newPath).delete();
	   }
	}
	public interface ForwardMsgCallback {
		public void callback(String account,Message msg);
	}
}
