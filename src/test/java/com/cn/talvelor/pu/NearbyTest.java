/*
 * Drives the nearby-search tab end to end. Picking a category opens a result list whose rows can
 * dial or open a map, and tapping a row opens a detail screen whose fields, rating and photos
 * depend on the kind of place. setUp leaves main on the fourth tab, which category needs because
 * it reads gv_rim from that page. category and place do the navigation and wait for background
 * loading. The static helpers check rows, visibility, stars and the photo intent passed to the
 * picture screen.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static com.cn.talvelor.pu.TestSupport.next;
import static com.cn.talvelor.pu.TestSupport.text;
import static com.cn.talvelor.pu.TestSupport.waitFor;
import static com.cn.talvelor.pu.TestSupport.waitForVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.Photo;
import com.cn.talvelor.pu.activity.LocationMapActivity;
import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.PicDetailActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.SearchListDetailActivity;
import com.cn.talvelor.pu.activity.SerachListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fourth bottom tab is clicked.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom_4);
	}

	@Test
	public void categoryListsPlacesDialsAndOpensMap() {
		SerachListActivity list = category("美食");
		assertEquals("美食", text(list, R.id.tv_title));
		ListView lv = (ListView) list.findViewById(R.id.lv_serach);
		// The food category has four places. The first row has no phone number, so it covers the
		// grey, non-dialling state.
		assertEquals(4, lv.getCount());
		View none = lv.getChildAt(0), tea = lv.getChildAt(1);
		assertRow(none, "春熙抄手(春熙路店)", "1180米", "锦江区春熙路南段6号", "");
		assertRow(tea, "悦来茶馆(宽窄巷子店)", "1284米", "青羊区宽巷子22号", "028-86001005");
		assertRow(lv.getChildAt(2), "蜀香阁川菜馆(青华路店)", "2761米", "青羊区青华路12号", "028-86001001");

		// 有电话：拨本行的号码（不是最后绑定那一行的）
		assertEquals(View.VISIBLE, tea.findViewById(R.id.iv_phone).getVisibility());
		// The second row is clicked, so a handler that kept the number of the last bound row would
		// dial the wrong number here.
		tea.findViewById(R.id.layout_phone).performClick();
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://028-86001005", dial.getDataString());
		// 无电话：灰色图标与文字，点了不拨号
		assertGrey(none);
		none.findViewById(R.id.layout_phone).performClick();
		// getNextStartedActivity removes the intent it returns, so null here means the click on
		// the phoneless row started nothing new.
		assertNull(shadowOf(list).getNextStartedActivity());
		// 列表复用有电话的行显示无电话的地点
		View reused = lv.getAdapter().getView(0, tea, lv);
		assertGrey(reused);
		reused.findViewById(R.id.layout_phone).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		lv.getChildAt(2).findViewById(R.id.layout_map).performClick();
		LocationMapActivity map = next(list, LocationMapActivity.class);
		assertEquals("蜀香阁川菜馆(青华路店)", text(map, R.id.tv_title));
		assertEquals("地址：青羊区青华路12号", text(map, R.id.tv_address));
		// The map screen prints latitude then longitude with four decimals, separated by two
		// spaces.
		assertEquals("纬度：30.6652  经度：104.0385", text(map, R.id.tv_content));
	}

	@Test
	public void placeDetailShowsDiningInfoAndFirstPhoto() {
		final SearchListDetailActivity detail = place(category("美食"), "蜀香阁川菜馆(青华路店)");
		// The loading dialog must already be dismissed once layout_1 is visible.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("蜀香阁川菜馆", text(detail, R.id.tv_title));
		assertEquals("青羊区青华路12号", text(detail, R.id.tv_address));
		assertEquals("028-86001001", text(detail, R.id.tv_phone));
		assertEquals("口味 4.5     服务 4.0     环境 3.5", text(detail, R.id.tv_yinxiang));
		assertEquals("川菜  家常菜", text(detail, R.id.tv_service));
		assertEquals("10:00-22:00", text(detail, R.id.tv_time));
		assertEquals("人均:￥85", text(detail, R.id.tv_pay));
		assertEquals("麻婆豆腐|回锅肉|水煮鱼", text(detail, R.id.tv_recommend));
		assertEquals("老字号川菜馆，麻婆豆腐做法地道，店堂宽敞。", text(detail, R.id.tv_intro));
		assertShown(detail, R.id.layout_yinxiang, R.id.layout_service, R.id.layout_time,
				R.id.layout_recommend, R.id.layout_intro, R.id.layout_phone);
		assertStars(detail, 5);
		assertEquals("3 张", text(detail, R.id.pic_size));
		// The first photo loads in the background. iv_loading turning GONE marks that it has
		// finished, and only then must iv_pic hold a real bitmap.
		waitFor("第一张照片", new TestSupport.Condition() {
			public boolean holds() {
				return detail.findViewById(R.id.iv_loading).getVisibility() == View.GONE;
			}
		});
		BitmapDrawable pic = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_pic)).getDrawable();
		assertNotNull(pic.getBitmap());
	}

	@Test
	public void photoPagesThroughPlacePhotos() {
		SearchListDetailActivity detail = place(category("美食"), "蜀香阁川菜馆(青华路店)");
		PicDetailActivity pics = assertPhotos(detail, "food1.png", "food2.png", "food3.png");
		final ViewPager pager = (ViewPager) pics.findViewById(R.id.pager);
		// There is one pager page per photo, and the counter is one-based, so item 1 reads 2/3.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("2/3", text(pics, R.id.tv_count));
		pager.setCurrentItem(2);
		assertEquals("3/3", text(pics, R.id.tv_count));
		// 各页从后台取到照片（占位图不是位图），加载圈隐藏
		waitFor("照片", new TestSupport.Condition() {
			public boolean holds() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					if (!(((ImageView) page.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable)
							|| page.findViewById(R.id.loading).getVisibility() != View.GONE) {
						return false;
					}
				}
				// With no children the loop passes trivially, so at least two attached pages are
				// required before the check counts as done.
				return pager.getChildCount() > 1;
			}
		});
	}

	@Test
	public void detailOfEachKind() {
		// 酒店（无电话）：印象、服务、星级、交通
		SearchListDetailActivity hotel = place(category("酒店"), "如意快捷酒店(春熙路店)");
		assertEquals("如意快捷酒店", text(hotel, R.id.tv_title));
		// The hotel has no number, so on the detail screen the whole phone row is hidden rather
		// than greyed as in the list.
		assertEquals(View.GONE, hotel.findViewById(R.id.layout_phone).getVisibility());
		assertEquals("客户印象", text(hotel, R.id.tv_yinxiang_title));
		assertEquals("健康指数 4.0     服务态度4.0     环境 3.5", text(hotel, R.id.tv_yinxiang));
		assertEquals("酒店服务", text(hotel, R.id.tv_service_title));
		assertEquals("免费WiFi   24小时热水", text(hotel, R.id.tv_service));
		assertEquals("二星级酒店", text(hotel, R.id.tv_pay));
		assertEquals("酒店简介", text(hotel, R.id.tv_intro_title));
		assertEquals("距地铁3号线春熙路站约200米", text(hotel, R.id.tv_traffic));
		assertShown(hotel, R.id.layout_yinxiang, R.id.layout_service, R.id.layout_intro, R.id.layout_traffic);
		assertStars(hotel, 4);
		assertPhotos(hotel, "hotel5.png", "hotel6.png");

		SearchListDetailActivity cinema = place(category("电影院"), "星光影城(春熙路店)");
		assertEquals("电影院简介", text(cinema, R.id.tv_intro_title));
		assertEquals("8个影厅，含一个IMAX巨幕厅。", text(cinema, R.id.tv_intro));
		assertStars(cinema, 5);
		assertPhotos(cinema, "cinema1.png", "cinema2.png");

		SearchListDetailActivity scenic = place(category("景点"), "宽窄巷子");
		assertEquals("由宽巷子、窄巷子和井巷子组成的清代古街区。", text(scenic, R.id.tv_intro));
		assertStars(scenic, 4);
		assertPhotos(scenic, "scenic6.png", "scenic7.png");

		// 没有深度信息：占位图，无照片、无评分
		SearchListDetailActivity ktv = place(category("娱乐"), "麦霸KTV(春熙路店)");
		// This place has no detail record, so the placeholder image replaces the picture, and the
		// spinner and rating are hidden.
		assertEquals("028-86005001", text(ktv, R.id.tv_phone));
		assertEquals(View.VISIBLE, ktv.findViewById(R.id.iv_pic_no).getVisibility());
		assertEquals(View.GONE, ktv.findViewById(R.id.iv_pic).getVisibility());
		assertEquals(View.GONE, ktv.findViewById(R.id.iv_loading).getVisibility());
		assertEquals(View.GONE, ktv.findViewById(R.id.layout_rating).getVisibility());
	}

	@Test
	public void unknownPlaceShowsNoResultToast() {
		// 替身的数据集里每个分类的地点都能查到详情，所以只能按SerachListActivity发出的意图
		// 直接打开详情页，给一个替身不认识的pid
		Intent intent = new Intent(main, SearchListDetailActivity.class)
				.putExtra("title", "已关闭的店(东门店)").putExtra("address", "锦江区东门街1号")
				.putExtra("phone", "028-86009999").putExtra("pid", "B000Z9").putExtra("tag", "美食");
		// The intent carries the same extras the list sends, but with pid B000Z9, for which the
		// backend returns no detail.
		SearchListDetailActivity detail = Robolectric.buildActivity(SearchListDetailActivity.class, intent).setup().get();
		TestSupport.waitForToast("对不起，没有搜索到相关数据！");
		assertEquals("已关闭的店", text(detail, R.id.tv_title));
		assertEquals("锦江区东门街1号", text(detail, R.id.tv_address));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 没有详情也就没有照片：点图片不打开图片页
		click(detail, R.id.iv_pic);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void entertainmentPlaceWithCinemaDetailShowsItsPhotos() {
		// 高德的"娱乐"结果里也有电影院，其详情不是餐饮类；替身数据的娱乐分类里没有，
		// 所以按SerachListActivity发出的意图直接打开详情页
		Intent intent = new Intent(main, SearchListDetailActivity.class)
				.putExtra("title", "星光影城(春熙路店)").putExtra("address", "锦江区春熙路北段8号星光广场5楼")
				.putExtra("phone", "028-86003001").putExtra("pid", "B000C1").putExtra("tag", "娱乐");
		SearchListDetailActivity detail = Robolectric.buildActivity(SearchListDetailActivity.class, intent).setup().get();
		// layout_1 becoming visible marks that the detail request has finished and its fields are
		// filled.
		waitForVisible(detail.findViewById(R.id.layout_1));
		assertPhotos(detail, "cinema1.png", "cinema2.png");
	}

	/** 在周边搜索页点一个分类，等待搜索结果列表打开 */
	private SerachListActivity category(String tag) {
		GridView gv = (GridView) main.findViewById(R.id.gv_rim);
		int i = 0;
		// The grid item must equal the label string itself, and the search has no bound, so the
		// label must be present.
		while (!tag.equals(gv.getItemAtPosition(i))) {
			i++;
		}
		// The position is also passed as the item id.
		gv.performItemClick(gv.getChildAt(i), i, i);
		// The search runs off the main thread, so the test waits until main has queued an activity
		// start. peek leaves it queued for next() to take.
		waitFor("搜索结果", new TestSupport.Condition() {
			public boolean holds() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		return next(main, SerachListActivity.class);
	}

	/** 在结果列表中点名称为name的地点，等待详情显示 */
	@SuppressWarnings("unchecked")
	private SearchListDetailActivity place(SerachListActivity list, String name) {
		// The poiItems extra holds the list's places in row order, so the index of name there is
		// also its row position.
		List<PoiItem> items = (List<PoiItem>) list.getIntent().getSerializableExtra("poiItems");
		int i = 0;
		while (!name.equals(items.get(i).getTitle())) {
			i++;
		}
		ListView lv = (ListView) list.findViewById(R.id.lv_serach);
		// The row is fetched with getChildAt, so it must already be laid out on screen.
		lv.performItemClick(lv.getChildAt(i), i, 0);
		SearchListDetailActivity detail = next(list, SearchListDetailActivity.class);
		waitForVisible(detail.findViewById(R.id.layout_1));
		return detail;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The texts pair by index with title, distance, address and phone text, so at least four must
	 * be passed.
	 */
	private static void assertRow(View row, String... texts) {
		int[] ids = { R.id.tv_title, R.id.tv_distance, R.id.tv_address, R.id.tv_phone_content };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], rowText(row, ids[i]));
		}
	}

	private static void assertGrey(View row) {
		assertEquals(View.GONE, row.findViewById(R.id.iv_phone).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_phone2).getVisibility());
		// The phone label of a place without a number is drawn in opaque grey 0xFF999999.
		assertEquals(0xFF999999, ((TextView) row.findViewById(R.id.tv_phone)).getCurrentTextColor());
	}

	private static void assertShown(Activity a, int... ids) {
		for (int id : ids) {
			assertTrue(a.findViewById(id).isShown());
		}
	}

	private static void assertStars(Activity a, int stars) {
		assertTrue(a.findViewById(R.id.layout_rating).isShown());
		// A delta of 0 means the star count must match exactly.
		assertEquals(stars, ((RatingBar) a.findViewById(R.id.rb_rating)).getRating(), 0);
	}

	/** 点详情页的照片，打开的图片页是这个地点的照片 */
	@SuppressWarnings("unchecked")
	private static PicDetailActivity assertPhotos(SearchListDetailActivity detail, String... files) {
		// The pic_size label counts the photos followed by a space and 张. Opening the picture
		// screen must start the counter at 1/n, and the URLs must end in /poi/ plus each file
		// name, in order.
		assertEquals(files.length + " 张", text(detail, R.id.pic_size));
		click(detail, R.id.iv_pic);
		PicDetailActivity pics = next(detail, PicDetailActivity.class);
		List<Photo> photos = (List<Photo>) pics.getIntent().getSerializableExtra("photos");
		assertEquals(files.length, photos.size());
		for (int i = 0; i < files.length; i++) {
			assertTrue(photos.get(i).getUrl().endsWith("/poi/" + files[i]));
		}
		assertEquals("1/" + files.length, text(pics, R.id.tv_count));
		return pics;
	}
}
