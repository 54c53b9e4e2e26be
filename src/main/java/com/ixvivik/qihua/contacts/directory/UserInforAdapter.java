/*
 * Binds user rows with a round avatar, name, a job or position line and a call button that opens a
 * call popup for that row's user. The button is hidden for the logged-in account. getItem returns
 * the position, so callers index the users list directly. One MakeCallPopupWindow, created in the
 * constructor, serves every row.
 */
package com.ixvivik.qihua.contacts.directory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class UserInforAdapter extends BaseAdapter {
	class UserViewHolder {
		public ImageView headImage;
		public TextView nameText, contentText, postText;
		public ImageView callImage;
	}

	private ArrayList<UserInfor> users = new ArrayList<UserInfor>();
	private ApprovalDao callback;
	private Context context;
	private MakeCallPopupWindow callPopup;

	public UserInforAdapter(Context context, ArrayList<UserInfor> users,
			ApprovalDao callback) {
		this.users = users;
		this.callback = callback;
		this.context = context;
		// A single popup is shared by all rows and receives the user to call each time it is
		// shown.
		callPopup = new MakeCallPopupWindow(context,QihuaJni.getInstance(QIhuaAPP.getInstance()));
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		if (convertView == null) {
			holder = new UserViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.qihua_group_user_item, parent, false);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.imgHead);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.txtContet);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txtName);
			holder.callImage=(ImageView)convertView.findViewById(R.id.imgCall);
			holder.postText=(TextView)convertView.findViewById(R.id.txtpost);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		// The listener is replaced on each bind so a recycled row calls the user now at this
		// position, not the one it showed before.
		holder.callImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPopup.showMakeCallPopup(v,users.get(position));
			}
		});
		// The URL is the prefix from getImageUrl followed by the icon name, with the default
		// avatar shown while loading.
		Glide.with(QIhuaAPP.getInstance())
				.load(QIhuaAPP.getImageUrl(users.get(position).user_icon)+users.get(position).user_icon)
				.placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
				.into(holder.headImage);

		// Users with a nonzero deptid show their job; users with deptid 0 show Position instead.
		if(users.get(position).deptid!=0)
		{
			holder.contentText.setText(users.get(position).job);
			MLog.i("aaa", "job ==" + users.get(position).job);
		}
		else
		{
			holder.contentText.setText(users.get(position).Position);
			MLog.i("aaa", "Position ==" + users.get(position).Position);
		}

		// The post line is always blanked.
		holder.postText.setText("");

		holder.nameText.setText(users.get(position).Name);
		holder.callImage.setTag(position);
		// No call button for the logged-in user
		if(users.get(position).Account.equals(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance())))
		{
			holder.callImage.setVisibility(View.GONE);
		}
		else
		{
			holder.callImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}


}
