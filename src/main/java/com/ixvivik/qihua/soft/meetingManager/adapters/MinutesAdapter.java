/*
 * Builds rows for the user's own meeting minutes, each with a title, a time and an action icon.
 * Tapping the icon hands that row's summary to MeetingMinutesRightFragment.handleSummary. Drafts
 * hide the action icon and put a draft drawable on the title instead. Other rows show one of two
 * action images, chosen by SendStatus. setSummaries swaps the list without notifying, so callers
 * refresh the view themselves.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class MinutesAdapter extends BaseAdapter {
	private Context context;
	private ApprovalDao service;
	private ArrayList<ConfNoticeSummary> summaries;
	private MeetingMinutesRightFragment fragment;
	private String emptyText = "";

	public MinutesAdapter(ArrayList<ConfNoticeSummary> summaries, Context context, ApprovalDao service,
			MeetingMinutesRightFragment fragment) {
		this.summaries = summaries;
		this.context = context;
		this.service = service;
		this.fragment = fragment;
	}

	public void setSummaries(ArrayList<ConfNoticeSummary> summaries) {
		this.summaries = summaries;
	}

	@Override
	public int getCount() {
		return summaries == null ? 0 : summaries.size();
	}

	@Override
	public Object getItem(int index) {
		return summaries.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	// Drafts show the draft icon beside the title; others reserve right margin instead
	private void applyDraftStyle(TextView view, boolean giveSpace){
	    if(giveSpace){
    	    Drawable draft = context.getResources().getDrawable(R.drawable.draft);
            draft.setBounds(0, 0, draft.getMinimumWidth(), draft.getMinimumHeight());
            view.setCompoundDrawables(null, null, draft, null);
            // Fresh layout params replace those from the row layout on every bind, so both
            // branches must set the margin explicitly for recycled rows to look right.
            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            vLayoutParams.rightMargin = 0;
            view.setLayoutParams(vLayoutParams); 
	    }else{
            view.setCompoundDrawables(null, null, null, null);
            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 55dp to pixels for the current display through WidgetUtil before using it
            // as a margin.
            vLayoutParams.rightMargin = WidgetUtil.Dp2Px(context, 55f);
            view.setLayoutParams(vLayoutParams); 
        }
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MinutesHolder holder = null;
		if (convertView == null) {
			holder = new MinutesHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_minutes_right, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.draftIcon = (ImageView) convertView.findViewById(R.id.draft);
			holder.colorFlag = (ImageView) convertView.findViewById(R.id.image_color);
			convertView.setTag(holder);
		} else {
			holder = (MinutesHolder) convertView.getTag();
		}
		// Reset on every bind because draft rows set this icon to GONE, and a recycled row would
		// otherwise stay hidden.
		holder.colorFlag.setVisibility(View.VISIBLE);
		// A new listener is attached on every bind. It looks up the summary by the captured
		// position only when tapped, so it reads whatever list is current at that moment.
		holder.colorFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfNoticeSummary summary = summaries.get(position);
				fragment.handleSummary(summary);
			}
		});

		ConfNoticeSummary summary = summaries.get(position);
		// Always hidden here. The draft state is shown through the title drawable set by
		// applyDraftStyle.
		holder.draftIcon.setVisibility(View.GONE);
		// Only a draftflag of exactly 1 counts as a draft. Any other value gets the plain title
		// with the reserved right margin.
		if (summary.draftflag == 1) {
		    holder.colorFlag.setVisibility(View.GONE);
			applyDraftStyle(holder.titleView, true);
		    
		} else {
		    applyDraftStyle(holder.titleView, false);
		}

		// A SendStatus of 1 picks the chongfa image, and anything else picks xiugai. The image is
		// set for drafts too, although their icon was hidden above.
		if (summary.SendStatus == 1) {
			holder.colorFlag.setImageResource(R.drawable.chongfa);
		} else {
			holder.colorFlag.setImageResource(R.drawable.xiugai);
		}
		holder.titleView.setText(summary.subject+"会议纪要");
		holder.timeView.setText(StringUtils.getNewsData(summary.curtime));
		return convertView;
	}

	class MinutesHolder {
		TextView titleView;
		TextView timeView;
		ImageView colorFlag;
		ImageView draftIcon;
	}
}
