/*
 * Turns a list of received Notice objects into rows for an AdapterView. getView inflates a row
 * once and caches its child views in a LeftViewHolder stored as the row's tag. It then fills in
 * the pin marker, the revoked or unread marker, a shortened subject and summary, a formatted time
 * and a sender line. The sender's display name is looked up through ApprovalDao by the notice's
 * sendUser, with the notice's own sendname as the fallback.
 */
package com.ixvivik.qihua.soft.notice;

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

public class LeftNoticeAdapter extends BaseAdapter {
	/**
	 * Replaced by whatever list the constructor or setData passes in; getCount reports 0 when it
	 * is null.
	 */
	private ArrayList<Notice> notices = new ArrayList<>();
	private Context context;

	private ApprovalDao userProvider;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear the next time rows
	 * are bound.
	 */
	public LeftNoticeAdapter(ArrayList<Notice> notices, Context context, ApprovalDao userProvider) {
		this.notices = notices;
		this.context = context;
		this.userProvider = userProvider;
	}

	/**
	 * Swaps the list reference only; rows show the new data when the adapter is next asked for
	 * views, e.g. after notifyDataSetChanged.
	 */
	public void setData(ArrayList<Notice> notices) {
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
		// The id is just the position, so it does not follow a notice when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LeftViewHolder viewHolder = null;
		// Child views are looked up only for a newly inflated row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new LeftViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_left, null);
			viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.Img_Photo);
			viewHolder.readImage = (ImageView) convertView.findViewById(R.id.ImgRead);
			viewHolder.topImage = (ImageView) convertView.findViewById(R.id.img_zhiding);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_name);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.title_content);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.msg_tv_time);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LeftViewHolder) convertView.getTag();
		}

		Notice notice = notices.get(position);

		if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
			viewHolder.topImage.setVisibility(View.VISIBLE);
			viewHolder.topImage.setImageResource(R.drawable.to_top);
		} else {
			viewHolder.topImage.setVisibility(View.GONE);
		}

		// A revoked notice shows the revoked marker whatever its SeeFlag is. Otherwise SeeFlag "1"
		// hides the marker and any other value shows the unread icon.
		if (notice.Revoke.equals("1")) {
			viewHolder.readImage.setVisibility(View.VISIBLE);
			viewHolder.readImage.setImageResource(R.drawable.yichehu);
		} else {
			if (notice.SeeFlag.equals("1")) {
				viewHolder.readImage.setVisibility(View.GONE);
			} else {
				viewHolder.readImage.setVisibility(View.VISIBLE);
				viewHolder.readImage.setImageResource(R.drawable.no_read);
			}
		}

		// Subject and summary are each cut to 10 characters plus an ellipsis; e.g. a 14-character
		// subject shows its first 10 characters followed by "...".
		String subject = notice.Subject;
		if (subject.length() > 10) {
			subject = subject.substring(0, 10) + "...";
		}
		viewHolder.titleText.setText(subject);

		String summary = notice.Summary;
		if (summary.length() > 10) {
			summary = summary.substring(0, 10) + "...";
		}
		viewHolder.contentText.setText(summary);

		viewHolder.timeText.setText(StringUtils.getNewsData(notice.CreateTime));
		// The display name comes from the local user record when it has a non-empty Name, and from
		// notice.sendname otherwise. Either is cut to 5 characters plus "...", then followed by
		// the type label.
		UserInfor userInfor = userProvider.getUserByAccount(notice.sendUser);

		// The photo slot is hidden on every row.
		viewHolder.photoImage.setVisibility(View.GONE);

		// Label for subtype 0, 1 or 2 (ordinary, meeting or activity notice); any other subtype
		// leaves the label empty.
		String typestring = "";
		if (notice.subtype == 0) {
			typestring = "<普通通知>";
		} else if (notice.subtype == 1) {
			typestring = "<会议通知>";
		} else if (notice.subtype == 2) {
			typestring = "<活动通知>";
		}

		if (userInfor != null) {
			if (userInfor.Name != null && userInfor.Name.length() > 0) {
				String userName = userInfor.Name;
				if (userName.length() > 5) {
					userName = userName.substring(0, 5) + "...";
				}
				viewHolder.nameText.setText("来自： " + userName + " " + typestring  );
			} else {
				String sendName = notice.sendname;
				if (sendName.length() > 5) {
					sendName = sendName.substring(0, 5) + "...";
				}
				viewHolder.nameText.setText("来自： " + sendName + " " + typestring );
			}
		} else {
			String sendName = notice.sendname;
			if (sendName.length() > 5) {
				sendName = sendName.substring(0, 5) + "...";
			}
			viewHolder.nameText.setText("来自： " + sendName  + " " + typestring  );
		}
		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs only when the row is first inflated.
	 */
	class LeftViewHolder {
		private ImageView photoImage;
		private ImageView topImage;
		private ImageView readImage;
		private TextView titleText;
		private TextView contentText;
		private TextView timeText;
		private TextView nameText;
	}
}
