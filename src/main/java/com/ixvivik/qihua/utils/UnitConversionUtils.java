/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;

public class UnitConversionUtils {
	public static int dip2px(Context context, float dpValue) {   
		int pxValue = 0;
		if (context != null) {
			// 获取当前手机的像素密度（1个dp对应几个px）  
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds instead of truncating: 10 dp at density 2.75 gives 28.
			pxValue = (int) (dpValue * scale + 0.5f); 
			
		}
		return pxValue;
	}  

}
