/*
 * An ImageView with no added behaviour.
 */
package com.cn.talvelor.pu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片浏览页中显示单张图片的控件
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	/**
	 * This is the constructor that layout inflation uses for views declared in XML.
	 */
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
