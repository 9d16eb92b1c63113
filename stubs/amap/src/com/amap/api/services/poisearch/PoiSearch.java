/*
 * 高德搜索 SDK（2.x 接口）中 PoiSearch 的替身：不连高德服务器，
 * 在随包附带的 POI 数据集（/amap/pois.json）上做真实搜索。
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POI 搜索。关键字搜索和详情搜索都在后台线程里做，结果通过监听器在主线程回调，rCode 为 0 表示成功。
 * 数据集只有一个城市，所以 Query 里的城市参数不起作用。
 */
public class PoiSearch {

	/** 数据集在 classpath 上的位置。 */
	private static final String DATA_RESOURCE = "/amap/pois.json";
	/** 照片后台地址的系统属性名和默认值（测试会把它指向本地服务器）。 */
	private static final String SERVER_PROPERTY = "pu.server";
	private static final String DEFAULT_SERVER = "http://203.0.113.10:8099";
	/** 地球平均半径（米），用于半正矢公式。 */
	private static final double EARTH_RADIUS_METRES = 6371000.0;
	/** 成功的返回码（2.x 接口的约定）。 */
	private static final int CODE_OK = 0;

	/** 已加载的数据集；只加载一次，加载成功后缓存。 */
	private static DataSet cachedData;

	private final Query query;
	private volatile OnPoiSearchListener listener;

	/**
	 * @param context 只为与原接口一致而保留，替身不使用它
	 * @param query   关键字搜索的条件；只做详情搜索时可以是空条件
	 */
	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 按 Query 异步搜索。命中条件：关键字为空，或等于某个分类标签，或包含在名称或类型描述里；
	 * 并且（分类不为空时）分类等于某个分类标签或包含在类型描述里。结果按距离从近到远排列。
	 */
	public void searchPOIAsyn() {
		final OnPoiSearchListener target = listener;
		if (target == null) {
			return;
		}
		// 数据在调用线程上加载，加载失败时异常直接抛给调用方
		final DataSet data = loadData();
		final String keyword = query == null ? "" : trim(query.query);
		final String ctgr = query == null ? "" : trim(query.ctgr);
		// Searches the bundled dataset on a new daemon thread for each call, where the AMap SDK
		// sends the query to its web service.
		runInBackground(new Runnable() {
			@Override
			public void run() {
				ArrayList<PoiItem> items = new ArrayList<PoiItem>();
				// data.places 已按距离排好序，这里只做过滤，顺序不变
				for (Place place : data.places) {
					if (matches(place, keyword, ctgr)) {
						items.add(new PoiItem(place.id, place.point, place.title, place.address,
								place.tel, place.typeDes, place.distance));
					}
				}
				final PoiResult result = new PoiResult(items);
				postToMain(new Runnable() {
					@Override
					public void run() {
						// The result code here is always 0, unlike the SDK, which reports network
						// and key failures with non-zero codes, so callers' error branches never
						// run with this stub.
						target.onPoiSearched(result, CODE_OK);
					}
				});
			}
		});
	}

	/**
	 * 按 POI 编号异步查详情。已知编号回调完整详情，未知编号回调 null，rCode 都是 0。
	 */
	public void searchPOIDetailAsyn(final String poiId) {
		final OnPoiSearchListener target = listener;
		if (target == null) {
			return;
		}
		final DataSet data = loadData();
		// 照片地址在搜索时读取后台地址
		final String server = serverAddress();
		runInBackground(new Runnable() {
			@Override
			public void run() {
				Place place = poiId == null ? null : data.byId.get(poiId);
				final PoiItemDetail detail;
				try {
					detail = place == null ? null : buildDetail(place, server);
				} catch (JSONException e) {
					// 加载时已校验过每个地点，这里不应发生
					throw new IllegalStateException("AMap stand-in: bad POI data for " + poiId, e);
				}
				postToMain(new Runnable() {
					@Override
					public void run() {
						target.onPoiItemDetailSearched(detail, CODE_OK);
					}
				});
			}
		});
	}

	/**
	 * 搜索条件。
	 */
	public static class Query {

		private final String query;
		private final String ctgr;
		private final String city;

		/**
		 * @param query 关键字，"" 表示不限
		 * @param ctgr  分类，"" 表示不限
		 * @param city  城市；数据集只有一个城市，忽略
		 */
		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			// The city is stored but never read, whereas in the AMap SDK it limits the search to
			// that city.
			this.city = city;
		}
	}

	/**
	 * 搜索结果监听器，两个方法都在主线程调用。
	 */
	public interface OnPoiSearchListener {

		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	// ---------------------------------------------------------------- 搜索辅助

	private static boolean matches(Place place, String keyword, String ctgr) {
		boolean keywordOk = keyword.length() == 0 || place.tags.contains(keyword)
				|| place.title.contains(keyword) || place.typeDes.contains(keyword);
		boolean ctgrOk = ctgr.length() == 0 || place.tags.contains(ctgr)
				|| place.typeDes.contains(ctgr);
		return keywordOk && ctgrOk;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** 后台地址，去掉末尾的 "/"。 */
	private static String serverAddress() {
		// Photo URLs are built on the pu.server host rather than on AMap's own image servers.
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}

	private static void runInBackground(Runnable task) {
		Thread thread = new Thread(task, "amap-poisearch");
		thread.setDaemon(true);
		thread.start();
	}

	private static void postToMain(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	/**
	 * 由数据集里的一个地点生成详情对象。每次都生成新对象，照片地址用传入的后台地址拼接。
	 */
	private static PoiItemDetail buildDetail(Place place, String server) throws JSONException {
		JSONObject raw = place.raw;
		List<Groupbuy> groupbuys = new ArrayList<Groupbuy>();
		JSONArray gbArray = raw.optJSONArray("groupbuys");
		if (gbArray != null) {
			for (int i = 0; i < gbArray.length(); i++) {
				groupbuys.add(new Groupbuy(requireString(gbArray.getJSONObject(i), "detail")));
			}
		}
		List<Discount> discounts = new ArrayList<Discount>();
		JSONArray dcArray = raw.optJSONArray("discounts");
		if (dcArray != null) {
			for (int i = 0; i < dcArray.length(); i++) {
				discounts.add(new Discount(requireString(dcArray.getJSONObject(i), "detail")));
			}
		}

		PoiItemDetail.DeepType deepType = null;
		Object deepInfo = null;
		JSONObject deep = raw.optJSONObject("deep");
		if (deep != null) {
			String type = requireString(deep, "type");
			try {
				deepType = PoiItemDetail.DeepType.valueOf(type);
			} catch (IllegalArgumentException e) {
				throw new JSONException("unknown deep type \"" + type + "\"");
			}
			List<Photo> photos = readPhotos(deep, server);
			switch (deepType) {
			case DINING:
				deepInfo = new Dining(photos, rating(deep, "serviceRating"),
						rating(deep, "environmentRating"), rating(deep, "tasteRating"),
						text(deep, "tag"), text(deep, "opentime"), text(deep, "cost"),
						rating(deep, "rating"), text(deep, "intro"), text(deep, "recommend"));
				break;
			case HOTEL:
				deepInfo = new Hotel(photos, rating(deep, "serviceRating"),
						rating(deep, "environmentRating"), rating(deep, "healthRating"),
						text(deep, "addition"), text(deep, "star"), text(deep, "lowestPrice"),
						rating(deep, "rating"), text(deep, "intro"), text(deep, "traffic"));
				break;
			case CINEMA:
				deepInfo = new Cinema(photos, rating(deep, "rating"), text(deep, "intro"));
				break;
			case SCENIC:
				deepInfo = new Scenic(photos, rating(deep, "rating"), text(deep, "intro"));
				break;
			default:
				// UNKNOWN：有深度类型但没有深度内容
				break;
			}
		}
		return new PoiItemDetail(place.id, place.point, place.title, place.address, place.tel,
				place.typeDes, place.distance, groupbuys, discounts, deepType, deepInfo);
	}

	private static List<Photo> readPhotos(JSONObject deep, String server) throws JSONException {
		List<Photo> photos = new ArrayList<Photo>();
		JSONArray array = deep.optJSONArray("photos");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject photo = array.getJSONObject(i);
				String path = requireString(photo, "path");
				while (path.startsWith("/")) {
					path = path.substring(1);
				}
				photos.add(new Photo(text(photo, "title"), server + "/" + path));
			}
		}
		return photos;
	}

	/** 可选文字字段：缺失或为 null 时返回 ""。 */
	private static String text(JSONObject object, String key) {
		return object.isNull(key) ? "" : object.optString(key, "");
	}

	/** 可选评分字段：缺失时返回 ""，有值时必须是合法的十进制数（调用方用 new BigDecimal 解析）。 */
	private static String rating(JSONObject object, String key) throws JSONException {
		String value = text(object, key).trim();
		if (value.length() > 0) {
			try {
				new BigDecimal(value);
			} catch (NumberFormatException e) {
				throw new JSONException(key + " \"" + value + "\" is not a decimal number");
			}
		}
		return value;
	}

	/** 必填文字字段。 */
	private static String requireString(JSONObject object, String key) throws JSONException {
		if (object.isNull(key)) {
			throw new JSONException("missing \"" + key + "\"");
		}
		return object.getString(key);
	}

	// ---------------------------------------------------------------- 数据加载

	/** 取缓存的数据集；第一次调用时从 classpath 读入并校验。失败抛 IllegalStateException。 */
	private static synchronized DataSet loadData() {
		if (cachedData == null) {
			cachedData = readDataSet();
		}
		return cachedData;
	}

	private static DataSet readDataSet() {
		InputStream in = PoiSearch.class.getResourceAsStream(DATA_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("AMap stand-in: POI data " + DATA_RESOURCE
					+ " not found on the classpath (it comes from stubs/amap/data/amap/pois.json)");
		}
		String json;
		try {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				json = new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("AMap stand-in: cannot read POI data " + DATA_RESOURCE
					+ ": " + e.getMessage(), e);
		}

		String currentId = null;
		try {
			JSONObject root = new JSONObject(json);
			JSONObject centreJson = root.getJSONObject("centre");
			LatLonPoint centre = new LatLonPoint(centreJson.getDouble("lat"), centreJson.getDouble("lon"));
			JSONArray poiArray = root.getJSONArray("pois");
			List<Place> places = new ArrayList<Place>();
			Map<String, Place> byId = new HashMap<String, Place>();
			for (int i = 0; i < poiArray.length(); i++) {
				JSONObject raw = poiArray.getJSONObject(i);
				currentId = "#" + i;
				String id = requireString(raw, "id");
				currentId = id;
				LatLonPoint point = new LatLonPoint(raw.getDouble("lat"), raw.getDouble("lon"));
				JSONArray tagArray = raw.getJSONArray("tags");
				List<String> tags = new ArrayList<String>();
				for (int t = 0; t < tagArray.length(); t++) {
					tags.add(tagArray.getString(t));
				}
				Place place = new Place(raw, id, requireString(raw, "title"), text(raw, "address"),
						text(raw, "tel"), text(raw, "typeDes"), point, tags, distance(centre, point));
				if (byId.put(id, place) != null) {
					throw new JSONException("duplicate id");
				}
				// 先完整生成一次详情，数据有错就在加载时暴露出来
				buildDetail(place, "");
				places.add(place);
			}
			currentId = null;
			// 按距离排序（稳定排序，距离相同保持数据顺序），搜索时只需按序过滤
			Collections.sort(places, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return a.distance < b.distance ? -1 : (a.distance == b.distance ? 0 : 1);
				}
			});
			return new DataSet(Collections.unmodifiableList(places), Collections.unmodifiableMap(byId));
		} catch (JSONException e) {
			throw new IllegalStateException("AMap stand-in: malformed POI data " + DATA_RESOURCE
					+ (currentId == null ? "" : " at POI " + currentId) + ": " + e.getMessage(), e);
		}
	}

	/** 两点间的大圆距离（半正矢公式），单位米，四舍五入。 */
	private static int distance(LatLonPoint from, LatLonPoint to) {
		double lat1 = Math.toRadians(from.getLatitude());
		double lat2 = Math.toRadians(to.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (int) Math.round(EARTH_RADIUS_METRES * c);
	}

	/** 加载后的数据集：按距离排好序的地点和按编号的索引。加载后不再修改。 */
	private static final class DataSet {
		final List<Place> places;
		final Map<String, Place> byId;

		DataSet(List<Place> places, Map<String, Place> byId) {
			this.places = places;
			this.byId = byId;
		}
	}

	/** 数据集里的一个地点；raw 保留原始 JSON，用来在每次详情搜索时生成新的详情对象。 */
	private static final class Place {
		final JSONObject raw;
		final String id;
		final String title;
		final String address;
		final String tel;
		final String typeDes;
		final LatLonPoint point;
		final List<String> tags;
		final int distance;

		Place(JSONObject raw, String id, String title, String address, String tel, String typeDes,
				LatLonPoint point, List<String> tags, int distance) {
			this.raw = raw;
			this.id = id;
			this.title = title;
			this.address = address;
			this.tel = tel;
			this.typeDes = typeDes;
			this.point = point;
			this.tags = tags;
			this.distance = distance;
		}
	}
}
