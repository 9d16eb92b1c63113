/*
 * 高德搜索 SDK（2.x 接口）中 Groupbuy 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import java.io.Serializable;

/**
 * 一条团购信息。
 */
public class Groupbuy implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String detail;

	Groupbuy(String detail) {
		this.detail = detail == null ? "" : detail;
	}

	/** 团购信息的文字说明。 */
	public String getDetail() {
		return detail;
	}
}
