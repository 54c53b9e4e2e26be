/*
 * Turns a list of Call records into call-history rows for a VoIPofMoreActivity host. getView
 * reuses a cached ViewHolder per row and fills it with the time, a number line prefixed by call
 * type, an avatar or a coloured initial badge, the name with a count, and direction and status
 * icons. Each bind attaches listeners that hold the row position and pass it to the host's
 * callItem, confirmDelete and showDetails. Those positions index the same calls list that getCount
 * and getItem read, so the host must resolve them against that list.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Random;

public class CallRecordAdapter extends BaseAdapter{
	/**
	 * The caller's list is kept by reference, so changes the host makes to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Call> calls;
	private ArrayList<Call> displayCalls;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * When set, each match in the number line is wrapped in a bold coloured font tag; it is passed
	 * to replaceAll, so it is read as a regular expression.
	 */
	private String keyword;
	private VoIPofMoreActivity host;
	public CallRecordAdapter(Context context,ArrayList<Call> calls,VoIPofMoreActivity host){
		this.context=context;
		this.calls=calls;
		this.displayCalls = calls;
		this.host = host;
	
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return calls==null?0:calls.size();
	}

	@Override
	public Object getItem(int position) {
		return calls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		inflater = LayoutInflater.from(parent.getContext());
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder in its tag, so the view lookups run only
		// once per inflated row.
		if (converView==null) {
			converView=inflater.inflate(R.layout.callphone_item,null);
			viewHolder=new ViewHolder();
			viewHolder.rootLayout1=(RelativeLayout) converView.findViewById(R.id.callphone_item_root1);
			viewHolder.rootLayout2=(RelativeLayout) converView.findViewById(R.id.callphone_item_root2);
			viewHolder.iconImage=(ImageView) converView.findViewById(R.id.callphone_item_iconImage);
			viewHolder.nameText=(TextView) converView.findViewById(R.id.callphone_item_nameText);
			viewHolder.numberText=(TextView) converView.findViewById(R.id.callphone_item_numberText);
			viewHolder.telText=(TextView) converView.findViewById(R.id.callphone_item_telText);
			viewHolder.timeText=(TextView) converView.findViewById(R.id.callphone_item_timeText);
			viewHolder.comeImage1=(ImageView) converView.findViewById(R.id.callphone_item_isComeImage1);
			viewHolder.comeImage2=(ImageView) converView.findViewById(R.id.callphone_item_isComeImage2);
			viewHolder.rightImage=(ImageView) converView.findViewById(R.id.callphone_item_rightImage);
			viewHolder.rightImage2=(ImageView) converView.findViewById(R.id.callphone_item_rightImage2);
			viewHolder.durationText=(TextView) converView.findViewById(R.id.callphone_item_duration);
			viewHolder.imageText =(TextView)converView.findViewById(R.id.imagetext);
			converView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) converView.getTag();
		}
		
		viewHolder.timeText.setText(StringUtils.getNewsData(calls.get(position).calltime));
		// The type prefix depends on topstn and videoflag. topstn 0 with videoflag 0 gives "[音频] "
		// and with videoflag 1 gives "[视频] ". Any other videoflag gives an empty prefix, and a
		// nonzero topstn gives "[电话] ".
		String typeString="";
		if(calls.get(position).topstn == 0){
			if(calls.get(position).videoflag == 0){
				typeString+="[音频] ";
			}else if(calls.get(position).videoflag == 1){
				typeString+="[视频] ";
			}
		}else{
			typeString+="[电话] ";
		}
		String telString="";
		// Without a user, or with a mobile that isn't visible, the raw callnumber is shown. With
		// SeeFlag 1, an app call (topstn 0) shows the user's Mobile and a phone call shows
		// callnumber. Any other SeeFlag shows the prefix alone. For example, topstn 0, videoflag
		// 1, a visible mobile and SeeFlag 1 give "[视频] " plus Mobile.
		if(calls.get(position).userInfor==null||!isMobileVisible(calls.get(position).userInfor)){
			telString=typeString+calls.get(position).callnumber;
		}else{
			if(calls.get(position).userInfor.SeeFlag==1){
				if(calls.get(position).topstn == 0){
					telString=typeString+calls.get(position).userInfor.Mobile;
				}else{
					telString=typeString+calls.get(position).callnumber;
				}
				
			}else{
				telString+=typeString;
			}
		}
		
		// The line is empty only when the prefix is empty and the SeeFlag branch added nothing;
		// the text view is then hidden.
		if (TextUtils.isEmpty(telString)) {
			viewHolder.telText.setVisibility(View.GONE);
		}else {
		if (keyword != null && telString.contains(keyword)) {
			telString = telString.replaceAll(keyword, "<font color=\"#4cc1d2\"><b>"+ keyword + "</b></font>");
		} 
		viewHolder.telText.setText(Html.fromHtml(telString));
		viewHolder.telText.setVisibility(View.VISIBLE);
		// This red is overwritten by the status branches below, except for app calls whose status
		// is outside 0–3.
		viewHolder.telText.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		UserInfor user = calls.get(position).userInfor;
		// A known user gets a circular avatar from Glide, loaded from the image host prefix plus
		// the icon name; the letter badge is hidden.
		if(user!=null){
			viewHolder.rootLayout1.setVisibility(View.VISIBLE);
			viewHolder.iconImage.setVisibility(View.VISIBLE);
			viewHolder.rootLayout2.setVisibility(View.GONE);
			viewHolder.imageText.setVisibility(View.GONE);
			Glide.with(QIhuaAPP.getInstance())
			.load(QIhuaAPP.getImageUrl(user.user_icon)+user.user_icon)
			.placeholder(R.drawable.moren_icon)
			.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
			.into(viewHolder.iconImage);
		}else{
			viewHolder.rootLayout1.setVisibility(View.VISIBLE);
			viewHolder.rootLayout2.setVisibility(View.GONE);
			viewHolder.imageText.setVisibility(View.VISIBLE);
			viewHolder.iconImage.setVisibility(View.GONE);
			// Only the draw from the last pass counts. j is 0–9, so j % 6 always lands on one of
			// the six cases, with 0–3 twice as likely as 4–5, and the badge colour can change on
			// every rebind.
			Random random = new Random();
			int j = 0;
			for (int i = 0; i < getCount(); i++) {
				 j = random.nextInt(10);
			}
			switch (j % 6) {
			case 0:
				//蓝色
				viewHolder.imageText.setBackgroundResource(R.drawable.color_blue);
				break;
			case 1:
				//绿色
				viewHolder.imageText.setBackgroundResource(R.drawable.color_green);
				break;
			case 2:
				//淡蓝
				viewHolder.imageText.setBackgroundResource(R.drawable.color_light_blue);
				break;
			case 3:
				//橙色
				viewHolder.imageText.setBackgroundResource(R.drawable.color_orange);
				break;
			case 4:
				//黄色
				viewHolder.imageText.setBackgroundResource(R.drawable.color_yellow);
				break;
			case 5:
				//粉色
				viewHolder.imageText.setBackgroundResource(R.drawable.color_pink);
				break;
				
			}
			
		}
		//设置名字,如果没有备注，则显示通讯录中的名字或者其它
		String nameTemp="";
		String iconString ="";
		// With no callname, the name comes from a contacts lookup (no user) or from
		// userInfor.Name, and the badge shows "无". Otherwise the badge shows the first char of
		// callname.
		if(calls.get(position).callname.length()==0){
			if(calls.get(position).userInfor==null){
				//判断手机通讯录里是否有这个电话
				InsertPhone mPhone = new InsertPhone();
				String phoneNameString = mPhone.getContactNameByPhoneNumber(context, calls.get(position).callnumber);
				nameTemp = phoneNameString;
			}else{
				nameTemp = calls.get(position).userInfor.Name;
			}
			iconString = "无";
		}else{
			nameTemp = calls.get(position).callname;
			iconString = nameTemp.substring(0, 1);
		}
		// For example, callname "Lee" with count 3 shows "Lee (3)".
		viewHolder.nameText.setText(nameTemp+" ("+calls.get(position).count+")");
		viewHolder.imageText.setText(iconString);
		//设置来电，去电，未接来电
		if(calls.get(position).topstn == 0){
			if(calls.get(position).Outcall==0){
				if (calls.get(position).status == 0) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_lvseboru);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_lvseboru);
				}else if (calls.get(position).status == 1) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_hongsheboru);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_hongsheboru);
				}else if (calls.get(position).status == 2 || calls.get(position).status == 3) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_hongsheboru);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_hongsheboru);
				}
			}else if(calls.get(position).Outcall==1){
				if (calls.get(position).status == 0) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_lvsebochu);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_lvsebochu);
				}else if (calls.get(position).status == 1) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_hongsebochu);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_hongsebochu);
				}else if (calls.get(position).status == 2 || calls.get(position).status == 3) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_hongsebochu);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_hongsebochu);
				}
			}
			//设置description颜色
			if (calls.get(position).status == 0) {
				viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
			}else if (calls.get(position).status == 1) {
				viewHolder.telText.setTextColor(context.getResources().getColor(R.color.red));
			}else if (calls.get(position).status == 2) {
				viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
			}else if (calls.get(position).status == 3) {
				viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
			}
		}else{
			// For phone calls, Outcall 1 gets the outgoing icon in blue. Anything else gets the
			// incoming icon in blue, switched to the other icon and red when status is 3.
			if(calls.get(position).Outcall==1){
				viewHolder.comeImage1.setImageResource(R.drawable.tonghua_lvsebochu);
				viewHolder.comeImage2.setImageResource(R.drawable.tonghua_lvsebochu);
				//设置description颜色
				viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
			}else{
				viewHolder.comeImage1.setImageResource(R.drawable.tonghua_lvseboru);
				viewHolder.comeImage2.setImageResource(R.drawable.tonghua_lvseboru);
				//设置description颜色
				viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
				if (calls.get(position).status == 3) {
					viewHolder.comeImage1.setImageResource(R.drawable.tonghua_hongsheboru);
					viewHolder.comeImage2.setImageResource(R.drawable.tonghua_hongsheboru);
					//设置description颜色
					viewHolder.telText.setTextColor(context.getResources().getColor(R.color.red));
				}
			}
		}
		
		// Listeners are rebuilt on each bind so that a recycled row reports its current position,
		// not the one it was first made for.
		viewHolder.rootLayout1.setOnClickListener(new ItemClickListener(position));
		viewHolder.rootLayout2.setOnClickListener(new ItemClickListener(position));
		viewHolder.rootLayout1.setOnLongClickListener(new ItemLongClickListener(position));
		viewHolder.rootLayout2.setOnLongClickListener(new ItemLongClickListener(position));
		viewHolder.rightImage.setOnClickListener(new RightImageClickListener(position));
		viewHolder.rightImage2.setOnClickListener(new RightImageClickListener(position));
		
		//通话时长
		if (calls.get(position).duration == 0) {
			viewHolder.durationText.setVisibility(View.GONE);
		}else{
			viewHolder.durationText.setText(Utility.secToTime(calls.get(position).duration));
			viewHolder.durationText.setVisibility(View.GONE);
			viewHolder.durationText.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		return converView;
	}
	
	class ItemClickListener implements View.OnClickListener{
		int position=0;
		public ItemClickListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			host.callItem(position);
		}
	}
	
	class ItemLongClickListener implements View.OnLongClickListener{
		int position;
		public ItemLongClickListener(int position){
			this.position=position;
		}
		@Override
		public boolean onLongClick(View v) {
			host.confirmDelete(position);
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
	
	class RightImageClickListener implements View.OnClickListener{
		int position=0;
		public RightImageClickListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			host.showDetails(position);
		}
	}
	
	/**
	 * An empty Mobile is never visible. Otherwise the native PhoneVisible call for the user's ID
	 * decides, and any nonzero result counts as visible.
	 */
	public boolean isMobileVisible(UserInfor user){
		if(TextUtils.isEmpty(user.Mobile)){
			return false;
		}else{
			return QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(user.UserID, 0)!=0;
		}
	}
	
	 class ViewHolder{
		RelativeLayout rootLayout1,rootLayout2;
		ImageView iconImage;
		TextView nameText,telText,timeText,numberText;
		ImageView comeImage1,comeImage2;
		ImageView rightImage,rightImage2;
		TextView durationText;
		TextView imageText;
	}

}
