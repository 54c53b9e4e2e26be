/*
 * Builds rows for received notices. Each row shows a pin icon, a read or revoked marker, a
 * truncated subject and summary, a formatted time and a sender line. The pin decision comes from
 * StringUtils.isShowTopImg. The sender name comes from a DAO lookup by account, falling back to
 * the notice's own sendname. setNotices swaps the list without notifying, so callers refresh the
 * view themselves.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class NoticeLeftAdapter extends BaseAdapter {
	private Context context;
	private ApprovalDao service;
	private ArrayList<Notice> notices = new ArrayList<Notice>();

	public NoticeLeftAdapter(ArrayList<Notice> notices, Context context, ApprovalDao service) {
		this.notices = notices;
		this.context = context;
		this.service = service;
	}

	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices == null ? 0 : notices.size();
	}

	@Override
	public Object getItem(int index) {
		return notices.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View v, ViewGroup arg2) {
		NoticeLeftHolder holder = null;
		if (v == null) {
			holder = new NoticeLeftHolder();
			v = LayoutInflater.from(context).inflate(R.layout.message_item_notice_left, null);
			holder.photoView = (ImageView) v.findViewById(R.id.Img_Photo);
			holder.readIcon = (ImageView) v.findViewById(R.id.ImgRead);
			holder.topIcon = (ImageView) v.findViewById(R.id.img_zhiding);
			holder.titleView = (TextView) v.findViewById(R.id.title_name);
			holder.contentView = (TextView) v.findViewById(R.id.title_content);
			holder.timeView = (TextView) v.findViewById(R.id.msg_tv_time);
			holder.categoryView = (TextView) v.findViewById(R.id.msg_tv_luokuang);
			v.setTag(holder);
		} else {
			holder = (NoticeLeftHolder) v.getTag();
		}
		Notice notice = notices.get(index);
		// The pin icon appears only when isShowTopImg accepts the notice's end-of-pin time and pin
		// flag. Both branches set visibility so that recycled rows are reset.
		if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
			holder.topIcon.setVisibility(View.VISIBLE);
			holder.topIcon.setImageResource(R.drawable.to_top);
		} else {
			holder.topIcon.setVisibility(View.GONE);
		}
		
		// A Revoke value of "1" takes precedence and shows the yichehu image whatever SeeFlag
		// says. Otherwise, a SeeFlag of "1" hides the marker and any other value shows no_read.
		// Both fields are compared by calling equals on them, so they must be non-null.
		if(notice.Revoke.equals("1")){
		    holder.readIcon.setVisibility(View.VISIBLE);
	                holder.readIcon.setImageResource(R.drawable.yichehu);
                }else{	   
                    if(notice.SeeFlag.equals("1")){
                        holder.readIcon.setVisibility(View.GONE);
                    }else{
                        holder.readIcon.setVisibility(View.VISIBLE);
                        holder.readIcon.setImageResource(R.drawable.no_read);
                    }
                }
		// The subject and summary are each cut to 10 characters plus "..." when longer.
		holder.titleView.setText(ellipsize(notice.Subject, 10));
		holder.contentView.setText(ellipsize(notice.Summary, 10));
		holder.timeView.setText(StringUtils.getNewsData(notice.CreateTime));
		UserInfor userInfor = service.getUserByAccount(notice.sendUser);

		// The photo view is hidden on every bind and never filled.
		holder.photoView.setVisibility(View.GONE);
		if (userInfor != null) {
			// A stored user with a non-empty Name wins. A missing user or an empty Name falls back
			// to the notice's sendname, cut to 5 characters.
			if (userInfor.Name != null && userInfor.Name.length() > 0) {
				holder.categoryView.setText("来自： " + ellipsize(userInfor.Name, 5));
			} else {
				holder.categoryView.setText("来自： " + ellipsize( notice.sendname, 5));
			}
		} else {
			holder.categoryView.setText("来自： " + ellipsize( notice.sendname, 5));
		}

		return v;
	}

	/**
	 * Keeps the first num characters and appends "..." only when the string is longer than num. A
	 * string of exactly num characters is returned unchanged.
	 */
	private String ellipsize(String str, int num) {
		return str.length() > num ? str.substring(0, num) + "..." : str;
	}

	class NoticeLeftHolder {
		ImageView photoView;
		ImageView readIcon;
		ImageView topIcon;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		TextView categoryView;
	}
}
