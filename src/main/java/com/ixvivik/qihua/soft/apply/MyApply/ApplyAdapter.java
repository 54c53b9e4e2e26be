/*
 * Binds a list of YqflowInfo flow records to item_my_apply rows. getView inflates a row only when
 * no recycled view is passed in, and it caches the row's child views in a ViewHolder stored as the
 * view's tag. It then sets the type title and icon, the urgent marker, the unread icon, the reason
 * and the formatted creation time. Finally it hands off to bindStateText for the status label and
 * colour. The list is held by reference, so the owning screen edits it in place and calls
 * notifyDataSetChanged to refresh.
 */
package com.ixvivik.qihua.soft.apply.MyApply;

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

import java.util.List;

public class ApplyAdapter extends BaseAdapter{

    private Context context;
    /**
     * This is the same List object the caller passed in, not a copy, so the activity's
     * clear/addAll/remove calls show up here after notifyDataSetChanged.
     */
    private List<YqflowInfo> items;

    public ApplyAdapter(Context context, List<YqflowInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing on size().
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever rows are removed or reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the ListView has no view to recycle; otherwise the
        // cached holder is reused and no findViewById lookups run.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_apply,null);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.isCar);
            holder.fastView = (TextView) convertView.findViewById(R.id.isfast);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.ImgRead);
            holder.stateView = (TextView) convertView.findViewById(R.id.isType);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.title_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.msg_tv_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        YqflowInfo info = items.get(position);

        // flowtype 1 is shown as a vehicle application; every other value, not only 2, falls into
        // the seal-use branch.
        if(info.flowtype == 1){
            holder.titleView.setText("车辆申请");
            holder.typeIcon.setImageResource(R.drawable.iscar);
        }else{
            holder.titleView.setText("用章申请");
            holder.typeIcon.setImageResource(R.drawable.isseal);
        }


        // Rows are recycled, so both branches set visibility; otherwise the marker state from the
        // row's previous record would carry over.
        if(info.isFast == 1){
            holder.fastView.setVisibility(View.VISIBLE);
        }else{
            holder.fastView.setVisibility(View.GONE);
        }

        // The unread icon shows only when seeFlag, draftFlag and revoke are all not 1 and
        // sendStatus is 0; any one condition hides it. For example, seeFlag 0, draftFlag 0, revoke
        // 0 and sendStatus 1 gives hidden.
        if(info.seeFlag == 1 || info.draftFlag == 1 || info.revoke == 1 || info.sendStatus != 0){
            holder.readIcon.setVisibility(View.GONE);
        }else{
            holder.readIcon.setVisibility(View.VISIBLE);
            holder.readIcon.setImageResource(R.drawable.no_read);
        }


        holder.contentView.setText(info.reason);
        // crtime is formatted for display by StringUtils.getNewsData.
        holder.timeView.setText(StringUtils.getNewsData(info.crtime));

        // The status is bound last and uses the same holder, so it is set again for every recycled
        // row.
        bindStateText(holder,info);
        return convertView;
    }

    /**
     * Draft wins over revoked, and both win over handlestate: a draft with handlestate 3 still
     * reads as draft in red, not as rejected.
     */
    private void bindStateText(ViewHolder holder,YqflowInfo info) {

        if(info.draftFlag == 1){
            holder.stateView.setText("草稿");
            holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
        }else if(info.revoke == 1){
            holder.stateView.setText("已撤回");
            holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_disable));
        }else {
            switch (info.handlestate) {
                case 0:
                    holder.stateView.setText("审批中");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    break;
                case 1:
                    holder.stateView.setText("待办理");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    break;
                case 2:
                    holder.stateView.setText("不同意");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 3:
                    holder.stateView.setText("已驳回");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 4:
                    // For a finished record the label depends on flowtype: 1 gives the
                    // vehicle-returned text and 2 the sealed text, and the colour is green either
                    // way.
                    if (info.flowtype == 1) {
                        holder.stateView.setText("已收车");
                    } else if (info.flowtype == 2) {
                        holder.stateView.setText("已盖章");
                    }
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
                case 5:
                    holder.stateView.setText("无法办理");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 6:
                    // Unlike case 4, cancellation treats any flowtype other than 1 as seal use.
                    if (info.flowtype == 1) {
                        holder.stateView.setText("取消用车");
                    }else{
                        holder.stateView.setText("取消用章");
                    }
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 7:
                    holder.stateView.setText("已派车");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
            }
        }

    }


    /**
     * Holds the seven child views found once per inflated row, so rebinding a recycled row only
     * sets values.
     */
    class ViewHolder{
        ImageView typeIcon;
        TextView fastView;
        ImageView readIcon;
        TextView stateView;
        TextView titleView;
        TextView contentView;
        TextView timeView;


    }
}
