/*
 * A pop-up voice recorder panel: holding the record button records through AudioRecorder2Mp3Util,
 * and releasing it stops the recording and converts it to MP3 on a worker thread. When that
 * finishes, the panel swaps in a play button and a re-record prompt. One Handler drives a
 * one-second ticker that counts either recording seconds, up to recordTime_MAX, or playback
 * seconds, chosen by the recorder's state value, which playback also writes. Confirm hands the MP3
 * path and length to RecordOkCallback, while cancel or a touch on root_rl hides the panel and
 * deletes any MP3. setActivity must be called before recording starts.
 */
package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.io.IOException;

public class RecordView extends RelativeLayout implements View.OnClickListener {
	private TextView ly_tishi, ly_queren, ly_quxiao;
	private ImageView luyinbtn, bofangluyinbtn;
	private Activity activity;
	private ProgressBar pb;
	/**
	 * These values are written to and read from mRecorder.state(), so recording and playback share
	 * the recorder's single state field; startPlayback sets PLAYING_STATE itself.
	 */
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	private View.OnTouchListener luyinBtnOnTouchListener;
	private AudioRecorder2Mp3Util mRecorder;
	private String fileName;
	private int bofang_time = 0;
	/**
	 * True from a press that starts a recorder until initRecordLayout runs; doActionDown ignores
	 * presses while it is set, and doActionUp uses it to choose between finishing and cancelling.
	 */
	private boolean Soundflag = false;
	private Handler mhHandler = new Handler();
	private String sFileurl;
	/**
	 * Whole seconds counted by manageRecordTime; managePlayTime also ends playback when
	 * bofang_time reaches this value.
	 */
	private int recordTime;// 录音时长
	private MediaPlayer mPlayer = null;
	/**
	 * Stays null until a recording of at least one second has been converted; playback, confirm
	 * and the MP3 cleanup all check it first.
	 */
	private String localpath;// 录音地址
	private boolean canClean = false;
	private AnimationDrawable aDrawable;// 语音播放动画
	private RelativeLayout root_rl, luyin_layout;
	private ImageView record_image_img;
	private TextView record_time, play_or_stop;
	private int recordTime_MAX = 60;
	private RecordOkCallback callback;

	/**
	 * Ensures UP, CANCEL and the automatic stop at the maximum length finish a recording only once
	 * per press; doActionDown clears it.
	 */
	private boolean isExecuteDoActionUp = false;// 是否执行过up方法

	public RecordView(Context context) {
		super(context);
		init(context);
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Each time the panel is shown it is reset, but the MP3 file itself is never deleted here.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			initRecordLayout();// 显示时，重置状态
		}
	}

	public void SetRecordTime_MAX(int recordTime_MAX) {
		this.recordTime_MAX = recordTime_MAX;
	}

	private void init(Context context) {
		mRecorder = new AudioRecorder2Mp3Util();
		// Recordings are stored in the directory of ImageLoader's disk cache; the path already
		// ends in a slash, and createRecorder appends another.
		sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";
		// Hold-to-record: DOWN starts, and both UP and CANCEL stop, so a cancelled gesture still
		// ends the recording. Returning true claims the gesture so that the later UP is delivered
		// here.
		luyinBtnOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						doActionDown();
						break;
					case MotionEvent.ACTION_UP:
						doActionUp();
						break;
					case MotionEvent.ACTION_CANCEL:
						doActionUp();
						break;
				}
				return true;
			}
		};
		LayoutInflater.from(context).inflate(R.layout.qihua_record_view, this);

		ly_tishi = (TextView) findViewById(R.id.tv_luyintishi);
		ly_queren = (TextView) findViewById(R.id.luyin_queding);
		ly_quxiao = (TextView) findViewById(R.id.luyin_quxaio);
		luyinbtn = (ImageView) findViewById(R.id.btn_luyin);
		bofangluyinbtn = (ImageView) findViewById(R.id.btn_bofang_luyin);
		pb = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
		record_time = (TextView) findViewById(R.id.record_time);
		play_or_stop = (TextView) findViewById(R.id.play_or_stop);
		root_rl = (RelativeLayout) findViewById(R.id.root_rl);
		luyin_layout = (RelativeLayout) findViewById(R.id.luyin_layout);
		setListener();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setRecordOkCallback(RecordOkCallback callback) {
		this.callback = callback;
	}

	public AudioRecorder2Mp3Util getRecorder() {
		if (mRecorder == null) {
			mRecorder = new AudioRecorder2Mp3Util();
		}
		return mRecorder;
	}

	/**
	 * Restores the pre-recording look and forgets the last path and duration without deleting any
	 * file; clearing Soundflag lets the next press record again.
	 */
	private void initRecordLayout() {
		localpath = null;
		recordTime = 0;
		record_time.setText("");
		play_or_stop.setText("");
		pb.setProgress(0);
		luyinbtn.setVisibility(View.VISIBLE);
		bofangluyinbtn.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);

		ly_tishi.setTextColor(Color.BLACK);
		ly_tishi.setText("按住录音");
		ly_tishi.setBackgroundResource(R.color.white);
		Soundflag = false;
	}

	private void setListener() {
		// A finger lifted on root_rl closes the panel like cancel, stopping playback and deleting
		// the MP3 if one exists.
		root_rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					setVisibility(View.GONE);
					if (localpath != null) {
						stopPlayback();
						mRecorder.cleanFile(AudioRecorder2Mp3Util.MP3);
					}
				}
				return true;
			}
		});
		luyin_layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every event here keeps touches on luyin_layout from being handled by
				// its parent views.
				return true;
			}
		});
		ly_queren.setOnClickListener(this);
		ly_quxiao.setOnClickListener(this);
		ly_queren.setOnClickListener(this);
		luyinbtn.setOnClickListener(this);
		bofangluyinbtn.setOnClickListener(this);

		luyinbtn.setOnTouchListener(luyinBtnOnTouchListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bofang_luyin:
				playRecord();
				break;
			case R.id.luyin_quxaio:
				pressCancel();
				break;
			case R.id.luyin_queding:
				pressOk();
				break;
			default:
				break;
		}
	}

	/**
	 * Toggles playback of the panel's own recording; starting resets bofang_time and arms the
	 * ticker, while stopping shows the full recorded length again.
	 */
	private void playRecord() {
		if (localpath != null) {
			if (mRecorder.state() == RecordView.PLAYING_STATE) {
				play_or_stop.setText("点击播放");
				stopPlayback();
				mRecorder.setState(RecordView.IDLE_STATE);
				bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
				record_time.setText(recordTime + "\"");
			} else {
				bofangluyinbtn.setBackgroundResource(R.drawable.luyinbuju_bogang);
				startPlayback(localpath);
				play_or_stop.setText("点击停止");
				bofang_time = 0;
				record_time.setText(bofang_time + "\"");
				recordTime();
			}
		}
	}

	/**
	 * Does nothing until a recording exists; playback is stopped first so the player is released
	 * before the caller receives the path and seconds.
	 */
	private void pressOk() {
		if (localpath != null) {
			if (mRecorder.state() == PLAYING_STATE) {
				stopPlayback();
			}
			setVisibility(View.GONE);
			if (callback != null) {
				callback.callback(localpath, recordTime);
			}
		}
	}

	/**
	 * Hides the panel and, if a recording was made, stops playback and deletes its MP3.
	 */
	private void pressCancel() {
		setVisibility(View.GONE);
		if (localpath != null) {
			stopPlayback();
			mRecorder.cleanFile(AudioRecorder2Mp3Util.MP3);
		}
	}

	public void playRecordView(ImageView record_image_img) {
		playRecord(record_image_img, null);
	}

	/**
	 * Plays from an external image such as a message bubble, where a non-empty voicePath takes
	 * precedence over the panel's recording. managePlayTime starts the animation on the first tick
	 * and stops playback when bofang_time reaches recordTime, the panel's last recorded length,
	 * whatever path is playing.
	 */
	public void playRecord(ImageView record_image_img, String voicePath) {
		this.record_image_img = record_image_img;
		String playPath = !TextUtils.isEmpty(voicePath) ? voicePath : localpath;
		if (playPath != null) {
			if (mRecorder.state() == PLAYING_STATE) {
				stopPlayback();
				record_image_img.setBackgroundResource(R.drawable.bofang1);
				mRecorder.setState(IDLE_STATE);
				if (aDrawable != null && aDrawable.isRunning()) {
					aDrawable.stop();
					record_image_img.setBackgroundResource(R.drawable.bofang1);
				}
			} else {
				record_image_img.setImageResource(R.drawable.play_voice_animation);
				aDrawable = (AnimationDrawable) record_image_img.getDrawable();
				startPlayback(playPath);
				recordTime();
				bofang_time = 0;
			}
		}
	}

	/**
	 * Creates a fresh recorder on each press; the current millisecond time is MD5-hashed into a
	 * unique base name, and the recorder writes base.raw and converts it to base.mp3.
	 */
	private void createRecorder() {
		try {
			String wavName = "qihuaSound" + System.currentTimeMillis();
			wavName = new Md5FileNameGenerator().generate(wavName);
			File file = new File(sFileurl + "/" + wavName);
			fileName = file.getAbsolutePath();

			mRecorder = new AudioRecorder2Mp3Util(activity, fileName + ".raw", fileName + ".mp3");
			mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {

				@Override
				public void onStateChanged(int state) {
				}

				// Drops pending ticks, then on the Handler resets the panel and stops, cleans and
				// closes the recorder, so a silent microphone leaves no raw file behind.
				@Override
				public void onError(int error) {
					Toast.makeText(getContext(), "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
					Soundflag = false;

					mhHandler.removeCallbacksAndMessages(null);
					mhHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
							initRecordLayout();
							if (mRecorder != null) {
								mRecorder.stopRecordingAndConvertFile();
								mRecorder.cleanFile(AudioRecorder2Mp3Util.RAW);
								mRecorder.close();
							}
						}
					});

				}
			});
			// canClean is false only before the first recording in this view's lifetime. Every
			// later start cleans the raw file first.
			if (canClean) {
				mRecorder.cleanFile(AudioRecorder2Mp3Util.RAW);
			}
			// Removing pending callbacks first drops any ticker or delayed post-recording update
			// left from earlier use, so only the new ticker chain runs.
			mhHandler.removeCallbacksAndMessages(null);
			mRecorder.startRecording();
			recordTime = 0;
			recordTime();
			canClean = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Schedules a single tick one second later; each tick reschedules itself only while the
	 * recorder is still recording or playing.
	 */
	private void recordTime() {
		mhHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRecorder.state() == RECORDING_STATE) {
					manageRecordTime();
				} else if (mRecorder.state() == PLAYING_STATE) {
					managePlayTime();
				}
			}
		}, 1000);
	}

	/**
	 * 管理录音时间
	 */
	private void manageRecordTime() {
		// The stop happens on the tick after the limit: with recordTime_MAX 60, one tick sets 60
		// and shows the toast, and the next one calls doActionUp.
		if (recordTime >= recordTime_MAX) {
			doActionUp();
			return;
		}
		recordTime = recordTime + 1;
		record_time.setText(recordTime + "\"");
		pb.setMax(recordTime_MAX);
		pb.setProgress(recordTime);

		if (recordTime == recordTime_MAX) { // 达到最大录制时长
			Toast.makeText(activity, "已达最大录制时长", Toast.LENGTH_SHORT).show();
		}
		// Stops the chain once the state has left recording, for example after doActionUp.
		if (mRecorder.state() != IDLE_STATE) { // 不是空闲状态的话，就会走下面
			recordTime();
		}
	}

	/**
	 * 管理播放时间
	 */
	private void managePlayTime() {
		// Each tick restarts the looping animation and advances bofang_time; with recordTime 3 the
		// label shows 1", 2" and 3", and the third tick stops playback and restores the idle
		// labels.
		if (aDrawable != null) {
			MLog.i("aaa", "-====开始动画====");
			aDrawable.setOneShot(false);
			aDrawable.start();
		}

		play_or_stop.setText("点击停止");
		bofang_time++;
		record_time.setText(bofang_time + "\"");
		if (bofang_time == recordTime) {
			stopPlayback();
			mRecorder.setState(IDLE_STATE);
		}
		if (mRecorder.state() == IDLE_STATE) {
			play_or_stop.setText("点击播放");
			bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);

			resetPlayView();
			pb.setMax(recordTime_MAX);
			pb.setProgress(recordTime);
			record_time.setText(recordTime + "\"");

		} else {
			recordTime();// 一秒执行一次
		}
	}

	private void resetPlayView() {
		if (aDrawable != null && record_image_img != null) {
			if (aDrawable.isRunning()) {
				aDrawable.stop();
			}
			record_image_img.setImageResource(0);
			record_image_img.setBackgroundResource(R.drawable.bofang1);
		}
	}

	/**
	 * Only a press while Soundflag is false starts a recorder; the progress bar appears for the
	 * length display.
	 */
	private void doActionDown() {
		if (!Soundflag) {
			isExecuteDoActionUp = false;
			luyinbtn.setBackgroundResource(R.drawable.luyinzhong);
			pb.setVisibility(View.VISIBLE);
			createRecorder();
			Soundflag = true;
		}
	}

	/**
	 * Stop, conversion, raw cleanup and close run on a new thread, and the UI result is posted
	 * back through mhHandler 500 ms later. Under one second the panel resets with a
	 * short-recording toast; otherwise localpath is set and the play button and re-record prompt
	 * appear. Without an active recording it just cancels.
	 */
	private void doActionUp() {
		if (!isExecuteDoActionUp) {
			isExecuteDoActionUp = true;
			if (Soundflag) {
				// The converting label appears only when more than one second was recorded.
				if (mRecorder != null && recordTime > 1) {
					ly_tishi.setText("转码中...");
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mRecorder != null) {
							mRecorder.stopRecordingAndConvertFile();
							mRecorder.cleanFile(AudioRecorder2Mp3Util.RAW);
							mRecorder.close();

							// mhHandler was created with the view's thread, so the view updates
							// run back on that thread, not on the worker.
							mhHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (recordTime < 1) {
										if (!FastClickUtil.isFastClick(1000))
											Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
										initRecordLayout();
									} else {
										localpath = fileName + ".mp3";
										if (localpath != null && recordTime >= 1) {
											luyinbtn.setVisibility(View.GONE);
											bofangluyinbtn.setVisibility(View.VISIBLE);
											play_or_stop.setText("点击播放");
											bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
											ly_tishi.setText("重录");
											ly_tishi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
										}
										// 点击重录，把上一个文件删除掉
										ly_tishi.setOnClickListener(new OnClickListener() {
											// Re-record deletes the current MP3, stops any
											// playback and resets the layout so the next press
											// records anew; the listener is replaced after each
											// recording.
											@Override
											public void onClick(View v) {
												if (!TextUtils.isEmpty(localpath)) {
													mRecorder.cleanFile(AudioRecorder2Mp3Util.MP3);
												}
												stopPlayback();
												initRecordLayout();
											}
										});
									}
								}
							}, 500);
						}
					}
				}).start();
			} else {
				CancleRecord();
			}
		}
	}

	/**
	 * Stops and converts on a new thread but decides the result immediately, so localpath may be
	 * set while conversion is still running.
	 */
	private void EndRecord() {
		Log.i("aaa", "结束录音+EndRecord" + mRecorder.toString());
		if (mRecorder != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mRecorder.stopRecordingAndConvertFile();
					mRecorder.cleanFile(AudioRecorder2Mp3Util.RAW);
					mRecorder.close();
				}
			}).start();
		}

		if (recordTime < 1) {
			if (!FastClickUtil.isFastClick(1000))
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			initRecordLayout();
		} else {
			localpath = fileName + ".mp3";
		}
	}

	/**
	 * 取消录音
	 */
	private void CancleRecord() {
		// Runs the stop, raw cleanup and close synchronously on the calling thread, and no MP3
		// path is kept.
		Log.i("aaa", "创建录音+CancleRecord" + mRecorder.toString());
		if (mRecorder != null) {
			mRecorder.stopRecordingAndConvertFile();
			mRecorder.cleanFile(AudioRecorder2Mp3Util.RAW);
			mRecorder.close();
		}
	}

	/**
	 * Does nothing unless the state is PLAYING_STATE; it resets the external play image and
	 * releases the player, and the state returns to idle only when a player exists.
	 */
	public void stopPlayback() {
		if (mRecorder.state() == PLAYING_STATE) {
			resetPlayView();// 重置播放时的显示界面，动画和图标
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				mRecorder.setState(IDLE_STATE);
			}
		}
	}

	/**
	 * Prepares the file synchronously; if the path is invalid or reading fails, the player is
	 * released and the state is not set to PLAYING_STATE.
	 */
	private void startPlayback(String path) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		}
		mRecorder.setState(PLAYING_STATE);
	}

	/**
	 * Receives the MP3 path and the recorded length in whole seconds.
	 */
	public interface RecordOkCallback {
		void callback(String url, int recordTime);
	}

}
