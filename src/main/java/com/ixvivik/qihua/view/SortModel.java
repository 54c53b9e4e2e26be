/*
 * Contact entry holding a display name, its sort letter, a contacts id and its phone numbers.
 * Entries are ordered by sort letter, with "@" first and "#" last.
 */
package com.ixvivik.qihua.view;

import android.support.annotation.NonNull;

import com.ixvivik.qihua.enty.PhoneNumber;

import java.io.Serializable;
import java.util.ArrayList;

public class SortModel implements Serializable, Comparable<SortModel> {

	private static final long serialVersionUID = 4933299049724623803L;
	public String name;   //显示的数据
	public String sortLetters;  //显示数据拼音的首字母
	public String contacts_id;
	public ArrayList<PhoneNumber> numberList;
	public boolean isExpanded;
	public SortModel() {
		super();
		numberList=new ArrayList<>();
	}

	@Override
	public int compareTo(@NonNull SortModel sortModel) {
		// "@" against "A" gives -1, "#" against "B" gives 1, and "A" against "C" falls through to
		// plain string comparison.
		if (this.sortLetters.equals(sortModel.sortLetters)){
			return 0;
		}else if (this.sortLetters.equals("@")||sortModel.sortLetters.equals("#")){
			return -1;
		}else if (this.sortLetters.equals("#")||sortModel.sortLetters.equals("@")){
			return 1;
		}else {
			return this.sortLetters.compareTo(sortModel.sortLetters);
		}
	}
}
