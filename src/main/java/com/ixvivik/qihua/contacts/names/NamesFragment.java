/*
 * Shows the alphabetical contact list and ties it to two index widgets: a letter sidebar and a
 * surname box. Loading runs on a background thread through NamesLoader, and the result is copied
 * into contacts on the handler's thread; the adapter shares that same list. Touching a sidebar
 * letter goes through SerialTaskRunner, whose worker thread finds the first row for the letter
 * while holding the contacts lock, then the list scrolls there and the surname box is filled on
 * the main thread. Scrolling moves the sidebar selection to the letter of the top visible row, and
 * tapping a row opens that user's detail screen.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.SideBar;

import java.util.ArrayList;

public class NamesFragment extends BaseFragment implements SideBarBox.OnLetterClickListener, SerialTaskRunner.Callback {
    private SerialTaskRunner taskRunner;
    private ListView listView;
    private NamesAdapter adapter;
    private ArrayList<ContactItem> contacts = new ArrayList<>();
    private SideBar sideBar;
    private NamesLoader loader;
    /**
     * Set true only after a load returns at least one contact; an empty or failed load leaves it
     * false so the next refresh tries again.
     */
    private boolean loaded = false;
    /**
     * True while the list's scroll state is not idle; onScroll uses it to update the sidebar only
     * during a scroll.
     */
    private boolean scrolling = false;
    private SideBarBox sideBarBox;

    /**
     * Runs on the main thread with the index from compute; -1 means no row has that letter, and
     * scrollTo ignores it.
     */
    @Override
    public void onResult(Object result) {
        scrollTo((Integer) result);
    }

    /**
     * Runs on the runner's worker thread; the adapter scans this same contacts list, and the lock
     * keeps the scan from overlapping loadContacts clearing and refilling it.
     */
    @Override
    public Object compute(Object input) {
        synchronized (contacts) {
            return findPosition(input);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.names_fragment, container, false);
        // The runner must exist before initViews, whose sidebar listener submits to it.
        taskRunner = new SerialTaskRunner();
        taskRunner.setCallback(this);
        loader = new NamesLoader(mdbSevice);
        initViews(view);
        return view;
    }

    /**
     * Starts a load only until one has succeeded; loadContacts dismisses the loading dialog on
     * both success and failure.
     */
    public synchronized void refresh() {
        if (!loaded) {
            showLoadingDialog();
            loadContacts();
        }
    }

    public void loadData() {
        refresh();
    }

    private void initViews(View view) {
        sideBar = view.findViewById(R.id.names_sidebar);
        sideBarBox = view.findViewById(R.id.names_box);
        sideBarBox.setOnFirstNameClickListener(this);
        listView =  view.findViewById(R.id.names_listview);
        // The adapter gets the contacts list itself, not a copy, so refilling contacts changes
        // what it shows once notifyDataSetChanged is called.
        adapter = new NamesAdapter(getActivity(), contacts, mdbSevice);
        listView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The lookup runs off the main thread; a newer letter replaces any lookup still
                // waiting to start.
                taskRunner.submit(s);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing opens when the row has no user info or the lookup by ID returns null.
                if (contacts.get(position).info != null) {
                    UserInfor userInfor = mdbSevice.getUserById(contacts.get(position).info.UserID);
                    if (userInfor != null) {
                        Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
                        intent.putExtra("User", userInfor);
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    // When scrolling stops, the sidebar follows the letter of the top visible row;
                    // the size check skips an empty or shorter list.
                    int lastIndex = listView.getFirstVisiblePosition();
                    if (contacts != null && contacts.size() > lastIndex) {
                        ContactItem item = contacts.get(lastIndex);
                        if (!item.letter.equals(sideBar.getSelectedLetter())) {
                            sideBar.chooseCharacter(item.letter);
                        }
                    }
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll also fires when no scroll is in progress; the scrolling flag restricts
                // the sidebar update to active scrolls.
                int lastIndex = listView.getFirstVisiblePosition();
                if (contacts != null && contacts.size() > lastIndex) {
                    if (scrolling) {
                        ContactItem item = contacts.get(lastIndex);
                        if (!item.letter.equals(sideBar.getSelectedLetter())) {
                            sideBar.chooseCharacter(item.letter);
                        }
                    }
                }
            }
        });
    }

    /**
     * A null or empty letter, or no adapter yet, gives -1; otherwise the adapter returns the first
     * row with that letter.
     */
    public Integer findPosition(Object arg) {
        String s = null;
        if (arg != null) {
            s = (String)arg;
        }
        if (!TextUtils.isEmpty(s) && adapter != null) {
            return adapter.positionOfLetter(s);
        }
        return -1;
    }

    public void scrollTo(Integer index) {
        // Skips -1 and any index past the end of the current list.
        if (index != -1 && index < contacts.size() && listView != null) {
            listView.setSelection(index);
            ContactItem item = contacts.get(index);
            String selectedLetter = item.letter;

            // The "#" group gets no surname box; any other letter shows the surnames the data
            // layer returns for it.
            if (selectedLetter != null && !selectedLetter.equals("#")) {
                ArrayList<String> names = loader.namesOf(selectedLetter);
                sideBarBox.setData(selectedLetter, names);
            }
        }
    }

    @Override
    public void onLetterClick(String firstName) {
        // The index comes from the loader's sorted list; it matches a list row because contacts
        // was filled from that same list in the same order.
        int index = loader.indexOfSurname(firstName);
        if (index != -1 && listView != null) {
            listView.setSelection(index);
        }
    }

    @Override
    public void HanderRecvMsg(int subtype, int cmd, int from, String context, String srcID, String srcName) {
        super.HanderRecvMsg(subtype, cmd, from, context, srcID, srcName);
        switch (subtype) {
            case 200003:
                // Reloads only after a first load has succeeded; before that, the next refresh
                // does the load.
                reloadIfLoaded();
                break;
            default:
                break;
        }
    }

    private void reloadIfLoaded() {
        if (loaded) {
            loadContacts();
        }
    }

    /**
     * Queries on a new thread and posts to mHandler, so contacts, the adapter and the sidebar
     * change only on that handler's thread. The returned list belongs to the loader and is cleared
     * by its next load, so its items are copied into contacts. On an exception the dialog is still
     * dismissed and the old rows stay.
     */
    private void loadContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<ContactItem> items = loader.loadItems();
                    loaded = items != null && items.size() > 0;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (contacts) {
                                contacts.clear();
                                contacts.addAll(items);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (sideBar != null) {
                                // The sidebar gets the index letters in sorted order, with "#"
                                // last when present.
                                sideBar.setB(loader.getLetters());
                            }
                            dismissDialog();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                }
            }
        }).start();
    }

}
