/*
 * Binds a list of meetings, each row showing up to four participant avatars, the meeting subject,
 * a time text and a label shown only when the meeting's status is 0. Rows come from the list given
 * to the constructor or to setMeetings. Participants whose isincompany is 0 are looked up through
 * the ApprovalDao so Glide can load a round avatar, and the rest get the default icon. The
 * participant count picks the layout: the avatar strip for three or more, two separate panels
 * otherwise.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.MeetingInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class MeetingListAdapter extends BaseAdapter {
	
	/**
	 * Backing list; getCount and getView read it directly on every call.
	 */
	private ArrayList<MeetingInfo> meetings;
	/**
	 * Resolves a participant's Account to the UserInfor whose user_icon builds the avatar URL.
	 */
	private ApprovalDao userHelper;

	/**
	 * Only swaps the reference; callers still need notifyDataSetChanged for the list to redraw.
	 */
	public void setMeetings(ArrayList<MeetingInfo> meetings) {
		this.meetings = meetings;
	}

	public MeetingListAdapter(ArrayList<MeetingInfo> meetings,ApprovalDao userHelper) {
		super();
		this.meetings = meetings;
		this.userHelper = userHelper;
	}
	@Override
	public int getCount() {
		return meetings.size();
	}
	@Override
	public Object getItem(int position) {
		return meetings.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeetingItemHolder holder = null;
		// Views are found once per inflated row and kept in the tag holder for recycled rows.
		if(convertView == null){
			holder = new MeetingItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_adapter, null);
		
		holder.topLayout=(RelativeLayout) convertView.findViewById(R.id.meeting_adapter_topRel_1);
		holder.bottomLayout=(RelativeLayout) convertView.findViewById(R.id.meeting_adapter_bottomRel_1);
		holder.topLinear=(LinearLayout) convertView.findViewById(R.id.meeting_adapter_topLinear);
		holder.headImage1=(ImageView) convertView.findViewById(R.id.imgHead01);
		holder.headImage2=(ImageView) convertView.findViewById(R.id.imgHead02);
		holder.headImage3=(ImageView) convertView.findViewById(R.id.imgHead03);
		holder.headImage4=(ImageView) convertView.findViewById(R.id.imgHead04);
		holder.timeText=(TextView) convertView.findViewById(R.id.meeting_adapter_Time);
		holder.contentText=(TextView) convertView.findViewById(R.id.Content);
		holder.againIntoText=(TextView) convertView.findViewById(R.id.meeting_againInto);
			
		convertView.setTag(holder);
		}else{
			holder = (MeetingItemHolder)convertView.getTag();
		}
		// Status 0 shows the againIntoText label; any other status hides it, which also resets a
		// recycled row.
		if(meetings.get(position).status==0){
			holder.againIntoText.setVisibility(View.VISIBLE);
		}else{
			holder.againIntoText.setVisibility(View.GONE);
		}
		// The first participant always fills headImage1 and the second fills headImage2, whichever
		// layout is shown below.
		if(meetings.get(position).persons.size()>=1){
			if(meetings.get(position).persons.get(0).isincompany==0){
				UserInfor info = userHelper.getUserByAccount(meetings.get(position).persons.get(0).Account);
				// The URL is the prefix from QIhuaAPP.getImageUrl followed by the icon name
				// itself; the image is cropped to a circle, with moren_icon as the placeholder.
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
			    .into(holder.headImage1);
			}else{
				holder.headImage1.setImageResource(R.drawable.moren_icon);
			}
		}
		if(meetings.get(position).persons.size()>=2){
			if(meetings.get(position).persons.get(1).isincompany==0){
				UserInfor info = userHelper.getUserByAccount(meetings.get(position).persons.get(1).Account);
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
			    .into(holder.headImage2);
			}else{
				holder.headImage2.setImageResource(R.drawable.moren_icon);
			}
		}
		
		// With four or more participants the strip shows four avatars, so a meeting of 6 shows
		// persons 0 to 3 and the rest are not drawn.
		if(meetings.get(position).persons.size()>=4){
			//4个人及以上（显示4个头像）
			holder.topLinear.setVisibility(View.VISIBLE);
			// Made visible again because a recycled row may come from a three-person meeting that
			// hid it.
			holder.headImage4.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			if(meetings.get(position).persons.get(2).isincompany==0){
				UserInfor info = userHelper.getUserByAccount(meetings.get(position).persons.get(2).Account);
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
				.into(holder.headImage3);
			}else{
				holder.headImage3.setImageResource(R.drawable.moren_icon);
			}
			if(meetings.get(position).persons.get(3).isincompany==0){
				UserInfor	info = userHelper.getUserByAccount(meetings.get(position).persons.get(3).Account);
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
			    .into(holder.headImage4);
			}else{
				holder.headImage4.setImageResource(R.drawable.moren_icon);
			}
		}else if(meetings.get(position).persons.size()==3){
			//三个人（显示三个头像）
			holder.topLinear.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
			// With three participants the fourth slot is hidden, so the strip shows only three
			// avatars.
			holder.headImage4.setVisibility(View.GONE);
			if(meetings.get(position).persons.get(2).isincompany==0){
				UserInfor info = userHelper.getUserByAccount(meetings.get(position).persons.get(2).Account);
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).placeholder(R.drawable.moren_icon)
			    .into(holder.headImage3);
			}else{
				holder.headImage3.setImageResource(R.drawable.moren_icon);
			}
		}else{
			// Zero to two participants use the two separate panels and hide the strip; only
			// headImage1 and headImage2 are set in this case, and with zero participants neither
			// is touched.
			holder.topLayout.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.topLinear.setVisibility(View.GONE);
		}
		
		// The time text comes from StringUtils.getNewsData applied to the meeting's place field.
		holder.timeText.setText(StringUtils.getNewsData(meetings.get(position).place));
		holder.contentText.setText(meetings.get(position).subject);
		
		return convertView;
	}
	/**
	 * Holds each row's views so recycled rows skip findViewById.
	 */
	public class MeetingItemHolder{
		public RelativeLayout topLayout;
		public RelativeLayout bottomLayout;
		public LinearLayout topLinear;
		public ImageView headImage1;
		public ImageView headImage2;
		public ImageView headImage3;
		public ImageView headImage4;
		public TextView contentText;
		public TextView timeText;
		public TextView againIntoText;

		
	}
}
