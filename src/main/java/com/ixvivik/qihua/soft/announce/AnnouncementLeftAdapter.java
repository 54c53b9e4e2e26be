/*
 * Builds each row of the received-announcement list from a Notice, reusing inflated rows through a
 * ViewHolder kept as the view's tag. The base class supplies the list, the context, the user
 * lookup and shorten; this class only decides which marks show and which texts fill the row.
 */
package com.ixvivik.qihua.soft.announce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * Rows of the received announcements: pinned mark, unread / revoked stamp, subject, summary,
 * time and sender.
 */
public class AnnouncementLeftAdapter extends AnnouncementAdapter {

	public AnnouncementLeftAdapter(ArrayList<Notice> notices, Context context, ApprovalDao userProvider) {
		super(notices, context, userProvider);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder as tag, so the findViewById lookups run once
		// per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_left, null);
			holder.photoImage = (ImageView) convertView.findViewById(R.id.Img_Photo);
			holder.readImage = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.topImage = (ImageView) convertView.findViewById(R.id.img_zhiding);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_name);
			holder.contentText = (TextView) convertView.findViewById(R.id.title_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Notice notice = notices.get(position);
		// Hidden on every bind, recycled or not.
		holder.photoImage.setVisibility(View.GONE);

		// The pinned mark needs a SendStatus of "0" and StringUtils.isShowTopImg to agree. Every
		// branch sets visibility explicitly because a recycled row may still show the previous
		// notice's marks.
		if ("0".equals(notice.SendStatus) && StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
			holder.topImage.setVisibility(View.VISIBLE);
			holder.topImage.setImageResource(R.drawable.to_top);
		} else {
			holder.topImage.setVisibility(View.GONE);
		}

		// Revoked outranks read state: a revoked notice shows the revoked stamp even when SeeFlag
		// is "1". Only unrevoked, seen notices hide the stamp.
		if ("1".equals(notice.Revoke)) {
			holder.readImage.setVisibility(View.VISIBLE);
			holder.readImage.setImageResource(R.drawable.yichehu);
		} else if ("1".equals(notice.SeeFlag)) {
			holder.readImage.setVisibility(View.GONE);
		} else {
			holder.readImage.setVisibility(View.VISIBLE);
			holder.readImage.setImageResource(R.drawable.no_read);
		}

		holder.titleText.setText(shorten(notice.Subject, 10));
		holder.contentText.setText(shorten(notice.Summary, 10));
		holder.timeText.setText(StringUtils.getNewsData(notice.CreateTime));

		// Falls back to sendname when the account lookup gives no user or an empty name. A
		// 7-character name shows as its first 5 characters plus "...".
		String sender = notice.sendname;
		UserInfor userInfor = userProvider.getUserByAccount(notice.sendUser);
		if (userInfor != null && userInfor.Name != null && userInfor.Name.length() > 0) {
			sender = userInfor.Name;
		}
		holder.nameText.setText("来自： " + shorten(sender, 5));
		return convertView;
	}

	class ViewHolder {
		ImageView photoImage;
		ImageView topImage;
		ImageView readImage;
		TextView titleText;
		TextView contentText;
		TextView timeText;
		TextView nameText;
	}
}
