/*
 * Builds each row of the written-announcement list, reusing rows through a ViewHolder tag. The
 * row's action icon forwards the notice at that position to the fragment, which decides what the
 * action does. The adapter only picks which icon, mark and texts show.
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
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * Rows of the written announcements. The action icon (resend / revoke / revoked) hands the row's
 * announcement to fragment.handleNoticeAction; drafts show the draft mark instead.
 */
public class AnnouncementRightAdapter extends AnnouncementAdapter {
	private AnnouncementFragmentRight fragment;

	public AnnouncementRightAdapter(ArrayList<Notice> notices, Context context, ApprovalDao userProvider,
			AnnouncementFragmentRight fragment) {
		super(notices, context, userProvider);
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_right, null);
			holder.topImage = (ImageView) convertView.findViewById(R.id.img_zhiding);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_name);
			holder.contentText = (TextView) convertView.findViewById(R.id.title_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.draftImage = (ImageView) convertView.findViewById(R.id.draft);
			holder.nameText = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			holder.colorImage = (ImageView) convertView.findViewById(R.id.image_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind, so a recycled row calls back with its current
		// position and not the one it was inflated for.
		holder.colorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.handleNoticeAction(notices.get(position));
			}
		});

		Notice notice = notices.get(position);
		// Defaults for every bind: no draft mark and a visible action icon, since a recycled row
		// may come from a draft.
		holder.draftImage.setVisibility(View.GONE);
		holder.colorImage.setVisibility(View.VISIBLE);
		// The states are checked in this order. A draft (draftflag 1) hides the pinned mark and
		// the action icon. A SendStatus of "1" shows the resend icon and no pinned mark. Anything
		// else may be pinned, and shows the revoke icon when Revoke is "0" and the revoked icon
		// otherwise, including a null Revoke.
		if (notice.draftflag != null && notice.draftflag == 1) {
			holder.topImage.setVisibility(View.GONE);
			holder.draftImage.setVisibility(View.VISIBLE);
			holder.colorImage.setVisibility(View.GONE);
		} else if ("1".equals(notice.SendStatus)) {
			holder.topImage.setVisibility(View.GONE);
			holder.colorImage.setImageResource(R.drawable.chongfa);
		} else {
			if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
				holder.topImage.setVisibility(View.VISIBLE);
				holder.topImage.setImageResource(R.drawable.to_top);
			} else {
				holder.topImage.setVisibility(View.GONE);
			}
			if ("0".equals(notice.Revoke)) {
				holder.colorImage.setImageResource(R.drawable.chehu);
			} else {
				holder.colorImage.setImageResource(R.drawable.yichehu);
			}
		}

		holder.titleText.setText(shorten(notice.Subject, 12));
		// An empty or null summary falls back to the full content, which is also cut to 10
		// characters.
		String summary = notice.Summary;
		if (summary == null || summary.length() == 0) {
			summary = notice.content;
		}
		holder.contentText.setText(shorten(summary, 10));
		holder.timeText.setText(StringUtils.getNewsData(notice.CreateTime));
		// The sender name is shown unshortened, unlike in the received list.
		holder.nameText.setText(notice.sendname == null ? "" : notice.sendname);
		return convertView;
	}

	class ViewHolder {
		ImageView topImage;
		ImageView colorImage;
		ImageView draftImage;
		TextView titleText;
		TextView contentText;
		TextView timeText;
		TextView nameText;
	}
}
