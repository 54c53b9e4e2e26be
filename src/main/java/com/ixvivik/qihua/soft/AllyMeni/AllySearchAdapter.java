/*
 * Adapts ally search hits to list rows showing a round picture, a name, a duty, a company and the
 * industries.
 */
package com.ixvivik.qihua.soft.AllyMeni;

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
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class AllySearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AllyInfo> items = new ArrayList<>();


    public AllySearchAdapter(Context context, ArrayList<AllyInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference and redraws. AllyActivity relies on this being the same object
     * its click listener indexes.
     */
    public void setItems(ArrayList<AllyInfo> allies) {
        this.items = allies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if (items == null) {
            return 0;
        }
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ally_search_listview_item, parent, false);
        }
        ImageView imageHead = BaseViewHolder.get(convertView, R.id.flow_imgHead);
        TextView name = BaseViewHolder.get(convertView, R.id.txtName);
        TextView position1 = BaseViewHolder.get(convertView, R.id.post);
        TextView company = BaseViewHolder.get(convertView, R.id.company);
        TextView label = BaseViewHolder.get(convertView, R.id.label);
        ImageView arrowImage = BaseViewHolder.get(convertView, R.id.arrow);

        AllyInfo info = items.get(position);
        // Pictures load through Glide with a circle transform, and a default icon shows until
        // loading ends.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.picture) + info.picture).placeholder(R.drawable.moren_icon)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(imageHead);
        name.setText(info.userName);
        position1.setText(info.duty);
        company.setText(info.compName);
        // The separator 、 becomes a space, so "IT、Finance" shows as "IT Finance". The record
        // itself is changed, so a later bind of the same row finds nothing left to replace.
        info.industryName = info.industryName.replaceAll("、", " ");
        label.setText(info.industryName);
        return convertView;
    }
}
