/*
 * Shows the user's conversation and service-message list and keeps it current. Reloads come from
 * onResume, pull-to-refresh, the local refresh broadcast, DataRefrush and a set of IDs in
 * HanderRecvMsg, and all of them go through refreshMessages. That method queues one load task in
 * taskStack, and runNextTask starts it on a new thread only while no load is running. Each load
 * fetches from mManager off the main thread, then posts back through handler to refill messages,
 * notify the adapter and start any queued task. Taps open a chat or a service screen after
 * SupportService checks, a long press deletes after confirmation, and both paths send the
 * message-count broadcast.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.base.BaseNewFragment;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.message.ClientLoginSettingActivity;
import com.ixvivik.qihua.message.MessageListAdapter;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 消息列表界面
 */
@SuppressLint("ValidFragment")
public class MessageListPersonFragment extends BaseNewFragment implements
		View.OnClickListener, MessageListLitener {
	/**
	 * Set in onCreateView and nulled in onDestroy, so the load callback checks it before touching
	 * the view.
	 */
	private DragListView listView;
    private LinearLayout loginHintRoot;
    private View loginHintView;
	private MessageListAdapter adapter;
	/**
	 * The adapter is built on this same instance, so a reload clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	private ImageView emptyView;
	private LocalBroadcastManager localBroadcastManager;
	private MessageDraftUtil messageDraftUtil;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Assigned from getActivity() in onCreate; the null checks in refreshMessages,
	 * sendMessageCountBroadcast and DataRefrush skip their work while it is unset.
	 */
	Context context;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so posted
	 * load results run there and not on the load thread.
	 */
	private Handler handler = new Handler();
	// 加载全部消息记录
	Stack<Runnable> taskStack = new Stack<Runnable>();
	/**
	 * True from the moment a load thread starts until its posted result is applied; while true,
	 * runNextTask leaves the stack untouched.
	 */
	boolean loading = false;
    private TextView loginHintText;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		messageDraftUtil = new MessageDraftUtil(getActivity()
				.getApplicationContext());
		// On the refresh action this reruns the whole of onResume, which re-registers the
		// listeners, reloads the list and resets the hint text.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(action)) {
					/**获取最新的消息列表*/
					onResume();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
		// Registered here and unregistered in onDestroy, so the receiver stays active while the
		// fragment is paused or stopped.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup mContainerView,
			Bundle mSavedInstanceState) {
		View rootView = inflater.inflate(R.layout.draglistview, null);
		listView = (DragListView) rootView.findViewById(R.id.listview);
		// Inflated with no parent and not added to rootView; setupListView adds it as a list
		// header, and taps on its root go to onClick.
		loginHintView = LayoutInflater.from(getContext()).inflate(R.layout.client_login_hint_layout, null);
		loginHintRoot = (LinearLayout) loginHintView.findViewById(R.id.client_login_root);
		loginHintRoot.setOnClickListener(this);
		loginHintText = (TextView) loginHintView.findViewById(R.id.client_login_hint_text);
		emptyView = (ImageView) rootView.findViewById(R.id.empty_view);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupListView needs listView from onCreateView and context from onCreate; both are set
		// by this point.
		setupListView();
	}

	@Override
	public void onResume() {
		// Set again on every resume because onDestroy clears these static and shared listener
		// fields.
		MessageListAdapter.messageListLitener = this;
		// QihuaJni delivers 100203 (a new chat message) to its own messageListLitener field.
		mQihuaJni.messageListLitener = this;
		refreshMessages();
		// The text is set on every resume whether or not the hint row is visible; visibility is
		// switched separately through adapter.setShowLoginHint.
		if (Save.getClientState(getContext())) {
			loginHintText.setText("Window云信通已登录，手机消息通知已关闭");
		} else {
			loginHintText.setText("Window云信通已登录");
		}
		super.onResume();
	}

	// 获取消息列表数据
	private void refreshMessages() {
		if(context != null){
			// Example: if refresh is called twice while a load is running, the second clear drops
			// the first queued task, so only one extra load runs after the current one finishes.
			taskStack.clear();
			taskStack.push(createLoadRunnable());
			runNextTask();
		}
	}

	public Runnable createLoadRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				// runNextTask sets loading before starting this thread; it is cleared on the handler's thread.
				final ArrayList<Message> messagelist = mManager.getServiceMessages(QIhuaAPP
                        .getUserAccount(context));
				handler.post(new Runnable() {
					public void run() {
						// Cleared before runNextTask at the end of this block so that a queued
						// task can start.
						loading = false;
						messages.clear();
						if (messagelist != null) {
							messages.addAll(0, messagelist);
						}
						// Drafts are merged after every reload because the list was rebuilt from
						// fresh data.
						messageDraftUtil.getMessageNewWithDraft(messages);
						// The list data and the count broadcast are still updated after onDestroy
						// nulls listView; only the view refresh is skipped.
						if (adapter != null && listView != null) {
							adapter.notifyDataSetChanged();
							// Ends the pull-to-refresh indicator started by DragListView.
							listView.completeRefresh();
						}
						sendMessageCountBroadcast();
						runNextTask();
					}
				});
			}
		};
	}

	/**
	 * Called from refreshMessages and again at the end of each applied load, which chains a task
	 * queued during that load.
	 */
	public void runNextTask() {
		// A task stays queued while a load is running and runs when that load finishes. At most one
		// load thread is started per call.
		if (taskStack.size() > 0 && !loading) {
			Runnable runnable = taskStack.pop();
			if (runnable != null) {
				loading = true;
				// A new plain thread is started for each load; no pool is used.
				new Thread(runnable).start();
			}
		}
	}
    /**
     * 初始化消息列表
     * */
    private void setupListView(){
    	adapter = new MessageListAdapter(messages, mQihuaJni, context);
        // The desktop-login hint is a header row, hidden until 100024 reports a desktop login.
        listView.addHeaderView(loginHintView, null, false);
        adapter.setLoginHintView(loginHintRoot);
        // Pull-to-refresh on, load-more off, which leaves onLoadMore below with nothing to do.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
            	refreshMessages();
            }

            @Override
            public void onLoadMore() {

            }
        });

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // 消息点击事件
                final int position ;
                // Listener positions count header rows. Example: with the one hint header, a tap
                // at position 1 maps to messages index 0.
                if (listView.getHeaderViewsCount() > 0) {
                    position = position1 - listView.getHeaderViewsCount();
                } else {
                    position = position1;
                }
               Message message = messages.get(position);
                // 0 marks a conversation row and 1 a service entry; for any other value nothing
                // opens and only the count broadcast is sent.
                if (message.isservice == 0) {
                   // Both checks must return nonzero to open a chat; if either is 0 the toast
                   // shows and the method returns before the count broadcast.
                   if (mQihuaJni.SupportService(1) == 0
                            || mQihuaJni.AuthServiceCreate(1) == 0) {
                        Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT)
                                .show();
                       return;
                    }else{
                    	 // totype 0 opens a one-to-one chat with the "User" extra and totype 1 a
                    	 // group chat with the "ChatGroup" extra; any other totype opens nothing.
                    	 if (messages.get(position).totype == 0) {
                             Intent intent = new Intent(context,
                                     ChatMessageAcivity.class);
                             intent.addFlags(
                                     Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             intent.putExtra(
                                     "User",
                                     messages.get(position).userInfor);
                             startActivity(intent);
                            // The account is read on the main thread, then SeeMessage runs on its
                            // own thread after the chat screen has been started.
                            final String accountName = messages.get(position).userInfor.Account;
                             new Thread() {
                                 public void run() {
                                     super.run();
                                     mQihuaJni.SeeMessage(accountName);
                                 }
                             }.start();
                        } else if (messages.get(position).totype == 1) {
                            Intent intent = new Intent(context,
                                     ChatMessageAcivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ChatGroup",
                                     messages.get(position).chatGroup);
                             startActivity(intent);
                            final String accountName = messages.get(position).chatGroup.GroupAccount;
                            new Thread() {
                                 public void run() {
                                     super.run();
                                     mQihuaJni.SeeMessage(accountName);
                                }
                             }.start();
                         }
                    }

                } else if(message.isservice == 1){
                	// Each servicetype maps to one screen and the service ID it requires; every
                	// denied case shows a toast and returns before the count broadcast.
                	switch (message.servicetype) {
					case 0:
						if(mQihuaJni.SupportService(4) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(context, NoticeActivity.class);
							startActivity(intent);
						}
						break;
					case 1:
						if(mQihuaJni.SupportService(7) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(context,
									SurveyofMoreActivity.class);
							startActivity(intent);
						}
						break;
					case 2:
						if(mQihuaJni.SupportService(3) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(context, MessageofMoreActivity.class);
							startActivity(intent);
						}
						break;
					case 3:
						if(mQihuaJni.SupportService(2) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
								new NewsDao(context,
										Save.getDBName(context.getApplicationContext()), mQihuaJni);
								Intent intent = new Intent(context,
										NewsofMoreActivity.class);
								startActivity(intent);
						}
						break;
					case 4:
						if(mQihuaJni.SupportService(17) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							// Unread calls are cleared before the call-record screen opens.
							mQihuaJni.ClearUnReadCall();
							Intent intent = new Intent(context, VoIPofMoreActivity.class);
							startActivity(intent);
						}
						break;
					case 5:
						if(mQihuaJni.SupportService(5) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(context, MeetingofMoreActivity.class);
							startActivity(intent);
						}
						break;
					case 6:
						if(mQihuaJni.SupportService(2) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							// This entry needs both service 2 and a nonzero GetApproveAuth.
							if(mQihuaJni.GetApproveAuth() == 0){
								Toast.makeText(context, "您没有权限",
										Toast.LENGTH_SHORT).show();
								return;
							}else{
								Intent intent = new Intent(context, AuditActivity.class);
								startActivity(intent);
							}
						}
						break;
					case 7:      //短信通知
						if(mQihuaJni.SupportService(9) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(context, TelNoticeActivity.class);
							startActivity(intent);
						}

						break;
					case 8:            //事件提醒
						if(mQihuaJni.SupportService(10) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(context, RemindActivity.class);
							startActivity(intent);
						}
						break;
					case 9:              //应用消息
						// Opens if either service 2 or service 13 is supported; the toast shows
						// only when both are 0.
						if(mQihuaJni.SupportService(2) == 0 && mQihuaJni.SupportService(13) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(), AppMessageActivity.class);
							startActivity(intent);
						}
						break;
					case 10:             //会议通知
						if(mQihuaJni.SupportService(13) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(),MeetingNoticeActivity.class);
							startActivity(intent);
						}
						break;

					case 11:            //会议纪要
						if(mQihuaJni.SupportService(13) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(),MeetingMinutesActivity.class);
							startActivity(intent);
						}
						break;
					case 12:
						if(mQihuaJni.SupportService(11) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(),NoticeFlowActivity.class);
							startActivity(intent);
						}
						break;
					case 13:
						// Opens if any one of services 11, 201 or 13 is supported.
						if(mQihuaJni.SupportService(11) == 0 && mQihuaJni.SupportService(201) == 0 && mQihuaJni.SupportService(13) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(),ApprovalMsgActivity.class);
							startActivity(intent);
						}

						break;
					case 14:
						if(mQihuaJni.SupportService(18) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(),ScheduleRecordActivity.class);
							startActivity(intent);
						}
						break;
					case 15:
						if(mQihuaJni.SupportService(18) == 0){
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}else{
							Intent intent = new Intent(getActivity(),ScheduleRemindListActivity.class);
							startActivity(intent);
						}
						break;

					// An unknown servicetype opens nothing but still reaches the count broadcast
					// below.
					default:
						break;
					}

                }
				// Reached after a screen opens, or for rows that open nothing; early returns skip
				// it.
				sendMessageCountBroadcast();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position2, long id) {
                // The row is captured now because the dialog callback runs later, after the click
                // has returned and the list may have reloaded.
                final int position;
                if (listView.getHeaderViewsCount() > 0) {
                    position = position2 - listView.getHeaderViewsCount();
                } else {
                    position = position2;
                }
                final Message message = messages.get(position);

                new CommonAlertDialog().show("提示", "确定要删除吗?", "取消", "确定",
                        new CommonAlertDialog.ResultCallback() {
                            @Override
                            public void onCallBack(boolean isOk) {
                                if (isOk) {
                                    // A conversation delete clears its draft and removes the
                                    // conversation by its from and to users; a service delete
                                    // removes the single message by msgid.
                                    if (message.isservice == 0) {
                                        messageDraftUtil.setMessageDraft(
                                                message.account, null, 0);
                                        mManager.deleteConversation(
                                                message.fromuser,
                                                message.touser);
                                    } else if (message.isservice == 1) {
                                        mManager.deleteNewMessage(
                                                message.msgid.intValue());
                                    }
                                    // This removes at most one row, and only when the captured
                                    // row is still in the list. It gives immediate feedback before the
                                    // reload below.
                                    messages.remove(message);
                                    adapter.notifyDataSetChanged();
                                    // The full reload rebuilds the list from storage after the
                                    // delete.
                                    refreshMessages();
                                }
                            }
                        }, context);

                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
		refreshMessages();
    }
	
	/**
	 * The broadcast carries no extras, so receivers have to work out the count themselves.
	 */
	private void sendMessageCountBroadcast() {
		/**发送消息数量的广播*/
		if(context != null){
			Intent intent = new Intent();
			intent.setAction("com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing these stops the adapter and mQihuaJni from calling into this fragment once it
		// is destroyed.
		MessageListAdapter.personNetWorkLitener = null;
		MessageListAdapter.messageListLitener = null;
		mQihuaJni.messageListLitener = null;
		// If unregistering throws, the exception is only printed, and finally still nulls the
		// views.
		try {
			localBroadcastManager.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			listView = null;
			emptyView = null;
		}
		super.onDestroy();
	}

	@Override
	public void DataRefrush() {
		// 消息更新
		if(context != null){
			// Each call posts another delayed refresh; bursts still collapse, because
			// refreshMessages keeps at most one queued load.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshMessages();
				}
			}, 50);
		}
	}

	@Override
	public void initViewFromXML() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void fillView() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public void HanderRecvMsg(int MsgID, int param1, int param2, String sParam1,
			String sParam2, String sParam3) {
		// The superclass handler runs first, before this fragment's own handling.
		super.HanderRecvMsg(MsgID, param1, param2, sParam1, sParam2, sParam3);
		switch (MsgID) {
			case 100004:
			case 100029:
			case 100030:
			case 100032:
			case 100033:
			case 100302:
			case 100303:
			case 100304:
			case 100306:
			case 200004:
			case 200015:
			case 200020:
			case 200031:
			case 200032:
			case 200207:
			case 200307:
			case 200400:
			case 200600:
			case 200620:
			case 200700:
			case 200800:
			case 200803:
				// All the IDs listed above trigger the same full reload; none of the parameters
				// are used.
				refreshMessages();
				break;
			case 100024:
				// IsDeviceLogin(1) returning 1 shows the hint header and 0 hides it; any other
				// value leaves it as it was.
				int result = MessageListAdapter.IsDeviceLogin(1);
				MLog.i("aaa", "==result="+result);
				if (result == 1) {
					adapter.setShowLoginHint(true);
				} else if (result == 0) {
					adapter.setShowLoginHint(false);
				}
				break;

			default:
			break;
		}
	}

    @Override
    public void onClick(View v) {
        // In this class only the hint root registers this listener, so that is the only ID handled
        // here.
        switch (v.getId()) {
            case R.id.client_login_root:
                startActivity(new Intent(getContext(), ClientLoginSettingActivity.class));
                break;
        }
    }
}
