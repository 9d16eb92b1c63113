/*
 * 高德搜索 SDK（2.x 接口）中 PoiItem 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.core;

import java.io.Serializable;

/**
 * 一条 POI 搜索结果。调用方会把 ArrayList<PoiItem> 作为 Serializable 放进 Intent，
 * 所以这里只持有可序列化的字段。数据缺失的字符串一律是 ""，不是 null。
 */
public class PoiItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private final String tel;
	private final String typeDes;
	private final int distance;

	/**
	 * 由 PoiSearch 在读取数据集后创建；distance 是到数据集城市中心的距离（米）。
	 */
	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet,
			String tel, String typeDes, int distance) {
		this.poiId = nonNull(poiId);
		this.latLonPoint = latLonPoint;
		this.title = nonNull(title);
		this.snippet = nonNull(snippet);
		this.tel = nonNull(tel);
		this.typeDes = nonNull(typeDes);
		this.distance = distance;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getTitle() {
		return title;
	}

	/** 地址。 */
	public String getSnippet() {
		return snippet;
	}

	/** 电话；没有电话的地点返回 ""。 */
	public String getTel() {
		return tel;
	}

	public String getTypeDes() {
		return typeDes;
	}

	/** 到城市中心的大圆距离，单位米（四舍五入）。 */
	public int getDistance() {
		return distance;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
