/*
 * Pop-up panel showing a title letter above a list of strings, such as the surnames for one
 * letter, and reporting the clicked string to a listener. setData fills the list, sizes the panel
 * to at most two fifths of the screen height, shows it and schedules it to hide after two seconds.
 * Touching the list cancels the pending hide, and lifting the finger starts it again. Row heights
 * are measured from an 18sp default-typeface font so the height can be worked out before layout.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;
import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class SideBarBox extends LinearLayout {

    private ArrayList<String> letters = new ArrayList<>();
    private OnLetterClickListener listener;
    private String currentLetter;
    /**
     * These four heights, in pixels, are set once in init: the title row, each list row, extra
     * space added when the list must scroll, and the cap on the panel height.
     */
    private float titleHeight = 0;
    private float itemHeight = 0;
    private float headerOffset = 0;
    private float maxHeight = 0;
    private TextView titleView;
    private ListView listView;
    private SideBarAdapter letterAdapter;
    /**
     * Row highlighted in the list; reset to 0 on new data and moved on click.
     */
    private int selectedIndex = 0;
    /**
     * Any message hides the panel, so it serves as the two-second auto-hide timer.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SideBarBox.this.setVisibility(View.GONE);
        }
    };

    interface OnLetterClickListener {
        void onLetterClick(String firstName);
    }

    public SideBarBox(Context context) {
        super(context);
        init();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBarBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnFirstNameClickListener(OnLetterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Full font height, bottom minus top, for 18sp text plus the given dp as padding.
     */
    private float textHeightWithPadding(int dp) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(WidgetUtil.sp2px(getContext(), 18.0F));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = Math.abs(fontMetrics.bottom - fontMetrics.top);
        float padding = WidgetUtil.Dp2Px(getContext(), dp);
        return textHeight + padding;
    }

    /**
     * Half the font height plus 8dp plus 10 pixels; added when not all rows fit.
     */
    private float textHeight() {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(WidgetUtil.sp2px(getContext(), 18.0F));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = Math.abs(fontMetrics.bottom - fontMetrics.top) / 2;
        float padding = WidgetUtil.Dp2Px(getContext(), 8.0F);

        return textHeight + padding + 10;
    }

    /**
     * Returns the exact height when all rows fit under maxHeight; otherwise only whole rows that
     * fit, plus headerOffset.
     */
    private float computeHeight() {
        int size = letters.size();
        // 最大高度内能完整容纳的item高度
        float itemsHeight = (int)((maxHeight - titleHeight) / itemHeight) * itemHeight + titleHeight;

        // 最大高度放不下所有item时
        if (maxHeight - titleHeight < size * itemHeight) {
            return itemsHeight + headerOffset;
        }

        return titleHeight + size * itemHeight;
    }

    private void init() {
        titleHeight = textHeightWithPadding(18);
        itemHeight = textHeightWithPadding(16);
        headerOffset = textHeight();
        maxHeight = ToolUtils.getScreenHeight(getContext()) * 2 / 5;

        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated into this LinearLayout itself.
        View view = inflater.inflate(R.layout.names_side_bar_box, this);
        titleView = view.findViewById(R.id.sidebar_box_title);
        listView = view.findViewById(R.id.sidebar_box_listview);
        letterAdapter = new SideBarAdapter(LayoutInflater.from(getContext()));
        listView.setAdapter(letterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Passes the clicked string itself, not its index.
                    listener.onLetterClick(letters.get(position));
                }
                selectedIndex = position;
                letterAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A finger on the list keeps the panel open; lifting or cancelling
                        // restarts the two-second hide.
                        hideHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        hideHandler.sendEmptyMessageDelayed(0, 2000);
                        break;
                    default:
                        break;
                }
                // Returning false lets the list still handle the touch, so clicks and scrolling
                // work.
                return false;
            }
        });

    }

    /**
     * A null values list keeps the previous rows but still changes the title, resizes and shows
     * the panel. The view must already have layout params, so it has to be inside a parent.
     */
    public void setData(String char_, ArrayList<String> values) {
        currentLetter = char_;
        titleView.setText(char_);
        if (values != null) {
            letters.clear();
            letters.addAll(values);
            letterAdapter.notifyDataSetChanged();
            listView.setSelection(0);
            selectedIndex = 0;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int)computeHeight();

        setVisibility(VISIBLE);

        // Clearing queued messages first restarts the timer, so repeated calls keep the panel open
        // until two seconds after the last one.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessageDelayed(0, 2000);
    }

    class SideBarAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public SideBarAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return letters.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused, so the text and highlight are set on every call to match the
            // current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_side_bar, null, true);
            }

            TextView nameTv = convertView.findViewById(R.id.name_tv);
            nameTv.setText(letters.get(position));
            nameTv.setGravity(Gravity.CENTER);
            if (selectedIndex == position) {
                nameTv.setBackgroundColor(getResources().getColor(R.color.names_side_bar_box_selected));
            } else {
                nameTv.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }
}
