/*
 * 高德搜索 SDK（2.x 接口）中 Hotel 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 酒店类地点的深度信息。数据里缺的字符串一律返回 ""。
 */
public class Hotel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Photo> photos;
	private final String serviceRating;
	private final String environmentRating;
	private final String healthRating;
	private final String addition;
	private final String star;
	private final String lowestPrice;
	private final String rating;
	private final String intro;
	private final String traffic;

	Hotel(List<Photo> photos, String serviceRating, String environmentRating, String healthRating,
			String addition, String star, String lowestPrice, String rating, String intro, String traffic) {
		this.photos = photos == null ? new ArrayList<Photo>() : new ArrayList<Photo>(photos);
		this.serviceRating = nonNull(serviceRating);
		this.environmentRating = nonNull(environmentRating);
		this.healthRating = nonNull(healthRating);
		this.addition = nonNull(addition);
		this.star = nonNull(star);
		this.lowestPrice = nonNull(lowestPrice);
		this.rating = nonNull(rating);
		this.intro = nonNull(intro);
		this.traffic = nonNull(traffic);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** 照片列表（ArrayList，可直接作为 Serializable 传递）；没有照片时为空列表。 */
	public List<Photo> getPhotos() {
		return photos;
	}

	public String getServiceRating() {
		return serviceRating;
	}

	public String getEnvironmentRating() {
		return environmentRating;
	}

	/** 卫生评分。 */
	public String getHealthRating() {
		return healthRating;
	}

	/** 酒店服务，用 "|" 分隔，如 "免费WiFi|停车场|早餐"。 */
	public String getAddition() {
		return addition;
	}

	/** 星级，"2" 到 "5"。 */
	public String getStar() {
		return star;
	}

	/** 最低房价（元），如 "358"。 */
	public String getLowestPrice() {
		return lowestPrice;
	}

	/** 总评分，十进制小数字符串，如 "4.5"。 */
	public String getRating() {
		return rating;
	}

	public String getIntro() {
		return intro;
	}

	/** 交通信息。 */
	public String getTraffic() {
		return traffic;
	}
}
