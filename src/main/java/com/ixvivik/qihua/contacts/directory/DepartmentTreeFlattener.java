/*
 * Reorders a flat department list into depth-first tree order and stores each department's depth
 * in NODE, starting from departments whose ParentID is 0. Siblings must be contiguous in the
 * input, because a parent's children are read as one run beginning at the first index recorded for
 * that parent. flatten empties the caller's list and drops the reference to it, so it can be
 * called only once.
 */
package com.ixvivik.qihua.contacts.directory;

import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentTreeFlattener {

	private ArrayList<Department> departments = new ArrayList<>();

	// ParentID -> index of the first department with that parent
	private HashMap<Integer , Integer> parentIndexes = new HashMap<>();
	private ArrayList<Department> flattened = new ArrayList<>();

	public DepartmentTreeFlattener(
			ArrayList<Department> departments) {
		super();
		this.departments = departments;
	}

	public ArrayList<Department> flatten() {

		flattened.clear();

		int size = departments.size();

		for (int i = 0; i < size; ++i) {
			Department parent = departments.get(i);
			// Only the first index per parent is kept; for [A(parent 0), B(parent 0), C(parent 1)]
			// the map becomes {0:0, 1:2}.
			if (parentIndexes.get(parent.ParentID) == null)
				parentIndexes.put(parent.ParentID, i);
		}

		addChildren(0, 0);

		departments.clear();
		departments = null;

		return flattened;
	}

	// Depth-first walk that records each department's depth in NODE
	private void addChildren(int parentId, int level) {
		ArrayList<Department> children = childrenOf(parentId);

		for (Department child : children) {
			child.NODE = level;
			flattened.add(child);
			addChildren(child.DeptID, level + 1);
		}
	}

	// Children are expected to sit next to each other in the list
	private ArrayList<Department> childrenOf(int parentId) {
		ArrayList<Department> children = new ArrayList<>();
		if (parentIndexes.get(parentId) != null) {
			int startIndex = parentIndexes.get(parentId);

			int size = departments.size();
			for (int i = startIndex; i < size; ++i) {
				Department child = departments.get(i);

				// The run ends at the first department with a different parent, so a sibling
				// placed after another parent's block is never reached.
				if (parentId != child.ParentID) {
					break;
				} else {
					children.add(child);
				}

			}
		}

		return children;
	}

}
