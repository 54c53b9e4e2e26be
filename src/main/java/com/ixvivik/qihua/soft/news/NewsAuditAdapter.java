/*
 * Binds a list of NewsVo items to the rows of the news audit list and turns a tap on a row's
 * action button into an AuditActivity call. getView reuses rows through ViewHolder, resets their
 * visibility on every bind, then picks the status badge from the revoke and approval flags. The
 * pin icon, picture, shortened title and summary, and time are filled in too. A tap on the button
 * stores that row's item in selectedNews and calls showPopupMenu, which fills menuItems from the
 * same flags. popupListener then maps the chosen label to an AuditActivity method, so it always
 * acts on the item and menu that showPopupMenu last set.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻审核列表适配器
 */
public class NewsAuditAdapter extends BaseAdapter {

    /**
     * Held by reference; setNewsList swaps the whole list, and getCount, getView and the click
     * listeners all read whichever list is current.
     */
    private List<NewsVo> newsList;// 数据源
    private Context context;// 引用类
    private QihuaJni jni;// JNI实例
    /**
     * Receives the action chosen in the popup: edit, revoke, approve, reject or delete.
     */
    private AuditActivity auditActivity;// 实例

    public NewsAuditAdapter(List<NewsVo> list, Context context, AuditActivity auditActivity, QihuaJni jni) {
        this.newsList = list;
        this.context = context;
        this.auditActivity = auditActivity;
        this.jni = jni;
    }

    public void setNewsList(List<NewsVo> list) {
        newsList = list;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int paramInt) {
        // The row position is used as the ID, so an item's ID changes when the list is reordered
        // or replaced.
        return paramInt;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views are looked up once and stored as the tag; a
        // recycled row takes its holder from the tag, so findViewById is not repeated on every
        // bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_audit_item, null);

            holder.headImage = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.image = (ImageView) convertView.findViewById(R.id.Image);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            holder.contentText = (TextView) convertView.findViewById(R.id.txtContet);
            holder.dingImage = (ImageView) convertView.findViewById(R.id.image_ding);
            holder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
            holder.readText = (TextView) convertView.findViewById(R.id.time_read);
            holder.czButton = (ImageView) convertView.findViewById(R.id.img_cz);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        NewsVo news = newsList.get(position);

        //根据审核状态显示当前标识
        holder.readText.setVisibility(View.INVISIBLE);
        // These resets are needed because a recycled row keeps the previous item's state; for
        // example, a rejected item makes czButton invisible, and without the reset the next item
        // bound to that row would lose its button. The read count stays hidden even though its
        // text is set below.
        holder.image.setVisibility(View.VISIBLE);
        holder.czButton.setVisibility(View.VISIBLE);
        holder.dingImage.setVisibility(View.GONE);


        // The pin shows only when CreateTime and toptime are both non-empty and toptime has at
        // most two characters; StringUtils.isShowTopImg then decides from endtoptime and istop. A
        // five-character toptime, for example, hides the pin.
        if (news.CreateTime != null
                && news.CreateTime.length() > 0
                && news.toptime != null
                && news.toptime.length() > 0) {
            if (news.toptime.length() <= 2) {

                boolean isshow = StringUtils.isShowTopImg(
                        news.endtoptime, news.istop);

                if (isshow) {
                    holder.dingImage.setVisibility(View.VISIBLE);
                    holder.dingImage.setImageResource(R.drawable.ding);
                } else {
                    holder.dingImage.setVisibility(View.GONE);
                }

            } else {
                holder.dingImage.setVisibility(View.GONE);
            }
        } else {
            holder.dingImage.setVisibility(View.GONE);
        }

        // Revoke is checked first, so a revoked item shows the revoked badge whatever its
        // ApproveFlag. Flag 0 shows pending, 1 hides the badge, and 2 shows rejected.
        if (news.Revoke == 1)//0、未撤回1、已撤回
        {
            holder.image.setImageResource(R.drawable.news_yichehui);

        } else if (news.ApproveFlag == 0)//0待审批1，通过2驳回//同时先看是否撤回，是显示已撤回标识
        {

            holder.image.setImageResource(R.drawable.news_daishenpi);

        } else if (news.ApproveFlag == 1) {
            holder.image.setVisibility(View.GONE);

        } else if (news.ApproveFlag == 2) {

            holder.image.setImageResource(R.drawable.news_yibohui);
            //已经驳回，隐藏操作按钮
            holder.czButton.setVisibility(View.INVISIBLE);
        }

        //头像显示
        String imageUrl = "";

        String path = "";
        // Only the first comma-separated entry is used; "a.jpg,b.jpg" gives path "a.jpg". A null
        // or empty PictureFile leaves path empty.
        if (news.PictureFile != null && news.PictureFile.length() > 0) {
            String[] urlArray = news.PictureFile.split(",");
            path = urlArray[0];
        }

        imageUrl = "http://" + jni.GetFileServer(path + "") + path;
        Glide.with(context).load(imageUrl).placeholder(R.drawable.xinwen03).into(holder.headImage);

        //标题显示
        String title = newsList.get(position).Subject;
        // Titles longer than 15 characters keep their first 15 plus "..."; a 20-character title
        // shows 15 characters and "...", while a 15-character title is unchanged.
        if (title.length() > 15)
            title = title.substring(0, 15) + "...";
        holder.nameText.setText(title);

        //内容显示
        String content = newsList.get(position).Summary;
        // Summaries are cut at 12 characters in the same way.
        if (content.length() > 12)
            content = content.substring(0, 12) + "...";
        holder.contentText.setText(content);

        //时间显示
        holder.timeText.setText(StringUtils.getNewsData(news.CreateTime));

        //阅读次数显示
        holder.readText.setText(news.ReadTimes + "人已读");

        //点击操作按钮弹出操作菜单
        holder.czButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // position is captured at bind time and looked up again when clicked, so the item
                // is taken from whatever list is current at that index.
                selectedNews = newsList.get(position);
                showPopupMenu(v);
            }
        });

        return convertView;

    }

    /**
     * Set only by a row button click and read by showPopupMenu and popupListener; it stays null
     * until the first click.
     */
    private NewsVo selectedNews;// 当前操作的新闻

    /**
     * Reused for every popup and cleared before it is filled; popupListener indexes into it, so
     * its contents must stay the same while a popup is open.
     */
    private ArrayList<String> menuItems = new ArrayList<String>();// 菜单项

    /**
     * 按新闻状态弹出操作菜单
     */
    public void showPopupMenu(View parent) {

        if (selectedNews == null)
            return;

        if (menuItems == null)
            menuItems = new ArrayList<String>();
        else
            menuItems.clear();

        // Revoked gives edit and delete, approved gives revoke, pending gives approve and reject,
        // and rejected returns without a popup. This follows the same precedence as the badge in
        // getView.
        if (selectedNews.Revoke == 1)//0、未撤回1、已撤回
        {
            menuItems.add("编辑");
            menuItems.add("删除");
        } else if (selectedNews.ApproveFlag == 1)//0待审批1，通过2驳回//同时先看是否撤回，是显示已撤回标识
        {
            menuItems.add("撤回");
        } else if (selectedNews.ApproveFlag == 0) {

            menuItems.add("通过");
            menuItems.add("驳回");

        } else if (selectedNews.ApproveFlag == 2) {
            return;
        }

        ListPopup dialog = new ListPopup(context);

        // parent is the clicked button itself, and View.findViewById also matches the view it is
        // called on, so the popup is anchored to that button.
        dialog.show(parent.findViewById(R.id.img_cz), menuItems, popupListener);
    }

    /**
     * 弹窗点击事件监听
     */
    public ListPopup.ClickItemListener popupListener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {

            // The label text is matched rather than the position because the menu contents change
            // with state; the strings must match those added in showPopupMenu exactly.
            String str = menuItems.get(position);
            if (str.equals("编辑")) {
                auditActivity.editNews(selectedNews);
            } else if (str.equals("撤回")) {
                auditActivity.revokeNews(selectedNews.ID);
            } else if (str.equals("通过")) {
                auditActivity.approveNews(selectedNews.ID);
            } else if (str.equals("驳回")) {
                // Rejecting opens the reason screen with the whole item instead of sending a
                // result at once.
                auditActivity.openRefusalReason(selectedNews);
            } else if (str.equals("删除")) {
                auditActivity.deleteNews(selectedNews);
            }

        }
    };

    /**
     * 视图控制器
     */
    class ViewHolder {
        ImageView headImage;// 头像
        ImageView image;// 已撤回、已驳回等状态图片
        ImageView dingImage;// 顶
        TextView nameText;// 标题
        TextView contentText;// 内容
        TextView timeText;// 时间
        TextView readText;// 阅读次数
        ImageView czButton;// 右上角操作按钮
    }

}
