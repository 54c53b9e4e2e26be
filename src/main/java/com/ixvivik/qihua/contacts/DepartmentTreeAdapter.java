/*
 * Renders a tree of Department nodes with the pl.polidea.treeview library. Each row shows the
 * node's name, and the selected department and its direct children get a tinted background. A tap
 * notifies the DepartmentSelectListener first, then lets the base adapter handle the click, then
 * records the department as selected and refreshes the tree manager so the backgrounds are
 * recomputed. collapseUnselected folds every visible branch whose department is not in a given
 * list.
 */
package com.ixvivik.qihua.contacts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class DepartmentTreeAdapter extends AbstractTreeViewAdapter<Department> {


	/**
	 * Department id as text; it is compared with DeptID and ParentID turned into strings with +
	 * "", so it must use the same decimal form.
	 */
	private String selectedDeptId;
	private DepartmentSelectListener listener;

	public DepartmentTreeAdapter(final Activity activity, final TreeStateManager<Department> treeStateManager, final int numberOfLevels,
			final DepartmentSelectListener l) {
		super(activity, treeStateManager, numberOfLevels, false);
		listener = l;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	
	/**
	 * The refresh makes the tree redraw so that getBackgroundDrawable picks up the new id; without
	 * a manager only the field changes.
	 */
	public void setSelectedDept(final String selectedId) {
		selectedDeptId = selectedId;
		if(getManager() != null) {
			getManager().refresh();
		}
	}
	
	public void collapseUnselected(final String parentDept, final ArrayList<Department> children) {
		try {
			
			if(getManager() != null && parentDept != null) {
				// Each visible row whose DeptID is not among children has its subtree collapsed;
				// parentDept only gates the loop and is never compared.
				for(int i = 0; i < getCount(); i++) {
					final Department treeNode = getTreeNodeInfo(i).getId();
					final String deptID = treeNode.DeptID + "";
					if(!containsDept(deptID, children)) {
						getManager().collapseChildren(getTreeId(i));
					}
				}
			}
			if(getManager() != null) {
				getManager().refresh();
			}
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Linear scan matching on DeptID text; an empty list matches nothing, so every visible row
	 * would be collapsed.
	 */
	private boolean containsDept(final String deptID, final ArrayList<Department> children) {
		for(Department dept : children) {
			if(deptID.equals(dept.DeptID + "")) {
				return true;
			}
		}
		return false;
	}


	@Override
	public View getNewChildView(final RelativeLayout parent, final View convertView, final TreeNodeInfo<Department> treeNodeInfo) {
		// Inflates a fresh row on every call and does not reuse convertView; updateView then fills
		// in the name.
		final View viewLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.tree_view_item, null);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(final View view, final TreeNodeInfo<Department> treeNodeInfo) {
		final TextView descriptionView = (TextView) view.findViewById(R.id.tree_view_item_name);
		descriptionView.setText(treeNodeInfo.getId().Deptname);
		return view;
	}

	@Override
	public void handleItemClick(View view, Object id) {
		// The listener runs before the base click handling and before the highlight moves.
		Department dept = (Department)id;
		listener.onDepartmentSelected(dept);
		
		super.handleItemClick(view, id);
		setSelectedDept(dept.DeptID + "");
	}

	@Override
	public Drawable getBackgroundDrawable(TreeNodeInfo<Department> treeNodeInfo) {

		// With selectedDeptId "5", department 5 and every department whose ParentID is 5 get the
		// selected color, and all others are white.
		if(selectedDeptId != null 
				&& (selectedDeptId.equals(treeNodeInfo.getId().ParentID + "") || selectedDeptId.equals(treeNodeInfo.getId().DeptID + "") )) {
			return getActivity().getResources().getDrawable(R.color.workgroup_left_selected_color);
		} else {
			return getActivity().getResources().getDrawable(R.color.white);
		}

	}

}
