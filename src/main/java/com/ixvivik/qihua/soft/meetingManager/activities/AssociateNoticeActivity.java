/*
 * Lists meeting notices from the local database so the user can pick one. The list reloads on
 * pull, pages on scroll and reloads on every change to the search text. Each load runs
 * dbSevice.searchNotices on a new thread and posts the page back to the UI thread, where a
 * generation counter drops results from any load a later one has superseded. The adapter holds the
 * current selection, seeded with the incoming associateId, and its getSelectedId is what the
 * caller gets back.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.NoticeAdapter;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.List;

/**
 * 关联通知：single choice of the sent meeting notice a minute belongs to (notices that have no
 * minute yet), in pages of 10, with a subject search. Started by AddMinuteActivity for request 500
 * with the current "associateId" (local notice ID); "确定" returns the chosen one under the same key.
 */
public class AssociateNoticeActivity extends BaseActivity implements View.OnClickListener {

    private DragListView listView;
    private ClearEditText searchEdit;
    private NoticeAdapter adapter;
    /** Incremented by every load; only the newest load may update the list. */
    private int loadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate_notice);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setOnClickListener(this);
        searchEdit = (ClearEditText) findViewById(R.id.associate_search);
        listView = (DragListView) findViewById(R.id.associate_list);
        listView.setEmptyView((ImageView) findViewById(R.id.empty_view));
        // Seeded with the passed associateId so the current choice shows as selected; 0 when there
        // is none.
        adapter = new NoticeAdapter(this, dbSevice, getIntent().getIntExtra("associateId", 0));
        listView.setAdapter(adapter);
        listView.setRefreshableAndLoadMoreable(true, true);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                load(0);
            }

            @Override
            public void onLoadMore() {
                // The next page starts at the number of rows already shown.
                load(adapter.getCount());
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts from index 0 with the new key. Loads still running are
                // then ignored by the generation check.
                load(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        load(0);
    }

    /** Loads the page starting at startIndex (0 replaces the list) on a worker thread. */
    private void load(final int startIndex) {
        // The key is read on the UI thread before the worker starts, so each load keeps the text
        // it was started with.
        final String key = searchEdit.getText().toString().trim();
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Notice> page = dbSevice.searchNotices(key, startIndex);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped, but the refresh and load-more indicators are
                        // still completed.
                        if (generation == loadGeneration) {
                            // Mode 0 for the first page, 1 for later pages.
                            adapter.updateNotices(startIndex == 0 ? 0 : 1, page);
                        }
                        listView.completeRefresh();
                        listView.completeLoadMore();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                // Returns the adapter's current selection, which may be the unchanged incoming id.
                // The back button returns no result.
                setResult(RESULT_OK, new Intent().putExtra("associateId", adapter.getSelectedId()));
                finish();
                break;
            default:
                break;
        }
    }
}
