/*
 * Binds a list of ChatGroup entries to rows that show the group name in a text view and the
 * group's images in a ChatGroupView. Each row is inflated once and then recycled, with a
 * ViewHolder kept in the row's tag so later binds skip the findViewById lookups.
 */
package com.ixvivik.qihua.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.ChatGroupView;

import java.util.ArrayList;

public class ChatGroupAdapter extends BaseAdapter {

	ArrayList<ChatGroup> groups;

	public ChatGroupAdapter(ArrayList<ChatGroup> groups,QihuaJni mQihuaJni) {
		// Keeps the given list object itself, so changes made to it later show up after
		// notifyDataSetChanged.
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of failing on size().
		if (groups == null) {
			return 0;
		}
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot and not the group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_list_adapter2, parent, false);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.txtName);
			holder.headView = (ChatGroupView) convertView
					.findViewById(R.id.view_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(groups.get(position).Groupname);
		holder.headView.setUrls(groups.get(position).images);
		return convertView;
	}

	public class ViewHolder {
		public TextView nameView;
		public ChatGroupView headView;
	}

}
