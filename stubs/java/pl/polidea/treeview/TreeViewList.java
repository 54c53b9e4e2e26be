package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small working replacement for the tree-view-list library (pl.polidea.treeview, not served), with
 * the customised API this app calls: a ListView that takes an AbstractTreeViewAdapter and hands row taps
 * to the adapter's handleItemClick(row, node id).
 */
public class TreeViewList extends ListView {

	private AbstractTreeViewAdapter<?> treeAdapter;

	public TreeViewList(final Context context) {
		super(context);
	}

	public TreeViewList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TreeViewList(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		if (!(adapter instanceof AbstractTreeViewAdapter)) {
			throw new TreeConfigurationException("The adapter is not of TreeViewAdapter type");
		}
		treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
		super.setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				treeAdapter.handleItemClick(view, view.getTag());
			}
		});
	}
}
