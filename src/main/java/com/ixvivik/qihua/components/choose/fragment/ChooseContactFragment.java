/*
 * Shows contacts sorted by pinyin with an alphabet side bar for jumping between sections, while a
 * SelectionCache records which entries are chosen and the host's OnChooseListener supplies the
 * choose mode and personal-selectable flag. onCreateView first seeds the cache from the
 * "chosen_contact" argument, then builds the views and adapter around the shared sortModels list.
 * Contacts load on a worker thread and are applied on mHandler: the handler sorts them, gives them
 * to the cache, refreshes the adapter and rebuilds the side bar letters. The public getters and
 * setChosenContacts delegate to the cache, so they work only after onCreateView has run.
 */
package com.ixvivik.qihua.components.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.adapter.SortAdapter2;
import com.ixvivik.qihua.components.choose.select.ContactDataLoader;
import com.ixvivik.qihua.components.choose.select.SelectionCache;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChooseContactFragment extends BaseFragment {
    public SortAdapter2 adapter;
    private TextView dialogText;
    private SideBar sideBar;
    private OnChooseListener chooseListener;

    private List<SortModel> sortModels = new ArrayList<>();
    private PinyinComparator pinyinComparator;

    private ArrayList<String> chosenContacts;
    private ContactDataLoader contactLoader;
    private SelectionCache chooseManager;
    private ListView listView;

    /**
     * The list is stored under "chosen_contact", the same key initArguments reads back, and it may
     * be null.
     */
    public static ChooseContactFragment newInstance(ArrayList<String> preChosenContacts) {
        ChooseContactFragment chooseContactFragment = new ChooseContactFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chosen_contact", preChosenContacts);
        chooseContactFragment.setArguments(bundle);
        return chooseContactFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseListener) {
            this.chooseListener = (OnChooseListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();
        View view = inflater.inflate(R.layout.fragment_choose_contact, null, false);
        initViews(view);
        return view;
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.chosenContacts = bundle.getStringArrayList("chosen_contact");
        }
        this.contactLoader = new ContactDataLoader(mQihuaJni);
        this.chooseManager = new SelectionCache();
        // The host must implement OnChooseListener, because chooseListener is assigned only in
        // onAttach and is used here. It is also used for the adapter built later.
        this.chooseManager.addNames(this.chosenContacts, this.chooseListener.getChooseMode());
    }

    private void initViews(View view) {
        this.pinyinComparator = new PinyinComparator();
        sideBar = view.findViewById(R.id.sidrbar);
        dialogText = view.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter's first character to the first list position of that
                // section. A result of -1 means no contact has that letter, so the list does not
                // scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        this.listView = view.findViewById(R.id.country_lvcountry);
        adapter = new SortAdapter2(getActivity(), sortModels, this.chooseListener, this.chooseManager);
        listView.setAdapter(adapter);
        loadContacts();
    }

    private void loadContacts() {
        new Thread() {
            @Override
            public void run() {
                // The load runs off the UI thread, and its result is posted to mHandler. Because
                // of this, sortModels, which the adapter reads, only changes on the main thread.
                final List<SortModel> models = contactLoader.loadLocalCalls();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the current list, cache and side bar as they were.
                        if (models != null) {
                            sortModels.clear();
                            sortModels.addAll(models);
                            Collections.sort(sortModels, pinyinComparator);
                            // The cache gets the same list object the adapter shows, after it has
                            // been sorted.
                            chooseManager.setSortModels(sortModels);
                            adapter.notifyDataSetChanged();
                            updateLetterBar();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Collects each distinct first letter in list order. The list is already sorted, so
     * sortLetters of "A", "A", "B" give ["A", "B"].
     */
    private void updateLetterBar() {
        ArrayList<String> letters = new ArrayList();
        for (int i = 0; i < this.sortModels.size(); i++) {
            String str = this.sortModels.get(i).sortLetters.charAt(0) + "";
            if (!letters.contains(str)) {
                letters.add(str);
            }
        }
        this.sideBar.setB(letters);
    }

    public HashMap<String, UserInfor> getChosenUsers() {
        return this.chooseManager.getUsers(this.chooseListener.isPersonalSelectable());
    }

    public String getChosenIds() {
        return this.chooseManager.getFirstName(this.chooseListener.isPersonalSelectable());
    }

    /**
     * The cache changes first, and the refresh comes after it, so the rows redraw with the new
     * checks.
     */
    public void setChosenContacts(ArrayList<String> userIds, boolean byPersonal) {
        this.chooseManager.updateUsers(userIds, byPersonal);
        this.adapter.notifyDataSetChanged();
    }
}
