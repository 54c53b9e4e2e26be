/*
 * Backs a list of either sent reminders (type 1) or received ones (any other type) and plays each
 * row's voice clip. getView binds each row through bindSent or bindReceived. Both of these share
 * bindRemindInfo for the source label and clock icon, and bindAudio for the play button. A play
 * tap runs stopPlayback and then playAudio, which starts the recorder on a local file or downloads
 * it first, with onFileDownloaded starting playback afterwards. Recorder state callbacks drive a
 * 100 ms handler loop that advances the shared progress fields and repaints only the playing row.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemindAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener {

	/**
	 * Adapter index of the row whose clip is playing or downloading; bindAudio compares every row
	 * against it, and stopPlayback sets it to -1.
	 */
	private int playingPosition = 999;
	/**
	 * Percent of the clip played, kept between 0 and 100 by updateProgress and shown by bindAudio
	 * and refreshProgressView.
	 */
	private int progressPercent = 0;
	/**
	 * Elapsed playback time, advanced by 100 on each handler tick rather than read from the
	 * player.
	 */
	private int playedMillis = 0;
	/**
	 * File handed to the recorder; kept in a field so onFileDownloaded can start the same file
	 * once its download finishes.
	 */
	private String playPath = "";

	private List<Sendremind> sentList = new ArrayList<>();
	private List<Recvremind> receivedList = new ArrayList<>();
	private int listType;
	private RemindActivity activity;
	private QihuaJni qihuaJni;
	/**
	 * Popup entries, rebuilt with a single delete entry each time a menu opens; the listeners
	 * below match the tapped entry by its text.
	 */
	private ArrayList<String> receivedMenu = new ArrayList<>();
	private ArrayList<String> sentMenu = new ArrayList<>();
	/**
	 * Row the open popup refers to, set by showSentMenu or showReceivedMenu before the popup is
	 * shown.
	 */
	private Sendremind selectedSent;
	private Recvremind selectedReceived;
	private int defaultAudioDuration = 0;// 默认提醒语音时长
	private String defaultAudioPath;// 默认提醒语音路径

	/**
	 * Deleting from the sent popup passes flag 1 to the activity, the same call the long-press
	 * dialog makes for sent rows.
	 */
	public ListPopup.ClickItemListener sentMenuListener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			if (sentMenu.get(position).equals("删除")) {
				activity.onSentRemind(selectedSent, 1);
			}
		}
	};

	/**
	 * Received rows are deleted with flag 0, matching the long-press path.
	 */
	public ListPopup.ClickItemListener receivedMenuListener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			if (receivedMenu.get(position).equals("删除")) {
				activity.onReceivedRemind(selectedReceived, 0);
			}
		}
	};

	/**
	 * Tick loop for message 2. Each tick reschedules itself while the recorder is in PLAYING_STATE, so
	 * stopPlayback's removeCallbacksAndMessages(null) is what ends it.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
				playedMillis += 100;
				
				// Duration is in seconds for the playing row of whichever list is active;
				// updateProgress turns it into a percentage.
				int duration = listType == 1 ? sentList.get(playingPosition).audioduration
						: receivedList.get(playingPosition).audioduration;
				updateProgress(duration);
				// The next tick is queued before the repaint, so the loop keeps running for as
				// long as the recorder reports playing.
				progressHandler.sendEmptyMessageDelayed(2, 100);
				refreshProgressView();
			}
		};
	};
	private AudioRecorder2Mp3Util recorder;
	private FileUtils fileUtils;
	private ApprovalDao approvalDao;
	private int downloadRequestId;
	private ListView listView;
	private RemindAudioHelper audioHelper;

	public RemindAdapter(RemindActivity activity, QihuaJni qihuaJni, int type, ApprovalDao approvalDao) {
		this.activity = activity;
		this.qihuaJni = qihuaJni;
		this.listType = type;
		this.approvalDao = approvalDao;

		// The adapter listens to its own recorder so that playback end and errors reset the row
		// state through stopPlayback.
		recorder = new AudioRecorder2Mp3Util();
		recorder.setOnStateChangedListener(this);

		fileUtils = new FileUtils();
		// playAudio saves downloaded clips under this directory, so it is created up front.
		File dir = new File(Constent.AUDIO_PATH);
		if (!dir.exists() || dir.isFile())
			dir.mkdirs();

		audioHelper = new RemindAudioHelper(activity);
		// The copy must come first, because getDefaultAudioDuration returns 0 while the default
		// file does not exist.
		audioHelper.copyDefaultAudio();
		defaultAudioDuration = audioHelper.getDefaultAudioDuration(activity);
		defaultAudioPath = RemindAudioHelper.getDefaultAudioPath();
	}

	/**
	 * Only the list matching listType is replaced and the other argument is ignored, so the unused
	 * list may be passed as null.
	 */
	public void setData(List<Sendremind> sentList, List<Recvremind> receivedList) {
		if (listType == 1)
			this.sentList = sentList;
		else if (listType == 0)
			this.receivedList = receivedList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as empty instead of failing.
		if (listType == 1) {
			if (sentList != null)
				count = sentList.size();
		} else {
			if (receivedList != null)
				count = receivedList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return listType == 1 ? sentList.get(position) : receivedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the holder caches the child views once, and every bind below has to
		// reset whatever it sets, since a reused row still carries the previous item's values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_remind_item, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.remind_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.remind_time);
			holder.senderText = (TextView) convertView.findViewById(R.id.remind_senduser);
			holder.sendFailImage = (ImageView) convertView.findViewById(R.id.remind_send_fail);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.remind_send_status);
			holder.arrowLayout = (RelativeLayout) convertView.findViewById(R.id.remind_arrow_rl);
			holder.fromText = (TextView) convertView.findViewById(R.id.remind_from);
			holder.audioLayout = (LinearLayout) convertView.findViewById(R.id.remind_audio);
			holder.soundImage = (ImageView) convertView.findViewById(R.id.sound_image);
			holder.durationText = (TextView) convertView.findViewById(R.id.audio_duration);
			holder.audioProgress = (ProgressBar) convertView.findViewById(R.id.audio_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.arrowLayout.setVisibility(View.GONE);
		if (listType == 1) {
			bindSent(holder, position);
		} else {
			bindReceived(holder, position);
		}
		// The listeners are re-created on every bind so the captured position always matches the
		// row's current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openItem(listType);
			}

			// Routing is by the item's RemindType. Type 1 opens RemindDetailsActivity only for
			// sent items, type 5 opens the telephone-notice detail, and any other type opens the
			// notice URL in WebViewActivity; both lookups use the item's NotifyId.
			private void openItem(int type) {
				if (!FastClickUtil.isFastClick()) {
					Intent intent = new Intent(activity, RemindDetailsActivity.class);
					int remindType = 0;
					int notifyId = 0;
					// Opening a received item first reports it as seen with category 6 and the
					// item's own ID.
					if (type == 0) {
						remindType = receivedList.get(position).RemindType;
						notifyId = receivedList.get(position).NotifyId;
						qihuaJni.SetSeeInfo(6, receivedList.get(position).ID);

					}
					if (type == 1) {
						remindType = sentList.get(position).RemindType;
						notifyId = sentList.get(position).NotifyId;
						intent.putExtra("send", (Serializable) sentList.get(position));
						intent.putExtra("type", 1);
					}
					if (remindType == 1) {
						if (type == 1) {
							activity.startActivity(intent);
						}
					} else if (remindType == 5) {
						TelNotice notice = approvalDao.getNoticeByServId2(notifyId);
						if (notice != null)
							qihuaJni.SetSeeInfo(5, notice.ID);
						// A telephone notice with ID 0 is reported as seen but not opened.
						if (notice != null && notice.ID != 0) {
							Intent intent1 = new Intent(activity, TelNoticeDetailActivity.class);
							intent1.putExtra("TelNotice", notice);
							activity.startActivity(intent1);
						}
					} else {
						Notice notice = approvalDao.getNoticeByServId(notifyId);
						if (notice != null && notice.ID != null && notice.ID != 0) {
							Intent intent1 = new Intent(activity, WebViewActivity.class)
									.putExtra("key_intowebviewpage", notice.URL)
									.putExtra("key_webviewpagetitle", notice.Subject)
									.putExtra("key_compytitle", notice.Type + "").putExtra("data", notice)
									.putExtra("titleType", "tongzhi");
							activity.startActivity(intent1);

						}
					}
				}
			}

		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CommonAlertDialog commomDaiog = new CommonAlertDialog();
				commomDaiog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {

					@Override
					public void onCallBack(boolean isOk) {
						if (isOk) {
							if (listType == 1) {
								Sendremind sendremind = sentList.get(position);
								activity.onSentRemind(sendremind, 1);
							} else {
								Recvremind recvremind = receivedList.get(position);
								activity.onReceivedRemind(recvremind, 0);
							}
						}
					}
				}, activity);

				// Returning true consumes the long press, so the row's click handler does not also
				// open the item.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		public TextView timeText;
		public TextView senderText;
		public ImageView statusImage;
		public RelativeLayout arrowLayout;
		public TextView contentText;
		public TextView fromText;
		public LinearLayout audioLayout;
		public ImageView soundImage;
		public ImageView sendFailImage;
		public TextView durationText;
		public ProgressBar audioProgress;
	}

	public void bindSent(ViewHolder holder, final int position) {
		final Sendremind sendremind = sentList.get(position);
		// The item goes on the duration label's tag because refreshProgressView reads it back from
		// the visible row to compute elapsed time.
		holder.durationText.setTag(sendremind);
		if (sendremind.sendfail == 0)
			holder.sendFailImage.setVisibility(View.GONE);
		else
			holder.sendFailImage.setVisibility(View.VISIBLE);

		// The audio area is hidden when there is no duration or no file, though bindAudio still
		// wires the button with the default clip path.
		if (sendremind.audioduration == 0 || TextUtils.isEmpty(sendremind.audiofile))
			holder.audioLayout.setVisibility(View.GONE);
		else
			holder.audioLayout.setVisibility(View.VISIBLE);
		bindAudio(holder, position, sendremind.audioduration, sendremind.audiofile);
		bindRemindInfo(holder, sendremind.NotifyId, sendremind.RemindType, sendremind.StopTime, sendremind.Subject,
				sendremind.CreateTime, sendremind.SendName);

		holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSentMenu(v, position);
			}
		});

	}

	public void bindReceived(ViewHolder holder, final int position) {
		final Recvremind recvremind = receivedList.get(position);
		holder.durationText.setTag(recvremind);
		holder.sendFailImage.setVisibility(View.GONE);

		// Received rows hide the audio area only for NotifyMethod 1; an empty file falls back to
		// the default clip in bindAudio.
		if (recvremind.NotifyMethod == 1)
			holder.audioLayout.setVisibility(View.GONE);
		else
			holder.audioLayout.setVisibility(View.VISIBLE);
		bindAudio(holder, position, recvremind.audioduration, recvremind.audiofile);
		bindRemindInfo(holder, recvremind.NotifyId, recvremind.RemindType, recvremind.StopTime, recvremind.Subject,
				recvremind.CreateTime, recvremind.SendName);

		holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReceivedMenu(v, position);
			}
		});
		// This runs after bindRemindInfo so the received-style sender line replaces the one that
		// method writes.
		holder.senderText.setText(recvremind.SendName + "发来了一个提醒");

	}

	public void bindRemindInfo(ViewHolder holder, int notifyId, int type, String over, String content, String time,
			String name) {
		// Visibility is reset first because a recycled row may have hidden the icon; types 1 and
		// 2, and type 5 without a stop time, hide it again below.
		holder.statusImage.setVisibility(View.VISIBLE);
		switch (type) {// 提醒来源类型
		case 1:
			holder.fromText.setText("来自提醒");
			holder.statusImage.setVisibility(View.GONE);
			break;
		case 2:
			// Types 2 to 4 look up the notice by server id and add its subject to the label when
			// it is found.
			Notice notice = approvalDao.getNoticeByServId(notifyId);
			if (notice != null)
				holder.fromText.setText("来自通知" + "<" + notice.Subject + ">");
			else
				holder.fromText.setText("来自通知");
			holder.statusImage.setVisibility(View.GONE);
			break;
		case 3:
			Notice notice1 = approvalDao.getNoticeByServId(notifyId);
			if (notice1 != null)
				holder.fromText.setText("来自会议通知" + "<" + notice1.Subject + ">");
			else
				holder.fromText.setText("来自会议通知");
			break;
		case 4:
			Notice notice2 = approvalDao.getNoticeByServId(notifyId);
			if (notice2 != null)
				holder.fromText.setText("来自活动通知" + "<" + notice2.Subject + ">");
			else
				holder.fromText.setText("来自活动通知");
			break;
		case 5:
			TelNotice notice3 = approvalDao.getNoticeByServId2(notifyId);
			if (notice3 != null && TextUtils.isEmpty(notice3.StopTime))// 电话通知的截止时间可能为空
			{
				holder.statusImage.setVisibility(View.GONE);
			}
			if (notice3 != null)
				holder.fromText.setText("来自电话通知" + "<" + notice3.Subject + ">");
			else
				holder.fromText.setText("来自电话通知");
			break;

		default:
			break;
		}
		// The clock is grey when Utility.isEnd reports the stop time as passed, and red otherwise.
		if (Utility.isEnd(over))
			holder.statusImage.setImageResource(R.drawable.clock_grey);
		else
			holder.statusImage.setImageResource(R.drawable.clock_red);
		holder.contentText.setText(content);
		holder.timeText.setText(StringUtils.getNewsData(time));
		holder.senderText.setText(name + "发出了一个提醒");
	}

	public void bindAudio(ViewHolder holder, final int position, final int audiodurationInt, String audiofileStr) {
		final String audiofile;
		// 如果语音文件路径为空，就使用默认
		if (TextUtils.isEmpty(audiofileStr)) {
			audiofile = defaultAudioPath;
		} else {
			audiofile = audiofileStr;
		}

		holder.durationText.setText(Utility.formatDuration(audiodurationInt));
		// Only the playing row shows progress and the pause icon; other rows are reset explicitly
		// because of view recycling.
		if (position == playingPosition) {
			holder.audioProgress.setProgress(progressPercent);
			holder.soundImage.setImageResource(R.drawable.collect_audio_pause);
		} else {
			holder.audioProgress.setProgress(0);
			holder.soundImage.setImageResource(R.drawable.collect_audio_play);
		}

		holder.soundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止播放
				if (playingPosition == position) {
					stopPlayback();
				} else {
					stopPlayback();
					playingPosition = position;
					playAudio(audiofile);
				}
			}
		});
	}

	private void showSentMenu(View view, int position) {
		selectedSent = sentList.get(position);
		sentMenu.clear();
		sentMenu.add("删除");
		new ListPopup(activity).show(view, sentMenu, sentMenuListener);
	}

	private void showReceivedMenu(View view, int position) {
		selectedReceived = receivedList.get(position);
		receivedMenu.clear();
		receivedMenu.add("删除");
		new ListPopup(activity).show(view, receivedMenu, receivedMenuListener);
	}

	/**
	 * Resets all playback state in one place. It clears the row index and progress, cancels a
	 * pending download, drops queued ticks and delayed starts from the handler, stops the recorder
	 * and repaints the list.
	 */
	public void stopPlayback() {
		playingPosition = -1;
		progressPercent = 0;
		playedMillis = 0;
		if (downloadRequestId != 0)
			qihuaJni.CancelFile(downloadRequestId);
		downloadRequestId = 0;
		progressHandler.removeCallbacksAndMessages(null);
		recorder.stopPlayback();
		notifyDataSetChanged();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Example: a duration of 8 s with playedMillis 2000 gives 2000 * 100 / 8000 = 25; at 8500 ms
	 * the result is 106, clamped to 100. A zero duration yields 0 rather than dividing by zero.
	 */
	private void updateProgress(int duration) {
		int allSeconds = Integer.valueOf(duration);

		if (allSeconds == 0) {
			progressPercent = 0;
			return;
		}

		int passSecConds = playedMillis / 1000;
		if (allSeconds - passSecConds < 0) {

		}

		int percent = playedMillis * 100 / (allSeconds * 1000);

		if (percent <= 100)
			progressPercent = percent;
		else
			progressPercent = 100;

	}

	/**
	 * Updates the playing row's views in place instead of calling notifyDataSetChanged on every
	 * 100 ms tick. It needs setListView to have been called first, and does nothing while the row
	 * is scrolled off screen.
	 */
	private void refreshProgressView() {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();

		// Header rows shift positions. With one header, playingPosition 3 is list position 4, and
		// if the first visible position is 2 that row is child 2.
		int startPosition = listView.getHeaderViewsCount();
		int pos1 = playingPosition + startPosition;

		if (pos1 >= firstVisiblePosition && pos1 <= lastVisiblePosition) {

			View view = listView.getChildAt(pos1 - firstVisiblePosition);
			if (view != null) {
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.audio_progress);
				ImageView iamgeView = (ImageView) view.findViewById(R.id.sound_image);
				TextView textView = (TextView) view.findViewById(R.id.audio_duration);

				if (progressBar != null)
					iamgeView.setImageResource(R.drawable.collect_audio_pause);

				if (iamgeView != null)
					progressBar.setProgress(progressPercent);

				if (textView != null) {
					if (listType == 1) {
						Sendremind sendremind = (Sendremind) textView.getTag();
						// Elapsed seconds are derived from the percentage, so an 8 s clip at 25%
						// shows 2 s.
						textView.setText(Utility.formatDuration(sendremind.audioduration * progressPercent / 100));
					} else {

						Recvremind remind = (Recvremind) textView.getTag();
						textView.setText(Utility.formatDuration(remind.audioduration * progressPercent / 100));
					}
				}
			}

		}
	}


	/**
	 * Builds the server prefix for a file id; playAudio appends the id again after this prefix.
	 */
	public String buildAudioUrl(String fileID) {
		return "http://" + qihuaJni.GetFileServer("" + fileID);
	}

	@Override
	public void onStateChanged(int state) {
		switch (state) {
		// Idle means playback ended, so the row state is cleared; PLAYING_STATE starts the tick loop.
		case AudioRecorder2Mp3Util.IDLE_STATE:
			stopPlayback();
			break;
		case AudioRecorder2Mp3Util.PLAYING_STATE:
			progressHandler.sendEmptyMessageDelayed(2, 100);
			break;
		case AudioRecorder2Mp3Util.RECORDING_STATE:
			break;
		}
	}

	@Override
	public void onError(int code) {
		stopPlayback();
	}

	/**
	 * Resolves where a clip plays from. Paths containing the app cache folder are treated as local
	 * only: they play if present, otherwise the row is cleared with a toast. Any other value is a
	 * server file id mapped to a local file under AUDIO_PATH, except the default clip, which keeps
	 * its own path. A missing file is downloaded there and played later by onFileDownloaded.
	 */
	public void playAudio(String audiofile) {
		if (TextUtils.isEmpty(audiofile)) {
			Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
		} else {
			if (audiofile.equals(defaultAudioPath)) {
				playPath = audiofile;
			}
			if (audiofile.contains("com.ixvivik.qihua/cache")) {
				playPath = audiofile;
				if (new File(playPath).exists()) {
					recorder.startPlayback(playPath);
				} else {
					playingPosition = -1;
					Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!audiofile.equals(defaultAudioPath)) {
					playPath = Constent.AUDIO_PATH + FileUtils.UrlFileName(audiofile);
				}
				if (new File(playPath).exists())
					recorder.startPlayback(playPath);
				else {
					// The request id is kept so stopPlayback can cancel it and onFileDownloaded
					// can match its completion.
					downloadRequestId = qihuaJni.GetMsgFile(buildAudioUrl(audiofile) + audiofile, playPath, 1);
				}
			}
		}
	}

	/**
	 * Stops the recorder only; the row index, progress and queued handler messages are left as
	 * they are.
	 */
	public void release() {
		recorder.stopPlayback();
	}

	/**
	 * Only code 1000 for the current request starts playback. Completions for cancelled or
	 * replaced requests are ignored, because stopPlayback resets downloadRequestId to 0.
	 */
	public void onFileDownloaded(int notifyId, int fileErrCode) {
		if (fileErrCode == 1000) {
			if (notifyId == downloadRequestId) {
				// Posted on progressHandler so that a stopPlayback during the 500 ms delay removes
				// the pending start.
				progressHandler.postDelayed(new Runnable() {
					public void run() {
						recorder.startPlayback(playPath);
					}
				}, 500);
				downloadRequestId = 0;

			}
		}
	}

}
