/*
 * Turns a list of meeting-minutes summaries into list rows, each with a title built from the
 * subject plus a fixed suffix, an unread marker, a formatted time and a sender line. For each row
 * bound, the sender's display name is looked up through the DAO by account, falling back to the
 * name carried on the summary. The list is held by reference. setSummaries swaps it without
 * notifying, so callers must call notifyDataSetChanged themselves.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class ConfSummaryAdapter extends BaseAdapter {
	
	private Context context;
	private ApprovalDao service;
	private ArrayList<ConfNoticeSummary> summaries = new ArrayList<ConfNoticeSummary>();
	
	public ConfSummaryAdapter(ArrayList<ConfNoticeSummary> summaries,Context context,ApprovalDao service) {
		this.summaries =summaries;
		this.context = context;
		this.service = service;
	}
	
	/**
	 * Replaces the reference only. Rows on screen stay stale until the caller notifies the
	 * adapter.
	 */
	public void setSummaries(ArrayList<ConfNoticeSummary> summaries) {
		this.summaries = summaries;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty.
		return summaries == null ? 0 :summaries.size();
	}

	@Override
	public Object getItem(int position) {
		return summaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConfSummaryHolder holder = null;		
		// Recycled row views carry their holder in the tag, so the four child lookups happen only
		// once per inflated row.
		if(convertView == null){
			holder = new ConfSummaryHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_minutes_left, null);
			holder.readFlag = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.categoryView = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		}else{
			holder = (ConfSummaryHolder) convertView.getTag();
		}
		
		ConfNoticeSummary summary = summaries.get(position);
		holder.titleView.setText(summary.subject+"会议纪要");
		// Both branches set visibility because a recycled row keeps the state of whatever summary
		// it showed before. A SeeFlag of 1 hides the marker, and any other value shows it.
		if(summary.SeeFlag == 1){
			holder.readFlag.setVisibility(View.INVISIBLE);
		}else{
			holder.readFlag.setVisibility(View.VISIBLE);
		}
		holder.timeView.setText(StringUtils.getNewsData(summary.curtime));
		// Runs a DAO lookup each time a row is bound, including every time a recycled row scrolls
		// back into view.
		UserInfor userInfor = service.getUserByAccount(summary.senduser);
		String name = null;
		// A stored user with a non-empty Name wins. Otherwise the summary's own sendName is shown.
		if(userInfor != null && !TextUtils.isEmpty(userInfor.Name)){
			name = userInfor.Name;
		}else{
			name = summary.sendName;
		}
		holder.categoryView.setText("来自： " + ellipsize(name,5));
		return convertView;
	}
	
	/**
	 * Keeps the first num characters and appends "..." only when the string is longer than num.
	 * For example, with num 5, a 7-character name becomes 5 characters plus "...", while a
	 * 5-character name stays whole.
	 */
	private String ellipsize(String str, int num){
        return str.length() > num ? str.substring(0, num) + "..." : str;
    }
	
	class ConfSummaryHolder{
		ImageView readFlag;
		TextView titleView;
		TextView timeView;
		TextView categoryView;
	}
}
