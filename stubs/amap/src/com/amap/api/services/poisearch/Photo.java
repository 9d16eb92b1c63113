/*
 * 高德搜索 SDK（2.x 接口）中 Photo 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import java.io.Serializable;

/**
 * 一张 POI 照片。url 是搜索时的后台地址加上数据集里的相对路径，
 * 例如 http://203.0.113.10:8099/poi/food1.png。
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String url;

	Photo(String title, String url) {
		this.title = title == null ? "" : title;
		this.url = url == null ? "" : url;
	}

	/** 照片说明，例如“大堂”；数据里没有时为 ""。 */
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
