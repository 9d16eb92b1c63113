/*
 * Pages through a list of place photos passed as a serializable extra, using a ViewPager whose
 * images are cached in memory and on disc, and keeps a 1-based current/total counter in step with
 * the selected page.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.services.poisearch.Photo;
import com.cn.talvelor.pu.adapter.MyViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：左右滑动查看地点的图片，显示"当前/总数"
 */
public class PicDetailActivity extends Activity {

	private ViewPager pager;
	private TextView tv_title, tv_title2, tv_count;
	private List<Photo> photos;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_count = (TextView) findViewById(R.id.tv_count);
		pager = (ViewPager) findViewById(R.id.pager);
		tv_title.setText("图片");
		tv_title2.setVisibility(View.GONE);
		// 没有图片时不传photos
		photos = (List<Photo>) getIntent().getSerializableExtra("photos");
		// A missing extra becomes an empty list so the adapter and counter still work.
		if (photos == null) {
			photos = new ArrayList<Photo>();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();
		pager.setAdapter(new MyViewPagerAdapter(this, photos, getLayoutInflater(),
				ImageLoader.getInstance(), options));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCount(position);
			}
		});
		// onPageSelected does not fire for the first page shown, so the counter is set once here.
		showCount(0);
	}

	private void showCount(int position) {
		// Position counts from 0, so index 2 of 5 photos shows 3/5; an empty list shows 0/0
		// instead of 1/0.
		tv_count.setText(photos.size() == 0 ? "0/0" : (position + 1) + "/" + photos.size());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
