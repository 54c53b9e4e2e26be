package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Two pickers from select_box. Each one opens a drop-down list of its own options.
 */
public class SelectBox extends LinearLayout {

	private List<String> options1 = new ArrayList<String>();
	private List<String> options2 = new ArrayList<String>();
	private PopupWindow popupWindow;
	private boolean enabled1 = false;
	private boolean enabled2 = false;
	private ImageView arrowImage1;
	private ImageView arrowImage2;
	private TextView selectedText1;
	private OnSelectBoxListener selectBoxListener;
	private TextView selectedText2;
	/**
	 * Which picker opened the popup: 1 or 2, and 0 before any popup. The adapter and the item
	 * click read it.
	 */
	int activeSpinner = 0;

	public interface OnSelectBoxListener {

		void onSelected(int id, int optionIndex1, int optionIndex2);
	}

	public SelectBox(Context context) {
		super(context);
		initView();
	}

	public SelectBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Keeps the given lists by reference, so later changes to them show in the next popup. A null
	 * list means no popup opens and its index reads 0.
	 */
	public void setData(List<String> options1, List<String> options2) {
		this.options1 = options1;
		this.options2 = options2;
	}

	public void setArrowVisible(boolean visible1, boolean visible2) {
		if (visible1) {
			arrowImage1.setVisibility(VISIBLE);
		} else {
			arrowImage1.setVisibility(GONE);
		}
		if (visible2) {
			arrowImage2.setVisibility(VISIBLE);
		} else {
			arrowImage2.setVisibility(GONE);
		}
	}

	/**
	 * When a flag is true, tapping that picker does not open the popup. It calls the listener with
	 * the picker id (1 or 2) instead.
	 */
	public void setSpinnerEnabled(boolean enabled1, boolean enabled2) {
		this.enabled1 = enabled1;
		this.enabled2 = enabled2;
	}

	public void initView() {

		// Inflated with no parent, so the layout's root params are ignored. Explicit
		// MATCH_PARENT/WRAP_CONTENT params are set below instead.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.select_box, null);

		RelativeLayout spinnerLayout1 = view.findViewById(R.id.qihua_spinner1);
        selectedText1 = view.findViewById(R.id.qihua_spinner_text1);
		arrowImage1 = view.findViewById(R.id.qihua_spinner_img1);

		RelativeLayout spinnerLayout2 = view.findViewById(R.id.qihua_spinner2);
        selectedText2 = view.findViewById(R.id.qihua_spinner_text2);
		arrowImage2 = view.findViewById(R.id.qihua_spinner_img2);

		LinearLayout.LayoutParams para = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		para.setMargins(0,0,0,0);
		view.setLayoutParams(para);

		addView(view);
		spinnerLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled1) {
					if (selectBoxListener != null) {
						selectBoxListener.onSelected(1, getSelectedIndex1(), getSelectedIndex2());
					}
				} else {
					arrowImage1.setImageResource(R.drawable.bssq_shang);
					showPopup(v, selectedText1, arrowImage1, options1);
					activeSpinner = 1;
				}
			}
		});

		spinnerLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled2) {
					if (selectBoxListener != null) {
						selectBoxListener.onSelected(2, getSelectedIndex1(), getSelectedIndex2());
					}
				} else {
					arrowImage2.setImageResource(R.drawable.bssq_shang);
					showPopup(v, selectedText2, arrowImage2, options2);
					activeSpinner = 2;
				}
			}
		});
	}


	/**
	 * Creates a new PopupWindow on each open. A null or empty option list returns before anything
	 * is shown.
	 */
	private void showPopup(View v, final TextView selectedText, final ImageView arrowImage, final List<String> options) {
		if (options == null || options.size() == 0) {
			return;
		}
        popupWindow = new PopupWindow();
		popupWindow.setOutsideTouchable(true);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.selectbox_spinner_popup, null);
        ListView list = contentView.findViewById(R.id.spinner_list);
		final OptionAdapter adapter = new OptionAdapter(options);
        list.setAdapter(adapter);

        // Any dismiss turns the arrow back down: an outside tap, back, or an item pick.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
				arrowImage.setImageResource(R.drawable.bssq_xia);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is set before the listener is called, so getSelectedIndex1/2 already
                // reflect the new choice.
                popupWindow.dismiss();
                selectedText.setText(options.get(position));
				arrowImage.setImageResource(R.drawable.bssq_xia);
				adapter.setSelectedPosition(position);
				if (selectBoxListener != null) {
					selectBoxListener.onSelected(activeSpinner, getSelectedIndex1(), getSelectedIndex2());
				}
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so an outside touch or back dismisses it and the dismiss listener runs.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored 2px below the tapped picker.
        popupWindow.showAsDropDown(v, 0, 2);
    }

    /**
     * A null or empty argument leaves that picker's current text unchanged.
     */
    public void setSelectedInfo(String info1, String info2) {
		if (!TextUtils.isEmpty(info1)) {
			selectedText1.setText(info1);
		}
		if (!TextUtils.isEmpty(info2)) {
			selectedText2.setText(info2);
		}
	}

	/**
	 * Matches the shown text against the options; with duplicates, the first match wins. No match,
	 * or null or empty options, gives 0, which cannot be told apart from the first option.
	 */
	public int getSelectedIndex1() {
		if (options1 != null && options1.size() > 0) {
			String selected = getSelectedInfo1();
			for (int i = 0; i < options1.size(); i++) {
				if (selected.equals(options1.get(i))) {
					return i;
				}
			}
		}
		return 0;
	}

	public int getSelectedIndex2() {
		if (options2 != null && options2.size() > 0) {
			String selected = getSelectedInfo2();
			for (int i = 0; i < options2.size(); i++) {
				if (selected.equals(options2.get(i))) {
					return i;
				}
			}
		}
		return 0;
	}

	private String getSelectedInfo1() {
		return selectedText1.getText().toString();
	}

	private String getSelectedInfo2() {
		return selectedText2.getText().toString();
	}

	public void setOnSelectBoxListener(OnSelectBoxListener selectBoxListener) {
		this.selectBoxListener = selectBoxListener;
	}

	class OptionAdapter extends BaseAdapter {
		private List<String> items = new ArrayList<String>();
		private int selectedPosition = 0;

		public OptionAdapter(List<String> items) {
			this.items = items;
		}

		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_box, null);
				holder.text = convertView.findViewById(R.id.filter_tv);
				holder.selectedIcon = convertView.findViewById(R.id.filter_selected_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The check mark follows the current text of picker 1 or 2, not selectedPosition.
			if (activeSpinner == 1) {
				if (getSelectedInfo1().equals(items.get(position))) {
					holder.selectedIcon.setVisibility(VISIBLE);
				} else {
					holder.selectedIcon.setVisibility(INVISIBLE);
				}
			} else {
				if (getSelectedInfo2().equals(items.get(position))) {
					holder.selectedIcon.setVisibility(VISIBLE);
				} else {
					holder.selectedIcon.setVisibility(INVISIBLE);
				}
			}

			holder.text.setText(items.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView selectedIcon;
		}

	}
}
