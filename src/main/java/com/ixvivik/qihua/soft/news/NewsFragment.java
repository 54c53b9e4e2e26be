/*
 * Shows one news bar's list in a pull-to-refresh DragListView, with a banner header when the bar
 * id is 10086. onAttach builds the NewsDao, and onCreateView reads the bar id from the arguments
 * and sets up the header and adapter. refreshData runs on every onResume and on pull-to-refresh:
 * it calls queryNews on a background thread, which picks a DAO query by bar id and moves pinned
 * items to the front. It then copies the result into newsList on the UI thread and updates the
 * adapter and the empty view. NewsAdapter holds the same newsList object, so that list is changed
 * in place and never replaced. Tapping an item reports it as seen through the JNI object and opens
 * it in WebViewActivity.
 */
package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Kanner;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragGridView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment
{
    private DragListView  listView;
    private NewsAdapter adapter;
    private  List<NewsVo> newsList ;
    /**
     * Set only when arguments exist, and getInt yields 0 if the key is absent. onCreateView and
     * queryNews unbox it, so arguments must be supplied before the view is created.
     */
    private Integer barId;
    private QihuaJni qihuaJni;


    int sendMsgId=0;

    /**
     * Banner rows from the DAO, each read by the keys picture, subject and url. queryNews reloads
     * this list, but the images are pushed to the banner only in setupBanner.
     */
    ArrayList<HashMap<String,String>>bannerData = new ArrayList<>();
    List<ImageView> bannerViews = null;
    private View headerView;
    private Kanner banner;
    NewsDao newsDb;
    private Handler handler = new Handler();//主线程实例化一个handler
    private ImageView emptyView;

    private void loadBarId() {
        Bundle args = getArguments();
        if (args != null) {
            barId = args.getInt("newsBarID");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        qihuaJni = QIhuaAPP.getJni(getActivity());
        // Created on attach so the DAO exists before onCreateView reads banners. queryNews
        // recreates it if it is null.
        newsDb = new NewsDao(getActivity(),Save.getDBName(getActivity().getApplicationContext()),qihuaJni);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        loadBarId();
        View view=inflater.inflate(R.layout.newsfragment3, container,false);
        listView=(DragListView)view.findViewById(R.id.listView3);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh is on and load-more is off, which matches the empty onLoadMore below.
        listView.setRefreshableAndLoadMoreable(true, false);
        bannerData = newsDb.listBanners();
        // Created once and shared with the adapter. refreshData refills this same object.
        newsList=new ArrayList<>();
        if(barId.intValue()== 10086){
            // The header is inflated only once per fragment instance. A recreated view reuses the
            // same header and banner, and setupBanner does not run again.
            if(headerView == null) {
                headerView = inflater.inflate(R.layout.fragment_yingyong, null);
                banner = (Kanner)headerView.findViewById(R.id.kanner);
                DragGridView gridView = (DragGridView) headerView.findViewById(R.id.dragGridView);
                gridView.setVisibility(View.GONE);
                setupBanner();//设置Banner
            }
            listView.addHeaderView(headerView);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            // For this bar the empty image is pushed 200dp down so it appears below the banner
            // header.
            lp.setMargins(lp.leftMargin, DataTools.dip2px(getActivity(),200),lp.rightMargin, lp.bottomMargin);
        }
        adapter=new NewsAdapter(newsList);
        listView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        this.refreshData();
    }

    @Override
    public void onActivityCreated(Bundle arg0)
    {
        super.onActivityCreated(arg0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(FastClickUtil.isFastClick())return;
                // ListView positions include header rows, so the header count is subtracted. With
                // one header, position 3 maps to newsList index 2, and a tap on the header gives
                // -1 and is ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0) return;
                mQihuaJni.SetSeeInfo(4,newsList.get(position).ID);
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("key_intowebviewpage", newsList.get(position).URL);
                intent.putExtra("key_webviewpagetitle", newsList.get(position).Subject);
                intent.putExtra("data", newsList.get(position));
                intent.putExtra("key_compytitle",newsList.get(position).Type+"");
                startActivity(intent);
            }
        });
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {

            }
        });

    }
    private void setupBanner() {
        // The three arrays are filled in parallel, so index m of the picture, title and URL arrays
        // describes the same banner entry.
        if (bannerData.size() > 0) {
            String[] picturelist = new String[bannerData.size()];
            String[] titlelist = new String[bannerData.size()];
            String[] urllist = new String[bannerData.size()];
            for (int m = 0; m < bannerData.size(); m++) {
                picturelist[m] = bannerData.get(m).get("picture");
                titlelist[m] = bannerData.get(m).get("subject");
                urllist[m] = bannerData.get(m).get("url");
            }
            banner.setImagesUrl(picturelist, titlelist, urllist);
        } else {
            // With no banner rows a single fixed entry is passed, so the banner always receives at
            // least one item.
            String[] picturelist = new String[1];
            picturelist[0] = "10086";
            String[] titlelist = new String[1];
            titlelist[0] = "10086";
            String[] urllist = new String[1];
            urllist[0] = "http://www.portal.example";
            banner.setImagesUrl(picturelist, titlelist, urllist);
        }
    }

    private void refreshData(){
        // The database query runs off the UI thread, and only the list update is posted back to
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NewsVo> newses = queryNews();
                Activity activity = getActivity();
                // If the fragment has detached by the time the query finishes, the result is
                // dropped.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled in place because NewsAdapter holds this
                        // exact list object.
                        newsList.clear();
                        newsList.addAll(newses);
                        refreshUi();
                    }
                });

            }
        }).start();

    }


    private List<NewsVo> queryNews(){
        if (newsDb==null){
            newsDb = new NewsDao(getActivity(),Save.getDBName(getActivity().getApplicationContext()),qihuaJni);
        }
        bannerData = newsDb.listBanners();
        List<NewsVo>newses = new ArrayList<>();
        // Bar ids 10086 and 10087 use listApprovedNews with the arguments 100 and 200. Any other
        // bar id is passed to listNewsByType.
        if(barId.intValue()== 10086) {
            newses = newsDb.listApprovedNews(100);
        }else if(barId.intValue()== 10087) {
            newses = newsDb.listApprovedNews(200);
        }else {
            newses = newsDb.listNewsByType(barId.intValue());
        }
        // The loop walks this copy while removing from newses, which avoids a
        // ConcurrentModificationException from the for-each iterator.
        ArrayList<NewsVo> newsList = new ArrayList<>();
        newsList.addAll(0,newses);

        // pinned items are moved to the front of the list
        ArrayList<NewsVo> topList = new ArrayList<>();
        if(newsList.size()>0){
            for(NewsVo news:newsList){
                // An item counts as pinned when it has an approval time, a toptime of one or two
                // characters, and StringUtils.isShowTopImg returns true for it.
                if(news.AppvoreTime!=null&&news.AppvoreTime.length()>0){
                    if(news.toptime!=null&&news.toptime.length()>0&&news.toptime.length()<=2) {
                        if (StringUtils.isShowTopImg(news.endtoptime, news.istop)) {
                            newses.remove(news);
                            // Adding each pinned item at the front reverses their order here. The
                            // insert loop below reverses them again, so they keep their original
                            // relative order. For example, [A,B,C] with A and C pinned gives a
                            // topList of [C,A], and the final list is [A,C,B].
                            topList.add(0, news);
                        }
                    }
                }
            }
        }
        if(topList.size()>0){
            for(int i=0;i<topList.size();i++){
                newses.add(0,topList.get(i));
            }
        }
        return newses;
    }


    private void refreshUi(){
        // The adapter normally exists from onCreateView and is rebuilt here only if it is null.
        if (adapter==null) {
            adapter = new NewsAdapter(newsList);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // Ends the pull-to-refresh indicator even when the data did not change.
        listView.completeRefresh();
        // The empty image is shown or hidden here by hand, based on the list size.
        if(newsList.size() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The banner is released both here and in onDestroy. Setting it to null means whichever
        // runs first releases it, and the second call skips it.
        if(banner!=null) {
            banner.release();
            banner = null;
        }
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
        if(banner!=null) {
            banner.release();
            banner=null;
        }

    }

    @Override
    public void HanderRecvMsg(int methodid, int queueid, int error, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, queueid, error, arg1, arg2, arg3);
        // No method id is handled here, so every message only reaches the superclass.
        switch (methodid){

            default :break;
        }
    }


    class NewsAdapter extends BaseAdapter
    {

        // 数据
        private List<NewsVo>items=new ArrayList<NewsVo>();// 当前数据

        public NewsAdapter(List<NewsVo> items)
        {
            this.items=items;
        }


        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is simply the position, so it does not stay stable across refreshes that
            // reorder items.
            return position;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2)
        {
            NewsViewHolder newsViewHolder = null;
            // Row views are recycled. The holder is stored in the view's tag, so findViewById runs
            // only once per row view.
            if (arg1 == null) {
                newsViewHolder = new NewsViewHolder();
                arg1 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment1_item, null);

                newsViewHolder.headView = (ImageView) arg1.findViewById(R.id.imgHead);
                newsViewHolder.topView = (ImageView) arg1.findViewById(R.id.image_ding);
                newsViewHolder.titleView = (TextView)arg1.findViewById(R.id.txtName);
                newsViewHolder.contentView = (TextView)arg1.findViewById(R.id.txtContet);
                newsViewHolder.timeView = (TextView)arg1.findViewById(R.id.txtTime);
                newsViewHolder.readView = (TextView)arg1.findViewById(R.id.time_read);
                arg1.setTag(newsViewHolder);  //将Holder存储到convertView中
            } else {
                newsViewHolder = (NewsViewHolder) arg1.getTag();//重获取Holder
            }
            NewsVo news  = items.get(position);
            MLog.i("aaa","news.SeeFlag ="+news.SeeFlag);
            // SeeFlag 1 shows the title in the read colour. Both branches set a colour, so a
            // recycled row never keeps the previous row's colour.
            if(news.SeeFlag==1){
                newsViewHolder.titleView.setTextColor(getResources().getColor(R.color.read_flag));
            }else{
                newsViewHolder.titleView.setTextColor(getResources().getColor(R.color.black));
            }
            String pic="";
            if(news.PictureFile!=null&&news.PictureFile.length()>0) {
                // Only the first entry of the comma-separated PictureFile is used. The name stays
                // empty when there is no picture.
                pic=news.PictureFile.split(",")[0];
            }

            String file = "http://"+qihuaJni.GetFileServer(""+pic)+pic;

            Glide.with(QIhuaAPP.getInstance())
                    .load(file)
                    .placeholder(R.drawable.xinwen03)
                    .into(newsViewHolder.headView);

            String title = items.get(position).Subject;
            // Titles longer than 15 characters are cut to their first 15 and followed by "...". A
            // 20-character title therefore shows as 18 characters.
            if(title.length()>15)title = title.substring(0,15)+"...";
            newsViewHolder.titleView.setText(title);

            String content = items.get(position).Summary;
            if(content.length()>15)content = content.substring(0,15)+"...";
            newsViewHolder.contentView.setText(content);

            if(news.AppvoreTime!=null&&news.AppvoreTime.length()>0){
                newsViewHolder.timeView.setText(StringUtils.getNewsData(news.AppvoreTime));
            }else{
                newsViewHolder.timeView.setText("");
            }

            newsViewHolder.readView.setText(news.ReadTimes+"次阅读");

            if(news.AppvoreTime!=null&&news.AppvoreTime.length()>0) {
                // Unlike the ordering in queryNews, the badge also requires toptime to differ from
                // "0". Every branch sets the badge's visibility, so a recycled row never shows a
                // stale pin.
                if(news.toptime!=null&&!news.toptime.equals("0")&&news.toptime.length()>0&&news.toptime.length()<=2) {
                    if(StringUtils.isShowTopImg(news.endtoptime,news.istop)) {
                        newsViewHolder.topView.setVisibility(View.VISIBLE);
                        newsViewHolder.topView.setImageResource(R.drawable.to_top);
                        MLog.i("time", "news.AppvoreTime" + news.AppvoreTime);
                        MLog.i("time", " news.toptime" + news.toptime);
                    }else{
                        newsViewHolder.topView.setVisibility(View.GONE);
                        MLog.i("time", "news.AppvoreTime1" + news.AppvoreTime);
                        MLog.i("time", " news.toptime1" + news.toptime);
                    }
                }else{
                    newsViewHolder.topView.setVisibility(View.GONE);
                }
            }else{
                newsViewHolder.topView.setVisibility(View.GONE);
            }


            return arg1;
        }

        class NewsViewHolder{
            TextView titleView, contentView, timeView,readView;
            ImageView headView,topView;
        }

    }


}
