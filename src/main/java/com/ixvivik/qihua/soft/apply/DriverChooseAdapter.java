/*
 * List adapter that shows candidate users with avatar, name and position, and lets one row be
 * chosen through its check box. The choice is a single int, selectedUserId, compared against each
 * entry's type field. Because every row's check state is recomputed from it on redraw, choosing
 * one row unchecks the others. A user for whom PhoneVisible returns 0 is refused with a toast.
 * Tapping an avatar opens that user's detail screen.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserEntry;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class DriverChooseAdapter extends BaseAdapter {

    private List<UserEntry> items = new ArrayList<UserEntry>();
    private Context context;
    /**
     * Holds the type of the chosen entry and starts at 0; getSelectedUserId exposes it to the
     * caller.
     */
    private int selectedUserId = 0;

    public DriverChooseAdapter(Context context,List<UserEntry> items){
        this.context = context;
        this.items = items;
    }

    public int getSelectedUserId(){
        return selectedUserId;
    }

    /**
     * Only the list reference changes, so the current choice survives a new list.
     */
    public void setItems(List<UserEntry> list) {
        items = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list is treated as empty.
        if(items == null){
            return 0;
        }
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows carry their ViewHolder in the tag, so the view lookups run only once per
        // inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_choose_driver, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.content = (TextView) convertView.findViewById(R.id.txtContet);
            holder.post = (TextView) convertView.findViewById(R.id.txtpost);
            holder.check = (CheckBox)convertView.findViewById(R.id.Check1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserEntry entry = items.get(position);
        final UserInfor user = entry.userInfo;
        if (user != null ) {
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(user.user_icon) + user.user_icon).placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.avatar);
            holder.name.setText(user.Name+"");
            holder.content.setText(user.Position+"");
        }
        // The post text is always cleared for this list.
        holder.post.setText("");
        holder.check.setChecked(selectedUserId == entry.type);
        // The entry is stored on the check box's tag so that the click handler reads the row the
        // recycled view currently shows.
        holder.check.setTag(entry);
        holder.check.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The check box has already toggled itself by the time onClick runs, so a refused
                // user's box is set back to unchecked here.
                if(user != null && QIhuaAPP.getInstance().getQihuaJni().PhoneVisible(user.UserID, 0) == 0){
                    Toast.makeText(context, user.Name+"的联系方式保密，不能选择", Toast.LENGTH_SHORT).show();
                    ((CheckBox)v).setChecked(false);
                }else{
                    UserEntry e = (UserEntry) v.getTag();
                    selectedUserId = e.type;
                    // Redrawing lets every row recompute its check from the new selectedUserId,
                    // which clears the previous choice.
                    notifyDataSetChanged();
                }
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (user != null){
                    Intent detailIntent = new Intent(context, UserInforAcitvity.class);
                    detailIntent.putExtra("User", user);
                    context.startActivity(detailIntent);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView post;
        CheckBox check;
    }
}
