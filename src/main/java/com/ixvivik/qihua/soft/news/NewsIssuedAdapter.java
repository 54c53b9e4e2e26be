/*
 * Binds a list of NewsVo items to the rows of the published-news list and turns a tap on a row's
 * action button into an IssuedActivity call. getView reuses rows through ViewHolder, resets
 * visibility, and picks the badge in this order: draft, then unsent, then revoked, then approval
 * flag. The pin icon, picture, shortened title and content, and time are filled in too. A tap on
 * the button sets selectedNews and calls showPopupMenu, which builds menuItems with the same
 * precedence. popupListener then calls publish, edit, show-reason or delete on IssuedActivity. The
 * pin and picture logic matches the audit list adapter; the content field and the state rules
 * differ.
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
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻已发布列表适配器
 */
public class NewsIssuedAdapter extends BaseAdapter {

    /**
     * Held by reference; setNewsList swaps it, and every later getCount, getView and click reads
     * the new list.
     */
    private List<NewsVo> newsList;//数据源
    private Context context;//引用类
    private QihuaJni jni;//JNI实例
    /**
     * Receives publish, edit, reject-reason and delete requests from the popup.
     */
    private IssuedActivity issuedActivity;//实例

    public NewsIssuedAdapter(List<NewsVo> list, Context context, IssuedActivity issuedActivity, QihuaJni jni) {
        this.newsList = list;
        this.context = context;
        this.issuedActivity = issuedActivity;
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
        // The position doubles as the ID, so IDs are not stable across list changes.
        return paramInt;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up child views only for a new row; recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_issued_item, null);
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
        // Reset on each bind because a recycled row keeps the previous item's badge, button and
        // pin visibility.
        holder.image.setVisibility(View.VISIBLE);
        holder.czButton.setVisibility(View.VISIBLE);
        holder.dingImage.setVisibility(View.GONE);

        // The pin shows only when CreateTime and toptime are non-empty and toptime has at most two
        // characters; isShowTopImg then decides from endtoptime and istop.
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

        // draftflag is checked for null before == 1 unboxes it, which would otherwise throw.
        // Precedence means an item that is both unsent and revoked shows the unsent badge. Draft
        // removes the button (GONE), while pending and approved only make it INVISIBLE, so the row
        // keeps its layout space.
        if (news.draftflag != null && news.draftflag == 1)//草稿
        {
            holder.image.setImageResource(R.drawable.draft);
            holder.czButton.setVisibility(View.GONE);
        } else if (news.SendStatus == 1)//0、已发布//1、未发布//同时未发布标识优先看
        {
            holder.image.setImageResource(R.drawable.news_weifabu);
        } else if (news.Revoke == 1)//0、未撤回  1、已撤回//同时再看是否撤回，是显示已撤回标识
        {
            holder.image.setImageResource(R.drawable.news_yichehui);
        } else if (news.ApproveFlag == 0)//0待审批1，通过2驳回
        {
            holder.image.setImageResource(R.drawable.news_shenpizhong);
            holder.czButton.setVisibility(View.INVISIBLE);
        } else if (news.ApproveFlag == 1) {
            holder.image.setVisibility(View.GONE);
            holder.czButton.setVisibility(View.INVISIBLE);
        } else if (news.ApproveFlag == 2) {
            holder.image.setImageResource(R.drawable.news_beibohui);
        }

        //头像显示
        String imageUrl = "";

        String path = "";
        // Only the first comma-separated picture is used; a null or empty value leaves path empty.
        if (news.PictureFile != null && news.PictureFile.length() > 0) {
            String[] urlArray = news.PictureFile.split(",");
            path = urlArray[0];
        }

        imageUrl = "http://" +jni.GetFileServer(path + "") + path;

        // Glide is bound to the application object rather than this adapter's context, so the
        // request follows the application's lifecycle instead of an activity's.
        Glide.with(QIhuaAPP.getInstance()).load(imageUrl).placeholder(R.drawable.xinwen03).into(holder.headImage);

        //标题显示
        String title = newsList.get(position).Subject;
        if (title.length() > 15)
            title = title.substring(0, 15) + "...";
        holder.nameText.setText(title);

        //内容显示
        String content = newsList.get(position).content;
        // This list shows the content field, not Summary, cut to 15 characters plus "..." when
        // longer.
        if (content.length() > 15)
            content = content.substring(0, 15) + "...";
        holder.contentText.setText(content);

        //时间显示
        holder.timeText.setText(StringUtils.getNewsData(news.CreateTime));

        //阅读次数显示
        holder.readText.setVisibility(View.INVISIBLE);
        // The read count is set but stays invisible because of the line above.
        holder.readText.setText(news.ReadTimes + "人已读");

        //点击操作按钮弹出操作菜单
        holder.czButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The item is looked up at click time by the position captured at bind time.
                selectedNews = newsList.get(position);
                showPopupMenu(v);
            }
        });

        return convertView;

    }

    /**
     * Shared by the row click, showPopupMenu and popupListener; it is null until a button is first
     * tapped.
     */
    private NewsVo selectedNews;//当前操作的新闻

    /**
     * Cleared and refilled for each popup; popupListener indexes into it, so it must not change
     * while a popup is open.
     */
    private ArrayList<String> menuItems = new ArrayList<String>();//菜单项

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

        // Draft gives edit and delete; unsent gives publish, edit and delete; revoked, pending and
        // approved return without a popup; rejected gives reason, edit and delete. The order
        // matches the badge precedence in getView.
        if (selectedNews.draftflag != null && selectedNews.draftflag == 1) {
            menuItems.add("编辑");
            menuItems.add("删除");
        } else if (selectedNews.SendStatus == 1) {
            menuItems.add("发布");
            menuItems.add("编辑");
            menuItems.add("删除");
        } else if (selectedNews.Revoke == 1)//0、未撤回  1、已撤回//同时再看是否撤回，是显示已撤回标识
        {
            return;
        } else if (selectedNews.ApproveFlag == 0) {
            return;
        } else if (selectedNews.ApproveFlag == 1) {
            return;
        } else if (selectedNews.ApproveFlag == 2) {
            menuItems.add("被驳回理由");
            menuItems.add("编辑");
            menuItems.add("删除");
        }

        ListPopup dialog = new ListPopup(context);

        // parent is the tapped button, and findViewById also matches the view it is called on, so
        // the popup is anchored to that button.
        dialog.show(parent.findViewById(R.id.img_cz), menuItems, popupListener);
    }

    /**
     * 弹窗点击事件监听
     */
    public ListPopup.ClickItemListener popupListener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {

            // The label text is matched because menu positions vary by state; the strings must
            // match those added in showPopupMenu exactly.
            String str = menuItems.get(position);
            if (str.equals("编辑")) {
                issuedActivity.openEditNews(selectedNews);
                return;
            } else if (str.equals("发布")) {
                issuedActivity.resend(selectedNews);
                return;
            } else if (str.equals("被驳回理由")) {
                issuedActivity.openRejectReason(selectedNews);
                return;
            } else if (str.equals("删除")) {
                issuedActivity.removeNews(selectedNews);
                return;
            }

        }
    };


    /**
     * 视图控制器
     */
    class ViewHolder {
        ImageView headImage;// 头像
        ImageView image;// 草稿、未发布、被驳回等状态图片
        ImageView dingImage;// 顶
        TextView nameText;// 标题
        TextView contentText;// 内容
        TextView timeText;// 时间
        TextView readText;// 阅读次数
        ImageView czButton;// 右上角操作按钮
    }

}
