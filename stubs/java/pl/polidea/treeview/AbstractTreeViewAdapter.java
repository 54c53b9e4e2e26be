package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Small working replacement for the tree-view-list library (pl.polidea.treeview, not served), with
 * the customised API this app calls: list adapter over the visible nodes of a TreeStateManager.
 * Each row is built in code: an indented expand/collapse mark ("+" / "-") followed by a
 * RelativeLayout holding the subclass's own row view. Tapping a row with children expands or
 * collapses it (through TreeViewList).
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private static final int INDENT_DP = 20;

	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	private final int numberOfLevels;
	private final boolean collapsible;
	private final int indentWidth;

	public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> treeStateManager,
			final int numberOfLevels, final boolean collapsible) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		this.collapsible = collapsible;
		this.indentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDENT_DP,
				activity.getResources().getDisplayMetrics());
	}

	/** A new row view for the node; parent is the row's frame the view is put into. */
	public abstract View getNewChildView(RelativeLayout parent, View convertView, TreeNodeInfo<T> treeNodeInfo);

	/** Fills a reused row view with the node. */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	/** Row background for the node; null = none. */
	public Drawable getBackgroundDrawable(final TreeNodeInfo<T> treeNodeInfo) {
		return null;
	}

	public TreeStateManager<T> getManager() {
		return treeStateManager;
	}

	public Activity getActivity() {
		return activity;
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		treeStateManager.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		treeStateManager.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleCount();
	}

	@Override
	public Object getItem(final int position) {
		return getTreeId(position);
	}

	public T getTreeId(final int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	public TreeNodeInfo<T> getTreeNodeInfo(final int position) {
		return treeStateManager.getNodeInfo(getTreeId(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * This stub always reports one view type. The library's adapter returns the node's level here
	 * and numberOfLevels as the view type count.
	 */
	@Override
	public int getItemViewType(final int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final TreeNodeInfo<T> nodeInfo = getTreeNodeInfo(position);
		final LinearLayout row;
		final TextView mark;
		final RelativeLayout frame;
		if (convertView == null) {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			mark = new TextView(activity);
			mark.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			row.addView(mark);
			frame = new RelativeLayout(activity);
			row.addView(frame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			final View child = getNewChildView(frame, null, nodeInfo);
			frame.addView(child, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			row = (LinearLayout) convertView;
			mark = (TextView) row.getChildAt(0);
			frame = (RelativeLayout) row.getChildAt(1);
			updateView(frame.getChildAt(0), nodeInfo);
		}
		final Drawable background = getBackgroundDrawable(nodeInfo);
		row.setBackgroundDrawable(background);
		// The mark's width is (level + 1) indent steps, with the level capped at numberOfLevels
		// (at least 1). For example, level 3 with numberOfLevels 2 gives 3 × 20 dp. The library
		// indents by the uncapped level and adds the extra step only when collapsible.
		final int levels = Math.min(nodeInfo.getLevel(), Math.max(numberOfLevels, 1));
		mark.setLayoutParams(new LinearLayout.LayoutParams(indentWidth * (levels + 1),
				ViewGroup.LayoutParams.MATCH_PARENT));
		mark.setPadding(0, 0, indentWidth / 4, 0);
		mark.setText(nodeInfo.isWithChildren() ? (nodeInfo.isExpanded() ? "-" : "+") : "");
		if (collapsible && nodeInfo.isWithChildren()) {
			mark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					handleItemClick(row, nodeInfo.getId());
				}
			});
		} else {
			mark.setOnClickListener(null);
			mark.setClickable(false);
		}
		row.setTag(nodeInfo.getId());
		return row;
	}

	/** Expands or collapses the tapped node. */
	public void handleItemClick(final View view, final Object id) {
		@SuppressWarnings("unchecked")
		final T treeId = (T) id;
		final TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
		if (info.isWithChildren()) {
			if (info.isExpanded()) {
				treeStateManager.collapseChildren(treeId);
			} else {
				treeStateManager.expandDirectChildren(treeId);
			}
		}
	}
}
