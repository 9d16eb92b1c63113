/*
 * 高德搜索 SDK（2.x 接口）中 PoiItemDetail 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * POI 详情：基本信息加上团购、优惠和深度信息。
 * 只有餐饮、酒店、电影院、景点有深度信息；其余地点 getDeepType() 返回 null。
 */
public class PoiItemDetail extends PoiItem {

	private static final long serialVersionUID = 1L;

	/** 深度信息的种类。 */
	public enum DeepType {
		UNKNOWN, DINING, HOTEL, CINEMA, SCENIC
	}

	private final ArrayList<Groupbuy> groupbuys;
	private final ArrayList<Discount> discounts;
	private final DeepType deepType;
	private final Dining dining;
	private final Hotel hotel;
	private final Cinema cinema;
	private final Scenic scenic;

	/**
	 * deepInfo 必须与 deepType 对应（DINING 对应 Dining，依此类推）；没有深度信息时两者都为 null。
	 */
	PoiItemDetail(String poiId, LatLonPoint latLonPoint, String title, String snippet, String tel,
			String typeDes, int distance, List<Groupbuy> groupbuys, List<Discount> discounts,
			DeepType deepType, Object deepInfo) {
		super(poiId, latLonPoint, title, snippet, tel, typeDes, distance);
		this.groupbuys = groupbuys == null ? new ArrayList<Groupbuy>() : new ArrayList<Groupbuy>(groupbuys);
		this.discounts = discounts == null ? new ArrayList<Discount>() : new ArrayList<Discount>(discounts);
		this.deepType = deepType;
		this.dining = deepType == DeepType.DINING ? (Dining) deepInfo : null;
		this.hotel = deepType == DeepType.HOTEL ? (Hotel) deepInfo : null;
		this.cinema = deepType == DeepType.CINEMA ? (Cinema) deepInfo : null;
		this.scenic = deepType == DeepType.SCENIC ? (Scenic) deepInfo : null;
	}

	/** 团购列表；没有团购时为空列表。 */
	public List<Groupbuy> getGroupbuys() {
		return groupbuys;
	}

	/** 优惠列表；没有优惠时为空列表。 */
	public List<Discount> getDiscounts() {
		return discounts;
	}

	/** 深度信息种类；没有深度信息的地点（如只属娱乐、生活服务、商场的地点）返回 null。 */
	public DeepType getDeepType() {
		return deepType;
	}

	/** 餐饮深度信息；深度类型不是 DINING 时为 null。 */
	public Dining getDining() {
		return dining;
	}

	/** 酒店深度信息；深度类型不是 HOTEL 时为 null。 */
	public Hotel getHotel() {
		return hotel;
	}

	/** 电影院深度信息；深度类型不是 CINEMA 时为 null。 */
	public Cinema getCinema() {
		return cinema;
	}

	/** 景点深度信息；深度类型不是 SCENIC 时为 null。 */
	public Scenic getScenic() {
		return scenic;
	}
}
