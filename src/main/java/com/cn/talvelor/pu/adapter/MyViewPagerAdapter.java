/*
 * Pages through a list of Photo objects, inflating one pro_imageshow page per position and loading
 * its URL into a PhotoView with the supplied ImageLoader and DisplayImageOptions. Each page's
 * layout view is also the key that instantiateItem returns, so isViewFromObject compares by
 * identity and destroyItem removes that same view from the container. A progress spinner is shown
 * while the image loads and is hidden when loading completes or fails.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.amap.api.services.poisearch.Photo;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.utils.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

	private List<Photo> photos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	private Context mContext;

	public MyViewPagerAdapter(Context mContext,List<Photo> photos, LayoutInflater mInflater, ImageLoader imageLoader,
			DisplayImageOptions options) {
		// initialization
		this.photos = photos;
		this.mContext = mContext;
		inflater = mInflater;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() { // 获得size
		return photos.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {

		// attachToRoot is false, so the container's layout params are applied without adding the
		// view; it is added to the container explicitly at index 0 further down.
		View imageLayout = inflater.inflate(R.layout.pro_imageshow, container, false);

		final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

		// 异步加载图片
		String imgUrl = photos.get(position).getUrl();
		// photoView and spinner are final so that the anonymous listener can reach them when the
		// loading callbacks fire.
		imageLoader.displayImage(imgUrl, photoView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The switch has only a default branch, so every failure type hides the spinner in
				// the same way.
				switch (failReason.getType()) {
				default:
					spinner.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});

		container.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		 container.removeView((View) object);
	}
}
