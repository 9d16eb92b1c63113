/*
 * 高德搜索 SDK（2.x 接口）中 PoiResult 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * 一次 POI 关键字搜索的结果：命中的地点，按到城市中心的距离从近到远排列。
 */
public class PoiResult {

	private final ArrayList<PoiItem> pois;

	PoiResult(ArrayList<PoiItem> pois) {
		this.pois = pois == null ? new ArrayList<PoiItem>() : pois;
	}

	/** 命中的地点；没有命中时是空列表，不是 null。 */
	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
