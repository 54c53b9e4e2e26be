/*
 * Shows the contacts from ContactsCache sorted by PinyinComparator, with a side bar of initial
 * letters for jumping and a text filter. reloadData draws whatever the cache holds at once, then
 * loads the cache on a worker thread. Meanwhile handleMessage redraws every two seconds until
 * dataLoaded is set, and after that it cancels the pending messages. sourceList is the list the
 * adapter shows and fullList the unfiltered copy that filterList searches; refreshList rebuilds
 * both through mHandler.
 */
package com.ixvivik.qihua.contacts;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortAdapter;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPhotosFragment extends BaseFragment {
    /**
     * ListView
     */
    private ListView           contactList;
    //字母列表
    private SideBar                sideBar;
    //字母弹窗文本
    private TextView             dialogText;
    private SortAdapter adapter;
    private ClearEditText filterEdit;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * The adapter's own list. It is changed in place and never reassigned, because SortAdapter was
     * built on this instance.
     */
    private List<SortModel> sourceList = new ArrayList<SortModel>();
    /**
     * Unfiltered copy of the cache, kept in cache order; filterList draws its matches from it.
     */
    private List<SortModel> fullList = new ArrayList<SortModel>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator               pinyinComparator;
    /**
     * Set by the loader thread when loading ends, even if loading threw, so that handleMessage
     * stops polling.
     */
    private boolean                        dataLoaded = false;

    /**
     * True while the list is dragged or flung, so onScroll updates the side bar only for user
     * scrolls.
     */
    private boolean                        scrolling  = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.qihua_my_photos, null, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared here. refreshList checks filterEdit and updateLetterIndex
        // checks sideBar for null, so a load that finishes after the view is gone skips those
        // steps.
        filterEdit = null;
        sideBar = null;
        dialogText = null;
        contactList = null;
        super.onDestroyView();
    }

    private void initViews(View convertView) {
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) convertView.findViewById(R.id.sidrbar);
        dialogText = (TextView) convertView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });
        contactList = (ListView) convertView.findViewById(R.id.country_lvcountry);
        adapter = new SortAdapter(getActivity(), sourceList);
        contactList.setAdapter(adapter);
        filterEdit = (ClearEditText) convertView.findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterList(s.toString());

            }
        });

        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the side bar is set to the letter of the first visible
                // row. The bounds check covers a list shorter than that position.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrolling = false;
                    // 第一个可见的item索引
                    int firstVisiblePosition = contactList.getFirstVisiblePosition();
                    if (sourceList == null || sourceList.size() <= firstVisiblePosition) {
                        return;
                    }
                    SortModel model = sourceList.get(firstVisiblePosition);
                    // 更新左侧索引
                    if (!model.sortLetters.equals(sideBar.getSelectedLetter())) {
                        sideBar.chooseCharacter(model.sortLetters);
                    }
                } else {
                    scrolling = true;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int i1, int i2) {
                // 第一个可见的item索引
                int firstVisiblePosition = contactList.getFirstVisiblePosition();
                if (sourceList == null || sourceList.size() <= firstVisiblePosition || !scrolling) {
                    return;
                }
                SortModel model = sourceList.get(firstVisiblePosition);
                // 更新左侧索引
                if (!model.sortLetters.equals(sideBar.getSelectedLetter())) {
                    sideBar.chooseCharacter(model.sortLetters);
                }
            }
        });
    }

    /**
     * Builds the side bar from the first sortLetters character of each row in sorted order, mapped
     * by toSectionLetter and without duplicates. For example, rows starting b, B and 3 give B then
     * #. It runs from refreshList before any filter is applied, so the bar reflects the full list.
     */
    private void updateLetterIndex() {
        ArrayList<String> letters = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i ++) {
            String key = toSectionLetter("" + sourceList.get(i).sortLetters.charAt(0));
            if (!letters.contains(key)) {
                letters.add(key);
            }
        }

        if (sideBar != null) {
            sideBar.setB(letters);
        }
    }

    /**
     * Uppercases the first character after trimming, and maps anything outside A to Z to "#".
     */
    private String toSectionLetter(String letter) {
        String key = letter.trim().substring(0, 1).toUpperCase();
        return key.matches("[A-Z]") ? key : "#";
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Until loading ends, each message redraws from the cache and schedules the next one in
        // two seconds. Once loading has ended, pending messages and posts are dropped and one
        // final redraw is posted.
        if (!dataLoaded) {
            refreshList();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            mHandler.removeCallbacksAndMessages(null);
            refreshList();
        }
    }

    public void loadData() {
        reloadData();
    }

    public void reloadData(){
        refreshList();
        // The first message is queued one second after start, so whatever the cache holds shows
        // while loadContacts runs. A failure still sets dataLoaded, which stops the polling.
        new Thread() {
            @Override
            public void run() {
                try {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    ContactsCache.getInstance().loadContacts();
                    dataLoaded = true;
                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                    dataLoaded = true;
                }
            }
        }.start();
    }

    private void refreshList() {
        // Posting to mHandler makes the lists and adapter change on that handler's thread, even
        // when this is called from the loader thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SortModel> contacts = ContactsCache.getInstance().getContacts();
                if (contacts != null) {
                    sourceList.clear();
                    sourceList.addAll(contacts);

                    fullList.clear();
                    // fullList is copied before sorting, so it keeps cache order; filterList sorts
                    // its result anyway.
                    fullList.addAll(sourceList);

                    try {
                        // A comparator failure is logged, and the list is shown in whatever order
                        // the failed sort left.
                        Collections.sort(sourceList, pinyinComparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateLetterIndex();
                    // A filter still in the box is applied again to the new data.
                    if (filterEdit != null && !TextUtils.isEmpty(filterEdit.getText())) {
                        filterList(filterEdit.getText().toString());
                    }
                }

            }
        });
    }

    /**
     * 为ListView填充数据
     *
     * @param filterStr
     */
    private void filterList(String filterStr) {
        // A row matches when its name contains the text or its pinyin from getSelling starts with
        // it, and both checks are case-sensitive; for example, "nn" keeps "Anna". Empty text
        // restores fullList. Either way the result is sorted again before the adapter is notified.
        if (!TextUtils.isEmpty(filterStr)) {
            List<SortModel> filterList = new ArrayList<>();
            for (SortModel sortModel : fullList) {
                String name = sortModel.name;
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterList.add(sortModel);
                }

            }
            sourceList.clear();
            sourceList.addAll(filterList);
        } else {
            if (sourceList != null) {
                sourceList.clear();
                sourceList.addAll(fullList);
            }
        }
        if (sourceList != null) {
            Collections.sort(sourceList, pinyinComparator);
            adapter.notifyDataSetChanged();
        }
    }

}
