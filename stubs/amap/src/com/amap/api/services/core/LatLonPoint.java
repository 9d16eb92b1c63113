/*
 * 高德搜索 SDK（2.x 接口）中 LatLonPoint 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.core;

import java.io.Serializable;

/**
 * 经纬度坐标点（纬度在前，经度在后）。
 */
public class LatLonPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
