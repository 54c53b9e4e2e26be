/*
 * Binds approval messages to list rows and turns a tap on a row's arrow into an action callback.
 * getView picks the icon, title and urgency badge by servtype, shows either a colored state label
 * for handled messages or the arrow for pending ones, and shortens the description. The arrow
 * opens a ListPopup whose labels come from the shared actionLabels list, refilled for the
 * message's type just before showing. The chosen index plus one goes to
 * ApproveActionListener.onAction, so label order fixes the action numbers.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class ApprovalMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced wholesale by setMessages; the owner must call notifyDataSetChanged afterwards,
     * because getCount reads this list directly.
     */
    private List<ApproveMsg> messages = new ArrayList<>();
    /**
     * One list shared by all rows and refilled by the fill methods; only its contents at the
     * moment showActionPopup runs reach the popup.
     */
    private ArrayList<String> actionLabels = new ArrayList<>();
    private ApproveActionListener actionListener;

    /**
     * 审批动作回调
     */
    interface ApproveActionListener {
        /**
         * action counts from 1 over the type's label list; for example, on a flow message 3 means
         * the third label, 驳回.
         */
        void onAction(int action, ApproveMsg msg);
    }

    public ApprovalMsgAdapter(Context context,
                              List<ApproveMsg> msgs, ApproveActionListener actionlistener) {
        this.context = context;
        this.messages = msgs;
        actionListener = actionlistener;
    }

    public void setMessages(List<ApproveMsg> msgs) {
        messages = msgs;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as id, so ids do not follow a message across reloads.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Row views are inflated only when none is recycled, and their children are cached in a
        // ViewHolder tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_approval_msg, null);
            holder.icon = (ImageView) view.findViewById(R.id.flow_imgHead);
            holder.nameText = (TextView) view.findViewById(R.id.txtName);
            holder.urgentText = (TextView) view.findViewById(R.id.urgent);
            holder.contentText = (TextView) view.findViewById(R.id.flow_content);
            holder.timeText = (TextView) view.findViewById(R.id.flow_time);
            holder.stateText = (TextView) view.findViewById(R.id.flow_state);
            holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        final ApproveMsg msg = messages.get(i);
        //新闻审批 会议请假 事务申请
        if (msg.servtype == 1) {//新闻审批
            holder.icon.setImageResource(R.drawable.xx_xinwen);
            holder.nameText.setText("新闻审批");
            holder.urgentText.setVisibility(View.GONE);
            // Fill calls during drawing overwrite the shared labels, which is harmless because the
            // popup refills them before showing.
            fillNewsActions();
        } else if (msg.servtype == 2) {//会议请假
            holder.icon.setImageResource(R.drawable.xx_huiyitongzhi);
            holder.nameText.setText("会议请假");
            holder.urgentText.setVisibility(View.GONE);
        } else if (msg.servtype == 3) {//事务申请
            // Flow rows get the urgent badge when isFast is 1; flowtype 2 shows the seal icon and
            // title, while any other value or missing flow info shows the car ones.
            fillFlowActions();
            //判断是否紧急
            if (msg.yqflowInfo != null && msg.yqflowInfo.isFast == 1)
                holder.urgentText.setVisibility(View.VISIBLE);
            else holder.urgentText.setVisibility(View.GONE);
            //判断车辆申请还是用章申请
            if (msg.yqflowInfo != null && msg.yqflowInfo.flowtype == 2) {
                holder.icon.setImageResource(R.drawable.icon_isseal);
                holder.nameText.setText("用章申请");
            } else {
                holder.icon.setImageResource(R.drawable.icon_iscar);
                holder.nameText.setText("车辆申请");
            }
        }
        //设置状态
        String stateText = "";
        int colorRes = 0;
        // State 0 gets no text or color, and state 2 reads 已驳回 for news and 不同意 otherwise; when
        // colorRes stays 0, the color left from the row's earlier use remains.
        switch (msg.State) {
            case 1:
                stateText = "同意";
                colorRes = R.color.flow_state_green;
                break;
            case 2:
                if (msg.servtype==1){//news
                    stateText="已驳回";
                }else {
                    stateText = "不同意";
                }
                colorRes = R.color.flow_state_red;
                break;
            case 3:
                stateText = "已驳回";
                colorRes = R.color.flow_state_red;
                break;
        }
        holder.stateText.setText(stateText);
        if (colorRes != 0)
            holder.stateText.setTextColor(context.getResources().getColor(colorRes));


        // Pending rows (state 0) hide the label and show the arrow, so actions can only start from
        // them; handled rows show only the label.
        if (msg.State == 0) {
            holder.stateText.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
        }

        // Descriptions over 10 characters are cut, so a 15-character text shows its first 10
        // followed by '···'; msgdesc must not be null.
        String desc = msg.msgdesc.length() > 10 ? msg.msgdesc.substring(0, 10) + "···" : msg.msgdesc;
        holder.contentText.setText(desc);
        holder.timeText.setText(StringUtils.getNewsData(msg.msgtime) + "   来自：" + msg.fromname);
        // The listener is set on every bind so a recycled arrow acts on the message now shown, not
        // the one the view was created for.
        holder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionPopup(view, msg);//显示动作的popup列表
            }
        });
        return view;
    }

    /**
     * 办事申请
     */
    public void fillFlowActions() {
        actionLabels.clear();
        actionLabels.add("同意");
        actionLabels.add("不同意");
        actionLabels.add("驳回");

    }

    /**
     * 新闻审批
     */
    public void fillNewsActions() {
        actionLabels.clear();
        actionLabels.add("通过");
        actionLabels.add("驳回");
    }

    /**
     * 会议请假
     */
    public void fillLeaveActions() {
        actionLabels.clear();
        actionLabels.add("同意");
        actionLabels.add("不同意");
    }

    /**
     * 显示动作列表供选择
     */
    private void showActionPopup(View target, final ApproveMsg msg) {
        ListPopup popup = new ListPopup(context);
        // Labels are refilled for this message's type; an unknown servtype keeps whatever the list
        // last held.
        if (msg.servtype == 1) {
            fillNewsActions();//新闻审批Action
        } else if (msg.servtype == 2) {
            fillLeaveActions();//会议请假Action
        } else if (msg.servtype == 3) {
            fillFlowActions();//办事申请Action
        }
        popup.show(target, actionLabels, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int i) {
                // Popup index 0 becomes action 1, and nothing is sent when no listener was given.
                if (actionListener != null)
                    actionListener.onAction(i + 1, msg);
            }
        });
    }

    class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView stateText;
        TextView urgentText;
        ImageView arrowView;
    }
}
