/*
 * Shows one saved collection item: text, image, file, audio or video. onCreate runs initData,
 * initViews, then showContent. initData reads the CollectInfo extra, prefers the database copy,
 * and computes the local path and remote URL that the later steps use. Files and videos download
 * through the native GetMsgFile, which returns a task id; progress arrives in
 * GetMessageFileProgress because the activity registers as chatMessageListener, and a cancel
 * arrives in HanderRecvMsg. Audio is fetched into the image loader's disk cache and played from
 * there by AudioRecorder2Mp3Util, while playHandler ticks the progress.
 */
package com.ixvivik.qihua.soft.collect;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.TouchImageView;

import java.io.File;

public class CollectDetailActivity extends BaseActivity implements View.OnClickListener,
		ChatMessageListener,AudioRecorder2Mp3Util.OnStateChangedListener {
	
	/**
	 * Starts as the intent's "collect" extra and is replaced by the database copy when one exists
	 * for its id.
	 */
	private CollectInfo collectInfo;
	private TextView titleText;
	private ImageView userIcon;
	private TextView userName;
	private TextView timeText;
	private TextView msgText;
	private TouchImageView collectImage;
	private LinearLayout fileLayout;
	private TextView fileNameText;
	private Button fileCheckButton;
	private LinearLayout fileDownloadLayout;
	private ProgressBar fileProgress;
	private Button fileCancelButton;
	private LinearLayout audioLayout;
	private TextView audioDurationText;
	private ProgressBar audioProgress;
	private ImageView soundImage;
	private FrameLayout videoLayout;
	private ImageView videoImage;
	private Bitmap videoThumb;
	
	private AudioRecorder2Mp3Util audioRecorder;//音频播放
	/**
	 * -1 means no task has started or the last one was cancelled. Otherwise it holds the native
	 * task id that progress and cancel messages are matched against.
	 */
	private int downloadTaskId = -1; //下载文件标识
	/**
	 * Set true only when progress reaches 1000, and never set back to false.
	 */
	private boolean downloadDone = false; //是否下载完成
	private String localFilePath = ""; //本地文件路径
	private String remoteUrl = ""; //远程文件url
	private DisplayImageOptions displayOptions;//音频文件下载设置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first, because initViews and showContent read collectInfo and
		// localFilePath.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_detail);
		initData();
		initViews();
		showContent();
	}

	private void initData() {
		displayOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
			.showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		collectInfo=(CollectInfo) getIntent().getSerializableExtra("collect");
		// The stored copy can carry a filepath that updateCollectionPath saved after an earlier
		// download.
		CollectInfo c = dbSevice.getCollection(collectInfo.id);
		if(c != null){
			collectInfo = c;
		}
		// Lets the native side deliver download progress here; onDestroy clears it.
		mQihuaJni.chatMessageListener = this;
		
		audioRecorder = new AudioRecorder2Mp3Util();
		audioRecorder.setOnStateChangedListener(this);
		String rootPath = Utility.CreatSdcard()+ "/collect/";
		File audioFile = new File(rootPath);
		if(!audioFile.exists()||audioFile.isFile()){
			audioFile.mkdirs();
		}
		if(collectInfo != null){
			// File items (type 2) take their local name from subject, all others from content.
			if(collectInfo.type == 2){
				localFilePath = rootPath +FileUtils.UrlFileName(collectInfo.subject); 
			}else{
				localFilePath = rootPath +FileUtils.UrlFileName(collectInfo.content); 
			}
			// The remote URL is the server address from buildFileUrl followed by the content path.
			remoteUrl = buildFileUrl(collectInfo.content)+collectInfo.content;
		}
	}

	private void initViews() {
		titleText=(TextView) findViewById(R.id.title_layout_title);
		titleText.setText("详情");
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		userIcon=(ImageView) findViewById(R.id.user_icon);
		userName=(TextView) findViewById(R.id.user_name);
		timeText=(TextView) findViewById(R.id.time);
		msgText=(TextView) findViewById(R.id.collect_msg);
		collectImage=(TouchImageView) findViewById(R.id.collect_image);
		fileLayout=(LinearLayout) findViewById(R.id.collect_file);
		fileNameText=(TextView) findViewById(R.id.file_name);
		fileCheckButton=(Button) findViewById(R.id.file_check);
		fileDownloadLayout=(LinearLayout) findViewById(R.id.collect_file_download);
		fileProgress=(ProgressBar) findViewById(R.id.file_progress);
		fileCancelButton=(Button) findViewById(R.id.file_cancel);
		audioLayout=(LinearLayout) findViewById(R.id.collect_audio);
		audioDurationText=(TextView) findViewById(R.id.audio_duration);
		audioProgress=(ProgressBar) findViewById(R.id.audio_progress);
		soundImage=(ImageView) findViewById(R.id.sound_image);
		videoLayout=(FrameLayout) findViewById(R.id.collect_video);
		videoImage=(ImageView) findViewById(R.id.video_image);
		
		
		// peername wins; user.Name fills in only when peername is empty and the account is found
		// locally. An unknown account keeps the layout's default icon.
		String name=collectInfo.peername;
		UserInfor user = dbSevice.getUserByAccount(collectInfo.peeruser);
		if(user!=null){
			Glide.with(QIhuaAPP.getInstance())
			.load(QIhuaAPP.getImageUrl(user.user_icon)+user.user_icon)
			.placeholder(R.drawable.moren_icon)
			.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
			.into(userIcon);
			if(TextUtils.isEmpty(name)){
				name=user.Name;
			}
		}
		userName.setText(name);
		timeText.setText(StringUtils.getNewsData(collectInfo.createtime));
	}
	
	private void showContent() {
		if(collectInfo == null){
			finish();
			return;
		}
		// Type 0 is text, 1 image, 2 file, 3 audio and 4 video. Any other type leaves every
		// section hidden.
		switch (collectInfo.type) {
		case 0:// 文字
			msgText.setVisibility(View.VISIBLE);
			msgText.setText(collectInfo.content);
			break;
		case 1:// 图片
			collectImage.setVisibility(View.VISIBLE);
			Glide.with(QIhuaAPP.getInstance())
			.load(QIhuaAPP.getImageUrl(collectInfo.content)+collectInfo.content)
			.placeholder(R.drawable.pic_default_round)
			.into(collectImage);
			break;
		case 2:// 文件
			fileLayout.setVisibility(View.VISIBLE);
			fileNameText.setText(FileUtils.UrlFileName(collectInfo.subject));
			fileCheckButton.setOnClickListener(this);
			fileCancelButton.setOnClickListener(this);
			break;
		case 3:// 语音
			audioLayout.setVisibility(View.VISIBLE);
			soundImage.setOnClickListener(this);
			audioDurationText.setText(collectInfo.duration+"\"");
			break;
		case 4:// 视频
			videoLayout.setVisibility(View.VISIBLE);
			videoLayout.setOnClickListener(this);
			// Shows a thumbnail only if the video was already downloaded to localFilePath.
			showVideoThumb();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_check:
			checkFile();
			break;
		case R.id.file_cancel:
			cancelDownload();
			break;
		case R.id.sound_image:
			playAudio(audioRecorder, buildFileUrl(collectInfo.content)+collectInfo.content);
			break;
		case R.id.collect_video:
			downloadVideo();
			break;
			
		case R.id.title_layout_leftRel:
			// Any download still running is cancelled before the activity closes.
			cancelDownload();
			finish();
			break;
		}
	}
	
	/**
	 * Does nothing unless the local file exists. It grabs a frame, scales it to 207×117 dp into
	 * videoThumb (recycled in onDestroy) and releases the retriever even on failure. The progress
	 * handler calls it again once a video finishes downloading.
	 */
	private void showVideoThumb(){
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			File file = new File(localFilePath);
			if (file.exists()) {
				media.setDataSource(localFilePath);
				videoThumb = media.getFrameAtTime();
				MLog.i("aaa", "video image:" + file.toString());
				
				videoThumb = ThumbnailUtils.extractThumbnail(videoThumb, Utility.dip2px(QIhuaAPP.getInstance(), 207.0F), Utility.dip2px(QIhuaAPP.getInstance(), 117.0F));
				videoImage.setImageBitmap(videoThumb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void downloadVideo() {
		// Ignores taps while a download is in flight. After completion, after a cancel, or before
		// any start, it opens the local copy or starts a new download.
		if(downloadTaskId != -1 && !downloadDone){
			return;
		}
		if(!openLocalFile()){
			downloadTaskId = mQihuaJni.GetMsgFile(remoteUrl, localFilePath, 1);
		}
	}
	
	private void checkFile(){
		// An empty filepath means nothing has been downloaded yet. If a file already sits at
		// localFilePath, a timestamped path is used instead so it isn't overwritten.
		String tempPath = collectInfo.filepath;
		if(TextUtils.isEmpty(tempPath)){
			File file = new File(localFilePath);
			if(file.exists()){
				localFilePath = Utility.addTimestampToPath(localFilePath);
			}
			fileDownloadLayout.setVisibility(View.VISIBLE);
			fileCheckButton.setVisibility(View.GONE);
			downloadTaskId = mQihuaJni.GetMsgFile(remoteUrl, localFilePath, 1);
			// Kept in memory right away; it reaches the database only when the download completes.
			collectInfo.filepath = localFilePath;
		}else{
			// A stored path is opened if the file is still there, and downloaded again to the same
			// path if not.
			localFilePath = tempPath;
			FileUtils f = new FileUtils();
			boolean blr = f.isFilePathExist(tempPath);
			if(blr){
				Utility.OpenFile(tempPath, this);
			}else{
				fileDownloadLayout.setVisibility(View.VISIBLE);
				fileCheckButton.setVisibility(View.GONE);
				downloadTaskId = mQihuaJni.GetMsgFile(remoteUrl, localFilePath, 1);
			}
			collectInfo.filepath = localFilePath;
		}
	}
	
	/**
	 * Returns true only when the file existed and was handed to Utility.OpenFile.
	 */
	private boolean openLocalFile(){
		boolean isHave = false;
		FileUtils f = new FileUtils();
		boolean blr = f.isFilePathExist(localFilePath);
		if(blr){
			Utility.OpenFile(localFilePath,QIhuaAPP.getInstance());
			isHave = true;
		}
		return isHave;
	}
	
	private void cancelDownload(){
		// Only a started, unfinished task is cancelled, so calling this on back and again in
		// onDestroy is harmless.
		if(downloadTaskId != -1 && !downloadDone){
			mQihuaJni.CancelFile(downloadTaskId);
		}
	}

	@Override
	public void AddMessage(int msgId){
	}

	@Override
	public void sendMessageFileProgress(int messageid, final int code) {
		
	}
	
	@Override
	public void GetMessageFileProgress(final int code, final int progress) {
		// The update is posted through mHandler, and only progress for the current task id is
		// applied.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(downloadTaskId == code){
					// 1000 marks completion; any other value is divided by 10 for the bar, so 450
					// sets it to 45.
					if(progress == 1000){
						fileDownloadLayout.setVisibility(View.GONE);
						fileCheckButton.setVisibility(View.VISIBLE);
						downloadDone = true;
						if(collectInfo.type == 4){
							showVideoThumb();
						}
						if(collectInfo.type == 2){
							dbSevice.updateCollectionPath(collectInfo.id, localFilePath);
						}
						// After completion the file opens automatically, for videos as well as
						// files.
						openLocalFile();
					}else{
						fileProgress.setProgress(progress/10);
					}
				}
			}
		});
	}

	@Override
	public void SendFailStatuas(int code, int uiStatus) {
	}
	
	/**
	 * 播放音频文件
	 */
	private void playAudio(final AudioRecorder2Mp3Util player,final String path) {
		// The URL goes through ImageLoader so its bytes land in the disk cache. Both the failure
		// and success callbacks look the URL up there and play the cached file, so playback works
		// whenever the bytes were cached, whatever the decode result. With no cached file, a toast
		// is shown.
		ImageLoader.getInstance().loadImage(path,
				null, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String paramString, View paramView) {
					}

					@Override
					public void onLoadingFailed(String url,View paramView, 
							FailReason paramFailReason) {
						File localFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
						if(localFile != null){
							player.startPlayback2(localFile.getAbsolutePath());
						}else{
							Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onLoadingComplete(String paramString,View paramView, Bitmap paramBitmap) {
						File localFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(paramString, ImageLoader.getInstance().getDiskCache());
						if(localFile != null){
							player.startPlayback2(localFile.getAbsolutePath());
						}else{
							Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
						}
					}
					
					
				});
	}

	 /**
	  * Grows by 100 on each tick while playing; reset on IDLE_STATE and on onError.
	  */
	 private int playedMillis = 0;
	 private Handler playHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Each tick reschedules itself only while the player is in PLAYING_STATE, so
	        	// pausing or stopping ends the loop.
	        	if(audioRecorder.state()==AudioRecorder2Mp3Util.PLAYING_STATE){
	        		playedMillis+=100;
		        	 updateAudioProgress();
			         playHandler.sendEmptyMessageDelayed(2, 100);
	        	}
	        };
	 };
	 
	/**
	 * Example: duration 12 and playedMillis 3500 give 3 seconds played, 9 left, and 3500*100/12000
	 * = 29 percent.
	 */
	private void updateAudioProgress() {
		int duratioonSeconds = Integer.valueOf(collectInfo.duration);
		int playedSeconds = playedMillis / 1000;
		int lastDuration = duratioonSeconds-playedSeconds;
		if(lastDuration<0){
			lastDuration=0;
		}
		// A zero duration shows the bar full instead of dividing by zero.
		int playedPercent = duratioonSeconds > 0 ? playedMillis*100/(duratioonSeconds*1000) : 100;
		if(playedPercent>100){
			playedPercent = 100;
		}
		audioDurationText.setText(lastDuration+"\"");
		audioProgress.setProgress(playedPercent);
	}

	@Override
	public void onStateChanged(int state) {
		switch (state) {
		case AudioRecorder2Mp3Util.IDLE_STATE:
			// Idle restores the full duration and the play icon; pause only swaps the icon.
			audioDurationText.setText(collectInfo.duration+"\"");
			playedMillis=0;
			audioProgress.setProgress(0);
			soundImage.setImageResource(R.drawable.collect_audio_play);
			break;
		case AudioRecorder2Mp3Util.PLAYING_STATE:
			// Starts the progress tick loop. Pausing keeps playedMillis, and only
			// IDLE_STATE or an error resets it.
			playHandler.sendEmptyMessageDelayed(2, 100);
			soundImage.setImageResource(R.drawable.collect_audio_pause);
			break;
		case AudioRecorder2Mp3Util.PAUSE_STATE:
			soundImage.setImageResource(R.drawable.collect_audio_play);
			break;
		}
	}

	@Override
	public void onError(int code) {
		audioDurationText.setText(collectInfo.duration+"\"");
		playedMillis=0;
		audioProgress.setProgress(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any download and unregisters the listener so native callbacks stop reaching this
		// activity. It then recycles the thumbnail and shuts the player, logging any exception.
		cancelDownload();
		mQihuaJni.chatMessageListener = null;
		if(videoThumb != null && !videoThumb.isRecycled()){
			videoThumb.recycle();
		}
		try {
			if(audioRecorder!=null){
				// Playback is stopped only when playing or paused, and close then runs
				// either way.
				if(audioRecorder.state()==AudioRecorder2Mp3Util.PLAYING_STATE){
					audioRecorder.stopPlayback();
				}else if(audioRecorder.state() == AudioRecorder2Mp3Util.PAUSE_STATE){
					audioRecorder.stopPlayback();
				}
				audioRecorder.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void HanderRecvMsg(int hanndleType, int talkid, int Handle, String From, String To, String Content) {
		super.HanderRecvMsg(hanndleType, talkid, Handle, From, To, Content);
		switch (hanndleType) {
		// Only a message whose Handle equals downloadTaskId and whose talkid is nonzero counts.
		// File items also get a toast and have their button and bar restored.
		case 100204://收藏文件 取消下载的文件
			if(collectInfo.type == 2 && Handle == downloadTaskId && talkid != 0){
				Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
				fileDownloadLayout.setVisibility(View.GONE);
				fileCheckButton.setVisibility(View.VISIBLE);
				fileProgress.setProgress(0);
			}
			if(Handle == downloadTaskId && talkid != 0){
				// Clearing the id lets downloadVideo and cancelDownload treat the task as gone.
				downloadTaskId = -1;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void SendAddTeam(int addTeam, int operationType, int state,
			String contentId, String value, String faceUrl) {
		
	}

	/**
	 * 生成文件服务地址
	 */
	public String buildFileUrl(String url) {
		String serPortString = mQihuaJni.GetFileServer(""+url);
		return "http://"+serPortString;
	}
}
