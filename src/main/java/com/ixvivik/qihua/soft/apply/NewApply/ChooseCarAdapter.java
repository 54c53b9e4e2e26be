/*
 * Lists vehicles for dispatch with a single-choice checkbox on each row, and remembers only the
 * plate number of the chosen car. Each checkbox click stores that car's number and redraws the
 * list. Every row's checked state is then recomputed from that one stored number, so the earlier
 * choice unchecks itself.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CarInfo;

import java.util.List;

/**
 * 选择派车车辆适配器
 */
public class ChooseCarAdapter extends BaseAdapter {

    private List<CarInfo> cars;
    private Context context;
    /**
     * Starts empty, so no row is checked until a click. It is keyed by plate number, not by
     * position, so a selection carries over a setCars call if the same number is in the new list.
     */
    String selectedCarNumber = "";

    public ChooseCarAdapter(Context context, List<CarInfo> cars) {
        this.context = context;
        this.cars = cars;
    }

    /**
     * Replaces the list and redraws; the selected number is kept, not cleared.
     */
    public void setCars(List<CarInfo> list) {
        this.cars = list;
        notifyDataSetChanged();
    }

    public String getSelectedCarNumber() {
        return selectedCarNumber;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still index the list directly.
        return cars == null ? 0 : cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CarViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_add_choose_car, null);
            viewHolder.numberText = (TextView) convertView
                    .findViewById(R.id.txtNmb);
            viewHolder.typeImage = (ImageView) convertView
                    .findViewById(R.id.imgType);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.Check1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarViewHolder) convertView.getTag();
        }
        CarInfo carInfo = cars.get(position);
        viewHolder.numberText.setText(carInfo.carNumber);
        // Types 0 to 4 each pick their own icon; any other value falls back to the type 0 icon, so
        // type 7 shows the same image as type 0.
        switch (carInfo.carType) {
            case 0:
                viewHolder.typeImage.setImageResource(R.drawable.bssq_qt);
                break;
            case 1:
                viewHolder.typeImage.setImageResource(R.drawable.bssq_zf);
                break;
            case 2:
                viewHolder.typeImage.setImageResource(R.drawable.bssq_yj);
                break;
            case 3:
                viewHolder.typeImage.setImageResource(R.drawable.bssq_lgb);
                break;
            case 4:
                viewHolder.typeImage.setImageResource(R.drawable.bssq_ts);
                break;
            default:
                viewHolder.typeImage.setImageResource(R.drawable.bssq_qt);
        }

        // The comparison ignores case, so a stored number that matches in any letter case checks
        // the row.
        viewHolder.checkBox.setChecked(selectedCarNumber.equalsIgnoreCase(carInfo.carNumber));
        // The click listener reads the car from this tag, so it follows whichever car a recycled
        // view is bound to now.
        viewHolder.checkBox.setTag(carInfo);
        // Only state 1 gives an enabled checkbox; any other state shows the disabled drawable and
        // the box takes no clicks.
        if (carInfo.carState == 1) { // 可选车辆
            viewHolder.checkBox.setEnabled(true);
            viewHolder.checkBox
                    .setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.checkBox
                    .setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }

        // Each bind sets a new listener, which replaces the one left from the view's previous row.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarInfo info = (CarInfo) v.getTag();
                selectedCarNumber = info.carNumber;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class CarViewHolder {
        TextView numberText;
        CheckBox checkBox;
        ImageView typeImage;
    }
}
