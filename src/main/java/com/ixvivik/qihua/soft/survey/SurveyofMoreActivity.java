/*
 * An activity that lists survey notices from dbSevice, moves pinned ones to the top, and supports
 * pull-to-refresh and keyword search. Tapping a row opens it in WebViewActivity, and long-pressing
 * a read row deletes it. loadNotices rebuilds the notices field and creates a new adapter;
 * refreshNotices runs that on the handler, while searchNotices replaces the adapter's data with
 * search results. The adapter and both item listeners share the notices field, so list positions
 * always index whichever list was loaded last. onResume runs either a search or a refresh,
 * depending on whether the search box holds text.
 */
package com.ixvivik.qihua.soft.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class SurveyofMoreActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout leftLayout;
    RelativeLayout rightLayout;
    TextView titleView;
    DragListView listView;
    private ClearEditText searchEdit;// 搜索栏
    private ImageView emptyView;
    SurveyNoticeAdapter noticeAdapter;


    private ArrayList<Notice> notices = new ArrayList<Notice>();
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyof_more);

        initViews();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        loadNotices();


    }


    private void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        leftLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("调查");
        searchEdit = (ClearEditText) findViewById(R.id.phone_notice_search);
        listView = (DragListView) findViewById(R.id.lv_survey);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        // Pull-to-refresh is turned on and load-more is turned off; the onLoadMore callback below
        // is empty to match.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();

                break;
        }
    }


    private void loadNotices() {
        // The notices field is replaced by a fresh query result each time this runs.
        notices = dbSevice.listNoticesByType(1, 0);

        ArrayList<Notice> arr_top = new ArrayList<Notice>();
        ArrayList<Notice> arr = new ArrayList<Notice>();
        // The loop walks a copy, so removing pinned items from notices inside it does not throw
        // ConcurrentModificationException.
        arr.addAll(0,notices);
        if (arr.size()>0){
            for (Notice temp : arr) {

                // A notice is moved to the top only if SendStatus is "0", toptime is set, and
                // StringUtils.isShowTopImg reports it as pinned for its endtoptime and istop.
                if (temp.SendStatus.equals("0") && temp.toptime!=null){
                    if (StringUtils.isShowTopImg(temp.endtoptime,temp.istop)){
                        notices.remove(temp);
                        // Adding at index 0 here and again in the loop below reverses the order
                        // twice, so pinned notices keep their original order. For example, [A,B,C]
                        // with A and C pinned gives arr_top [C,A], leaves notices as [B], then
                        // becomes [C,B] and finally [A,C,B].
                        arr_top.add(0,temp);
                    }
                }
            }
        }

        if (arr_top.size()>0){
            for (int i = 0; i < arr_top.size(); i++) {
                notices.add(0,arr_top.get(i));
            }
        }

        // Every load creates a new adapter bound to the new list object, and the refresh listener
        // is attached again.
        noticeAdapter = new SurveyNoticeAdapter(notices, SurveyofMoreActivity.this, dbSevice);

        listView.setAdapter(noticeAdapter);
        listView.setEmptyView(emptyView);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                refreshNotices();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // 避免每次刷新重复注册同一个监听
        searchEdit.removeTextChangedListener(searchWatcher);
        searchEdit.addTextChangedListener(searchWatcher);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs right after onCreate as well, so the list loaded in onCreate is loaded
        // again by refreshNotices on first start.
        String key = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            searchNotices(key);
        } else {
            refreshNotices();
        }

    }

    private void refreshNotices() {
        // The handler was created on the main thread with the activity, so the reload runs later
        // on the main looper and then ends the pull-to-refresh indicator.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadNotices();
                noticeAdapter.notifyDataSetChanged();
                listView.completeRefresh();

            }
        });
    }

    public void searchNotices(String key) {
        // Switches the empty-view image to the no-search-result drawable for search results.
        emptyView.setImageResource(R.drawable.no_search_result);
        // The notices field is replaced with the search results, so clicks then index the search
        // list; only a non-null result is pushed to the adapter.
        notices = dbSevice.searchOtherNotices(1, 0, key);
        if (notices != null) {
            noticeAdapter.setNotices(notices);
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // The full text of the box is read instead of the callback arguments. Clearing the box
            // reloads the full list and hides the soft keyboard.
            String key = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                searchNotices(key);
            } else {
                refreshNotices();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);// 隐藏键盘

            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };

    /**
     * 公告条目长按事件监听
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Header views such as the pull-to-refresh header are subtracted to turn the list
            // position into an index into notices.
            final int pos = position - listView.getHeaderViewsCount();
            // Only read notices (SeeFlag "1") can be deleted; unread ones show a toast instead.
            if (notices.get(pos).SeeFlag.equals("1")) {
                CommonAlertDialog dialog = new CommonAlertDialog();
                dialog.show("删除信息", "是否要删除此条", "取消", "确定",
                        new CommonAlertDialog.ResultCallback() {
                            @Override
                            public void onCallBack(boolean confirm) {
                                if (confirm) {
                                    if (notices.contains(notices.get(pos))) {
                                        // The notice is deleted through mQihuaJni and from the
                                        // local store by its int ID, then removed from the shown
                                        // list at the position captured at long-press time.
                                        mQihuaJni.DeleteNotice(notices.get(pos).ID);
                                        dbSevice.deleteNotice(notices.get(pos).ID.intValue());
                                        notices.remove(pos);
                                        noticeAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }, SurveyofMoreActivity.this);
            } else {
                Toast.makeText(SurveyofMoreActivity.this, "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };


    /**
     * 公告条目点击事件监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            int pos = position - listView.getHeaderViewsCount();
            // SetSeeInfo is called before the revoke check, so a revoked notice is reported as
            // well.
            mQihuaJni.SetSeeInfo(3, notices.get(pos).ID);
            if (notices.get(pos).Revoke.equals("1")) {
                CommonAlertDialog dialog = new CommonAlertDialog();
                // An empty negative label and a null callback make this dialog a simple notice
                // with only a confirm button.
                dialog.show("提示", "该调查已被撤回，无法阅读", "", "确定", null, SurveyofMoreActivity.this);
            } else {
                // The notice URL, subject and type string, plus the titleType "diaocha", are
                // passed to WebViewActivity as extras.
                startActivity(new Intent(SurveyofMoreActivity.this, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", notices.get(pos).URL)
                        .putExtra("key_webviewpagetitle", notices.get(pos).Subject)
                        .putExtra("key_compytitle", "" + notices.get(pos).Type)
                        .putExtra("titleType", "diaocha"));
            }
        }
    };

}
