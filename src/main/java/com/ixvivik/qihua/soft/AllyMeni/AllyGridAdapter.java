/*
 * Adapts ally records to grid cells. Each cell has a square picture sized to half the screen
 * width, a name, a duty and a company.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.ToolUtils;
import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class AllyGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AllyInfo> items = new ArrayList<>();

    public AllyGridAdapter(Context context, ArrayList<AllyInfo> items) {
        this.context = context;
        this.items = items;
        // Two columns share the screen width less 30dp of spacing. For example, a 1080px screen
        // where 30dp is 90px gives (1080 - 90) / 2 = 495px per cell.
        itemWidth = (ToolUtils.getScreenWidth(context) - WidgetUtil.Dp2Px(context, 30.0F)) / 2;
    }

    /**
     * Swaps in a new list reference and redraws. The caller's list is used directly.
     */
    public void setItems(ArrayList<AllyInfo> allies) {
        this.items = allies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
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

    int itemWidth = 0;
    float heightRatio = 1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ally_item, parent, false);
        }
        ImageView imageHead = BaseViewHolder.get(convertView, R.id.ally_imageHead);
        TextView name = BaseViewHolder.get(convertView, R.id.ally_name);
        TextView position1 = BaseViewHolder.get(convertView, R.id.ally_position);
        TextView company = BaseViewHolder.get(convertView, R.id.ally_company);
        TextView label = BaseViewHolder.get(convertView, R.id.label);

        AllyInfo info = items.get(position);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageHead.getLayoutParams();
        // heightRatio 1 makes the picture height equal the cell width, 495px in the example above,
        // so the image is square.
        lp.height = (int) (itemWidth * heightRatio);

        imageHead.setScaleType(ImageView.ScaleType.FIT_XY);
        // The full image address is the prefix QIhuaAPP.getImageUrl picks for the picture,
        // followed by the picture value itself. A placeholder shows until loading ends.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(info.picture) + info.picture).placeholder(R.drawable.mengyoufengcai1).into(imageHead);
        name.setText(info.userName);
        position1.setText(info.duty);
        company.setText(info.compName);
        // The label view from the item layout is hidden in the grid.
        label.setVisibility(View.GONE);
        return convertView;
    }


}
