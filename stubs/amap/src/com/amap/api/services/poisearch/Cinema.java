/*
 * 高德搜索 SDK（2.x 接口）中 Cinema 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电影院的深度信息。
 */
public class Cinema implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Photo> photos;
	private final String rating;
	private final String intro;

	Cinema(List<Photo> photos, String rating, String intro) {
		this.photos = photos == null ? new ArrayList<Photo>() : new ArrayList<Photo>(photos);
		this.rating = rating == null ? "" : rating;
		this.intro = intro == null ? "" : intro;
	}

	/** 照片列表（ArrayList，可直接作为 Serializable 传递）；没有照片时为空列表。 */
	public List<Photo> getPhotos() {
		return photos;
	}

	/** 评分，十进制小数字符串，如 "4.5"；没有时为 ""。 */
	public String getRating() {
		return rating;
	}

	public String getIntro() {
		return intro;
	}
}
