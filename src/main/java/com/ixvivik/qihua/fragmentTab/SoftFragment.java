/*
 * Shows the app-menu tab: a banner carousel filled from stored banner rows, and a draggable grid
 * of menu icons whose order MenuOrderManager loads and saves. The icon order is loaded on a worker
 * thread and copied on the UI thread into iconItems, the list the grid adapter shares. Dragging
 * reorders that same list and saves it again. Tapping an icon opens the screen mapped to its
 * iconName. Views are built and a local receiver is registered in onCreateView. Listeners and
 * banner data follow in onActivityCreated. onDestroyView unregisters the receiver and drops the
 * banner and grid. Broadcasts and most native messages only redraw the grid; one message reloads
 * the banner.
 */
package com.ixvivik.qihua.fragmentTab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.fragmentTab.menu.MenuGridAdapter;
import com.ixvivik.qihua.fragmentTab.menu.MenuItem2;
import com.ixvivik.qihua.fragmentTab.menu.MenuOrderManager;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.apply.ApplyForOffice;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.collect.MyCollectActivity;
import com.ixvivik.qihua.soft.filecabinet.CompanyFileCabinet;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingManagerActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.utils.Kanner;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SoftFragment extends BaseFragment {

    private View rootView;

    private DragGridView gridView;
    private Kanner banner;

    private MenuGridAdapter iconAdapter;
    /**
     * This one list instance is handed to the adapter and is only cleared and refilled, never
     * replaced, so the adapter sees new contents after notifyDataSetChanged.
     */
    private List<MenuItem2> iconItems = new ArrayList<MenuItem2>();

    /**
     * Replaced on each setBannerImages call. Each map is read for its "picture", "subject" and
     * "url" keys.
     */
    private ArrayList<HashMap<String, String>> bannerData = new ArrayList<HashMap<String, String>>();

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;

    private NewsDao dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater);

        IntentFilter filter = null;
        // Only the message-list refresh action is handled, and it only redraws the grid. Other
        // actions are ignored.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(action)) {
                    if (iconAdapter != null) {
                        iconAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        filter = new IntentFilter();
        filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");

        // Registered through LocalBroadcastManager, so only broadcasts sent through the app's
        // local manager reach this receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(refreshReceiver, filter);

        return rootView;
    }

    private void initViews(LayoutInflater inflater) {
        // dbHelper must exist before onActivityCreated calls setBannerImages, which reads banners
        // from it.
        this.dbHelper = new NewsDao(this.getActivity(), Save.getDBName(getActivity().getApplicationContext()), mQihuaJni);

        rootView = inflater.inflate(R.layout.fragment_yingyong, null);

        banner = (Kanner) rootView.findViewById(R.id.kanner);
        gridView = (DragGridView) rootView.findViewById(R.id.dragGridView);

        // The adapter starts with an empty list; icons appear only after loadIcons posts its
        // result.
        iconAdapter = new MenuGridAdapter(getActivity(), iconItems);
        gridView.setAdapter(iconAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListeners also starts the icon load, so it runs before the banner is filled.
        initListeners();
        setBannerImages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. banner and gridView are then set to null,
        // which is why later callbacks check them for null.
        broadcastManager.unregisterReceiver(refreshReceiver);

        banner.release();
        banner = null;

        gridView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid and the banner pager from data already loaded; nothing is reloaded
        // here.
        iconAdapter.notifyDataSetChanged();

        banner.kannerPagerAdapter.notifyDataSetChanged();

        gridView.showAllItem();
    }

    @Override
    public void onPause() {
        super.onPause();

        // gridView is null after onDestroyView, so the drag image is removed only while the grid
        // exists.
        if (gridView != null) {
            gridView.removeDragImage();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    /**
     * 加载保存的顺序（耗时操作，放子线程里）
     */
    private void loadIcons() {
        // getOrderedItems runs off the UI thread. If the fragment has no activity by the time it
        // returns, the result is dropped.
        new Thread(new Runnable() {
            public void run() {
                final List<MenuItem2> items = MenuOrderManager.getInstance().getOrderedItems();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The list is changed only on the UI thread, the thread the adapter reads
                        // it from.
                        iconItems.clear();
                        iconItems.addAll(items);
                        if (iconAdapter != null) {
                            iconAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, the icons are reloaded and listeners reattached, as
        // onActivityCreated does. The banner pager is only redrawn.
        if (!hidden) {
            initListeners();
            iconAdapter.notifyDataSetChanged();
            banner.kannerPagerAdapter.notifyDataSetChanged();
        }
    }

    private void initListeners() {
        // Every call starts a new load, so several can overlap. Each clears and refills iconItems,
        // so the last result posted is the one that stays.
        loadIcons();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes iconItems directly, so the grid order must match the list
                // order. An iconName that matches none of the keys does nothing.
                String itemName = iconItems.get(position).iconName;
                if (itemName.equals("icon_tongzhi")) {
                    Intent intent = new Intent(getActivity(), MessageofMoreActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_gonggao")) {
                    Intent intent = new Intent(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_diaocha")) {
                    Intent intent = new Intent(getActivity(), SurveyofMoreActivity.class);
                    startActivity(intent);
                }

                if (itemName.equals("icon_news")) {
                    Intent intent = new Intent(getActivity(), NewsofMoreActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_wangluodianhua")) {
                    // The native unread call count is cleared before the call list opens.
                    mQihuaJni.ClearUnReadCall();
                    Intent intent = new Intent(getActivity(), VoIPofMoreActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_dianhuahuiyi")) {
                    Intent intent = new Intent(getActivity(), MeetingofMoreActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_shoucang")) {
                    Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_wenjianguimengyou")) {
                    Intent intent = new Intent(getActivity(), CompanyFileCabinet.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_tixing")) {
                    Intent intent = new Intent(getActivity(), RemindActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_dianhuatongzhi")) {
                    Intent intent = new Intent(getActivity(), TelNoticeActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_appmsg")) {
                    Intent intent = new Intent(getActivity(), AppMessageActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_huiyiguanli")) {
                    Intent intent = new Intent(getActivity(), MeetingManagerActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_banshishenqing")) {
                    Intent intent = new Intent(getActivity(), ApplyForOffice.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_shenpishixiang")) {
                    Intent intent = new Intent(getActivity(), ApprovalMsgActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_mengyou")) {
                    Intent intent = new Intent(getActivity(), AllyActivity.class);
                    startActivity(intent);
                }
                if (itemName.equals("icon_richeng")) {
                    Intent intent = new Intent(getActivity(), ScheduleSplashActivity.class);
                    startActivity(intent);
                }
            }
        });
        gridView.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {

                // Moves the item at from to to with adjacent swaps, shifting the items between
                // them one step. Example: [A,B,C,D] with from 1 and to 3 becomes [A,C,B,D], then
                // [A,C,D,B]. The set puts B where the swaps already left it. When from equals to,
                // nothing moves.
                MenuItem2 temp = iconItems.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(iconItems, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(iconItems, i, i - 1);
                    }
                }
                iconItems.set(to, temp);

                iconAdapter.notifyDataSetChanged();

                // 保存新的顺序
                MenuOrderManager.getInstance().saveOrder(getActivity(), iconItems);
            }
        });
    }

    /**
     * Builds three parallel arrays of picture, subject and url, one entry per banner row; a
     * missing key leaves null in that slot. With no rows, it passes a single fixed entry instead,
     * so the banner always gets at least one item.
     */
    private void setBannerImages() {
        bannerData = dbHelper.listBanners();
        if (bannerData.size() > 0) {
            String[] a = new String[bannerData.size()];
            String[] b = new String[bannerData.size()];
            String[] c = new String[bannerData.size()];
            for (int i = 0; i < bannerData.size(); i++) {
                a[i] = bannerData.get(i).get("picture");
                MLog.i("url", "a[i]==  " + a[i]);
                b[i] = bannerData.get(i).get("subject");
                c[i] = bannerData.get(i).get("url");
            }
            banner.setImagesUrl(a, b, c);
        } else {
            String[] a = new String[1];
            String[] b = new String[1];
            String[] c = new String[1];
            a[0] = "10086";
            b[0] = "10086";
            c[0] = "http://www.company.example";
            banner.setImagesUrl(a, b, c);
        }
    }

    @Override
    public void HanderRecvMsg(int msgId, int msg1, int msg2, String str1, String str2, String str3) {
        super.HanderRecvMsg(msgId, msg1, msg2, str1, str2, str3);
        switch (msgId) {
            // 刷新图标列表
            case 100004:
            case 100020:
            case 100029:
            case 100030:
            case 100302:
            case 100303:
            case 100304:
            case 100306:
            case 200031:
            case 200207:
            case 200700:
                if (iconAdapter != null) {
                    iconAdapter.notifyDataSetChanged();
                }
                break;
            // 重新加载轮播图
            case 200004:
                if (banner != null) {
                    banner.removelayouts();
                    setBannerImages();
                }
                break;

            default:
                break;
        }
    }

}
