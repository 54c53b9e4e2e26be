/*
 * Lists notices for picking exactly one, tracked as a single selectedId. Each row's checkbox is
 * checked only when its notice ID matches that id. Tapping a checkbox records that notice's ID and
 * redraws the list, so the check moves to that row. Tapping elsewhere on the row reloads the
 * notice through the DAO and opens WebViewActivity with its details. Rows build up page by page
 * through updateNotices, and getSelectedId reports the pick.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private ApprovalDao service;
    /**
     * The adapter owns this list and starts it empty. Only updateNotices changes its contents.
     */
    private List<Notice> notices = new ArrayList<Notice>();
    /**
     * Starts at the constructor's value, which can mark a notice as already picked before any tap.
     */
    private int selectedId = 0;
    
    public NoticeAdapter(Context context, ApprovalDao service, int selectedId){
        this.context = context;
        this.service = service;
        this.selectedId = selectedId;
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
    public View getView(final int index, View v, ViewGroup arg2) {
        NoticeHolder holder = null;
        if(v == null){
            holder = new NoticeHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_associate_notice, null);
            holder.titleView = (TextView) v.findViewById(R.id.title_name);
            holder.contentView = (TextView) v.findViewById(R.id.title_content);
            holder.timeView = (TextView) v.findViewById(R.id.msg_tv_time);
            holder.categoryView = (TextView) v.findViewById(R.id.msg_tv_luokuang);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            v.setTag(holder);
        }else{
            holder = (NoticeHolder) v.getTag();
        }
        
        final Notice notice = notices.get(index);
        // The subject and summary are each cut to 10 characters plus "..." when longer.
        holder.titleView.setText(ellipsize(notice.Subject, 10));
        holder.contentView.setText(ellipsize(notice.Summary, 10));
        holder.timeView.setText(StringUtils.getNewsData(notice.CreateTime));
        // The sender line is filled here, but the category view is hidden a few lines below on
        // every bind.
        UserInfor userInfor = service.getUserByAccount(notice.sendUser);
        if(userInfor != null){
            if(userInfor.Name != null && userInfor.Name.length() > 0){
                holder.categoryView.setText("来自： " + ellipsize(userInfor.Name, 5));
            }else{
                holder.categoryView.setText("来自： " + ellipsize(notice.sendname, 5));
            }
        }else{
            holder.categoryView.setText("来自： " + ellipsize(notice.sendname, 5));
        }
        // Checked state is recomputed from selectedId on every bind, so a recycled checkbox never
        // keeps another notice's check.
        holder.checkBox.setChecked(selectedId == notice.ID);
        // Storing the notice in the tag lets the click handler read the notice bound now, rather
        // than rely on a captured position.
        holder.checkBox.setTag(notice);
        holder.checkBox.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Notice n = (Notice) v.getTag();
                // Tapping a box that is already checked sets the same id again, and the redraw
                // checks it once more, so one notice always stays picked once chosen.
                selectedId = n.ID;
                notifyDataSetChanged();
            }
        });
        
        //关联公文时屏蔽底部文件来源
        holder.categoryView.setVisibility(View.GONE);
        
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The extras are built from a fresh copy loaded by ID from the DAO, not from the
                // list entry bound to this row.
                Notice n = service.getNotice(notice.ID);
                Intent intent = new Intent(context, WebViewActivity.class).putExtra("key_intowebviewpage", n.URL)
                        .putExtra("key_webviewpagetitle", n.Subject)
                        .putExtra("key_compytitle", n.Type+"").putExtra("key_webviewpagetitle","官网")
                        .putExtra("data", n).putExtra("titleType", "tongzhi");
                context.startActivity(intent);
            }
        });
        return v;
    }
    
    private String ellipsize(String str, int num){
        return str.length() > num ? str.substring(0, num) + "..." : str;
    }
    
    /**
     * Page 0 clears the list before appending, and any other page only appends. For example, page
     * 0 with 20 notices and then page 1 with 20 gives 40 rows. A null list adds nothing, though
     * page 0 still clears. The view is notified in every case.
     */
    public void updateNotices(int page, List<Notice> notices){
        if(page == 0){
            this.notices.clear();
        }
        if(notices != null){
            this.notices.addAll(notices);
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns the last checkbox pick, or the constructor value if no box has been tapped.
     */
    public int getSelectedId(){
        return selectedId;
    }
    
    class NoticeHolder{
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView categoryView;
        CheckBox checkBox;
    }
}
