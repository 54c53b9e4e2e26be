/*
 * Builds a vertical list of rows, each with two tappable fields and a delete icon. Tapping a field
 * opens a drop-down popup with that field's option list, and the chosen string is written into the
 * field. setData supplies both option lists, and each row reads them only when tapped, so rows
 * added before setData still see the new lists. getSpinnerData reads the rows back by comparing
 * each second field with the first two second options. isSecondOptionSelected reuses that scan
 * through a shared flag. In the first list, the final entry opens a date-time picker instead of
 * being written as-is.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class QihuaSpinner extends LinearLayout{

    /**
     * A new window is stored here on every showPopup call. The item click listener dismisses
     * whichever window this field holds at that moment, which is the one most recently shown.
     */
    private PopupWindow popupWindow;

    /**
     * Options for each row's first field; the last entry opens the date-time picker. setData
     * stores the caller's list itself, so later changes to that list show up in the popups.
     */
    private List<String> firstOptions = new ArrayList<String>();
    /**
     * Options for each row's second field. getSpinnerData reads entry 0 for every row, and entry 1
     * for any row that does not match entry 0, so the list must hold that many entries.
     */
    private List<String> secondOptions = new ArrayList<String>();
    private OnSpinnerSelectedListener listener;
    /**
     * Rows added minus rows deleted, kept by hand next to getChildCount.
     */
    private int itemCount = 0;
    /**
     * Set to true only as a side effect of getSpinnerData; isSecondOptionSelected clears it before
     * rescanning.
     */
    private boolean isSecondOptionSelected = false;

    public QihuaSpinner(Context context) {
        super(context);
        init();
    }

    public QihuaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QihuaSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init();
    }

    /**
     * Every constructor lands here, so a new spinner always starts with one row.
     */
    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        addItemRow();
    }

    /**
     * Rebuilds one SpinnerItem per child row from the text shown, since rows keep no model of
     * their own. Type is 1 when the trimmed second text equals secondOptions entry 0 and 2 when it
     * equals entry 1. A row matching neither keeps the int default of 0.
     */
    public List<SpinnerItem> getSpinnerData(){
        List<SpinnerItem> items = new ArrayList<SpinnerItem>();
        for (int i = 0 ; i < getChildCount(); i ++){
            View view = getChildAt(i);
            TextView tx1 = (TextView) view.findViewById(R.id.qihua_spinner_text1);
            TextView tx2 = (TextView) view.findViewById(R.id.qihua_spinner_text2);

            SpinnerItem item = new SpinnerItem();
            item.setText(tx1.getText().toString());

            String time = tx2.getText().toString();
            if(time.toString().trim().equals(secondOptions.get(0))){
                item.setType(1);
            }else if (time.toString().trim().equals(secondOptions.get(1))){
                item.setType(2);
                isSecondOptionSelected = true;
            }

            items.add(item);
        }

        return items;
    }




    /**
     * Clears the flag, then scans every row; returns true when at least one row's second field
     * matches secondOptions entry 1.
     */
    public boolean isSecondOptionSelected(){
        isSecondOptionSelected = false;
        getSpinnerData();
        return isSecondOptionSelected;
    }


    public int getItemCount(){
        return itemCount;
    }

    public void setOnSpinnerSelectedListener(OnSpinnerSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Inflates one row, appends it below the others with a 10 dp top margin and wires its three
     * click targets. Each listener captures only this row's views, so picks and deletes affect
     * only that row.
     */
    public void addItemRow(){

        // Inflated without a parent, so the row's layout parameters are set in code below.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_btn, null);
        final RelativeLayout spi1 = (RelativeLayout) view.findViewById(R.id.qihua_spinner1);
        final TextView tx1 = (TextView) view.findViewById(R.id.qihua_spinner_text1);
        final RelativeLayout spi2 = (RelativeLayout) view.findViewById(R.id.qihua_spinner2);
        final TextView tx2 = (TextView) view.findViewById(R.id.qihua_spinner_text2);
        final ImageView delete = (ImageView) view.findViewById(R.id.spinner_delete);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = Utility.dip2px(getContext(), 10);
        params.setMargins(0, margin, 0, 0);
        view.setLayoutParams(params);
        itemCount ++;
        addView(view);

        spi1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, tx1, firstOptions, 0);
            }
        });

        spi2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, tx2, secondOptions, 1);
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Removing the row view also drops it from later getSpinnerData scans, and the
                 // count is lowered to match.
                 removeView(view);
                itemCount --;
            }
        });
    }

    /**
     * Applies to all rows, including those already added, because their click listeners read these
     * fields at tap time.
     */
    public void setData(List<String> first, List<String> second){
           firstOptions = first;
           secondOptions = second;
    }

    public void getSelect(){

    }

    /**
     * Builds a fresh popup for the tapped field and returns without showing anything when the list
     * is null or empty. Type 0 is the first field and type 1 the second. After the field's text is
     * set, the listener, if any, receives (type, position). This also happens when the date picker
     * has only been opened and no date has been chosen yet.
     */
    private void showPopup(View anchor, final TextView textView, final List<String> options, final int type){
        if(options == null || options.size() == 0){
            return;
        }
        popupWindow = new PopupWindow();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_popup, null);
        ListView listView = (ListView) view.findViewById(R.id.spinner_list);
        popListAdapter adapter = new popListAdapter(options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                if(type == 0){
                    // For type 0, every entry except the last is copied as-is. With 4 options,
                    // positions 0 to 2 are copied, while position 3 pre-fills the current time and
                    // opens the picker.
                    if(position < options.size() -1){
                        textView.setText(options.get(position));
                    }else{
                        // The last option lets the user pick a custom date and time
                        textView.setText(Utility.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm"));
                        QihuaDatePickerDialog pickerDialog = new QihuaDatePickerDialog();
                        pickerDialog.showPickerView(getContext(), textView.getText().toString(), new QihuaDatePickerDialog.DatePickerCallBack() {
                            @Override
                            public void onCallBack(boolean b, String s) {
                                if(b){
                                    textView.setText(s);
                                }else{
                                    // When the picker reports false, the field goes back to the
                                    // first option instead of keeping the pre-filled time.
                                    textView.setText(options.get(0));
                                }
                            }

                            @Override
                            public void clearCallBack() {

                            }
                        });

                    }
                }else if(type == 1){
                    textView.setText(options.get(position));
                }
                if(listener != null){
                    listener.onSelected(type, position);
                }

            }
        });

        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        popupWindow.setWidth(anchor.getWidth());
        // More than four options caps the height at the anchor's width, giving a square list that
        // scrolls. Four or fewer wrap to content. For example, a 300 px wide field with 6 options
        // gets a 300 x 300 popup.
        if(options.size() > 4){
            popupWindow.setHeight(anchor.getWidth());
        }else{
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With the transparent background set above, focusable plus outside-touchable lets a tap
        // outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        int offset = 2;
        popupWindow.showAsDropDown(anchor, 0, offset);
    }

    /**
     * type is showPopup's type (0 for the first field, 1 for the second), and position is the
     * index in that option list.
     */
    interface OnSpinnerSelectedListener{
        public void onSelected(int type, int position);
    }

    /**
     * Shows the given options and recycles row views through ItemHolder. It holds the list passed
     * in rather than a copy.
     */
    class popListAdapter extends BaseAdapter{
        private List<String> items = new ArrayList<String>();

        public popListAdapter(List<String> items){
             this.items = items;
        }

        @Override
        public int getCount() {
            return items==null?0:items.size();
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
            ItemHolder holder;
            if(convertView == null){
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_pop_item,null);
                holder.textView = (TextView) convertView.findViewById(R.id.spinner_pop_item_text);
                convertView.setTag(holder);
            }else{
                holder = (ItemHolder) convertView.getTag();
            }

            holder.textView.setText(items.get(position));
            return convertView;
        }

        class ItemHolder{
            TextView textView;
        }
    }

    /**
     * type is 0, 1 or 2, as set by getSpinnerData.
     */
    public class SpinnerItem{
        String text;
        int type;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
