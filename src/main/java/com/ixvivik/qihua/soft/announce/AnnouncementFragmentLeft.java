/*
 * Shows one category of stored announcements (listNoticesByType(0,0)) in a pull-to-refresh list,
 * with pinned notices moved to the head. loadNotices runs the query on a worker thread. It then
 * refills, on the UI thread, the notices list that the adapter and both click listeners index
 * into. searchNotices fills the same list from a keyword query. Reloads come from
 * onActivityCreated, each onResume, a pull to refresh and three message types. A tap opens an
 * unrevoked notice in a web view, and a long press deletes a notice with SeeFlag "1" after
 * confirmation.
 */
package com.ixvivik.qihua.soft.announce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementFragmentLeft extends BaseFragment  {
	private DragListView listView;
	private ImageView emptyView;
	/**
	 * The adapter and both listeners read from this one instance, so it is refilled in place and
	 * never reassigned.
	 */
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private AnnouncementLeftAdapter adapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView =  inflater.inflate(R.layout.announ_layout_left, container, false);
		listView = (DragListView) convertView.findViewById(R.id.lv_announcement_left);
		emptyView = (ImageView) convertView.findViewById(R.id.empty_view);
		listView.setRefreshableAndLoadMoreable(true,false);
		listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				// loadNotices only starts the worker, so completeRefresh here runs before the data
				// arrives; loadNotices' UI step calls it again once the list is filled.
				loadNotices();
				listView.completeRefresh();
			}
			
			@Override
			public void onLoadMore() {
				loadNotices();
				listView.completeLoadMore();
			}
		});
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built over the same notices instance that loadNotices refills, with the database service
		// inherited from BaseFragment.
		adapter = new AnnouncementLeftAdapter(notices, getActivity(), mdbSevice);
		listView.setAdapter(adapter);	
		listView.setEmptyView(emptyView);	
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		loadNotices();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the fragment resumes, so the list picks up changes made while another
		// screen, such as the web view, was in front.
		loadNotices();
	}

	public void loadNotices() {
		try {
			// Restores the empty-list image that searchNotices swaps in, before the load starts.
			emptyView.setImageResource(R.drawable.wugonggao);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<Notice> results = mdbSevice.listNoticesByType(0,0);
					final ArrayList<Notice> temp = new ArrayList<Notice>();
					// Iterating a copy lets matches be removed from results inside the loop
					// without a ConcurrentModificationException.
					temp.addAll(results);
					final ArrayList<Notice> topnotic = new ArrayList<Notice>();
					if (temp.size() > 0) {
						for (Notice notice : temp){
							// A notice counts as pinned only when SendStatus is "0", toptime is
							// set and isShowTopImg accepts its endtoptime and istop.
							if (notice.SendStatus.equals("0")&& notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){ //置顶公告移到列表最前
								results.remove(notice);
								topnotic.add(0,notice);
							}	
						}					
					}

					// topnotic holds the pinned notices in reverse, and inserting each one at
					// index 0 reverses them again. Example: with [A,B,C,D] and B, D pinned,
					// topnotic is [D,B] and results is [A,C]; this gives [D,A,C] and then
					// [B,D,A,C].
					if (topnotic.size() > 0) {
						for (int i = 0; i < topnotic.size(); i++) {
							results.add(0,topnotic.get(i));
						}
					}

					// Read on the worker thread after the query; if the fragment was detached
					// meanwhile, the results are dropped.
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// notices is refilled in place so the instance held by the listeners
							// stays current; the adapter is handed results directly.
							notices.clear();
							notices.addAll(results);
							adapter.setNotices(results);
							adapter.notifyDataSetChanged();
							listView.completeLoadMore();
							listView.completeRefresh();
						}
					});
				}
			}).start();
		}catch (Exception e){
			// The catch only covers setting the image and starting the thread, not exceptions
			// thrown inside run.
			e.printStackTrace();
		}

	}

	/**
	 * Runs the query on the calling thread and refills notices with the results on the UI thread.
	 * Pinned matches are put at the head in their found order.
	 */
	public void searchNotices(String SearchKey) {
		final ArrayList<Notice> found = mdbSevice.searchNotices(0,0,SearchKey);
		final ArrayList<Notice> temp = new ArrayList<Notice>();
		temp.addAll(0, found);
		ArrayList<Notice> topnotic = new ArrayList<Notice>();

		// Uses the same pinning pass as loadNotices: copy, pull pinned matches out, then reinsert
		// them at the head in found order.
		if (temp.size() > 0) {
			for (Notice notice : temp){
				if (notice.SendStatus.equals("0")&& notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){
					found.remove(notice);
					topnotic.add(0,notice);
				}
			}
		}

		if (topnotic.size() > 0) {
			for (int i = 0; i < topnotic.size(); i++) {
				found.add(0,topnotic.get(i));
			}
		}
		
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty result then shows the no-result image; loadNotices switches it back.
				// Refresh and load-more states are left untouched here.
				emptyView.setImageResource(R.drawable.no_search_result);
				notices.clear();
				notices.addAll(found);
				adapter.setNotices(notices);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void HanderRecvMsg(int type, int cmdtype, int syncid,
							  String strJsonMsg,String userid, String primtMsg) {
		super.HanderRecvMsg(type, cmdtype, syncid, strJsonMsg, userid, primtMsg);
		// Every type goes to the base handler first; only 100004, 200015 and 200019 also reload
		// the list.
		switch (type) {
		case 100004:
		case 200015:
		case 200019:
			loadNotices();
			break;
		}	
	}
	/** 公告长按 **/
	private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener() {             //listview长按,删除公告
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int posion, long id) {
			// List positions count the DragListView's header views, so they are subtracted to
			// index into notices.
			final int index=posion-listView.getHeaderViewsCount();
			if (notices.get(index).SeeFlag.equals("1")) {
			final Notice target = notices.get(index);
			new CommonAlertDialog().show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
				@Override
				public void onCallBack(final boolean isOK) {
					if (isOK) {
						// The list may have been refilled while the dialog was open, and this
						// check skips deletion if target is gone. Deletion then goes to the native
						// layer, the local database and the list, in that order.
						if (notices.contains(target)) {
							mQihuaJni.DeleteNotice(target.ID);
							mdbSevice.deleteNotice(target.ID);
							notices.remove(target);
							adapter.setNotices(notices);
							adapter.notifyDataSetChanged();
						}
					}
			}
		}, getActivity());
			} else {
			Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
		}
			// Returning true consumes the long press so no item click follows it.
			return true;
	}
	};
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
								int posion, long id) {
			// Taps that FastClickUtil reports as too quick are dropped, so one burst cannot start
			// the activity twice.
			if (FastClickUtil.isFastClick()) {
				return;
			}
			final int index=posion-listView.getHeaderViewsCount();
			// A notice with Revoke "1" only gets an information dialog whose callback does
			// nothing.
			if (notices.get(index).Revoke.equals("1")) {
				new CommonAlertDialog().show("提示", "该公告已被撤回，无法阅读", "", "确定", new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(final boolean isOK) {
					}
				}, getActivity());

			} else {
			// SetSeeInfo is called before the activity starts. The whole Notice goes along as a
			// Serializable extra next to its URL, subject and type.
			mQihuaJni.SetSeeInfo(2,notices.get(index).ID);
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("key_intowebviewpage", notices.get(index).URL);
			intent.putExtra("key_webviewpagetitle",notices.get(index).Subject);
			intent.putExtra("key_compytitle",notices.get(index).Type+"");
			intent.putExtra("data",(Serializable) notices.get(index));
			intent.putExtra("titleType", "gonggao");
			startActivityForResult(intent, 100);
		}
	}
	};
}
