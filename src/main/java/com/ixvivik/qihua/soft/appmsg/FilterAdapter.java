/*
 * Adapts the filter label list for the activity's filter panel and tracks one selected row,
 * drawing a check icon only beside it. The label list is the caller's own list, and the activity
 * reads the selected index back to decide which message type to load.
 */
package com.ixvivik.qihua.soft.appmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts at the first row, which is the all-apps entry when that entry is present.
     */
    private int selectedIndex=0;

    public FilterAdapter(Context context,ArrayList<String> items){
        this.context=context;
        this.items=items;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilterAdapter.FilterHolder holder;
        // Rows are inflated once and their child views cached in a FilterHolder tag, so recycled
        // rows skip findViewById.
        if(convertView==null){
            holder=new FilterAdapter.FilterHolder();

            convertView=inflater.inflate(R.layout.item_app_message_filter,null);
            holder.label= (TextView) convertView.findViewById(R.id.filter_tv);
            holder.checkIcon= (ImageView) convertView.findViewById(R.id.filter_selected_icon);

            convertView.setTag(holder);
        }else{
            holder= (FilterAdapter.FilterHolder) convertView.getTag();
        }
        if(selectedIndex==position){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
            // rows.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.label.setText(items.get(position));

        return convertView;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraw so the check icon moves to the newly selected row.
        notifyDataSetChanged();
    }

    class FilterHolder{
        TextView label;
        ImageView checkIcon;
    }
}
