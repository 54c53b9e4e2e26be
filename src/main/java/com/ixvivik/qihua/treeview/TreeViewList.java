/*
 * A ListView that accepts only BaseTreeAdapter instances and, on item clicks, toggles the tapped
 * row's node through that adapter.
 */
package com.ixvivik.qihua.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import pl.polidea.treeview.TreeConfigurationException;

public class TreeViewList extends ListView {

	private BaseTreeAdapter<?> adapter;

	public TreeViewList(Context context) {
		super(context);
	}

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof BaseTreeAdapter<?>) {
			this.adapter = (BaseTreeAdapter<?>) adapter;
		} else {
			// Any other adapter is rejected before the click listener or the superclass sees it.
			throw new TreeConfigurationException(
					"The adapter is not of TreeViewAdapter type");
		}
		initItemClickListener();
		// The checked and cast field is passed on, so the listener and the list use the same
		// adapter.
		super.setAdapter(this.adapter);
	}

	private void initItemClickListener() {
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				adapter.toggle(position);
			}

		});
	}

}
