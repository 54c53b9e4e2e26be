/*
 * Renders the notice list of seal and vehicle requests, with one YqflowInfo per row. Each row
 * shows an icon and title chosen by flowtype, and either an unread marker or a state label
 * depending on seeFlag. It also shows a colored state word chosen by handlestate, an urgent badge,
 * and the reason trimmed to ten characters. The last line is the formatted update time followed by
 * the sender's name.
 */
package com.ixvivik.qihua.soft.apply.flow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告的用章申请和用车申请列表
 */
public class FlowListAdapter extends BaseAdapter {

	private List<YqflowInfo> flows = new ArrayList<YqflowInfo>();
	private Context context;

	public FlowListAdapter(Context context, List<YqflowInfo> flows) {
		super();
		this.context = context;
		// The caller's list is held by reference, so later changes to it appear after the adapter
		// is notified; it must not be null because getCount calls size() on it.
		this.flows = flows;
	}

	@Override
	public int getCount() {
		return flows.size();
	}

	@Override
	public Object getItem(int position) {
		return flows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlowViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new FlowViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notice_flow, null);
			viewHolder.headImage = (ImageView) convertView
					.findViewById(R.id.flow_imgHead);// 头像
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.txtName);// 类型名
			viewHolder.urgentText = (TextView) convertView
					.findViewById(R.id.urgent);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.flow_content);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.flow_time);
			viewHolder.stateText = (TextView) convertView
					.findViewById(R.id.flow_state);
			viewHolder.unreadImage = (ImageView) convertView
					.findViewById(R.id.flow_no_read);
			viewHolder.arrowImage = (ImageView) convertView
					.findViewById(R.id.arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FlowViewHolder) convertView.getTag();
		}
		YqflowInfo flow = flows.get(position);

		String nameText;
		// Only flowtype 2 counts as a seal request; every other value, not just 1, is shown as a
		// vehicle request.
		if (flow.flowtype == 2) {
			viewHolder.headImage.setImageResource(R.drawable.icon_isseal);
			nameText = "用章申请";
		} else {
			viewHolder.headImage.setImageResource(R.drawable.icon_iscar);
			nameText = "车辆申请";
		}

		// 设置类型名，用章和用车
		viewHolder.nameText.setText(nameText);
		// 设置是否已读
		if (flow.seeFlag == 1) {
			// Read rows (seeFlag 1) show the state label; any other value shows the unread marker
			// and hides the state instead.
			viewHolder.unreadImage.setVisibility(View.GONE);
			viewHolder.stateText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.unreadImage.setVisibility(View.VISIBLE);
			viewHolder.stateText.setVisibility(View.GONE);
		}
		// 设置状态
		switch (flow.handlestate) {
		// States 0 and 1 use the warning color; 2, 3, 5 and 6 use red; 4 and 7 use green. An
		// unknown state falls to default and keeps the recycled view's previous text and color.
		case 0:
			viewHolder.stateText.setText("审批中");
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_warning));
			break;
		case 1:
			viewHolder.stateText.setText("待办理");
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_warning));
			break;
		case 2:
			viewHolder.stateText.setText("不同意");
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_red));
			break;
		case 3:
			viewHolder.stateText.setText("已驳回");
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_red));
			break;
		case 4: {
			// In state 4, a flowtype other than 1 or 2 sets no new text but still turns the label
			// green.
			if (flow.flowtype == 1) {
				viewHolder.stateText.setText("已收车");
			} else if (flow.flowtype == 2) {
				viewHolder.stateText.setText("已盖章");
			}
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_green));
			break;
		}
		case 5:
			viewHolder.stateText.setText("无法办理");
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_red));
			break;
		case 6: {
			if (flow.flowtype == 2) {
				viewHolder.stateText.setText("取消用章");
			} else {
				viewHolder.stateText.setText("取消用车");
			}
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_red));
			break;
		}
		case 7:
			viewHolder.stateText.setText("已派车");
			viewHolder.stateText.setTextColor(context.getResources().getColor(
					R.color.flow_state_green));
			break;
		default:
			break;
		}

		// 是否加急
		if (flow.isFast == 1) {
			// Only isFast equal to 1 shows the urgent badge; any other value hides it.
			viewHolder.urgentText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.urgentText.setVisibility(View.GONE);
		}
		// 内容
		String content = flow.reason;
		// The reason must not be null. Past ten characters it is cut to its first ten followed by
		// the dots, so a 12-character reason loses its last two.
		if (flow.reason.length() > 10) {
			content = flow.reason.substring(0, 10) + "···";
		}
		viewHolder.contentText.setText(content);
		// 事件来源名称
		String timeAndSource = StringUtils.getNewsData(flow.updatetime)
				+ "   来自：" + flow.sendname;
		viewHolder.timeText.setText(timeAndSource);
		
		return convertView;
	}

	/**
	 * 用章和用车的视图Holder
	 */
	class FlowViewHolder {
		ImageView headImage;// 头像
		TextView nameText;// 类型名称
		TextView urgentText;// 是否加急
		TextView timeText;// 时间和来源
		TextView stateText;// 状态
		ImageView unreadImage;// 是否未读
		TextView contentText;// 流程事项内容
		ImageView arrowImage;// 右方的箭头
	}
}
