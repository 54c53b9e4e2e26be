/*
 * A list adapter that draws survey Notice rows: the subject, the formatted creation time, a "来自："
 * sender line, and one status icon. Row views are reused through a ViewHolder kept in the view
 * tag. For the sender name, it looks up the sender's account through ApprovalDao and falls back to
 * notice.sendname when no user or no name is found.
 */
package com.ixvivik.qihua.soft.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class SurveyNoticeAdapter extends BaseAdapter {
    private ArrayList<Notice> notices;
    private Context context;
    private ApprovalDao userManager;

    public SurveyNoticeAdapter(ArrayList<Notice> notices, Context context, ApprovalDao userManager) {
        this.notices = notices;
        this.context = context;
        this.userManager = userManager;
    }

    /**
     * The adapter keeps the given list object itself and redraws at once, so later changes made by
     * the caller to that list show up after the next notify.
     */
    public void setNotices(ArrayList<Notice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // notices must not be null, because both the count and the rows read from it directly.
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.survey_item, null);
            vh.readIcon = (ImageView) convertView.findViewById(R.id.ImgRead);
            vh.revokeIcon = (ImageView) convertView.findViewById(R.id.ImgNotRead);
            vh.titleView = (TextView) convertView.findViewById(R.id.title_name);
            vh.timeView = (TextView) convertView.findViewById(R.id.msg_tv_time);
            vh.sourceView = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Notice notice = notices.get(position);
        // readIcon is hidden on every row; only revokeIcon is used to show status.
        vh.readIcon.setVisibility(View.GONE);
        // Revoked notices show the yichehu icon whether or not they were read. Otherwise, unread
        // notices (SeeFlag not "1") show no_read and read ones show no icon. Revoke and SeeFlag
        // must not be null, because equals is called on them.
        if (notice.Revoke.equals("1")) {
            vh.revokeIcon.setVisibility(View.VISIBLE);
            vh.revokeIcon.setImageResource(R.drawable.yichehu);
        } else {
            if (notice.SeeFlag.equals("1")) {
                vh.revokeIcon.setVisibility(View.GONE);
            } else {
                vh.revokeIcon.setVisibility(View.VISIBLE);
                vh.revokeIcon.setImageResource(R.drawable.no_read);
            }
        }
        vh.titleView.setText(notice.Subject);
        vh.timeView.setText(StringUtils.getNewsData(notice.CreateTime));

        // A user lookup runs every time a row is bound.
        UserInfor user = userManager.getUserByAccount(notice.sendUser);
        if (user != null) {
            // The looked-up name is used only if it is non-null and non-empty; otherwise the
            // sender name stored on the notice is shown.
            if (user.Name != null && user.Name.length() > 0) {
                vh.sourceView.setText("来自： " + user.Name);
            } else {
                vh.sourceView.setText("来自： " + notice.sendname);
            }
        } else {
            vh.sourceView.setText("来自： " + notice.sendname);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView readIcon;
        ImageView revokeIcon;
        TextView titleView;
        TextView timeView;
        TextView sourceView;
    }
}
