/*
 * Shows a pull-to-refresh list of reminders read from the local database, either those received or
 * those sent, depending on the "type" argument. onCreateView reads the arguments and wires up the
 * list. onActivityCreated then builds a RemindAdapter around the host RemindActivity and makes the
 * first load. A refresh gesture or a reloadData call reads the database again. The host can also
 * push single-item state changes or remove items from the lists the adapter is bound to. loadData
 * dereferences the adapter, so it must not run before onActivityCreated.
 */
package com.ixvivik.qihua.soft.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RemindFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener {
    public int type = 0;//0是我接收的，1是我发送的
    private List<Sendremind> allSendReminds = new ArrayList<>();
    private List<Recvremind> allRecvReminds=new ArrayList<>();
    private DragListView listView;
    private RemindAdapter adapter;
    private ImageView emptyView;

    /**
     * A missing arguments bundle leaves type at 0, so the fragment shows received reminders.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_remind_list, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (DragListView) view.findViewById(R.id.remind_list);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // Pull-to-refresh is enabled and load-more is disabled, so only onRefresh is driven by the
        // list.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a RemindActivity; type tells the adapter which of the
        // two lists it will receive.
        adapter = new RemindAdapter((RemindActivity) getActivity(), mQihuaJni, type, mdbSevice);
        listView.setAdapter(adapter);
        adapter.setListView(listView);

        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists only after onActivityCreated, hence the null check.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Replaces the field list with a fresh database read and passes only that list to the adapter,
     * with null for the other kind. Any type other than 0 or 1 only ends the refresh.
     */
    public void loadData() {//读取本地数据
        if (type == 0) {
            allRecvReminds = mdbSevice.getRecvReminds();
            adapter.setData(null, allRecvReminds);
        }
        if (type == 1) {
            allSendReminds = mdbSevice.getSendReminds();
            adapter.setData(allSendReminds, null);
        }
        // Ends the list's refresh indicator on every path, including after a pull-to-refresh.
        listView.completeRefresh();
    }

    public void updateItem(int id, int state) {
        if (adapter != null) {
            adapter.onFileDownloaded(id, state);
        }
    }

    /**
     * Stops playback before the data is replaced; does nothing until the adapter has been created.
     */
    public void reloadData(){
        if(adapter != null){
            adapter.stopPlayback();
            loadData();
        }
    }

    public void filterByKeyword(String keyword) {

    }

    /**
     * Removes from the same list object that loadData handed to the adapter, so
     * notifyDataSetChanged is enough to drop the row; matching uses Recvremind's equals.
     */
    public void removeRecvRemind(Recvremind remind){
        if(allRecvReminds!=null&&allRecvReminds.contains(remind)){
            if(adapter!=null) {
                allRecvReminds.remove(remind);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void removeSendRemind(Sendremind remind){
        if(allSendReminds!=null&&allSendReminds.contains(remind)){
            if(adapter!=null) {
                allSendReminds.remove(remind);
                adapter.notifyDataSetChanged();
            }
        }
    }


}
