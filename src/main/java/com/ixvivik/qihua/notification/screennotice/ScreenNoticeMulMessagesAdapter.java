/*
 * Binds each pending notice to a row showing time, title and content. getView picks a config
 * method by the notice's type code, and most of these load the full record by msgid from
 * ApprovalDao, ScheduleDao or NewsDao, so every bind queries storage. Views are reused through a
 * ViewHolder kept in the row's tag. The list reference is swapped by setDatas, and the owner must
 * then call notifyDataSetChanged.
 */
package com.ixvivik.qihua.notification.screennotice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * 类功能描述：
 * 自定义适配器
 * */
public class ScreenNoticeMulMessagesAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to open a NewsDao for news rows.
	 */
	private Context context;
	private ArrayList<MessageNotice> datas;
	private ApprovalDao db;
	/**
	 * Supplies group names for chat rows and is passed to each NewsDao.
	 */
	private QihuaJni jni;

	public ScreenNoticeMulMessagesAdapter(Context context, ArrayList<MessageNotice> datas, ApprovalDao db, QihuaJni jni) {
		super();
		this.context = context;
		this.datas = datas;
		this.db = db;
		this.jni = jni;
	}

	/**
	 * Only the reference is replaced; nothing is redrawn until the caller calls
	 * notifyDataSetChanged.
	 */
	public void setDatas(ArrayList<MessageNotice> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the notice's msgid.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row layout is inflated only when there is no recycled view; otherwise the ViewHolder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_screennotice_mul, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageNotice notice = datas.get(position);
		// The case codes must stay in step with the click dispatch in ScreenNoticeActivity. Every
		// code not listed falls through to configNoticeItem.
		switch (notice.type) {
		case -1:
			configMsgItem(holder, notice);
			break;
		case 4:
		case 5:
		case 6:
			configAskLeave(holder, notice);
			break;
		case 7:
			configTelNotice(holder, notice);
			break;
		case 8:
			configRemind(holder, notice);
			break;
		case 10087:
			configNewsItem(holder, notice);
			break;
		case 11:
			configCNSummary(holder, notice);
			break;
		case 12:
			configFlow(holder, notice);
			break;
		case 13:
			configApproval(holder, notice);
			break;
		case 14:
			configSchedule(holder, notice);
			break;
		case 15:
			configScheduleRemind(holder, notice);
			break;
		default:
			configNoticeItem(holder, notice);
			break;
		}
		return convertView;
	}

	/**
	 * The time comes from the schedule's CreateTime, while the content is the notice's own
	 * subject.
	 */
	private void configScheduleRemind(ViewHolder holder, MessageNotice notice) {
		Schedule schedule = ScheduleDao.getInstance().getById(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(schedule.CreateTime));
		holder.tv_name.setText("日程提醒");
		holder.tv_content.setText(notice.subject);

	}

	private void configSchedule(ViewHolder holder, MessageNotice notice) {
		Schedule schedule = ScheduleDao.getInstance().getById(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(schedule.CreateTime));
		holder.tv_name.setText("日程");
		holder.tv_content.setText(notice.subject);
	}

	private void configApproval(ViewHolder holder, MessageNotice notice) {
		ApproveMsg approve = db.getApproveMsg(notice.msgid);
		// Without an approval record, the time is cleared.
		holder.tv_time.setText(approve != null ? StringUtils.getNewsData(approve.msgtime) : "");
		holder.tv_name.setText("审批事项");
		holder.tv_content.setText(notice.subject);

	}

	private void configFlow(ViewHolder holder, MessageNotice notice) {
		holder.tv_name.setText("办事申请");
		YqflowInfo y_flow = db.findYqflowById(notice.msgid);
		// With no flow record, the title is set and time and content are cleared.
		if (y_flow != null) {
			holder.tv_time.setText(StringUtils.getNewsData(y_flow.updatetime));
			// The prompt text is shown when it is present; when it is null or empty, the reason is
			// shown instead.
			String content = TextUtils.isEmpty(y_flow.prompttext) ? y_flow.reason : y_flow.prompttext;
			holder.tv_content.setText(content);
		} else {
			holder.tv_time.setText("");
			holder.tv_content.setText("");
		}

	}

	private void configCNSummary(ViewHolder holder, MessageNotice notice) {
		ConfNoticeSummary cns = db.getConfNotice(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(cns.curtime));
		// The title is built from the summary's sender, and the content from the summary's own
		// subject rather than the notice's.
		holder.tv_name.setText(cns.sendName + "发出的会议纪要");
		holder.tv_content.setText(cns.subject);
	}

	/**
	 * Handles types 4 to 6. The title is "[会议]-" followed by msgdesc, and the content is the
	 * notice subject.
	 */
	private void configAskLeave(ViewHolder holder, MessageNotice notice) {
		AppMessage a_msg = db.getAppMessage(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(a_msg.msgtime));
		holder.tv_name.setText("[会议]-" + a_msg.msgdesc);
		holder.tv_content.setText(notice.subject);
	}

	private void configRemind(ViewHolder holder, MessageNotice notice) {
		Recvremind recv_remind = db.getRecvRemind(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(recv_remind.CreateTime));
		holder.tv_name.setText(recv_remind.SendName + "发出的提醒");
		holder.tv_content.setText(recv_remind.Subject);

	}

	public void configTelNotice(ViewHolder holder, MessageNotice notice) {
		TelNotice tel_notice = db.getTelNotice(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(tel_notice.CreateTime));
		holder.tv_name.setText("来自" + tel_notice.SendName + "的电话通知");

		holder.tv_content.setText(tel_notice.Subject);
	}

	/**
	 * The text depends on msgtype. Types 0 and 9 show the content, types 5 to 8 show a bracketed
	 * label, and any other type shows empty text.
	 */
	public void configMsgItem(ViewHolder holder, MessageNotice notice) {
		Message message = db.getMessageById(notice.msgid);
		if (message != null) {
			String subject = "";
			switch (message.msgtype) {
			case 0:
				subject = message.content;
				break;
			case 5:
				subject = "[文件]";
				break;
			case 6:
				subject = "[图片]";
				break;
			case 7:
				subject = "[语音]";
				break;
			case 8:
				subject = "[小视频]";
				break;
			case 9:
				subject = message.content;
				break;
			}
			UserInfor user_from_db = db.getUserByAccount(message.fromuser);
			// When totype is 0, the text is prefixed with the sender's stored name, or with the
			// account if no name is stored. For example, account u100 with no name sending msgtype
			// 6 gives "u100:[图片]". For any other totype, a "(group)name:" prefix is added only
			// when the sender's name is known.
			if (message.totype == 0) {
				if (user_from_db != null && user_from_db.Name != null) {
					subject = user_from_db.Name + ":" + subject;
				} else {
					subject = message.fromuser + ":" + subject;
				}
			} else {

				if (user_from_db != null && user_from_db.Name != null) {
					subject = "(" + jni.GetGroupName(message.touser) + ")" + user_from_db.Name + ":" + subject;
				}
			}
			MLog.i("news", "subject:=" + subject);
			holder.tv_time.setText(StringUtils.getNewsData(message.sendtime));
			holder.tv_name.setText("消息");
			holder.tv_content.setText(subject);
		} else {
			holder.tv_time.setText("");
			holder.tv_name.setText("消息");
			holder.tv_content.setText("");
		}
	}

	/**
	 * Type 0 gives "公告" and type 1 gives "调查". Type 2 loads the notice and uses "会议通知" when
	 * subtype is 1, otherwise "通知". Any other type leaves the title empty. The time always comes
	 * from notice.senddate.
	 */
	public void configNoticeItem(ViewHolder holder, MessageNotice notice) {
		String name = "";
		switch (notice.type) {
		case 0:
			name = "公告";
			break;
		case 1:
			name = "调查";
			break;
		case 2:
			Notice ntc = db.getNotice(notice.msgid);
			name = (ntc.subtype == 1 ? "会议通知" : "通知");
			break;
		}
		holder.tv_time.setText(StringUtils.getNewsData(notice.senddate));
		holder.tv_name.setText(name);
		holder.tv_content.setText(notice.subject);
	}

	public void configNewsItem(ViewHolder holder, MessageNotice notice) {
		NewsDao newsdb = new NewsDao(context, Save.getDBName(context.getApplicationContext()), jni);
		NewsVo n = newsdb.findNewsById(notice.msgid);
		String name = "新闻 ";
		if (n != null) {
			// An ApproveFlag of 0 or 2 replaces the default title. Any other value, a null flag,
			// or a missing record keeps "新闻 ".
			if (Integer.valueOf(0).equals(n.ApproveFlag)) {
				name = "我的审批";
			} else if (Integer.valueOf(2).equals(n.ApproveFlag)) {
				name = "您的新闻被驳回";
			}
		}
		holder.tv_time.setText(StringUtils.getNewsData(notice.senddate));
		holder.tv_name.setText(name);
		holder.tv_content.setText(notice.subject);
	}

	/**
	 * Caches the three TextViews of a row so that reuse skips findViewById.
	 */
	public class ViewHolder {
		public TextView tv_time;
		public TextView tv_name;
		public TextView tv_content;
	}
}
