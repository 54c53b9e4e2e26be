/*
 * Lists groups for choosing, backed by a GroupSelector. Arguments carry pre-chosen user ids,
 * pre-chosen contacts and temporarily disabled users. onCreateView reads these, and then a worker
 * thread feeds them to the selector and loads the groups. The first two lists use the listener's
 * choose mode and the disabled list uses mode 0. Only after loading is the adapter created, on
 * mHandler, so adapter stays null until then.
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
import com.ixvivik.qihua.components.choose.adapter.ChooseAdapter;
import com.ixvivik.qihua.components.choose.select.GroupSelector;

import java.util.ArrayList;

public class ChooseTeamFragment extends BaseFragment {
    private ListView listView;
    private OnChooseListener chooseListener;
    private ChooseAdapter adapter;
    private GroupSelector teamManager;

    private ArrayList<String> chosenUsers;
    private ArrayList<String> chosenContacts;
    private ArrayList<String> tempDisableUsers;

    public static ChooseTeamFragment newInstance(ArrayList<String> preChosenUsers,
                                                 ArrayList<String> preChosenContacts, ArrayList<String> tempDisableUsers) {
        ChooseTeamFragment chooseTeamFragment = new ChooseTeamFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chosen_users", preChosenUsers);
        bundle.putStringArrayList("chosen_contact", preChosenContacts);
        bundle.putStringArrayList("temp_disable_users", tempDisableUsers);
        chooseTeamFragment.setArguments(bundle);
        return chooseTeamFragment;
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
        View view = inflater.inflate(R.layout.fragment_choose_team, null, false);
        this.listView = (ListView) view.findViewById(R.id.listview_group_list);
        // Must run before loadData, which creates teamManager's inputs and uses teamManager
        // itself.
        initData();
        loadData();
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.chosenUsers = bundle.getStringArrayList("chosen_users");
            this.chosenContacts = bundle.getStringArrayList("chosen_contact");
            tempDisableUsers = bundle.getStringArrayList("temp_disable_users");
        }
        teamManager = new GroupSelector();
    }

    private void loadData() {
        new Thread(new Runnable() {
            public void run() {
                teamManager.addSelected(chosenUsers, chooseListener.getChooseMode());
                teamManager.addSelected(chosenContacts, chooseListener.getChooseMode());
                teamManager.addSelected(tempDisableUsers, 0);
                // Groups load only after every selection list has been added.
                teamManager.loadGroups(chooseListener.isSearchEnabled());
                mHandler.post(new Runnable() {
                    public void run() {
                        // The adapter is built here on the main thread, after loadGroups has
                        // finished, so it sees the complete selector state.
                        adapter = new ChooseAdapter(getActivity(), teamManager, chooseListener);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    public ArrayList<String> getChosenUsers() {
        return this.teamManager.getSelectedAccountsOf(this.chooseListener.isPersonalSelectable());
    }

    public String getChosenIds() {
        return teamManager.getFirstSelectedName(chooseListener.isPersonalSelectable());
    }

    /**
     * Returns the selector's team labels.
     */
    public String[] getDisabledUsers() {
        return teamManager.getTeamLabels();
    }

    public void updateChosen(ArrayList<String> chosenUserIds, boolean isPersonal, int chooseMode) {
        teamManager.applyAccountsCheck(chosenUserIds, isPersonal, chooseMode);
        // Before the worker's post has run, adapter is null. In that case the selector is still
        // updated, but no refresh happens.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
