package com.ixvivik.qihua.view;

/**
 * Row click of the list dialogs (DialogList, BottomSslideDialog). index is the 0-based row.
 */
public interface DialogOnitem {
	void onItemClickListener(int index);
}
