package com.ixvivik.qihua.fragmentTab.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Save;

import java.util.List;

/**
 * Cells of the apps tab grid: icon, label and the unread count of the screen behind the icon.
 * Works on the list it is given (SoftFragment changes that list in place), so counts are read
 * again on every redraw.
 */
public class MenuGridAdapter extends BaseAdapter {

    private Context context;
    private List<MenuItem2> items;
    private NewsDao newsDao;

    public MenuGridAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_soft_menu, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);
            holder.badge = (TextView) convertView.findViewById(R.id.menu_badge);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem2 item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);

        int count = unreadCount(item.iconName);
        if (count > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** Unread count for an icon, from the same counters the message list shows per service. */
    private int unreadCount(String iconName) {
        ApprovalDao dao = QIhuaAPP.getInstance().getDatabaseHelper();
        if ("icon_tongzhi".equals(iconName)) {
            return dao.countUnseenOtherNotices(2);
        } else if ("icon_gonggao".equals(iconName)) {
            return dao.countUnreadNotices(0);
        } else if ("icon_diaocha".equals(iconName)) {
            return dao.countUnreadNotices(1);
        } else if ("icon_news".equals(iconName)) {
            if (newsDao == null) {
                newsDao = new NewsDao(context, Save.getDBName(context.getApplicationContext()),
                        QihuaJni.getInstance(null));
            }
            return newsDao.createCallTable();
        } else if ("icon_wangluodianhua".equals(iconName)) {
            return QihuaJni.getInstance(null).UnReadCallTimes();
        } else if ("icon_tixing".equals(iconName)) {
            return dao.getUnseenRecvCount();
        } else if ("icon_dianhuatongzhi".equals(iconName)) {
            return dao.countUnreadTelNotices();
        } else if ("icon_appmsg".equals(iconName)) {
            return dao.getUnseenAppMessageCount();
        } else if ("icon_huiyiguanli".equals(iconName)) {
            return dao.countUnseenConfNotices() + dao.countUnseenNotices(2);
        } else if ("icon_banshishenqing".equals(iconName)) {
            return dao.countUnseenYqflows();
        } else if ("icon_shenpishixiang".equals(iconName)) {
            return dao.countUnhandledApproveMsgs();
        } else if ("icon_richeng".equals(iconName)) {
            return ScheduleDao.getInstance().countUnseen();
        }
        return 0;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView badge;
    }
}
