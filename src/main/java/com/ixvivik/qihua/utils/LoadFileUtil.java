/*
 * Downloads a message or company file through the native layer while a modal progress dialog is
 * shown, then opens the file once it is saved. Each load method first tries to open an existing
 * local copy and only starts a download when there is none, keeping the id returned by GetMsgFile.
 * Progress arrives through the listener callback, is posted onto the handler and is matched
 * against that id; a value of 1000 means the download is done. The constructor takes over the
 * native listener slot, and release gives it back only if this instance still holds it.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.CompanyFile;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;

import java.io.File;

public class LoadFileUtil implements ChatMessageListener{
	private Context context;
	private QihuaJni mQihuaJni;
	/**
	 * Id of the running download; -1 until a download has started.
	 */
	private int loadFileId = -1;
	private ApprovalDao dbSevice;
	private AlertDialog alertDialog;
	private ProgressBar fileProgress;
	private Button fileCancel;
	private Handler handler;
	private boolean downloadComplete = false;
	private CompanyFile companyfile;
	/**
	 * Set to 1 by the image overload; a value of 1 stops a finished download from being written
	 * back to the database.
	 */
	private int type = 0; // 0.file  1.点击cell加载的图片
	/**
	 * The value 100 also stops the database update on completion.
	 */
	private int saveType;
	private String path;

	public LoadFileUtil(Context context, QihuaJni qihuaJni, ApprovalDao dbSevice, Handler handler, int saveType) {
		this.context = context;
		this.mQihuaJni = qihuaJni;
		this.dbSevice = dbSevice;
		this.handler = handler;
		// Replaces whichever listener was set before, so only the most recent LoadFileUtil gets
		// progress events.
		this.mQihuaJni.chatMessageListener = this;
		this.saveType = saveType;

	}

	public void setChatMessageListener(ChatMessageListener listener) {
		this.mQihuaJni.chatMessageListener = listener;
	}

	public void loadFile(CompanyFile file, String path){
		this.path = path;
		this.companyfile = file;
		//file 下载
		if(TextUtils.isEmpty(file.localpath)){
			File f = new File(this.path);
			if(f.exists()){
				// An existing file at the target path gets a timestamped name instead of being
				// overwritten.
				this.path = Utility.addTimestampToPath(this.path);
			}
			showOpenFileDialog();
			loadFileId = mQihuaJni.GetMsgFile(file.filepath, this.path, 1);
		}else{
			//查看文件是否存在，一般情况下取消下载不会走此代码
			if(!canOpenFile(this.path)){
				showOpenFileDialog();
				loadFileId = mQihuaJni.GetMsgFile(file.filepath, this.path, 1);
			}
		}
	}

	/**
	 * Only type 1 does anything, and it needs both a path and a url that are not empty.
	 */
	public void loadFile(int type, String msg_filer_url, String path){
		this.path = path;
		this.type = type;
		//图片下载
		if(type == 1){
			if(!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(msg_filer_url)){
				//查看图片是否存在，一般情况下取消下载不会走此代码
				if(!canOpenFile(this.path)){
					showOpenFileDialog();
					loadFileId = mQihuaJni.GetMsgFile(msg_filer_url, this.path, 1);
				}
			}
		}
	}

	public void release(){
		try {
			cancelFile();
			if(alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
			if(mQihuaJni.chatMessageListener == this)
				mQihuaJni.chatMessageListener = null;
			// A second call reaches a null handler; that exception is caught and logged here.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		} catch (Exception e) {
			MLog.i("tag", "LoadFileUtil release exception:"+e);
		}
	}
	private void showOpenFileDialog() {
		if(alertDialog == null){
			// The dialog is built once and reused; show runs before setContentView because the
			// custom layout is placed on the window the dialog has already created.
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.show();
			// Only the cancel button can close the dialog.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.qihua_loadfile_dialog);
			fileProgress = (ProgressBar)window.findViewById(R.id.file_progress);
			fileCancel = (Button)window.findViewById(R.id.file_cancel);
			fileCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelFile();
					alertDialog.dismiss();

				}
			});
		}else{
			alertDialog.show();
		}
		reset();
	}

	private void reset(){
		downloadComplete = false;
		fileProgress.setProgress(1);
	}

	/**
	 * 查看文件是否存在，并打开
	 * @param fileAbsPath
	 * @return 是否存在
	 */
	private boolean canOpenFile(String fileAbsPath) {
		boolean haveFile = new FileUtils().isFilePathExist(fileAbsPath);
		if(haveFile){
			Utility.OpenFile(fileAbsPath, QIhuaAPP.getInstance());
		}

		return haveFile;
	}

	private void cancelFile(){
		// Cancels only a download that has started and has not finished.
		if(loadFileId != -1 && downloadComplete == false){
			mQihuaJni.CancelFile(loadFileId);
			downloadComplete = false;
			fileProgress.setProgress(1);
		}
	}

	@Override
	public void GetMessageFileProgress(final int id, final int progress) {
		MLog.i("tag","file loader :"+id+" progress:"+progress);
		// The callback is handed to the handler before any view is touched, and events for other
		// download ids are ignored.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(loadFileId == id){
					if(progress == 1000){
						downloadComplete = true;
						if(LoadFileUtil.this.type != 1 && LoadFileUtil.this.saveType != 100){
							companyfile.localpath = path;
							dbSevice.updateCompanyFilePath(companyfile.id.intValue(), path);
						}
						if(alertDialog != null && alertDialog.isShowing())
							alertDialog.dismiss();

						canOpenFile(path);
					}else{
						// Progress runs up to 1000, so 450 shows as 45 on the bar.
						fileProgress.setProgress(progress/10);
					}
				}
			}
		});

	}

	@Override
	public void sendMessageFileProgress(int id, int progress) {
	}

	@Override
	public void AddMessage(int id) {

	}

	@Override
	public void SendFailStatuas(int arg0, int arg1) {
	}

	@Override
	public void SendAddTeam(int methodid, int status, int dialogID, String arg1, String arg2, String arg3) {

	}

	public void loadFileBS(String msg_file_url, String path){
		this.path = path;
		//file 下载
		if(!TextUtils.isEmpty(msg_file_url)){
			if(msg_file_url.startsWith("file://")){
				canOpenFile(msg_file_url.substring("file://".length()));
			}else{
				//查看文件是否存在，一般情况下取消下载不会走此代码
				if(!canOpenFile(this.path)){
					showOpenFileDialog();
					loadFileId = mQihuaJni.GetMsgFile(msg_file_url, this.path, 1);
				}
			}
		}

	}
}
