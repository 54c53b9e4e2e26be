/*
 * Callback for clicks on views inside child rows of a grouped list, identified by group and child
 * position plus a type code.
 */
package com.ixvivik.qihua.utils;

import android.view.View;

/**
 * 列表中子控件的点击回调；type 1 = 拍照格，2 = 选中状态改变。
 */
public interface MyOnClickListener {

	void onClick(View view, int groupPosition, int childPosition, int type);
}
