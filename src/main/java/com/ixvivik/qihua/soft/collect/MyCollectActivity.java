/*
 * Shows the user's saved items in a list, opens each one in a detail or web screen, and deletes
 * one after a long press. On creation it loads the collection straight from the local database,
 * or, until a fetch has succeeded, asks the native layer on a background thread. The native reply
 * arrives in HanderRecvMsg, which reloads the list from the database. The collects list is shared
 * with the adapter, so updates change it in place and then notify the adapter. Deletion is also a
 * native request, and its reply removes the matching item.
 */
package com.ixvivik.qihua.soft.collect;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements OnClickListener {
    private TextView titleView;
    private ImageView emptyView;
    private ListView listView;
    private CollectAdapter adapter;
    private PopupWindow popupWindow;
    private View popupView;
    /** 删除按钮 **/
    private Button deleteButton = null;
    /**
     * This is the same list instance the adapter reads, so it must be cleared and refilled, not
     * reassigned, or the adapter keeps showing the old one.
     */
    private List<CollectInfo> collects = new ArrayList<>();
    /**
     * Filled by initScreenMetrics before any popup can be shown, and used to center the delete
     * popup horizontally.
     */
    private int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        // The screen width is read first so it is ready before a long press can open the popup.
        initScreenMetrics();
        initViews();
        loadCollections();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.title_layout_title);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        titleView.setText("我的收藏");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.collect_list);
        // The empty image shows automatically whenever the adapter reports no items.
        listView.setEmptyView(emptyView);
        adapter = new CollectAdapter(this, collects, dbSevice, mQihuaJni);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeletePopup(position, view);
                // Returning true consumes the long press so it does not also trigger a normal item
                // click.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are ignored so that one tap does not open the same screen
                // twice.
                if(!FastClickUtil.isFastClick()) {
                    CollectInfo collect = collects.get(position);
                    // Chat-derived types 0 to 4 go to the detail screen with the whole CollectInfo
                    // as an extra. Types 5 to 8 open a web view, with content passed as the page
                    // to load.
                    if (collect.type == 0 || collect.type == 1 || collect.type == 2 || collect.type == 3 || collect.type == 4) {
                        Intent intent = new Intent(MyCollectActivity.this, CollectDetailActivity.class);
                        intent.putExtra("collect", collect);
                        startActivity(intent);
                        return;
                    } else if (collect.type == 5) {//通知
                        String url = collect.content;
                        // A notice also passes its stored record, found by relationid.
                        startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_intowebviewpage", url)
                                .putExtra("key_webviewpagetitle", collect.subject).putExtra("key_compytitle", collect.type + "")
                                .putExtra("data", dbSevice.getNotice(collect.relationid))
                                .putExtra("titleType", "tongzhi"));
                    } else if (collect.type == 6) {//公告
                        String url = collect.content;
                        startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_intowebviewpage", url)
                                .putExtra("key_webviewpagetitle", collect.subject)
                                .putExtra("key_compytitle", collect.type + "")
                                .putExtra("titleType", "gonggao"));
                    } else if (collect.type == 7) {//新闻
                        String url = collect.content;
                        startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class).putExtra("key_intowebviewpage", url)
                                .putExtra("key_webviewpagetitle", collect.subject)
                                .putExtra("key_compytitle", collect.type + ""));
                    } else if (collect.type == 8) {//纪要
                        // Minutes pass the stored conference record found by relationid but,
                        // unlike the other web cases, no page title.
                        Intent intent = new Intent(MyCollectActivity.this, WebViewActivity.class);
                        intent.putExtra("key_intowebviewpage", collect.content);
                        intent.putExtra("data", dbSevice.getConfNotice(collect.relationid));
                        intent.putExtra("titleType", "confSummary");
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }

    }

    private void showDeletePopup(final int position, View view) {
        // The popup and its view are built once and reused across long presses.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_collect_delete, null);
            // 关联popupWindow的布局文件

            deleteButton = (Button) popupView.findViewById(R.id.delete);
            popupWindow.setContentView(popupView);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);// 动画效果
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            // 设置宽高
            popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);// 在周边点击可以使popupwindow消失
        }
        // The listener is replaced on each call so it captures the position of the row just
        // long-pressed. The item leaves the list only when the native reply arrives in
        // HanderRecvMsg.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog("请稍等");
                mQihuaJni.RemCollection(collects.get(position).id);
                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);// 這是獲取控件左上角在屏幕中的位置
        // The content view is measured before showing because a popup that has not been shown has
        // no width yet.
        int w = measureWidth(popupView);
        int h = location[1] - Utility.dip2px(view.getContext(), 50);
        // x centers the popup, so a 1080 px screen and a 300 px popup give 390; y puts the popup's
        // top 50 dp above the row's top edge.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (screenWidth - w) / 2, h);
    }


    public int measureWidth(View view) {
        // UNSPECIFIED specs let the view take its natural size with no parent limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private void loadCollections() {
        // loginDisabled is set to true in HanderRecvMsg after a successful fetch, so later visits
        // read the local database without another native request.
        if (QIhuaAPP.loginDisabled) {
            refreshList();
        } else {
            showLoadingDialog("请稍等");
            // The native call runs off the main thread, and its result comes back through
            // HanderRecvMsg, not as a return value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.GetCollection();
                }
            }).start();
        }
    }

    private void refreshList() {
        // Clears and refills the shared list in place so the adapter sees the change.
        collects.clear();
        collects.addAll(dbSevice.getCollections());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void HanderRecvMsg(int recvType, int result, int suberrid, String recvid, String groupid, String recvtime) {
        super.HanderRecvMsg(recvType, result, suberrid, recvid, groupid, recvtime);
        switch (recvType) {
            // 获取收藏信息
            case 200104:
                // The list is reloaded from the database whatever the result, so stored items
                // still show if the fetch failed; only a zero result marks the fetch as done.
                refreshList();
                if (result == 0) {
                    QIhuaAPP.loginDisabled = true;
                }
                dismissDialog();
                break;
            case 200106:// 删除收藏
                dismissDialog();
                if (result == 0) {
                    // For a delete reply, suberrid is matched against the item ids.
                    removeCollection(suberrid);
                }
                break;
            default:
                break;
        }
    }

    private void removeCollection(int suberrid) {
        // Removes only the first item with that id and notifies the adapter once; an id not in the
        // list changes nothing.
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).id == suberrid) {
                collects.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void initScreenMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
