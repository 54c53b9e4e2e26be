/*
 * Adapts a TreeDataSource's flat list of visible nodes to a ListView. Rows are inflated from a
 * layout the subclass supplies, indented by node level, bound by the subclass, and toggled when
 * clicked. Toggling asks the data source to insert or remove rows. Observer registration is
 * forwarded to the data source, so its notifications are what refresh the list.
 */
package com.ixvivik.qihua.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseTreeAdapter<T> extends BaseAdapter {

	public Context context;

	public TreeDataSource<T> dataSource;

	public BaseTreeAdapter(Context context, TreeDataSource<T> dataSource) {
		this.context = context;
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		return dataSource.getCount();
	}

	@Override
	public Object getItem(int arg0) {
		return getNode(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id, so a node's id shifts whenever rows above it are
		// expanded or collapsed.
		return arg0;
	}

	public abstract int getLayoutId();

	protected abstract void bindView(int position, View view, Object holder);

	public abstract Object createHolder(View view);

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Object holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(), null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		// Padding is set again on every bind because a recycled row may last have shown a node at
		// another level.
		convertView.setPadding(getIndent(getNode(pos)), 0, 0, 0);
		bindView(pos, convertView, holder);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle(pos);
			}
		});
		return convertView;
	}

	public TreeNode<T> getNode(int pos) {
		return dataSource.getVisibleNodes().get(pos);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSource.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSource.unregisterObserver(observer);
	}

	public void toggle(int pos) {
		TreeNode<T> node = getNode(pos);
        if (node.isExpandable()) {
            if (node.isExpanded()) {
				dataSource.collapse(pos, node);
            } else {
				dataSource.expand(pos, node.getChildren());
            }
            // The flag flips only after the data source call; collapse also marks every removed
            // descendant as not expanded.
            node.setExpanded(!node.isExpanded());
        }
    }

	public int getIndent(TreeNode<T> node) {
		// Example: a node at level 2 gets 2 * 20 + 15 = 55 pixels of left padding.
		return node.getLevel() * 20 + 15;
	}
}
