/*
 * Shows the call history with one contact inside CallPhoneDetailsActivity, whose callUser field
 * selects the records. When the view is created, a worker thread reads that contact's calls from
 * mdbSevice and marks them read. It then posts the list through mHandler to the main thread, which
 * fills records and sets a fresh RecordAdapter. The adapter binds each Call to a row whose number,
 * label, colors, direction icon and duration depend on topstn, videoflag, Outcall, status and
 * whether userInfor is present. Tapping a topstn 0 row opens TongHuaActivity after service,
 * microphone and network checks; any other row logs the call with QihuaJni.WriteCall and dials its
 * number through the system call intent.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RecordFragment extends BaseFragment {
	private ListView listView;
	private CallPhoneDetailsActivity phoneDetailsActivity;
	/**
	 * Filled only on the main thread by loadRecords. The adapter is given this same list object,
	 * so clearing and refilling it changes what the adapter reads.
	 */
	ArrayList<Call> records = new ArrayList<Call>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this fragment to CallPhoneDetailsActivity; attached to any other host it
		// throws ClassCastException here.
		phoneDetailsActivity = (CallPhoneDetailsActivity) getActivity();
		View view = inflater.inflate(R.layout.record_fragment, null);
		listView = (ListView) view
				.findViewById(R.id.recond_fragment_listview);
		// Loading starts before the view is returned, and its result is applied later on the main
		// thread, so the list shows nothing until then.
		loadRecords();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Nulling the field lets a load that finishes after the view is gone see that there is no
		// list to fill.
		listView = null;
		super.onDestroyView();
	}

	/**
	 * Database work runs on the worker thread, and only the copy into records and the adapter
	 * creation run in the posted Runnable, so records is never changed off the main thread. Each
	 * load builds a new RecordAdapter instead of notifying an old one.
	 */
	private void loadRecords() {
		new Thread() {
			public void run() {
				final ArrayList<Call> list = mdbSevice
						.getCallsForUser(phoneDetailsActivity.callUser);
				mdbSevice.markCallsRead(phoneDetailsActivity.callUser);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						records.clear();
						records.addAll(list);
						// The view may have been destroyed while the thread ran; records is still
						// refreshed, but no adapter is set.
						if (listView == null) {
							return;
						}
						listView.setAdapter(new RecordAdapter(
								phoneDetailsActivity, records));
					}
				});
			}
		}.start();
	}

	class RecordAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Call> calls;
		private LayoutInflater inflater;

		public RecordAdapter(Context context, ArrayList<Call> calls) {
			this.context = context;
			this.calls = calls;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return calls == null ? 0 : calls.size();
		}

		@Override
		public Object getItem(int position) {
			return calls.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused, and the ViewHolder kept as the tag saves the
			// lookups on later binds. Because views are recycled, any field not set below for a
			// given Call keeps the value left by the row shown before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.record_fragment_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.rootLayout = (RelativeLayout) convertView
						.findViewById(R.id.record_fragment_item_rootRel);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.record_fragment_item_timeText);
				viewHolder.telText = (TextView) convertView
						.findViewById(R.id.record_fragment_item_telText);
				viewHolder.addressText = (TextView) convertView
						.findViewById(R.id.record_fragment_item_addressText);
				viewHolder.isComeImage = (ImageView) convertView
						.findViewById(R.id.record_fragment_item_isComeImage);
				viewHolder.durationText = (TextView) convertView
						.findViewById(R.id.callphone_item_duration);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// With a linked contact, the label and number come from topstn and videoflag. The time
			// set here is replaced further down whenever calltime is non-null.
			if (calls.get(position).userInfor != null) {// 通过userInfor得到的号码和视频音频数据
				String timeString = ConUtil.timeFormat(calls.get(position).calltime);
				viewHolder.timeText.setText(""+timeString);
				viewHolder.addressText
						.setText(calls.get(position).userInfor.Address);

				if (calls.get(position).topstn == 0) {// 针对非座席
					if (calls.get(position).videoflag == 0) {// 针对音频
						viewHolder.addressText.setTextColor(getActivity()
								.getResources().getColor(R.color.red));
							// The mobile number shows only when SeeFlag is 1 and canShowPhone
							// agrees; in every other case the text is blanked, which later hides
							// the view.
							if (calls.get(position).userInfor.SeeFlag == 1) {
								if (canShowPhone(calls.get(position).userInfor)) {
									viewHolder.telText
											.setText(calls.get(position).userInfor.Mobile);
								} else {
									viewHolder.telText.setText("");
								}
							} else {
								viewHolder.telText.setText("");
							}
						if (calls.get(position).topstn == 1) {
							viewHolder.addressText.setText("【电话】");
						} else {
							viewHolder.addressText.setText("【音频】");
						}
						viewHolder.addressText
								.setTextColor(getActivity().getResources()
										.getColor(R.color.blue));
					} else if (calls.get(position).videoflag == 1) {// 针对视频
							if (calls.get(position).userInfor.SeeFlag == 1) {
								if (canShowPhone(calls.get(position).userInfor)) {
									viewHolder.telText
											.setText(calls.get(position).userInfor.Mobile);
								} else {
									viewHolder.telText.setText("");
								}
							} else {
								viewHolder.telText.setText("");
							}
						viewHolder.addressText.setText("【视频】");
					}
				} else {// topstn!=0 针对座席
					// Seat calls always show the stored callnumber, whatever the contact's SeeFlag
					// says.
					viewHolder.telText.setText(calls.get(position).callnumber);
					viewHolder.addressText.setText("【电话】");
				}
				
				// An empty number collapses the view with GONE so it takes no space, and a
				// recycled row hidden earlier is made visible again when text is present.
				if(viewHolder.telText.getText().equals("")){
					viewHolder.telText.setVisibility(View.GONE);
				}else{
					viewHolder.telText.setVisibility(View.VISIBLE);
				}
				
			} else {// 没有userInfor
				
				// Without contact data, the raw callnumber is shown and the row is labeled as a
				// phone call.
				viewHolder.telText.setText(calls.get(position).callnumber);
				viewHolder.addressText.setText("【电话】");
				viewHolder.telText.setVisibility(View.VISIBLE);

			}
			
			if(calls.get(position).calltime!=null){
				
				viewHolder.timeText.setText(StringUtils.getNewsData(calls.get(position).calltime));		
			}

			// For topstn 0, status 1 colors the number red and 0, 2 or 3 color it blue; any other
			// status keeps the color the recycled row already had.
			if (calls.get(position).topstn == 0) {
				if(calls.get(position).status==0){
					viewHolder.telText.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}
				else if(calls.get(position).status==1){
					viewHolder.telText.setTextColor(getActivity().getResources().getColor(R.color.red));
				}
				else if(calls.get(position).status==2){
				
					viewHolder.telText.setTextColor(getActivity().getResources().getColor(R.color.blue));
				}
				else if(calls.get(position).status==3){
				
					viewHolder.telText.setTextColor(getActivity().getResources().getColor(R.color.blue));

				}
				// Outcall 0 picks the incoming icons and 1 the outgoing ones: green for status 0,
				// red for 1, 2 and 3. Any other Outcall value gets the red outgoing icon.
				if (calls.get(position).Outcall == 0) {
					if(calls.get(position).status==0){
						viewHolder.isComeImage.setImageResource(R.drawable.tonghua_lvseboru);
					}
					else if(calls.get(position).status==1 || calls.get(position).status==2 || calls.get(position).status==3){
						viewHolder.isComeImage.setImageResource(R.drawable.tonghua_hongsheboru);
					}
				} else if (calls.get(position).Outcall == 1) {
					if(calls.get(position).status==0){
						viewHolder.isComeImage.setImageResource(R.drawable.tonghua_lvsebochu);
					}
					else if(calls.get(position).status==1 || calls.get(position).status==2 || calls.get(position).status==3){
						viewHolder.isComeImage.setImageResource(R.drawable.tonghua_hongsebochu);
					}
				} else {
					viewHolder.isComeImage.setImageResource(R.drawable.tonghua_hongsebochu);
				}
				viewHolder.isComeImage.setVisibility(View.VISIBLE);
			} else {
				// For seat calls, Outcall 1 always gets the green outgoing icon. Any other Outcall
				// gets the green incoming icon, which switches to red with red text only for
				// status 3.
				if (calls.get(position).Outcall == 1) {
					viewHolder.isComeImage.setImageResource(R.drawable.tonghua_lvsebochu);
					viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
				} else {
					viewHolder.isComeImage.setImageResource(R.drawable.tonghua_lvseboru);
					viewHolder.telText.setTextColor(context.getResources().getColor(R.color.blue));
					if (calls.get(position).status == 3) {
						viewHolder.isComeImage.setImageResource(R.drawable.tonghua_hongsheboru);
						viewHolder.telText.setTextColor(context.getResources().getColor(R.color.red));
					}
				}
			}
			viewHolder.durationText.setText(Utility.secToTime(calls.get(position).duration));
			viewHolder.durationText.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind. The captured position is looked up in
			// calls at click time, so the tap acts on whatever that list holds then.
			viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (calls.get(position).topstn == 0) {
						// Service 6 must be both supported and creatable; if either call returns
						// 0, the user sees only a notice dialog and nothing is dialed.
						if (mQihuaJni.SupportService(6) == 0	|| mQihuaJni.AuthServiceCreate(6) == 0) {
							new CommonAlertDialog()
								.show(null,"您未开通此服务",
									"知道了", "", new CommonAlertDialog.ResultCallback() {

										@Override
										public void onCallBack(boolean sure) {

										}
									}, getActivity());
						} else {

							QihuaJni mqihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
							if (mqihuaJni != null) {
								// Microphone access is checked before any network call, and
								// without it only a toast is shown.
								if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
									ConUtil.showToast(getActivity(),	"请确认录音权限是否已经打开");
								} else {
									String netSate = new NetWorkUtil().getCurrentNetworkType();// 获取网络状态
									// On 2G or 3G the call starts only after the user confirms,
									// and on any other network type it starts at once. The video
									// extra is added only for videoflag 1, so audio calls carry
									// none.
									if (netSate.equals("3G") || netSate.equals("2G")) {
										new CommonAlertDialog()
												.show("",
														"此网络状况下可能通话效果不好，继续拨打吗？",
														"取消", "确定",
														new CommonAlertDialog.ResultCallback() {

															@Override
															public void onCallBack(boolean sure) {
																if (sure) {
																	Intent intent = new Intent(
																			getActivity(),
																			TongHuaActivity.class);
																	intent.putExtra("user",calls.get(position).userInfor);
																	if (calls.get(position).videoflag == 1) {
																		intent.putExtra("video", "1");
																	}
																	startActivity(intent);
																}
															}
														}, getActivity());
									} else {
										Intent intent = new Intent(
												getActivity(),
												TongHuaActivity.class);
										intent.putExtra("user",
												calls.get(position).userInfor);
										if (calls.get(position).videoflag == 1) {
											intent.putExtra("video", "1");
										}
										startActivity(intent);
									}

								}
							}
						}

					} else {
						// WriteCall runs on its own thread, and the dial intent below fires
						// without waiting for it, so the two can finish in either order. The name
						// comes from the contact when there is one, else from callname.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String Name;
								if(calls.get(position).userInfor!=null){
									Name=calls.get(position).userInfor.Name;
								}else{
									Name=calls.get(position).callname;
								}
								QihuaJni.getInstance(QIhuaAPP.getInstance()).WriteCall(
										calls.get(position).calluser,
										Name,
										calls.get(position).callnumber);
							}
						}).start();

						// The call intent can throw, for example a SecurityException without call
						// permission; the exception is only printed, and the tap has no other
						// effect.
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							// A number longer than 11 characters is replaced by the contact's
							// Mobile, when there is one, before dialing. The new value is written
							// back into the Call, so later binds show it.
							if (calls.get(position).callnumber.length() > 11
									&& calls.get(position).userInfor != null
									&& !TextUtils.isEmpty(calls.get(position).userInfor.Mobile)) {
								calls.get(position).callnumber = calls
										.get(position).userInfor.Mobile;
							}
							intent.setData(Uri.parse("tel:"
									+ calls.get(position).callnumber));
							getActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout rootLayout;
			TextView timeText;
			TextView telText;
			TextView addressText;
			ImageView isComeImage;
			TextView durationText;
		}
		
		/**
		 * Returns true only when the contact has a non-empty Mobile and mQihuaJni.PhoneVisible,
		 * called with its UserID and 0, returns non-zero. An empty Mobile returns false without
		 * calling PhoneVisible.
		 */
		public boolean canShowPhone(UserInfor infor) {
			if(TextUtils.isEmpty(infor.Mobile)){
				return false;
			}else if(mQihuaJni.PhoneVisible(
					infor.UserID, 0) != 0){
				return true;
			}else{
				return false;
			}
		}
	}
}
