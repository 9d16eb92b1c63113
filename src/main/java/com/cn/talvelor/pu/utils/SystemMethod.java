/*
 * Converts dp to pixels with the screen density, adding 0.5 so positive results round to the
 * nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.cn.talvelor.pu.utils;

import android.content.Context;

/**
 * 单位换算
 */
public class SystemMethod {

	/** dp转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
