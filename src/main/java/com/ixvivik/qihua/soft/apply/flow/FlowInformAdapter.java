/*
 * Shows the handling steps of one approval flow, using the handle records fetched from the data
 * service by flow ID. Each row shows the handler's avatar and name and a colored state label. It
 * also shows extra time, type, car and driver details, chosen from the record's flags and the
 * flow's handlestate and flowtype. getView binds in a fixed order and ends with the row click
 * listener, which copies the texts already shown into the intent for the opinion screen. Tapping
 * the avatar opens the user's profile, and tapping the driver line of a dispatched row places a
 * phone call.
 */
package com.ixvivik.qihua.soft.apply.flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ArgDecoder;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 告知我的(流程详情适配器)
 */
public class FlowInformAdapter extends BaseAdapter {
    /**
     * Replaced as a whole by the constructor and by setFlowInfo with the list from getFlowHandles;
     * getCount calls size() on it directly.
     */
    private List<ArgDecoder> flows = new ArrayList<>();
    private Context context;
    private YqflowInfo flowInfo;
    private ApprovalDao dataService;

    public FlowInformAdapter(Context context, YqflowInfo flowInfo,
                             ApprovalDao dataService) {
        super();
        this.context = context;
        this.flowInfo = flowInfo;
        this.dataService = dataService;

        // Loads the handle records during construction, so the data service must already be usable
        // and flowInfo must be non-null.
        List<ArgDecoder> subHandInfo = dataService.getFlowHandles(flowInfo.ID);
        flows = subHandInfo;
    }

    /**
     * Swaps the flow and reloads its records, so every row is redrawn against the new flow's
     * states.
     */
    public void setFlowInfo(YqflowInfo flowInfo) {
        this.flowInfo = flowInfo;
        List<ArgDecoder> subHandInfo = dataService.getFlowHandles(flowInfo.ID);
        flows = subHandInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new InformViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_apply_detail_inform_me, null);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.urgent);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.txtType);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
            viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl2);
            viewHolder.carText = (TextView) convertView.findViewById(R.id.carumb);
            viewHolder.driverText = (TextView) convertView.findViewById(R.id.drivename);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (InformViewHolder) convertView.getTag();
        }
        // The binders below must run in this order. bindState overwrites the state text that
        // bindUser clears for unknown users. bindClickListener comes last because it reads the
        // state, time, type, car and driver texts that the earlier steps set.
        ArgDecoder flow = flows.get(position);
        // 绑定名字和头像
        bindUser(viewHolder, flow);
        // 绑定状态
        bindState(position, viewHolder);
        // 更新条目状态
        updateRowState(position, viewHolder);
        // 绑定Item点击事件
        bindClickListener(convertView, viewHolder, flow);
        return convertView;
    }

    private void bindClickListener(View convertView, InformViewHolder viewHolder, final ArgDecoder flow) {
        // The texts are captured now, at bind time, so the intent carries exactly what this row
        // shows; the new listener replaces any earlier one on the recycled view.
        final String stateString = viewHolder.stateText.getText().toString();
        final String timeString = viewHolder.timeText.getText().toString()
                + "";
        final String typeString = viewHolder.typeText.getText().toString()
                + "";
        final String carString = viewHolder.carText.getText().toString()
                + "";
        final String nameString = viewHolder.driverText.getText()
                .toString() + "";
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with flags 0, which are still waiting to be handled, open nothing when
                // tapped.
                if (flow.flags != 0) {// 忽略待办
                    Intent intent = new Intent(context,
                            SpecificApprovalOpinionActivity.class);
                    int flowId = 0;

                    // For a dispatch flow (flowtype 1) the car and driver texts are also sent as
                    // v4 and v5; other flows send only v1 to v3.
                    if (flowInfo.flowtype == 1) {// 派车
                        String closeContent = null;
                        // The return time is added only when the flow is finished (handlestate 4)
                        // and this record is an approved one (flags 1); decode reads the closetime
                        // value from the record.
                        if ((flowInfo.handlestate == 4) && flow.flags == 1) {// 收车信息
                            String time = StringUtils
                                    .getFlowFormatTime(flow.decode("closetime"));
                            closeContent = "还车时间：" + time;
                        }

                        // The handler's user, looked up by the record's start ID, is passed along
                        // so the opinion screen can show who acted.
                        flowId = flow.start;

                        intent.putExtra("sendUserInfo", dataService
                                .getUserById(flowId));
                        intent.putExtra("v1", stateString);
                        intent.putExtra("v2", timeString);
                        intent.putExtra("v3", typeString);
                        intent.putExtra("v4", carString);
                        intent.putExtra("v5", nameString);
                        // When there is no return time, v6 is left out entirely rather than sent
                        // empty.
                        if (!TextUtils.isEmpty(closeContent)) {
                            // 如果收车结果不为null
                            intent.putExtra("v6",
                                    closeContent);
                        }
                    } else {// 其他流程
                        flowId = flow.start;
                        intent.putExtra("sendUserInfo", dataService
                                .getUserById(flowId));
                        intent.putExtra("v1", stateString);
                        intent.putExtra("v2", timeString);
                        intent.putExtra("v3", typeString);
                    }

                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Fills the secondary details from the record's flags. Flags 1 shows the time together with a
     * reason, a stamp note or the distance, depending on the flow's state. Flags 2 shows the car
     * and driver. Every other combination leaves the detail views hidden and empty after the
     * reset.
     */
    private void updateRowState(int position, InformViewHolder viewHolder) {
        // Hides and clears the optional parts first because the view may be reused. Each branch
        // below shows only what it fills.
        viewHolder.rowLayout.setVisibility(View.GONE);
        viewHolder.timeText.setVisibility(View.GONE);
        viewHolder.typeText.setVisibility(View.GONE);
        viewHolder.timeText.setText("");
        viewHolder.typeText.setText("");
        viewHolder.carText.setText("");
        viewHolder.driverText.setText("");
        viewHolder.driverText.setCompoundDrawables(null, null, null, null);
        viewHolder.driverText.setOnClickListener(null);
        viewHolder.driverText.setClickable(false);
        String timeText = null;
        ArgDecoder flow = null;
        flow = flows.get(position);

        if (flow.flags == 1) {//已审批的
            // A flow that could not be handled (handlestate 5) shows the flow's update time and
            // its handletext as the reason.
            if (flowInfo.handlestate == 5) {//无法办理
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.typeText.setVisibility(View.VISIBLE);
                timeText = StringUtils.getFlowFormatTime(flowInfo.updatetime);
                viewHolder.timeText.setText(timeText);
                viewHolder.typeText.setText(flowInfo.handletext);
            } else if (flowInfo.handlestate == 4 && flowInfo.flowtype == 2) {//已经完成的用章申请
                viewHolder.timeText.setVisibility(View.VISIBLE);
                timeText = StringUtils.getFlowFormatTime(flowInfo.updatetime);
                viewHolder.timeText.setText(timeText);
                if (!TextUtils.isEmpty(flow.key)) {
                    viewHolder.typeText.setVisibility(View.VISIBLE);
                    viewHolder.typeText.setText(flow.key);
                }
            } else if (flowInfo.handlestate == 4 && flowInfo.flowtype == 1) {//行程完成
                bindDistance(viewHolder, flow);
            }
        } else if (flow.flags == 2) {//已分配车辆
            bindDriver(viewHolder, flow);
        }

    }

    /**
     * 绑定里程和费用
     * @param viewHolder 视图Holder
     * @param flow       流程
     */
    private void bindDistance(InformViewHolder viewHolder, ArgDecoder flow) {
        // The time here comes from the record's own text field, not from the flow's update time;
        // km and cost are read through decode and shown as they are.
        viewHolder.rowLayout.setVisibility(View.VISIBLE);
        viewHolder.timeText.setVisibility(View.VISIBLE);
        String timeText = StringUtils.getFlowFormatTime(flow.text);
        viewHolder.timeText.setText(timeText);
        viewHolder.carText.setText("里程数：" + flow.decode("km") + "公里");

        //清除小图标
        Drawable drawableLeft = context.getResources().getDrawable(
                R.drawable.address_digit);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        viewHolder.driverText.setCompoundDrawables(null, null, null, null);
        viewHolder.driverText.setText("相关费用：" + flow.decode("cost") + "元");
    }

    /**
     * 绑定车和司机
     */
    private void bindDriver(InformViewHolder viewHolder, ArgDecoder flow) {
        // Makes the detail row, time and type visible. The driver text, its icon and the dial
        // listener are set only when the driver user is found; otherwise they stay cleared from
        // updateRowState.
        viewHolder.rowLayout.setVisibility(View.VISIBLE);
        viewHolder.timeText.setVisibility(View.VISIBLE);
        viewHolder.typeText.setVisibility(View.VISIBLE);

        viewHolder.typeText.setText(flow.decode("desc"));
        String carNumberStr = "车牌号：" + flow.decode("car");
        viewHolder.carText.setText(carNumberStr);
        String time = StringUtils
                .getFlowFormatTime(flow.decode("time"));
        viewHolder.timeText.setText(time);

        // The decoded driver value must parse as an integer, or Integer.valueOf throws
        // NumberFormatException while binding the row.
        final UserInfor user = dataService
                .getUserById(Integer.valueOf(flow
                        .decode("driver")));
        if (user != null) {
            final String mobile = user.Mobile;
            String nameString = user.Name;
            // Names longer than five characters are cut to their first five followed by "...", so
            // a seven-character name loses its last two.
            nameString = nameString.length() > 5 ? nameString
                    .substring(0, 5) + "..." : nameString;
            final String nameStr = "驾驶员：" + nameString + "("
                    + mobile + ")";
            viewHolder.driverText.setText(nameStr);
            Drawable drawableLeft = context.getResources().getDrawable(
                    R.drawable.address_digit);
            drawableLeft.setBounds(0, 0,
                    drawableLeft.getMinimumWidth(),
                    drawableLeft.getMinimumHeight());
            viewHolder.driverText.setCompoundDrawables(null, null,
                    drawableLeft, null);

            // ACTION_CALL dials at once; if starting it throws, for example a SecurityException
            // without the call permission, the exception is printed and the tap has no other
            // effect.
            viewHolder.driverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent dialIntent = new Intent();
                        dialIntent.setAction(Intent.ACTION_CALL);
                        String uri = "tel:" + user.Mobile;
                        dialIntent.setData(Uri.parse(uri));
                        context.startActivity(dialIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Picks the label and color from the record's flags. With flags 0 the first row (position 0)
     * gets 待办理 and later rows get 可代办. Flags 1 depends on the flow's handlestate and flowtype, and
     * flags 2 always means dispatched.
     */
    private void bindState(int position, InformViewHolder viewHolder) {
        String stateString = "";
        int colorId = 0;
        ArgDecoder flow = flows.get(position);
        // 状态
        switch (flow.flags) {
            case 0://需要处理
                if (position == 0) {
                    stateString = "(待办理)";
                } else {
                    stateString = "(可代办)";
                }
                colorId = R.color.flow_state_warning;

                break;
            case 1:
                if (flowInfo.handlestate == 5) {
                    stateString = "(无法办理)";
                    colorId = R.color.flow_state_red;
                } else if (flowInfo.handlestate == 4
                        && flowInfo.flowtype == 2) {
                    stateString = "(已盖章)";
                    colorId = R.color.flow_state_green;
                } else if (flowInfo.handlestate == 4
                        && flowInfo.flowtype == 1) {// 已经收车了
                    stateString = "(已收车)";
                    colorId = R.color.flow_state_green;
                }

                break;
            case 2:// 已派车
                stateString = "(已派车)";
                colorId = R.color.flow_state_green;
                break;
        }
        viewHolder.stateText.setText(stateString);
        // When no case matches, such as flags 1 with handlestate 0, the label is empty and the
        // text keeps whatever color the recycled view last had.
        if (colorId != 0) {
            viewHolder.stateText.setTextColor(context.getResources().getColor(
                    colorId));
        }
    }

    /**
     * 绑定头像
     */
    private void bindUser(InformViewHolder viewHolder, ArgDecoder flow) {
        // The avatar and name belong to the record's start user; an unknown user gets the default
        // icon, an empty name and no avatar click.
        final UserInfor user = dataService.getUserById(flow.start);
        if (user == null) {
            viewHolder.nameText.setText("");
            viewHolder.stateText.setText("");
            viewHolder.stateText.setText("");
            viewHolder.headImage.setImageResource(R.drawable.moren_icon);
            viewHolder.headImage.setOnClickListener(null);
            viewHolder.headImage.setClickable(false);
        } else {
            String nameStr = user.Name;
            nameStr = nameStr.length() > 5 ? nameStr.substring(0, 5) + "..."
                    : nameStr;
            viewHolder.nameText.setText(nameStr);
            // The URL joins the app's image base for this icon with the icon name itself; Glide
            // shows the default icon while loading and crops the image to a circle.
            String url = QIhuaAPP.getImageUrl(user.user_icon)
                    + user.user_icon;
            Glide.with(QIhuaAPP.getInstance()).load(url).placeholder(R.drawable.moren_icon)// 用户头像
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(viewHolder.headImage);

            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user whose Deleted flag is 1 gets only a toast instead of the profile
                    // screen.
                    if (user != null && user.Deleted == 1) {
                        Toast.makeText(v.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                    } else {
                        context.startActivity(new Intent(context,
                                UserInforAcitvity.class).putExtra("User", user));
                    }
                }
            });
        }
    }

    /**
     * Holds the row's views, which are found once when the row is inflated and kept in its tag for
     * reuse.
     */
    class InformViewHolder {
        ImageView headImage;// 头像
        TextView nameText;// 名字
        TextView stateText;// 状态
        TextView typeText;// 类型（无法办理的原因）
        TextView carText;
        TextView driverText;
        TextView timeText;// 处理时间

        RelativeLayout rowLayout;//二级目录
    }
}
