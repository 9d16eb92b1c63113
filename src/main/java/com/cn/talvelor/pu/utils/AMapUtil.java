/*
 * Formats epoch milliseconds in the default time zone, creating a new formatter per call so no
 * formatter is shared between threads.
 */
package com.cn.talvelor.pu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class AMapUtil {

	/** 毫秒数转为"yyyy-MM-dd HH:mm:ss" */
	public static String convertToTime(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(time));
	}
}
