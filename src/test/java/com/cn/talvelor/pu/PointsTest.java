/*
 * Tests the service-point, online-booking, progress-query and feedback screens against the backend
 * returned by TestSupport.server(). Switching its availability drives the network-error and
 * refresh paths. Lists are read through rowText, which waits until the adapter has enough rows and
 * then binds a fresh row, so checks do not depend on what is laid out. Pictures are matched by
 * comparing the centre pixel of the shown bitmap with that of the image file on disk.
 * oddRepliesDoNotCrashQueryOrCentres points requests at a local HttpServer through system
 * properties and changes its reply between steps.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static com.cn.talvelor.pu.TestSupport.next;
import static com.cn.talvelor.pu.TestSupport.text;
import static com.cn.talvelor.pu.TestSupport.waitFor;
import static com.cn.talvelor.pu.TestSupport.waitForToast;
import static com.cn.talvelor.pu.TestSupport.waitForVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.BusinessQueryActivity;
import com.cn.talvelor.pu.activity.BusinessQueryDetailActivity;
import com.cn.talvelor.pu.activity.DetailWindowQueryMsgActivity;
import com.cn.talvelor.pu.activity.FeedbackActivity;
import com.cn.talvelor.pu.activity.LocationMapActivity;
import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.OnlineActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.TransactionCentreDetailActivity;
import com.cn.talvelor.pu.activity.WindowQueryListActivity;
import com.cn.talvelor.pu.activity.YuYueActivity;

import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointsTest {

	/**
	 * Kept so tests can switch availability on and off and read the feedback notes it received.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void servicePointStreetCentreDetailMapAndDial() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom_1);
		AbsListView grid = (AbsListView) main.findViewById(R.id.gv_msg);
		assertEquals("东华门街道", rowText(grid, 0, R.id.tv_content));
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("景山街道", rowText(grid, 1, R.id.tv_content));
		// A null view is passed. Position 1 is the second street, which must open its list with
		// tId "2".
		grid.performItemClick(null, 1, 0);
		WindowQueryListActivity list = next(main, WindowQueryListActivity.class);
		assertEquals("2", list.getIntent().getStringExtra("tId"));

		AbsListView centres = (AbsListView) list.findViewById(R.id.lv_transaction);
		assertEquals("景山街道便民服务中心", rowText(centres, 0, R.id.tv_name));
		assertEquals(2, centres.getAdapter().getCount());
		assertEquals("景山街道社区服务站", rowText(centres, 1, R.id.tv_name));
		assertEquals("咨询电话：010-64030202", rowText(centres, 1, R.id.tv_phone));
		// Each list row shows the first picture of its own centre.
		waitForPicture(centres, 0, "21a.png");
		waitForPicture(centres, 1, "22a.png");

		centres.performItemClick(null, 0, 0);
		DetailWindowQueryMsgActivity detail = next(list, DetailWindowQueryMsgActivity.class);
		assertEquals("景山街道便民服务中心", text(detail, R.id.tv_name));
		assertEquals("景山街道", text(detail, R.id.tv_street));
		assertEquals("景山东街21号", text(detail, R.id.tv_address));
		assertEquals("010-64030201", text(detail, R.id.tv_phone));
		assertEquals("5", text(detail, R.id.tv_count));
		assertEquals("A023", text(detail, R.id.tv_num));
		assertEquals("A018", text(detail, R.id.tv_handle_num));
		// 本网点自己的两张图片
		ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.viewGroup);
		// The detail adds one child to viewGroup per picture of this centre.
		assertEquals(2, pictures.getChildCount());
		waitForPicture(pictures, 0, "21a.png");
		waitForPicture(pictures, 1, "21b.png");

		click(detail, R.id.btn_dial);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64030201", dial.getDataString());

		click(detail, R.id.layout_map);
		LocationMapActivity map = next(detail, LocationMapActivity.class);
		assertEquals("景山街道便民服务中心", text(map, R.id.tv_title));
		assertEquals("地址：景山东街21号", text(map, R.id.tv_address));
		assertEquals("纬度：39.9271  经度：116.3998", text(map, R.id.tv_content));
	}

	@Test
	public void servicePointsRefreshAfterNetworkError() {
		// The server is unavailable before the main screen is built, so the first load of the
		// street grid fails and the error layout replaces the grid.
		server.setAvailable(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom_1);
		View error = main.findViewById(R.id.layout_net_error);
		waitForVisible(error);
		AbsListView grid = (AbsListView) main.findViewById(R.id.gv_msg);
		assertEquals(View.GONE, grid.getVisibility());

		server.setAvailable(true);
		// rowText waits for the reload started by refresh before reading the first street.
		click(main, R.id.btn_refresh);
		assertEquals("东华门街道", rowText(grid, 0, R.id.tv_content));
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(View.GONE, error.getVisibility());

		// 街道的网点列表同样可以刷新
		server.setAvailable(false);
		// Position 5 is the sixth street. Its list fails first and recovers through its own
		// refresh button.
		grid.performItemClick(null, 5, 0);
		WindowQueryListActivity list = next(main, WindowQueryListActivity.class);
		waitForVisible(list.findViewById(R.id.layout_net_error));
		server.setAvailable(true);
		click(list, R.id.btn_refresh);
		AbsListView centres = (AbsListView) list.findViewById(R.id.lv_transaction);
		assertEquals("东四街道社区服务站", rowText(centres, 1, R.id.tv_name));
		assertEquals(2, centres.getAdapter().getCount());
	}

	@Test
	public void onlineBookingListsAllCentresWithPictures() throws IOException {
		OnlineActivity online = online();
		click(online, R.id.layout_online_1);
		YuYueActivity booking = next(online, YuYueActivity.class);
		assertEquals("在线预约", text(booking, R.id.tv_title));
		AbsListView centres = (AbsListView) booking.findViewById(R.id.lv_transaction);
		assertEquals("东华门街道便民服务中心", rowText(centres, 0, R.id.tv_name));
		// Booking lists twelve centres across streets, unlike the per-street list with two.
		assertEquals(12, centres.getAdapter().getCount());
		assertEquals("地址：南池子大街12号", rowText(centres, 1, R.id.tv_address));
		// 第一行的网点有两张图片，列表显示第一张
		waitForPicture(centres, 0, "11a.png");
		waitForPicture(centres, 1, "12a.png");

		centres.performItemClick(null, 0, 0);
		DetailWindowQueryMsgActivity detail = next(booking, DetailWindowQueryMsgActivity.class);
		assertEquals("东华门街道便民服务中心", text(detail, R.id.tv_name));
		assertEquals("3", text(detail, R.id.tv_count));
		assertEquals("A015", text(detail, R.id.tv_num));
		assertEquals("A012", text(detail, R.id.tv_handle_num));
		ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.viewGroup);
		assertEquals(2, pictures.getChildCount());
		waitForPicture(pictures, 1, "11b.png");
	}

	@Test
	public void progressQueryFromHomeToDetailHistory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsListView home = (AbsListView) main.findViewById(R.id.gv_service);
		// Position 3 on the home grid opens the progress query; position 2 opens online
		// interaction (see online()).
		home.performItemClick(null, 3, 0);
		BusinessQueryActivity query = next(main, BusinessQueryActivity.class);
		AbsListView items = search(query, "110101199001011234");
		// The input box is cleared after a search.
		assertEquals("", text(query, R.id.et_number_input));
		assertEquals("张三", rowText(items, 0, R.id.tv_title));
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("处理中", rowText(items, 0, R.id.tv_state));
		assertEquals("业务完结", rowText(items, 1, R.id.tv_state));

		items.performItemClick(null, 0, 0);
		BusinessQueryDetailActivity detail = next(query, BusinessQueryDetailActivity.class);
		assertDetail(detail);
	}

	@Test
	public void progressQueryKeywordBranchesAndRefresh() {
		OnlineActivity online = online();
		click(online, R.id.layout_online_2);
		BusinessQueryActivity query = next(online, BusinessQueryActivity.class);
		click(query, R.id.btn_search);
		// An empty keyword gives a toast and no list.
		assertEquals("请输入相应关键字查询", ShadowToast.getTextOfLatestToast());

		// The business number finds one record, the ID number two, and a name with no records
		// shows layout_no_data instead of the list.
		AbsListView items = search(query, "YW201510260002");
		assertEquals("李四", rowText(items, 0, R.id.tv_title));
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("等待确认", rowText(items, 0, R.id.tv_state));

		search(query, "王五");
		waitForVisible(query.findViewById(R.id.layout_no_data));
		assertEquals(View.GONE, items.getVisibility());

		// 网络失败显示刷新，刷新重做上一次查询（按姓名）
		server.setAvailable(false);
		search(query, "张三");
		waitForVisible(query.findViewById(R.id.layout_net_error));
		server.setAvailable(true);
		// Refresh repeats the last query, by name, so the two records come back and both the error
		// and no-data layouts are hidden.
		click(query, R.id.btn_refresh);
		assertEquals("处理中", rowText(items, 0, R.id.tv_state));
		assertEquals(2, items.getAdapter().getCount());
		assertEquals(View.GONE, query.findViewById(R.id.layout_net_error).getVisibility());
		assertEquals(View.GONE, query.findViewById(R.id.layout_no_data).getVisibility());

		// 详情首次加载失败，刷新后再加载
		server.setAvailable(false);
		items.performItemClick(null, 0, 0);
		BusinessQueryDetailActivity detail = next(query, BusinessQueryDetailActivity.class);
		// The test waits until no thread whose class name ends in
		// BusinessQueryDetailActivity$SearchThread is alive. This ensures the failed request has
		// ended before tv_num is checked for emptiness. The class is matched by name.
		waitFor("详情请求结束", new TestSupport.Condition() {
			public boolean holds() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getClass().getName().endsWith("BusinessQueryDetailActivity$SearchThread")) {
						return false;
					}
				}
				return true;
			}
		});
		assertEquals("", text(detail, R.id.tv_num));
		waitForToast("获取数据失败");
		// The loading dialog is also dismissed after a failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.setAvailable(true);
		click(detail, R.id.btn_refresh);
		assertDetail(detail);
	}

	@Test
	public void oddRepliesDoNotCrashQueryOrCentres() throws IOException {
		// The array is handed to the local server, and body[0] is replaced later so that later
		// replies use the new text.
		String[] body = { "<html>服务器错误</html>" };
		HttpServer http = TestSupport.replying(body);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(main, R.id.layout_bottom_1);
			AbsListView grid = (AbsListView) main.findViewById(R.id.gv_msg);
			// The street grid loads from the normal backend before the properties are redirected,
			// so the later click on position 0 uses loaded streets.
			assertEquals("东华门街道", rowText(grid, 0, R.id.tv_content));
			OnlineActivity online = online();
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			// Set after main and online are built, so only requests made from here on go to the
			// local server.
			System.setProperty("pu.server", base);
			System.setProperty("pu.server.centre", base);

			// 应答200却不是JSON：显示网络异常
			((AbsListView) main.findViewById(R.id.gv_service)).performItemClick(null, 3, 0);
			BusinessQueryActivity query = next(main, BusinessQueryActivity.class);
			search(query, "张三");
			waitForVisible(query.findViewById(R.id.layout_net_error));

			// 网点的经纬度为空：照样打开详情，只是不带位置
			body[0] = "{\"table\":[{\"Id\":\"91\",\"Address\":\"东华门大街1号\",\"Ctime\":\"\","
					+ "\"Dm\":\"\",\"Ln\":\"\",\"Name\":\"新设服务站\",\"QDNum\":\"A001\","
					+ "\"QNum\":\"A002\",\"Qtime\":\"\",\"Street\":\"1\",\"StreetName\":\"东华门街道\","
					+ "\"Tel\":\"010-65120109\",\"Timedown\":\"\",\"Timeup\":\"\",\"waitNum\":\"0\","
					+ "\"ImgInfo\":\"upload/centre/11a.png\"}]}";
			grid.performItemClick(null, 0, 0);
			Activity list = next(main, WindowQueryListActivity.class);
			click(online, R.id.layout_online_1);
			Activity booking = next(online, YuYueActivity.class);
			// TransactionCentreDetailActivity with tId 1 is built directly as a third screen that
			// lists centres in lv_transaction.
			Activity centres = Robolectric.buildActivity(TransactionCentreDetailActivity.class,
					new Intent().putExtra("tId", "1")).setup().get();
			for (Activity screen : new Activity[] { list, booking, centres }) {
				AbsListView rows = (AbsListView) screen.findViewById(R.id.lv_transaction);
				// endsWith is used because some list rows put a label before the number, as in
				// 咨询电话：.
				assertTrue(rowText(rows, 0, R.id.tv_phone).endsWith("010-65120109"));
				rows.performItemClick(null, 0, 0);
				DetailWindowQueryMsgActivity detail = next(screen, DetailWindowQueryMsgActivity.class);
				assertEquals("010-65120109", text(detail, R.id.tv_phone));
				assertFalse(detail.getIntent().hasExtra("Dm"));
			}
		} finally {
			// stop(0) shuts the server down without waiting. Being in finally, it runs even when
			// an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void feedbackIsSentAndCloses() {
		OnlineActivity online = online();
		click(online, R.id.layout_online_5);
		FeedbackActivity feedback = next(online, FeedbackActivity.class);
		// The ampersand checks that the text reaches the server whole; getNotes must contain it
		// unchanged.
		String words = "希望周六也能办理 & 多开窗口";
		((EditText) feedback.findViewById(R.id.et_info)).setText(words);
		click(feedback, R.id.tv_title2);
		waitForToast("发送成功！");
		assertTrue(feedback.isFinishing());
		assertTrue(server.getNotes().contains(words));
	}

	@Test
	public void feedbackEmptyTextIsNotSent() {
		OnlineActivity online = online();
		click(online, R.id.layout_online_5);
		FeedbackActivity feedback = next(online, FeedbackActivity.class);
		int notes = server.getNotes().size();
		((EditText) feedback.findViewById(R.id.et_info)).setText("   ");
		click(feedback, R.id.tv_title2);
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(notes, server.getNotes().size());
	}

	@Test
	public void feedbackNotSentIsToldAndKept() {
		OnlineActivity online = online();
		click(online, R.id.layout_online_5);
		FeedbackActivity feedback = next(online, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.et_info)).setText("周末能否延长办公时间");
		// The server is switched off after the text is entered. The failure must keep the screen
		// open with the text intact.
		server.setAvailable(false);
		click(feedback, R.id.tv_title2);
		waitForToast("发送失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(feedback.isFinishing());
		assertEquals("周末能否延长办公时间", text(feedback, R.id.et_info));
	}

	/** 首页 → 在线互动 */
	private OnlineActivity online() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AbsListView) main.findViewById(R.id.gv_service)).performItemClick(null, 2, 0);
		return next(main, OnlineActivity.class);
	}

	private AbsListView search(Activity query, String keyword) {
		((EditText) query.findViewById(R.id.et_number_input)).setText(keyword);
		click(query, R.id.btn_search);
		// Results load in the background, so callers read the returned list through rowText, which
		// waits.
		return (AbsListView) query.findViewById(R.id.lv_msg);
	}

	/** 最新的办理记录在前 */
	private void assertDetail(final BusinessQueryDetailActivity detail) {
		// The detail loads in the background, so the test first waits for the business number. The
		// history rows follow, newest first.
		TestSupport.waitForText(detail, R.id.tv_num, "YW201510220001");
		assertEquals("东华门街道便民服务中心", text(detail, R.id.tv_centre));
		assertEquals("110101199001011234", text(detail, R.id.tv_id_num));
		assertEquals("张三", text(detail, R.id.tv_name));
		AbsListView history = (AbsListView) detail.findViewById(R.id.expandlist);
		assertEquals("2015-10-23 14:00\n审核中", rowText(history, 0, R.id.one_status_name));
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("2015-10-22 10:15\n材料已受理", rowText(history, 1, R.id.one_status_name));
		assertEquals("2015-10-22 09:30\n已提交社保待遇核查申请", rowText(history, 2, R.id.one_status_name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 列表取到数据后，某一行显示的文字 */
	private String rowText(final AbsListView list, final int position, int id) {
		waitFor("列表第" + (position + 1) + "行", new TestSupport.Condition() {
			public boolean holds() {
				// The list must be shown and its adapter must have more rows than position, so a
				// hidden or still-empty list keeps the wait going.
				return list.isShown() && list.getAdapter() != null
						&& list.getAdapter().getCount() > position;
			}
		});
		// A null convertView makes the adapter bind a fresh row, so positions not on screen can be
		// read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 第index个子视图（或行里的iv_pic）显示出网点的图片file：各图是不同的纯色，比较中心点 */
	private void waitForPicture(final ViewGroup group, final int index, String file)
			throws IOException {
		// Each picture is a different solid colour, so the centre pixel of the decoded file
		// identifies it.
		final int color = center(BitmapFactory.decodeStream(
				new FileInputStream("stubs/server/files/upload/centre/" + file)));
		waitFor("图片 " + file, new TestSupport.Condition() {
			public boolean holds() {
				View child = group.getChildAt(index);
				// The child itself is used when it is an ImageView, as in the detail's viewGroup;
				// otherwise the row's iv_pic is used. A missing child keeps the wait going.
				ImageView pic = (ImageView) (child == null || child instanceof ImageView ? child
						: child.findViewById(R.id.iv_pic));
				return pic != null && pic.getDrawable() instanceof BitmapDrawable
						&& center(((BitmapDrawable) pic.getDrawable()).getBitmap()) == color;
			}
		});
	}

	private static int center(Bitmap bitmap) {
		// Integer division picks the middle pixel, e.g. (2, 2) for a 5 by 5 bitmap.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
