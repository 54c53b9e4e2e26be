/*
 * Lists common groups, each row showing one of six icons chosen by position and the label "name(
 * member count )"; tapping a row opens GroupInfo with that ComGroup. The list comes in through
 * setGroups and stays null until then, so getCount reports 0. setGroups does not call
 * notifyDataSetChanged, so the caller must do that after replacing the list.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

public class ComGroupAdapter extends BaseAdapter {
	private ArrayList <ComGroup> groups;
	private QihuaJni qihuaJni;
	private FragmentActivity activity;

	public void setGroups (ArrayList<ComGroup> groups)
	{
		this.groups = groups;
	}
	public ComGroupAdapter(QihuaJni qihuaJni, FragmentActivity activity) {
		this.qihuaJni =qihuaJni;
		this.activity =activity;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_adapter3, parent, false);
			holder.headImage = (ImageView)convertView.findViewById(R.id.imgHead);
			holder.nameText = (TextView)convertView.findViewById(R.id.txtName);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		// Cycle through six group icons
		switch (position%6) {
		// Icons repeat every six rows, for example position 7 gives 7 % 6 = 1 and so
		// contact_icon2; default is only reached for negative positions.
		case 0:
			holder.headImage.setImageResource(R.drawable.contact_icon1);
			break;
		case 1:
			holder.headImage.setImageResource(R.drawable.contact_icon2);
			break;
		case 2:
			holder.headImage.setImageResource(R.drawable.contact_icon3);
			break;
		case 3:
			holder.headImage.setImageResource(R.drawable.contact_icon4);
			break;
		case 4:
			holder.headImage.setImageResource(R.drawable.contact_icon5);
			break;
		case 5:
			holder.headImage.setImageResource(R.drawable.contact_icon6);
			break;
		default:
			break;
		}
		
		ComGroup group = groups.get(position);
		// GroupMembers must be non-null here; a group with three members shows as "name( 3 )".
		holder.nameText.setText(group.Groupname +"( "+group.GroupMembers.size()+" )");
		// The listener is set again on every bind because the row view is recycled and must point
		// at the current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The group is read from the list at click time, so if setGroups has replaced the
				// list, this index refers to the new list.
				ComGroup entity = groups.get(position);
				Intent intent =  new Intent(activity,GroupInfo.class);
				intent.putExtra("ComGroup", entity);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public class GroupViewHolder {
		public ImageView headImage;
		public TextView nameText;
	}
	

}
