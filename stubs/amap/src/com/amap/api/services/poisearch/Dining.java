/*
 * 高德搜索 SDK（2.x 接口）中 Dining 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 餐饮类地点的深度信息。数据里缺的字符串一律返回 ""。
 */
public class Dining implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Photo> photos;
	private final String serviceRating;
	private final String environmentRating;
	private final String tasteRating;
	private final String tag;
	private final String opentime;
	private final String cost;
	private final String rating;
	private final String intro;
	private final String recommend;

	Dining(List<Photo> photos, String serviceRating, String environmentRating, String tasteRating,
			String tag, String opentime, String cost, String rating, String intro, String recommend) {
		this.photos = photos == null ? new ArrayList<Photo>() : new ArrayList<Photo>(photos);
		this.serviceRating = nonNull(serviceRating);
		this.environmentRating = nonNull(environmentRating);
		this.tasteRating = nonNull(tasteRating);
		this.tag = nonNull(tag);
		this.opentime = nonNull(opentime);
		this.cost = nonNull(cost);
		this.rating = nonNull(rating);
		this.intro = nonNull(intro);
		this.recommend = nonNull(recommend);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** 照片列表（ArrayList，可直接作为 Serializable 传递）；没有照片时为空列表。 */
	public List<Photo> getPhotos() {
		return photos;
	}

	/** 服务评分，如 "4.0"。 */
	public String getServiceRating() {
		return serviceRating;
	}

	/** 环境评分，如 "3.5"。 */
	public String getEnvironmentRating() {
		return environmentRating;
	}

	/** 口味评分，如 "4.5"。 */
	public String getTasteRating() {
		return tasteRating;
	}

	/** 特色标签，用 "|" 分隔，如 "川菜|火锅"。 */
	public String getTag() {
		return tag;
	}

	/** 营业时间，如 "10:00-22:00"。 */
	public String getOpentime() {
		return opentime;
	}

	/** 人均消费（元），如 "85"。 */
	public String getCost() {
		return cost;
	}

	/** 总评分，十进制小数字符串，如 "4.5"。 */
	public String getRating() {
		return rating;
	}

	public String getIntro() {
		return intro;
	}

	/** 推荐菜。 */
	public String getRecommend() {
		return recommend;
	}
}
