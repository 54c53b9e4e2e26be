/*
 * Binds a list of approval flows to rows of item_my_approve. Each row shows the sender's avatar,
 * name, flow type, urgency, reason, time, read mark and handling state. getView reuses rows
 * through a ViewHolder kept as the view's tag. It looks up the sender's user record in the local
 * database and caches it on the flow itself. Rows still awaiting handling show a selector; tapping
 * it opens a popup of the options that loadOptions fills in the constructor, and the chosen index
 * goes to the OnOperateListener together with the flow.
 */
package com.ixvivik.qihua.soft.apply.MyApproval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalAdapter extends BaseAdapter {

    private Context context;
    private List<YqflowInfo> flows;
    /**
     * Labels for the handling popup. Their order fixes the state number sent to the listener:
     * index 0 gives 1, 1 gives 2 and 2 gives 3, which match the handlestate cases shown in
     * getView.
     */
    private ArrayList<String> options = new ArrayList<>();
    /**
     * May be null; showPopup then ignores the choice.
     */
    private OnOperateListener listener;

    public MyApprovalAdapter(Context context, List<YqflowInfo> flows, OnOperateListener listener) {
        this.context = context;
        this.flows = flows;
        this.listener = listener;
        loadOptions();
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
        // The row position doubles as the id, so an id follows the position, not the flow, when
        // flows changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_approve, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            holder.stateText = (TextView) convertView.findViewById(R.id.state);
            holder.urgentText = (TextView) convertView.findViewById(R.id.urgent);
            holder.readFlag = (ImageView) convertView.findViewById(R.id.ImgRead);
            holder.typeText = (TextView) convertView.findViewById(R.id.txtType);
            holder.selector = (ImageView) convertView.findViewById(R.id.selector);
            holder.reasonText = (TextView) convertView.findViewById(R.id.particulars);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind so a recycled row does not keep the selector from an earlier
        // unhandled flow; only handlestate 0 shows it again.
        holder.selector.setVisibility(View.GONE);
        final YqflowInfo info = flows.get(position);
        // Any flowtype other than 1 is labelled as a seal-use request.
        if (info.flowtype == 1) {
            holder.typeText.setText("车辆申请");
        } else {
            holder.typeText.setText("用章申请");
        }
        holder.nameText.setText(info.sendname);
        if (info.isFast == 1) {
            holder.urgentText.setVisibility(View.VISIBLE);
        } else {
            holder.urgentText.setVisibility(View.GONE);
        }
        // The database lookup runs only while sendUserInfo is unset, and its result is stored on
        // the flow, so later binds of the same item reuse it; a null result is looked up again on
        // the next bind.
        if(info.sendUserInfo == null){
            info.sendUserInfo = QIhuaAPP.getInstance().getDatabaseHelper().getUserById(info.sendUser);
        }
        if (info.sendUserInfo != null) {
            // The URL is the prefix from getImageUrl followed by the icon name, drawn cropped to a
            // circle with the default icon as placeholder.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.sendUserInfo.user_icon) + info.sendUserInfo.user_icon).placeholder(R.drawable.moren_icon).transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.avatar);
        } else {
            // Clearing cancels any Glide load still pending for this recycled ImageView so it
            // cannot later overwrite the default icon.
            Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.moren_icon);
        }
        holder.reasonText.setText(info.reason);
        holder.timeText.setText(StringUtils.getNewsData(info.crtime));
        // A revoked flow is greyed out with its read mark hidden, and handlestate is not checked,
        // so the selector stays hidden.
        if (info.revoke == 1) {
            holder.stateText.setText("已撤回");
            holder.stateText.setTextColor(context.getResources().getColor(R.color.flow_state_disable));
            holder.readFlag.setVisibility(View.GONE);

        } else {
            // seeFlag 1 hides the unread mark; any other value shows it.
            if (info.seeFlag == 1) {
                holder.readFlag.setVisibility(View.GONE);
            } else {
                holder.readFlag.setVisibility(View.VISIBLE);
                holder.readFlag.setImageResource(R.drawable.no_read);
            }
            // A handlestate outside 0 to 3 leaves stateText with the text and colour from the
            // row's previous use.
            switch (info.handlestate) {
                case 0:
                    holder.stateText.setText("未处理");
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    holder.selector.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.stateText.setText("同意");
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
                case 2:
                    holder.stateText.setText("不同意");
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 3:
                    holder.stateText.setText("已驳回");
                    holder.stateText.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
            }
        }
        // Set on every bind so the click captures this row's flow rather than the one a recycled
        // view showed before.
        holder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, info);
            }
        });
        return convertView;
    }

    /**
     * Clears first, so calling it again rebuilds the three entries instead of duplicating them.
     */
    public void loadOptions() {
        options.clear();
        options.add("同意");
        options.add("不同意");
        options.add("驳回");
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        ImageView avatar;
        TextView nameText;
        TextView stateText;
        TextView urgentText;
        ImageView readFlag;
        TextView typeText;
        ImageView selector;
        TextView reasonText;
        TextView timeText;
    }


    private void showPopup(View view, final YqflowInfo info) {
        // A fresh popup is built on each tap, anchored to the tapped selector.
        ListPopup popup = new ListPopup(context);
        popup.show(view, options, new ListPopup.ClickItemListener() {
            @Override
            public void onClick(int position) {
                if (listener != null) {
                    // option index + 1 is passed on as the chosen handle state
                    listener.onOperate(position + 1, info);
                }
            }
        });
    }


    /**
     * Package-private, so only types in this package can implement it.
     */
    interface OnOperateListener {
        void onOperate(int state, YqflowInfo info);
    }
}
