/*
 * Lists reminder option labels as single-choice rows, each with a checkbox, and the last row also
 * shows a time text view. A row is checked when its label equals checkTag ignoring case. Clicking
 * a row stores its label in checkTag and redraws the list. Clicking the last row also passes that
 * row's time view to the OnListenerTime callback. setRemindText later fills the time view on the
 * next bind, but only while the view is empty.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;

/**
 * 描述:提醒适配器
 */
public class RemindViewAdapter extends BaseAdapter {
	private ArrayList<String> list = new ArrayList<>();
	private Context context;
	/**
	 * Set in getView to the last row's time view each time that row is bound, so it tracks
	 * whichever recycled view currently shows the last row.
	 */
	private TextView textView;//记录时间提醒控件
	private String remindText;//记录时间提醒选中文本值
	private OnListenerTime OnListenerTime;
	/**
	 * The selected label, compared ignoring case with each row's label in getView; setCheckTag
	 * presets the selection without redrawing.
	 */
	String checkTag = "";


	/**
	 * 构造方法
	 *
	 * @param list
	 * @param context
	 */
	public RemindViewAdapter(ArrayList<String> list, Context context,OnListenerTime OnListenerTime) {
		this.list = list;
		this.context = context;
		this.OnListenerTime=OnListenerTime;

	}
	public void setTextView(TextView textView){
		this.textView=textView;
	}
	public TextView getTextView(){
		return textView;
	}
	/**
	 * 设置点击Item文本时为文本设置值
	 * @param remindText
	 */
	public void  setRemindText(String remindText){
		   this.remindText = remindText;
		// The redraw makes getView copy remindText into the last row's time view, but only while
		// that view is empty, so a second call does not replace a time already shown.
		this.notifyDataSetChanged();
	}
	public String getCheckTag() {
		return checkTag;
	}
	public void setCheckTag(String checkTag) {
		this.checkTag = checkTag;
	}
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/**
	 * 获得数组中数据的总数目
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * 获得某一位置的数据
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获得唯一标识
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获得每一个item的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_view_item, null);
			holder.name=(TextView) convertView.findViewById(R.id.tvname);
			holder.tvtime=(TextView) convertView.findViewById(R.id.tvtime);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.Check1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		// Only the last row carries a time field; storing its view lets the click handler and
		// getTextView reach it.
		if(position==getCount()-1) {
			holder.tvtime.setVisibility(View.VISIBLE);
			textView=holder.tvtime;
			String tvValue=textView.getText().toString();//保存控件当前值
			//控件为时间提醒且文本内无文本,点击后为文本内赋值
			if(!TextUtils.isEmpty(remindText)&&TextUtils.isEmpty(tvValue)) {
				     textView.setText(remindText);
			}

		}else {
			// A recycled view that last showed the final row must hide its time field again.
			holder.tvtime.setVisibility(View.GONE);
		}
		boolean isChecked=false;
		 if(checkTag.equalsIgnoreCase(list.get(position))) {
			 isChecked=true;
		 }
		holder.checkBox.setChecked(isChecked);
		// The checkbox is not clickable, so the row click below is the only way the selection
		// changes.
		holder.checkBox.setClickable(false);
		holder.checkBox.setTag(list.get(position));
		//设置选项实现点击与选中效果
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(position==getCount()-1){
					// Uses the textView field rather than this row's holder; it holds the last
					// row's time view from its latest bind.
					OnListenerTime.checkTime(textView);
				}
			// The new selection is applied by the redraw, which rechecks only the row whose label
			// matches.
			checkTag = list.get(position);

                notifyDataSetChanged();



			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView tvtime;
		CheckBox checkBox;
	}

	public interface OnListenerTime {
		void checkTime(TextView tv);
	}


}
