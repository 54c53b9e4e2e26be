/*
 * Shows the second category of stored announcements (listNoticesByType(0,1)) with the same
 * pin-to-head ordering as AnnouncementFragmentLeft. It loads on a worker thread and refills the
 * shared notices list on the UI thread. A tap calls markNoticeSeen, then reopens drafts and
 * notices with SendStatus "1" in NewSendMessageActivity and opens the rest in a web view.
 * handleNoticeAction and resendNotice start native revoke and resend calls behind a loading
 * dialog. HanderRecvMsg closes that dialog and reloads when messages 200019 or 200018 arrive.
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
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeSender;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementFragmentRight extends BaseFragment{
	private DragListView listView;
	private ImageView emptyView;
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	public AnnouncementRightAdapter adapter;
	/**
	 * One dialog instance serves both the delete confirmation and the revoke confirmation.
	 */
	CommonAlertDialog confirmDialog = new CommonAlertDialog();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView =  inflater.inflate(R.layout.announ_layout_right, container, false);
		listView = (DragListView) convertView.findViewById(R.id.lv_announcement_right);
		emptyView = (ImageView) convertView.findViewById(R.id.empty_view);
		listView.setRefreshableAndLoadMoreable(true,false);
		listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				// No completeRefresh here, because the UI step of loadNotices ends both refresh
				// and load-more once the list is refilled.
				loadNotices();
			}
			
			@Override
			public void onLoadMore() {
				loadNotices();
			}
		});
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AnnouncementRightAdapter(notices, getActivity(),mdbSevice,this);	
		listView.setEmptyView(emptyView);		
		listView.setAdapter(adapter);			
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		loadNotices();
	}
	
	@Override
	public void onResume() {
		// Unlike AnnouncementFragmentLeft, nothing reloads on resume. After returning from the
		// send or web view screens, the old list stays until a refresh, search or handled result
		// message.
		super.onResume();
	}

	/**
	 * Follows the same flow as AnnouncementFragmentLeft.loadNotices with type argument 1, but
	 * without its try/catch.
	 */
	public void loadNotices() {
		emptyView.setImageResource(R.drawable.wugonggao);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Notice> results = mdbSevice.listNoticesByType(0,1);

				final ArrayList<Notice> temp = new ArrayList<Notice>();
				temp.addAll(results);
				final ArrayList<Notice> topnotic = new ArrayList<Notice>();
				if (temp.size() > 0) {
					for (Notice notice : temp){
						if (notice.SendStatus.equals("0")&& notice.toptime != null && StringUtils.isShowTopImg(notice.endtoptime,notice.istop)){ //置顶公告移到列表最前
							results.remove(notice);
							topnotic.add(0,notice);
						}
					}
				}

				// Reinserting the reversed topnotic at index 0 restores the pinned notices'
				// original order at the head: B then D pinned ends as [B,D,...].
				if (topnotic.size() > 0) {
					for (int i = 0; i < topnotic.size(); i++) {
						results.add(0,topnotic.get(i));
					}
				}
				// If the fragment was detached during the query, the results are dropped.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Refilled in place so the instance the listeners index into stays
						// current.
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
	}

	/**
	 * Runs the query on the calling thread and refills notices with the results on the UI thread.
	 * Pinned matches are put at the head in their found order.
	 */
	public void searchNotices(String SearchKey) {
		// Posted first so the no-result image is in place while the query runs; the final runnable
		// sets it again. If there is no activity, the query still runs.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					emptyView.setImageResource(R.drawable.no_search_result);
				}
			});
		}
		final ArrayList<Notice> found = mdbSevice.searchNotices(0,1,SearchKey);
		final ArrayList<Notice> temp = new ArrayList<Notice>();
		temp.addAll(0, found);
		ArrayList<Notice> topnotic = new ArrayList<Notice>();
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
		// Read again because the fragment may have been detached during the query; a null activity
		// drops the results.
		activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				emptyView.setImageResource(R.drawable.no_search_result);
				notices.clear();
				notices.addAll(found);
				adapter.setNotices(notices);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/** listview点击事件 **/
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
								int posion, long id) {
			if (FastClickUtil.isFastClick()) {
				return;
			}
			final int index=posion-listView.getHeaderViewsCount();
			// markNoticeSeen runs for every tapped notice, before the branch that picks the
			// screen.
			mdbSevice.markNoticeSeen(notices.get(index).ID);
			// draftflag is boxed and may be null, so it is checked before the comparison with 1
			// unboxes it. Drafts and notices with SendStatus "1" both open NewSendMessageActivity
			// with the Notice as reSend; all others open the web view.
			if (notices.get(index).draftflag !=null && notices.get(index).draftflag == 1) {
				Intent intent =new Intent(getActivity(), NewSendMessageActivity.class);
				intent.putExtra("title","公告");
				intent.putExtra("reSend",(Serializable) notices.get(index));
				startActivityForResult(intent,100);
			} else {
				if (notices.get(index).SendStatus.equals("1")) {
					Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
					intent.putExtra("title","公告");
					intent.putExtra("reSend",(Serializable) notices.get(index));
					startActivityForResult(intent,100);
				} else {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("key_intowebviewpage", notices.get(index).URL);
					intent.putExtra("key_webviewpagetitle",notices.get(index).Subject);
					intent.putExtra("key_compytitle",notices.get(index).Type+"");
					intent.putExtra("data",(Serializable) notices.get(index));
					intent.putExtra("titleType", "gonggao");
					startActivityForResult(intent, 100);
				}
			}
		}
	};

	/** 公告长按**/
	private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener() {             //listview长按,删除公告
		@Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view, final int posion, long id) {
			// Header views are counted in list positions, so they are subtracted to index into
			// notices.
			final int index=posion-listView.getHeaderViewsCount();

				// Only a notice with SeeFlag "1" can be deleted; any other gets a refusal toast.
				if (notices.get(index).SeeFlag.equals("1")) {
					final Notice target = notices.get(index);
					confirmDialog.show("删除信息", "是否要删除此条", "取消", "确定", new CommonAlertDialog.ResultCallback() {
						@Override
						public void onCallBack(final boolean isOK) {
							if (isOK) {
								// Skips the delete if a reload replaced the list while the dialog
								// was open; otherwise the notice is removed natively, then from
								// the database, then from the list.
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
           		// Consuming the long press keeps a click from firing after it.
           		return true;
       }
	};
	
	@Override
	public void HanderRecvMsg(int type, int cmdtype, int syncid,
			String strJsonMsg,String userid, String primtMsg) {
		super.HanderRecvMsg(type, cmdtype, syncid, strJsonMsg, userid, primtMsg);
		// Both handled types close the loading dialog whatever cmdtype is; only cmdtype 0 reloads
		// the list.
		switch (type) {
			case 200019:
				switch (cmdtype) {
					case 0:
						dismissDialog();
						loadNotices();
						// loadNotices is asynchronous, so this only redraws the current list; the
						// refilled list comes from loadNotices' own UI step.
						adapter.notifyDataSetChanged();
						break;
					default:
						dismissDialog();
						showToast("撤回失败");
						break;
				}
				break;
			case 200018:
				switch (cmdtype) {
					case 0:
						dismissDialog();
						// The success toast shows only when NoticeSender.lastResult is 0, and
						// every success resets it to 0. The failure branch leaves it unchanged and
						// shows a toast only when it is 111.
						if (NoticeSender.lastResult == 0) {
							Toast.makeText(getActivity(),"发送成功",Toast.LENGTH_SHORT).show();
						}
						NoticeSender.lastResult = 0;
						loadNotices();
						adapter.notifyDataSetChanged();
						break;
					default:
						dismissDialog();
						if (NoticeSender.lastResult == 111) {
							Toast.makeText(getActivity(),"发送失败",Toast.LENGTH_SHORT).show();
						}

						break;
				}
				break;
		}
	}
	/**
	 * Drafts reopen in NewSendMessageActivity through startActivity, so no result comes back.
	 * SendStatus "1" resends, and Revoke "0" asks to revoke. A notice matching none of these gets
	 * no action.
	 */
	public void handleNoticeAction(final Notice notice) {
				if (notice.draftflag != null && notice.draftflag == 1) {
					Intent intent =new Intent(getActivity(), NewSendMessageActivity.class);
					intent.putExtra("title","公告");
					intent.putExtra("reSend",notice);
					startActivity(intent);
				} else {
					if (notice.SendStatus.equals("1")) {
						resendNotice(notice);
					} else if (notice.Revoke.equals("0")) {
						// Revoking needs a connection; otherwise only a network toast appears.
						// After confirmation the loading dialog stays up, and HanderRecvMsg's
						// 200019 branch dismisses it in both outcomes.
						if (ConUtil.isConn(getActivity())) {
							confirmDialog.show("提示", "确定撤销？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
								@Override
								public void onCallBack(boolean isOK) {
									if (isOK) {
										showLoadingDialog("正在撤回，请稍后");
										mQihuaJni.RevokeMsgBoard(notice.ID);
									}
								}
							}, getActivity());
						} else {
							showToast("请检查网络");
						}

					}
				}
	}


	/**
	 * Without a connection nothing happens and no message is shown. The dialog is closed here only
	 * when RepeatSendMsgBoard returns 0; otherwise it stays up, and the 200018 branch of
	 * HanderRecvMsg dismisses it in both outcomes.
	 */
	public void resendNotice(Notice notice) {
		if (ConUtil.isConn(getActivity())){
			showLoadingDialog("发送中...");
			int ret= mQihuaJni.RepeatSendMsgBoard(notice.ID);
			if (ret== 0){
				dismissDialog();
			}
		}
	}
}
