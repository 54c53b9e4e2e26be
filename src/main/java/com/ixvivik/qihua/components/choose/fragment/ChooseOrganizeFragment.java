/*
 * Presents an organization tree for choosing, backed by a ChooseTreeBuilder that both this
 * fragment and OrganizeTreeAdapter use. Arguments carry pre-chosen ids and temporarily disabled
 * ids. onCreateView creates the builder, attaches the adapter and then builds the tree on a worker
 * thread while a loading dialog shows. Pre-chosen ids are added with the listener's choose mode
 * and disabled ids with mode 0, both before build(). After that the dialog closes and the listener
 * refreshes its selected text. The public methods pass queries and check changes through to the
 * builder.
 */
package com.ixvivik.qihua.components.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.adapter.OrganizeTreeAdapter;
import com.ixvivik.qihua.components.choose.select.ChooseTreeBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ChooseOrganizeFragment extends BaseFragment {
    private ListView listView;
    private OnChooseListener chooseListener;
    private OrganizeTreeAdapter adapter;
    private ChooseTreeBuilder organizeManager;

    private ArrayList<String> chosenUsers;
    private ArrayList<String> tempDisableUsers;

    public static ChooseOrganizeFragment newInstance(ArrayList<String> preChosenUsers, ArrayList<String> tempDisableUsers) {
        ChooseOrganizeFragment organizeFragment = new ChooseOrganizeFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("chosen_users", preChosenUsers);
        args.putStringArrayList("temp_disable_users", tempDisableUsers);
        organizeFragment.setArguments(args);
        return organizeFragment;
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
        // Runs before the adapter is created, because the adapter receives organizeManager.
        initData();
        View root = inflater.inflate(R.layout.fragment_choose_organize, container, false);
        this.listView = root.findViewById(R.id.choose_organize_listview);
        adapter = new OrganizeTreeAdapter(getActivity(), organizeManager, chooseListener);
        listView.setAdapter(adapter);
        loadData();
        return root;
    }

    private void initData() {
        organizeManager = new ChooseTreeBuilder(mQihuaJni);
        // The builder's single-select flag comes from the listener's isSearchEnabled value.
        organizeManager.setSingleSelect(chooseListener.isSearchEnabled());
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.chosenUsers = bundle.getStringArrayList("chosen_users");
            tempDisableUsers = bundle.getStringArrayList("temp_disable_users");
        }
    }

    private void loadData() {
        showLoadingDialog();
        new Thread(new Runnable() {
            public void run() {
                // Both argument lists go into the builder before build(), on the worker thread, so
                // the UI thread is not blocked.
                organizeManager.addSelected(chosenUsers, chooseListener.getChooseMode());
                organizeManager.addSelected(tempDisableUsers, 0);
                organizeManager.build();
                mHandler.post(new Runnable() {
                    public void run() {
                        dismissDialog();
                        // Runs on the main thread, so the listener can update its views directly.
                        chooseListener.updateSelectedText();
                    }
                });
            }
        }).start();
    }

    public Set<String> getChosenUsers() {
        return organizeManager.getSelectedAccounts(chooseListener.isPersonalSelectable());
    }

    public String getChosenIds() {
        return organizeManager.getLastName();
    }

    /**
     * Each id string is parsed as a department number, so "12" becomes 12. A string that is not
     * numeric throws NumberFormatException before any check is applied.
     */
    public void setChosenIds(ArrayList<String> ids, boolean personal) {
        ArrayList<Integer> departmentIds = new ArrayList<>();
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            departmentIds.add(Integer.valueOf((String) it.next()));
        }
        organizeManager.applyDeptsCheck(departmentIds, personal);
        adapter.notifyDataSetChanged();
    }

    public Set<String> getDisabledUsers() {
        return organizeManager.getSelectedUserIds();
    }

    /**
     * Returns the builder's check state for the department, taking the given set of disabled users
     * into account.
     */
    public int countChosen(int departmentId, Set<String> disabledUsers) {
        return organizeManager.getCheckState(departmentId, disabledUsers);
    }

    /**
     * Unlike setChosenIds, this does not notify the adapter.
     */
    public void setUserChosen(int userId, boolean byPerson) {
        organizeManager.applyDeptCheck(userId, byPerson);
    }
}
