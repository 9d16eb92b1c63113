/*
 * Shows a grid of fixed search keywords. Tapping one starts an asynchronous AMap POI search for
 * that keyword, and a successful result opens SerachListActivity with the found items. The tapped
 * keyword is kept in the tag field so that onPoiSearched, which this fragment receives as the
 * search listener, can pass it on as both the title and tag extras.
 */
package com.cn.talvelor.pu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.SerachListActivity;
import com.cn.talvelor.pu.utils.ToastUtil;

/**
 * 周边搜索：点击分类搜索周边地点，结果在列表页显示
 */
public class Fragment4_ extends Fragment implements PoiSearch.OnPoiSearchListener {
	private static String[] tags = { "美食", "娱乐", "生活服务", "餐厅", "酒店",
			"商场", "电影院", "景点" };
	private GridView gv_rim;
	private String tag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hg_4_, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gv_rim = (GridView) getView().findViewById(R.id.gv_rim);
		gv_rim.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, tags));
		gv_rim.setOnItemClickListener(onItemClickListener);
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Overwritten on every tap, so if two searches are in flight the callback labels its
			// results with the latest keyword.
			tag = tags[position];
			PoiSearch poiSearch = new PoiSearch(getActivity(),
					new PoiSearch.Query(tag, "", ""));
			poiSearch.setOnPoiSearchListener(Fragment4_.this);
			poiSearch.searchPOIAsyn();
		}
	};

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (getActivity() == null) {
			return;
		}
		// Only rCode 0 with a non-null result counts as success. Any other outcome shows the
		// error_other text with the code appended.
		if (rCode == 0 && result != null) {
			Intent intent = new Intent(getActivity(), SerachListActivity.class);
			intent.putExtra("poiItems", result.getPois());
			intent.putExtra("title", tag);
			intent.putExtra("tag", tag);
			startActivity(intent);
		} else {
			ToastUtil.show(getActivity(), getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}
}
