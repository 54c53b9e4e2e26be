/*
 * Binds ContactItem rows to the item_names layout for the contact list: avatar, name, shortened
 * department path, and a letter header shown only on the first row of each letter group. Rows
 * reuse their views through a ViewHolder kept in the view tag. The call button looks the user up
 * again by ID and opens the call popup for that record. positionOfLetter lets the fragment find
 * where a letter's group starts.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.text.TextUtils;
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
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class NamesAdapter extends BaseAdapter {

    /**
     * One popup shared by all rows, created with the app-wide JNI instance.
     */
    private MakeCallPopupWindow callPopup;
    private Context context;
    private ArrayList<ContactItem> items;
    private ApprovalDao service;


    public NamesAdapter(Context context, ArrayList<ContactItem> items,  ApprovalDao service) {
        this.context = context;
        this.items = items;
        this.service = service;
        this.callPopup = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_names, null);
            holder.letterView = convertView.findViewById(R.id.names_item_character);
            holder.avatar = convertView.findViewById(R.id.names_item_avatar);
            holder.nameView = convertView.findViewById(R.id.names_item_name);
            holder.positionView = convertView.findViewById(R.id.names_item_position);
            holder.callButton = convertView.findViewById(R.id.names_item__call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The click listener is set on every bind, not only on inflation, because a recycled view
        // may now show a different item.
        final ContactItem item = items.get(position);
        bindItem(holder, item, position);
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user from the store by ID at click time instead of using the item's
                // cached info.
                UserInfor userInfo = service.getUserById(item.info.UserID);
                callPopup.showMakeCallPopup(v, userInfo);
            }
        });
        return convertView;
    }

    private void bindItem(ViewHolder holder, ContactItem item, int position) {
        // The URL is the base returned for the icon followed by the icon value itself.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getImageUrl(item.info.user_icon) +item.info.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.avatar);

        holder.nameView.setText(item.info.Name);
        // The department text is looked up and shortened once, then cached on the item, so later
        // binds of the same item skip the lookup; a reload builds new items, which look it up
        // again.
        if (TextUtils.isEmpty(item.position)) {
            String fullName = service.getDepartmentFullName(item.info.UserID);
            fullName = shortenPosition(fullName);
            item.position = fullName;
        }
        holder.positionView.setText(item.position);
        // Needs the list sorted so that items with the same letter are adjacent; the header then
        // shows on the first row and wherever the letter changes from the row above.
        if (isFirstOfLetter(item, position)) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(item.letter);
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
    }

    /**
     * 只保留以 "->" 分隔的前两段
     */
    public String shortenPosition(String fullName) {
        // For example "Head Office->Sales->East" gives "Head Office->Sales", and a string without
        // "->" comes back unchanged; fullName must not be null.
        String[] split = fullName.split("->");
        if (split.length >= 2) {
            return split[0] + "->" + split[1];
        } else {
            return fullName;
        }
    }

    /**
     * Linear scan returning the first index whose letter equals s, or -1; in the sorted list that
     * first index is where the letter's group starts. Every item's letter must be non-null.
     */
    public int positionOfLetter(String s) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).letter.equals(s)) {
                return i;
            }
        }
        return -1;
    }


    class ViewHolder {
        // 首字母
        TextView letterView;
        // 头像
        ImageView avatar;
        // 姓名
        TextView nameView;
        // 职位
        TextView positionView;
        // 呼叫
        ImageView callButton;
    }

    private boolean isFirstOfLetter(ContactItem item, int position) {
        // Row 0 always starts a group; any other row starts one when its letter differs from the
        // previous row's.
        if (position == 0) {
            return true;
        } else {
            ContactItem last = items.get(position - 1);
            return !item.letter.equals(last.letter);
        }
    }

}
