/*
 * Callback through which DepartmentTreeAdapter reports a tapped department.
 */
package com.ixvivik.qihua.contacts;

import com.ixvivik.qihua.enty.Department;

public interface DepartmentSelectListener {

	void onDepartmentSelected(Department dept);
	
}
