/*
 * Binds call-history entries to list rows, each showing the caller's name, the number, and either
 * a round avatar loaded with Glide (when the entry has a linked user) or a coloured badge holding
 * the name's first letter. The call icon on each row records the call through QihuaJni on a
 * background thread and starts a phone-call Intent. The list is held by reference, so anyone who
 * edits it has to call setItems or notify the adapter before the rows change.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Random;

public class CallRecordAdapter extends BaseAdapter {

	/**
	 * Backing list shared by reference with whoever passed it in; getCount, getItem and getView
	 * all index straight into it.
	 */
	private ArrayList<Call> items = new ArrayList<Call>();
	private Context context;

	public CallRecordAdapter(ArrayList<Call> items, Context context) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Accepts a new list, or the same one after it was edited, and notifyDataSetChanged makes the
	 * ListView re-query getCount and rebind the visible rows.
	 */
	public void setItems(ArrayList<Call> items){
		this.items = items;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A recycled row keeps whatever another entry left on it, so the branches below reset
		// visibility, text and the click listener each time.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_call_record, parent, false);
		}

		ImageView imgHead = BaseViewHolder.get(convertView, R.id.imgHead);
		TextView txtContet = BaseViewHolder.get(convertView, R.id.txtContet);
		TextView txtName = BaseViewHolder.get(convertView, R.id.txtName);
		TextView contact_imagetext = BaseViewHolder.get(convertView, R.id.contact_imagetext);
		ImageView imgIcon = BaseViewHolder.get(convertView, R.id.imgCall);

		final Call call = items.get(position);
		// For a linked user the letter badge is hidden and the avatar is loaded from the
		// getImageUrl prefix followed by the icon name, cropped to a circle, with the default icon
		// shown while it loads.
		if (call.userInfor!=null){
			contact_imagetext.setVisibility(View.GONE);
			imgHead.setVisibility(View.VISIBLE);

			Glide.with(QIhuaAPP.getInstance())
					.load(QIhuaAPP.getImageUrl(call.userInfor.user_icon) + call.userInfor.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
					.into(imgHead);
		}else{
			contact_imagetext.setVisibility(View.VISIBLE);
			imgHead.setVisibility(View.INVISIBLE);
		}

		Random rand = new Random();
		int value = 0;
		for(int i = 0; i < getCount(); i++) {
			value = rand.nextInt(10); // 0-9的value
		}

		// The badge colour is value modulo 6, and value lies in 0–9; for example 7 picks case 1
		// (green) and 9 picks case 3 (orange).
		switch (value % 6) {
			case 0:
				contact_imagetext.setBackgroundResource(R.drawable.color_blue);
				break;
			case 1:
				contact_imagetext.setBackgroundResource(R.drawable.color_green);
				break;
			case 2:
				contact_imagetext.setBackgroundResource(R.drawable.color_light_blue);
				break;
			case 3:
				contact_imagetext.setBackgroundResource(R.drawable.color_orange);
				break;
			case 4:
				contact_imagetext.setBackgroundResource(R.drawable.color_yellow);
				break;
			case 5:
				contact_imagetext.setBackgroundResource(R.drawable.color_pink);
				break;

			default:
				break;
		}

		String displayName ;
		String firstLetter ;

		// With no stored call name, the display name falls back to the linked user's Name, or "无"
		// when there is no user, and the badge also shows "无"; otherwise the badge shows the first
		// character of callname.
		if(call.callname.length()==0){
			displayName = call.userInfor == null?"无":call.userInfor.Name;
			firstLetter = "无";
		}else{
			displayName = call.callname;
			firstLetter = call.callname.substring(0,1);
		}

		txtName.setText(displayName);
		contact_imagetext.setText(""+firstLetter);
		txtContet.setText(call.callnumber);


		// Copied to a final local so the anonymous listener and thread below can capture it.
		final String finalDisplayName = displayName;
		imgIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The JNI write runs on its own thread and nothing waits for it, so the dial
				// Intent below may start before the call is recorded.
				new Thread(new Runnable() {
					@Override
					public void run() {
						QihuaJni.getInstance(QIhuaAPP.getInstance()).WriteCall(call.calluser,finalDisplayName, call.callnumber);
					}
				}).start();
				try{
					Intent intent= new Intent();
					intent.setAction("android.intent.action.CALL");
					// A number containing "m" is replaced by the linked user's Mobile before
					// dialling; the assignment changes the Call object held in items, so the row
					// shows the mobile after its next rebind.
					if (call.callnumber.contains("m")){
						call.callnumber = call.userInfor.Mobile;
					}
					// Any exception from building or starting the Intent is caught and only
					// printed.
					intent.setData(Uri.parse("tel:"+call.callnumber));
					context.startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}
}
