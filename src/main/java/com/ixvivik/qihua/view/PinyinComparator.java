package com.ixvivik.qihua.view;

import java.util.Comparator;

/**
 * Orders contacts by the first letter of their pinyin: "@" first, "#" last, letters between.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		int r1 = rank(o1.sortLetters), r2 = rank(o2.sortLetters);
		if (r1 != r2) {
			return r1 < r2 ? -1 : 1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}

	private static int rank(String letters) {
		if ("@".equals(letters)) {
			return 0;
		}
		return "#".equals(letters) ? 2 : 1;
	}
}
