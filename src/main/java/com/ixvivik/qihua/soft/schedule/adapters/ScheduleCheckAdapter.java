/*
 * Shows the strings of a string-array resource as checkbox rows for choosing repeat options, in
 * single- or multi-select mode. Selected rows are kept in checkedIds as zero-based positions
 * written as strings, and getView checks a box when its position string is present. Box clicks go
 * to setMultiCheckedChange or setCheckedChange, which update checkedIds and report the whole list
 * to the listener. restoreRepeatInfo and checkedId set the selection from outside. The listener
 * receives the live checkedIds list itself, so later changes show through it.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程中重复点击列表adapter
 */
public class ScheduleCheckAdapter extends BaseAdapter {
    private OnScheduleCheckChangedListener onScheduleCheckChangedListener;
    private Context context;

    private String[] arrays;
    private boolean multiChecked = false;//是否允许多选
    /**
     * Positions as decimal strings, e.g. "0" for the first row; the list is changed in place and
     * never replaced.
     */
    private List<String> checkedIds = new ArrayList<>();

    public ScheduleCheckAdapter(Context context, int arrays, boolean multiChecked){
        this.context = context;
        this.multiChecked = multiChecked;
        // The int argument is a resource id; getCount is the length of the loaded array.
        this.arrays = context.getResources().getStringArray(arrays);
    }
    public ScheduleCheckAdapter(Context context, int arrays){
        this(context,arrays, false);
    }

    public void setOnCheckStateChangedListener(OnScheduleCheckChangedListener onScheduleCheckChangedListener){
        this.onScheduleCheckChangedListener = onScheduleCheckChangedListener;
    }
    public interface OnScheduleCheckChangedListener{
        void onCheckChange(List<String> checkIDs);
    }


    @Override
    public int getCount() {
        return arrays.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat, null);
            holder.repeatName = convertView.findViewById(R.id.textview_repeat_name);
            holder.checkBox = convertView.findViewById(R.id.checkbox_repeat);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.repeatName.setText(arrays[position]);
        holder.checkBox.setChecked(checkedIds.contains(position+""));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // The CheckBox has already toggled itself when onClick runs, so this is the new
                // state.
                boolean ischecked = checkBox.isChecked();
                if(multiChecked){
                    setMultiCheckedChange(ischecked,position + "");
                }else{
                    setCheckedChange(position + "");
                }

                // Redraws every row from checkedIds, e.g. in single mode this unchecks the box
                // that was selected before.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    public void checkedId(int id){
        // Adds without checking for duplicates; calling checkedId(2) twice stores "2" twice and
        // reports both times.
        checkedIds.add(id +"");
        if(onScheduleCheckChangedListener!=null){
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
        notifyDataSetChanged();
    }

    private void setMultiCheckedChange(boolean isChange, String id){
        if(isChange){
            checkedIds.add(id);
        }else{
            // remove(Object) drops only the first equal string, so a duplicate added via checkedId
            // stays checked.
            checkedIds.remove(id);
        }
        if(onScheduleCheckChangedListener!=null) {
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
    }

    private void setCheckedChange(String id){
        boolean isChange = false;
        // The listener fires only when the id is new. In single mode, clicking the checked row
        // unticks the box, but the id is re-added silently and the redraw ticks the box again, so
        // the selection cannot be cleared here.
        if(checkedIds != null && (!checkedIds.contains(id))){
            isChange = true;
        }
        checkedIds.clear();
        checkedIds.add(id);
        if(onScheduleCheckChangedListener!=null && isChange){
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
    }


    /**
     * 通过重复信息来选择对应的选项
     * @param repeat_info
     */
    public void restoreRepeatInfo(String repeat_info){
        String[] ids = repeat_info.split(",");
        checkedIds.clear();
        for(String id : ids){
            // Stored repeat values are one-based: "1,3" becomes positions "0" and "2". A piece
            // that is not an integer throws NumberFormatException after checkedIds has already
            // been cleared.
            int realId = Integer.valueOf(id) -1;
            checkedIds.add(realId + "");
        }
        notifyDataSetChanged();
        if(onScheduleCheckChangedListener != null ){
            onScheduleCheckChangedListener.onCheckChange(checkedIds);
        }
    }


    class ViewHolder{
        TextView repeatName;
        CheckBox checkBox;
    }
}
