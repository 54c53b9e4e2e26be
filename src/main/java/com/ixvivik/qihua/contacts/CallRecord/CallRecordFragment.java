/*
 * Shows the stored call history in a ListView. Tapping a row opens the linked user's profile, and
 * a long press deletes that caller's records. Records are read from mdbSevice on a worker thread
 * and applied through mHandler, and only while the host InformationActivity reports tab index 1
 * and phone-list count 3. The fragment's calls list is the same object the adapter displays, so it
 * is refilled in place rather than replaced.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import java.util.ArrayList;

public class CallRecordFragment extends BaseFragment {

	private ArrayList<Call> calls = new ArrayList<Call>();
	private ListView recordList;
	private CallRecordAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_recent, null, false);

		initView(view);

		return view;
	}

	private void initView(View view) {
		recordList = (ListView) view.findViewById(R.id.lv_recent);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a linked user ignore taps; otherwise the UserInfor is passed under
				// the "User" extra.
				if (calls.get(position).userInfor != null) {
					Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
					intent.putExtra("User", calls.get(position).userInfor);
					startActivity(intent);
				}
			}
		});
		recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// On confirmation every stored record for that row's calluser is deleted, then the
				// row at position is removed from the shared list and the adapter is refreshed.
				new CommonAlertDialog().show("删除", "您确定要删除吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
					@Override
					public void onCallBack(boolean result) {
						if (result) {
							mdbSevice.deleteCallsByUser(calls.get(position).calluser);
							calls.remove(position);
							adapter.setItems(calls);
						}
					}
				}, getActivity());
				// 响应长按，不响应单击
				return true;
			}
		});
	}

	/**
	 * Both entry points ignore the Context and simply reload the records through loadCalls.
	 */
	public void loadData(Context context) {
		refreshOnAttach(context);
	}

	public void refreshOnAttach(Context context) {
		loadCalls();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume picks up calls made while the fragment was hidden.
		loadCalls();
	}


	private void loadCalls() {
		if (getActivity() != null) {
			// The cast requires the host to be an InformationActivity. The load is skipped when
			// the fragment has no activity or another tab or list is showing.
			int currentIndex = ((InformationActivity) getActivity()).getCurrentTabIndex();
			int phoneListIndex = ((InformationActivity) getActivity()).getPhoneListCount();
			if (currentIndex == 1 && phoneListIndex == 3) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						// The query runs off the UI thread, and its result is applied in a
						// Runnable posted to mHandler, so the list and adapter are only touched on
						// the handler's thread.
						final ArrayList<Call> calls = mdbSevice.getCallRecords();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null result keeps the previous rows; otherwise the shared list
								// is cleared and refilled in place.
								if (calls != null) {
									CallRecordFragment.this.calls.clear();
									CallRecordFragment.this.calls.addAll(calls);
								}
								// The adapter is created on the first load and reused after that.
								if (adapter == null) {
									adapter = new CallRecordAdapter(CallRecordFragment.this.calls, getActivity());
									recordList.setAdapter(adapter);
								} else {
									adapter.setItems(CallRecordFragment.this.calls);
								}
							}
						});

					}
				}.start();

			}
		}
	}

}
