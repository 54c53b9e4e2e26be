package com.ixvivik.qihua.soft.announce;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;

import java.util.ArrayList;

/**
 * The announcement list both announcement pages show, and the shortening of their row texts.
 */
abstract class AnnouncementAdapter extends BaseAdapter {
	protected ArrayList<Notice> notices;
	protected Context context;
	protected ApprovalDao userProvider;

	AnnouncementAdapter(ArrayList<Notice> notices, Context context, ApprovalDao userProvider) {
		this.notices = notices;
		this.context = context;
		this.userProvider = userProvider;
	}

	/** Only swaps the list; the caller calls notifyDataSetChanged. */
	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices == null ? 0 : notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The first max characters and "..." when text is longer; "" for null. */
	static String shorten(String text, int max) {
		if (text == null) {
			return "";
		}
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}
}
