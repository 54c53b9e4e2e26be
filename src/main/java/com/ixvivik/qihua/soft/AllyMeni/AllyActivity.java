/*
 * Shows a grid of ally profiles and a searchable list over the same data, and each entry opens its
 * url in WebViewActivity. On start it displays what the local database already holds, asks the JNI
 * layer for fresh data, and reloads from the database when message 200041 confirms the fetch.
 * Typing in the search box swaps the grid for a list filled by a background database search, and
 * clearing the box restores the grid. The allies and searchResults fields must stay the same
 * objects the two adapters hold, since the click listeners index them by position.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class AllyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout leftLayout, rightLayout; //顶部标题的左右布
    private TextView titleView;                     //顶部标题栏
    private ClearEditText searchEdit;//搜索框
    private ListView listView;
    private AllySearchAdapter searchAdapter;
    private AllyGridAdapter gdAdapter;
    private GridView gridView;
    /**
     * Backs the grid. It is replaced, not refilled, when fresh data arrives.
     */
    private ArrayList<AllyInfo> allies = new ArrayList<>();
    /**
     * Holds the latest search hits shown by the list view.
     */
    private ArrayList<AllyInfo> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_ally);
        // Order matters here. The views must be found before loadAllies sets their adapters, and
        // the search watcher is added last because it uses searchAdapter.
        initTitleBar();
        initViews();
        loadAllies();
        initSearch();
    }

    //加载盟友列表
    private void loadAllies() {
        showLoadingDialog("加载数据请稍等");
        // The fetch runs on a worker thread, and its reply arrives as message 200041 in
        // HanderRecvMsg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQihuaJni.GetUserShow();
            }
        }).start();

        allies.clear();
        // Rows already in the database are shown at once. Both adapters start with this same list
        // object.
        allies = dbSevice.getAllUserShows();
        gdAdapter = new AllyGridAdapter(AllyActivity.this, allies);
        gridView.setAdapter(gdAdapter);
        gridView.setOnItemClickListener(gridClickListener);

        searchAdapter = new AllySearchAdapter(this, allies);
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(searchResultClickListener);
    }

    private void initViews() {
        searchEdit = (ClearEditText) this.findViewById(R.id.search_ally);
        listView = (ListView) this.findViewById(R.id.lv_ally);
        gridView = (GridView) this.findViewById(R.id.gv_ally);
    }

    //设置标题栏
    private void initTitleBar() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        leftLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("盟友风采");
    }

    private void initSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any non-empty text switches to the list view and starts a search. The query runs
                // on a worker thread, and the result is posted back to the UI thread.
                if (searchEdit.getText().toString() != null && searchEdit.getText().toString().length() >= 1) {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    final String keyword = searchEdit.getText().toString();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<AllyInfo> results = dbSevice.searchUserShows(keyword);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // searchResults is reassigned. searchResultClickListener indexes the same
                                    // object that is passed to setItems.
                                    searchResults = results;
                                    searchAdapter.setItems(searchResults);
                                }
                            });
                        }
                    }).start();

                } else {
                    // With the box cleared, the grid returns and the list view is hidden.
                    searchAdapter.notifyDataSetChanged();
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's left area has this listener, so it acts as a back button.
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int msgID, int cmdResult, int objID, String datResult, String param1, String param2) {
        super.HanderRecvMsg(msgID, cmdResult, objID, datResult, param1, param2);
        switch (msgID) {
            case 200041:
                dismissDialog();
                // The database is read again on a worker thread, and the lists are swapped on the
                // UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<AllyInfo> list = dbSevice.getAllUserShows();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing allies also empties the list searchAdapter was built
                                // with, since it is the same object. allies then points to the new
                                // list given to the grid, which keeps gridClickListener's
                                // positions in step with the grid.
                                allies.clear();
                                searchAdapter.notifyDataSetChanged();
                                allies = list;
                                gdAdapter.setItems(allies);
                            }
                        });
                    }
                }).start();

                break;

        }
    }

    AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AllyActivity.this, WebViewActivity.class);
            // Positions here refer to searchResults, the object last passed to the search adapter.
            intent.putExtra("key_intowebviewpage", searchResults.get(position).url);
            intent.putExtra("key_webviewpagetitle", "盟友风采");
            intent.putExtra("titleType", "mengyou");
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AllyActivity.this, WebViewActivity.class);
            // Positions here refer to allies, the list the grid adapter currently shows.
            intent.putExtra("key_intowebviewpage", allies.get(position).url);
            intent.putExtra("key_webviewpagetitle", "盟友风采");
            intent.putExtra("titleType", "mengyou");
            startActivity(intent);
        }
    };
}
