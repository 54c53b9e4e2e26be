package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.content.Intent;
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
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.WidgetUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline of approval steps: avatar, name, state, time and optional remark per row.
 */
public class FlowApprovalAdapter extends BaseAdapter {
    private Context context;
    private List<Flowapproval> approvals = new ArrayList<>();

    public FlowApprovalAdapter(Context context, List<Flowapproval> approvals){
        this.context = context;
        this.approvals = approvals;
    }
    @Override
    public int getCount() {
        return approvals.size();
    }

    @Override
    public Object getItem(int position) {
        return approvals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_approve_ps_item_inforlayout,null);
            holder.avatarImage = convertView.findViewById(R.id.hand_Img);
            holder.nameText = convertView.findViewById(R.id.name);
            holder.typeText = convertView.findViewById(R.id.appType);
            holder.timeText = convertView.findViewById(R.id.time);
            holder.contentText = convertView.findViewById(R.id.content);
            holder.topDashLine = convertView.findViewById(R.id.top_dash_line);
            holder.bottomDashLine = convertView.findViewById(R.id.bottom_dash_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Margin and dash lines are set in both branches because rows are recycled and would keep
        // another row's values.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
        if(position==0){
            holder.topDashLine.setVisibility(View.GONE);
            // The first row has no line above it and a 12dp top margin; later rows get 22dp.
            lp.setMargins(lp.leftMargin, WidgetUtil.Dp2Px(context,12),lp.rightMargin,lp.bottomMargin);
        }else{
            holder.topDashLine.setVisibility(View.VISIBLE);
            lp.setMargins(lp.leftMargin, WidgetUtil.Dp2Px(context,22),lp.rightMargin,lp.bottomMargin);
        }
        // The last row has no line below it, so a single row shows neither line.
        if(position==getCount()-1){
            holder.bottomDashLine.setVisibility(View.GONE);
        }else{
            holder.bottomDashLine.setVisibility(View.VISIBLE);
        }
        bindItem(position,holder);
        return convertView;
    }

    private void bindItem(int position, final ViewHolder holder) {
        final Flowapproval item = approvals.get(position);
        if(item!=null){
            String name = item.userInfor.Name;
            // A name longer than five characters keeps its first five plus "...". For example, 7
            // characters become 5 characters and "...".
            if(name.length()>5){
                name = name.substring(0,5)+"...";
            }
            holder.nameText.setText(name);
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(item.userInfor.user_icon)+ item.userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .into(holder.avatarImage);
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user with Deleted == 1 shows a toast and does not open the profile.
                    if(item.userInfor!=null&&item.userInfor.Deleted.intValue()==1){
                        Toast.makeText(v.getContext(),"用户已经被移除",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    context.startActivity(new Intent(context,UserInforAcitvity.class).putExtra("User",item.userInfor));
                }
            });
        }
        String contentStr = "";
        contentStr+= StringUtils.getFlowFormatTime(item.crtime);
        // A pending step shows no time, so the formatted time is discarded.
        if(item.state==0){//待审批
            holder.typeText.setText("(待审批)");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
            contentStr = "";
        }else if(item.state==1){//已同意
            holder.typeText.setText("(已同意)");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.flow_state_green));
        }else if (item.state==2){//不同意
            holder.typeText.setText("(不同意)");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.flow_state_red));
        }else if(item.state==3){//已驳回
            holder.typeText.setText("(已驳回)");
            holder.typeText.setTextColor(context.getResources().getColor(R.color.flow_state_red));
        }
        holder.timeText.setText(contentStr);
        // A null or empty remark hides the content row.
        if(TextUtils.isEmpty(item.content)){
            holder.contentText.setVisibility(View.GONE);
        }else{
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(""+item.content);
        }
    }

    class ViewHolder{
        ImageView avatarImage;
        TextView nameText;//名称
        TextView typeText;//类型
        TextView timeText;//时间
        TextView contentText;//内容
        ImageView topDashLine,bottomDashLine;
    }
}
