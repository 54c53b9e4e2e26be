/*
 * Supplies the bundled default reminder clip and a reminder-time calculation. copyDefaultAudio
 * copies the clip from assets to a fixed path, and getDefaultAudioDuration then measures it with
 * MediaPlayer through getAudioDuration, so the copy has to run first or the duration comes back as
 * 0. computeRemindTime turns an advance-notice label and an event time into the time the reminder
 * should fire.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvivik.qihua.utils.Constent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindAudioHelper {
	private Context context;

	public RemindAudioHelper(Context context) {
		this.context = context;
	}
	
	public static String getDefaultAudioPath() {
		return Constent.DEFAULT_REMIND_AUDIO + "remind_default_audio_3.0.mp3";
	}
	
	/**
	 * 从assets拷贝默认的声音文件到本地目录
	 */
	public void copyDefaultAudio() {

		// The copy happens only when the file is missing, so repeated calls do no work.
		if (!new File(getDefaultAudioPath()).exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				File file = new File(Constent.DEFAULT_REMIND_AUDIO);
				if (!file.exists()) {
					file.mkdirs();
				}

				is = context.getAssets().open(
						"remind_default_audio_3.0.mp3");
				fos = new FileOutputStream(
						getDefaultAudioPath());
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(fos);
				// The partial file is deleted so the existence check above retries the copy next
				// time instead of keeping a truncated clip.
				new File(getDefaultAudioPath()).delete();
			} finally {
				// Closing again here is harmless for streams already closed in the try block, and
				// closeQuietly skips nulls.
				closeQuietly(fos);
				closeQuietly(is);
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 计算提醒时间  根据事件提前的时间选择
	 * @param advanceEvent 提醒方式
	 * @param eventTime  事件时间
	 */
	public String computeRemindTime(String advanceEvent, String eventTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The offsets below are int products; the largest, two days, is 172,800,000 ms, which fits
		// in an int before being subtracted from the long event time.
		long millisTime = 0;// 事件实际时间
		String result = "";
		try {
			// An empty event time leaves millisTime at 0, so the offsets are taken from the epoch.
			if (!TextUtils.isEmpty(eventTime)) {
				millisTime = sdf.parse(eventTime).getTime();
			}
			// advanceEvent must not be null, since only ParseException is caught; immediate
			// sending returns "0" instead of a time.
			if (advanceEvent.equals("立即发送")) {
				result = 0 + "";
			} else if (advanceEvent.equals("提前15分钟")) {
				// 事件时间-15分钟
				result = sdf.format(new Date(millisTime - 1000 * 60 * 15));
			} else if (advanceEvent.equals("提前30分钟")) {
				// 事件时间-30分钟
				result = sdf.format(new Date(millisTime - 1000 * 60 * 30));
			} else if (advanceEvent.equals("提前2小时")) {
				// 事件时间-2小时
				result = sdf.format(new Date(millisTime - 1000 * 60 * 60 * 2));
			} else if (advanceEvent.equals("提前4小时")) {
				// 事件时间-4小时
				result = sdf.format(new Date(millisTime - 1000 * 60 * 60 * 4));
			} else if (advanceEvent.equals("提前1天")) {
				// 事件时间-1天
				result = sdf.format(new Date(millisTime - 1000 * 60 * 60 * 24));
			} else if (advanceEvent.equals("提前2天")) {
				// 事件时间-2天
				result = sdf.format(new Date(millisTime - 1000 * 60 * 60 * 24 * 2));
			} else if (advanceEvent.equals("事件发生时")) {
				// 事件时间
				result = eventTime;
			} else {
				// Any other label is treated as a time string and returned with ":00" appended.
				result = advanceEvent + ":00";
			}

		} catch (ParseException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	
	public int getAudioDuration(Context context ,File file) {
		int result;
		MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(file));
		// MediaPlayer.create returns null when the file cannot be opened, which is reported as 0.
		if (player == null) {
			return 0;
		}
		// Duration is truncated to whole seconds, so 3,900 ms gives 3.
		result = player.getDuration()/1000;
		player.release();
		return result;
	}
	
	public int getDefaultAudioDuration(Context context) {
		int result=0;
		File defaultAudio = new File(getDefaultAudioPath());
		if (defaultAudio.exists()) {
			result=getAudioDuration(context, defaultAudio);
		}
		return result;
	}
	

}
