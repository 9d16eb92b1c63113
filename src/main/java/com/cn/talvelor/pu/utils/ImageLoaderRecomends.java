/*
 * Each instance builds one options object, with memory and disc caching, that every DisplayImage
 * call reuses.
 */
package com.cn.talvelor.pu.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表图片异步加载，交给Universal Image Loader（在MyApplication中初始化）完成，带内存和磁盘缓存
 */
public class ImageLoaderRecomends {

	private DisplayImageOptions options;

	public ImageLoaderRecomends(Context context) {
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Loads asynchronously; the view is filled when the image arrives from memory, disc or
		// network.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
