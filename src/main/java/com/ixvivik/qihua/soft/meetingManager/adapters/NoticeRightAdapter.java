/*
 * Builds rows for notices the user sent, each with a pin icon, a draft marker, a truncated subject
 * and preview, a time and an action icon. Tapping the icon passes that row's notice to
 * MeetingNoticeWriteFragment.handleNoticeAction. The row's state picks which icons show: a draft,
 * a notice with SendStatus "1", or any other notice, whose pin and revoke state then decide.
 * setNotices swaps the list without notifying the view.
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
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class NoticeRightAdapter extends BaseAdapter {
	private Context context;
	private ApprovalDao service;
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private MeetingNoticeWriteFragment fragment;

	public NoticeRightAdapter(ArrayList<Notice> notices, Context context, ApprovalDao service,
			MeetingNoticeWriteFragment fragment) {
		this.notices = notices;
		this.context = context;
		this.service = service;
		this.fragment = fragment;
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
	public View getView(final int position, View v, ViewGroup arg2) {
		NoticeRightHolder holder = null;
		if (v == null) {
			holder = new NoticeRightHolder();
			v = LayoutInflater.from(context).inflate(R.layout.message_item_notice_right, null);

			holder.topIcon = (ImageView) v.findViewById(R.id.img_zhiding);
			holder.titleView = (TextView) v.findViewById(R.id.title_name);
			holder.contentView = (TextView) v.findViewById(R.id.title_content);
			holder.timeView = (TextView) v.findViewById(R.id.msg_tv_time);
			holder.draftIcon = (ImageView) v.findViewById(R.id.draft);
			holder.categoryView = (TextView) v.findViewById(R.id.msg_tv_luokuang);
			holder.colorFlag = (ImageView) v.findViewById(R.id.image_color);
			v.setTag(holder);
		} else {
			holder = (NoticeRightHolder) v.getTag();
		}
		// The listener captures the position and reads the list only when tapped, so it sees the
		// list that is current at tap time.
		holder.colorFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Notice notice = notices.get(position);
				fragment.handleNoticeAction(notice);
			}
		});

		Notice notice = notices.get(position);
		//初始化界面元素
		holder.draftIcon.setVisibility(View.GONE);
        holder.colorFlag.setVisibility(View.VISIBLE);
		// A null draftflag is checked before the comparison, which avoids unboxing null. Only a
		// value of exactly 1 counts as a draft.
		if (notice.draftflag == null || notice.draftflag != 1) {
			// When SendStatus is "1", the pin check is skipped: the pin is hidden and the action
			// icon shows chongfa.
			if (notice.SendStatus.equals("1")) {
				holder.topIcon.setVisibility(View.GONE);
				holder.colorFlag.setImageResource(R.drawable.chongfa);
			} else {
				if (StringUtils.isShowTopImg(notice.endtoptime, notice.istop)) {
					holder.topIcon.setVisibility(View.VISIBLE);
					holder.topIcon.setImageResource(R.drawable.to_top);
				} else {
					holder.topIcon.setVisibility(View.GONE);
				}
				// Revoke "0" shows chehu. Any other value, including one that is not "1", shows
				// yichehu.
				if (notice.Revoke.equals("0")) {
					holder.colorFlag.setImageResource(R.drawable.chehu);
				} else {
				    holder.colorFlag.setImageResource(R.drawable.yichehu);
				}
			}
		} else {
		    // Drafts hide the pin and action icons and show the draft marker. The draft_edit image
		    // is set on the action icon even though it is now hidden.
		    holder.topIcon.setVisibility(View.GONE);
		    holder.draftIcon.setVisibility(View.VISIBLE);
		    holder.colorFlag.setVisibility(View.GONE);
			holder.colorFlag.setImageResource(R.drawable.draft_edit);
		}
		// The subject is cut to 12 characters and the summary to 10, each with "..." appended when
		// longer. For example, a 15-character subject shows its first 12 characters plus "...".
		if (notice.Subject.length() > 12) {
			holder.titleView.setText(notice.Subject.substring(0, 12) + "...");
		} else {
			holder.titleView.setText(notice.Subject);
		}
		if (notice.Summary.length() > 10) {
			holder.contentView.setText(notice.Summary.substring(0, 10) + "...");
		} else {
			holder.contentView.setText(notice.Summary);
		}

		// When the summary produced no text, the preview falls back to the notice's content, cut
		// by the same 10-character rule. For example, an empty summary with a 30-character content
		// shows the content's first 10 characters plus "...".
		if (holder.contentView.getText() == null || holder.contentView.getText().length() == 0) {
			if (notice.content.length() > 10) {
				holder.contentView.setText(notice.content.substring(0, 10) + "...");
			} else {
				holder.contentView.setText(notice.content);
			}

		}

		holder.timeView.setText(StringUtils.getNewsData(notice.CreateTime));

		return v;
	}

	class NoticeRightHolder {
		ImageView topIcon;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		TextView categoryView;
		ImageView colorFlag;
		ImageView draftIcon;
	}
}
