/*
 * Lists telephone notices of one type from the local database in a pull-to-refresh list, and
 * routes taps, long presses and audio download progress. The type comes from the arguments and the
 * list view is set up in onCreateView. The adapter is created in onActivityCreated, which also
 * runs the first load. After that, refreshNotices and searchNotices replace the notices list and
 * hand it to the adapter. Download progress and stop requests from the host are forwarded to the
 * adapter once it exists.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class TelNoticeFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener{
    /**
     * Notice category passed to the database queries and to the adapter. It stays 0 when no "type"
     * argument is given, since Bundle.getInt defaults to 0.
     */
    public int type=0;
    private DragListView listView;
    private ImageView emptyView;
    private ArrayList<TelNotice> notices=new ArrayList<>();
    private TelNoticeAdapter adapter;

    private void loadArguments(){
        Bundle bundle=getArguments();
        if(bundle!=null){
            type=bundle.getInt("type");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        View view=inflater.inflate(R.layout.fragment_tel_notice_list,null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView=(DragListView)view.findViewById(R.id.tel_notice_list);
        emptyView=(ImageView)view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // Pull-to-refresh is enabled and load-more is disabled, which is why onLoadMore is empty.
        listView.setRefreshableAndLoadMoreable(true,false);
        listView.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
         // Created here rather than in onCreateView because it needs the host activity as a
         // TelNoticeActivity. The adapter also gets the list view for its in-place progress
         // redraws.
         adapter=new TelNoticeAdapter((TelNoticeActivity) getActivity(),type,mQihuaJni,notices);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions include the list's header row, so one is subtracted to index
                // notices.
                TelNotice notice=notices.get(i-1);
                // Drafts and failed sends reopen the edit screen. Other notices are marked seen
                // through JNI before the detail screen opens.
                if(notice.draftflag==1||notice.sendfail==1){
                    Intent intent=new Intent(getActivity(),AddTelNoticeActivity.class);
                    intent.putExtra("TelNotice",notice);
                    startActivity(intent);
                }
                else {
                    mQihuaJni.SetSeeInfo(5, notice.ID);
                    Intent intent = new Intent(getActivity(), TelNoticeDetailActivity.class);
                    intent.putExtra("TelNotice", notice);

                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final TelNotice notice=notices.get(i-1);
                new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback(){
                    @Override
                    public void onCallBack(boolean result) {
                        if(result){
                            mdbSevice.deleteNotice2(notice.ID);
                            removeNotice(notice);
                        }
                    }
                }, getActivity());
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
        refreshNotices();
    }

    @Override
    public void onRefresh() {
        refreshNotices();
    }

    @Override
    public void onLoadMore() {

    }
    /**
     * Replaces the list reference, so the fragment and adapter share one list and removals in
     * removeNotice show up in the adapter. It uses adapter, so it must not run before
     * onActivityCreated.
     */
    public void refreshNotices(){
        emptyView.setImageResource(R.drawable.no_tel_notice);
        notices=mdbSevice.getTelNotices(type);
        adapter.setNotices(notices);
        listView.completeRefresh();
    }
    public void searchNotices(String content){
        emptyView.setImageResource(R.drawable.no_search_result);
        notices=mdbSevice.searchNotices(type,content);
        adapter.setNotices(notices);
    }
    /**
     * The null check is needed because download events can arrive before onActivityCreated builds
     * the adapter.
     */
    public void updateProgress(final int fileId,final int progress){
        if(adapter!=null)
        adapter.onDownloadProgress(fileId,progress);
    }

    public void stopPlayback() {
        if(adapter!=null) {
            adapter.stopAudio();
            // Reloading rebinds every row after the player stops.
            refreshNotices();
        }
    }

    /**
     * Drops a notice already deleted from the database from the shared list. Does nothing if the
     * notice is absent or the adapter isn't built yet.
     */
    public void removeNotice(TelNotice notice){
        if(notices!=null&&notices.contains(notice)&&adapter!=null){
            notices.remove(notice);
            adapter.notifyDataSetChanged();
        }
    }
}
