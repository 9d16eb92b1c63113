/*
 * Checks the work-guide, hot-service, hot-items and notice screens against the data seeded in the
 * BackendServer that TestSupport.server() returns for each test. Lists are compared by turning
 * each expected space-separated id string into seed titles with titles, then reading the adapter
 * rows back with rows once loaded has waited for the asynchronous fetch to fill the list. Detail
 * screens are checked for folding sections and for author and time fields. The server's
 * availability switch is flipped to drive the network-error, refresh and load-failure paths.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static com.cn.talvelor.pu.TestSupport.next;
import static com.cn.talvelor.pu.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.DetailHotMsgActivity;
import com.cn.talvelor.pu.activity.DetailInformationActivity2;
import com.cn.talvelor.pu.activity.DetailWorkGuideActivity;
import com.cn.talvelor.pu.activity.HotWorkActivity;
import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.PolicyActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.WorkGuideActivity;
import com.cn.talvelor.pu.activity.WorkGuideListActivity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

	/** 种子里的办事指南标题，Id 101 起 */
	private static final String[] GUIDES = { "义务教育阶段入学登记", "家庭经济困难学生资助申请",
			"社保待遇核查", "城乡居民最低生活保障申请", "临时救助申请", "生育服务办证", "收养登记",
			"残疾人证办理", "养老服务金卡申请", "退休人员社会化管理登记", "就业失业登记", "公共租赁住房申请",
			"法律援助申请", "结婚登记", "户口迁入登记", "普通护照申领", "惠民殡葬补贴申请" };
	/**
	 * Every seeded id, in the order that both the all-services list and the hot-items tab show
	 * them.
	 */
	private static final String ALL = "101 102 103 104 105 106 107 108 109 110 111 112 113 114 115 116 117";
	/**
	 * The four id arrays are parallel: index i names section i, its text, and the icons shown
	 * while it is closed and while it is open.
	 */
	private static final int[] SECTIONS = { R.id.layout_work_guide_1, R.id.layout_work_guide_2,
			R.id.layout_work_guide_3, R.id.layout_work_guide_4, R.id.layout_work_guide_5 };
	private static final int[] TEXTS = { R.id.tv_guide_1, R.id.tv_guide_2, R.id.tv_guide_3,
			R.id.tv_guide_4, R.id.tv_guide_5 };
	private static final int[] CLOSED = { R.id.iv_jian_1_1, R.id.iv_jian_2_1, R.id.iv_jian_3_1,
			R.id.iv_jian_4_1, R.id.iv_jian_5_1 };
	private static final int[] OPEN = { R.id.iv_jian_1_2, R.id.iv_jian_2_2, R.id.iv_jian_3_2,
			R.id.iv_jian_4_2, R.id.iv_jian_5_2 };

	/**
	 * Set in setUp before each test so that tests can switch the server's availability.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void workGuideFromHomeOpensGuideWithFoldingSections() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
		WorkGuideActivity guide = next(main, WorkGuideActivity.class);
		click(guide, R.id.layout_guide_1);
		WorkGuideListActivity list = next(guide, WorkGuideListActivity.class);
		// The all-services tile sends category -1.
		assertEquals("-1", list.getIntent().getStringExtra("tCate"));
		assertEquals("全部服务", text(list, R.id.tv_title));
		// titles(ALL) joins all 17 seed titles with commas.
		assertEquals(titles(ALL), rows(loaded(list, R.id.lv_msg)));

		loaded(list, R.id.lv_msg).performItemClick(null, 0, 0);
		DetailWorkGuideActivity detail = next(list, DetailWorkGuideActivity.class);
		assertEquals("101", detail.getIntent().getStringExtra("tId"));
		assertEquals("办事指南详情", text(detail, R.id.tv_title));
		assertEquals("义务教育阶段入学登记", text(detail, R.id.tv_guide_title));
		// Section 5 appears only after the detail fetch completes, so waiting on it waits for the
		// whole load.
		TestSupport.waitForVisible(detail.findViewById(R.id.layout_work_guide_5));
		// null marks the third section, whose HTML-derived text is checked by its prefix and the
		// absence of tags instead of an exact match.
		String[] expected = { "适龄儿童（当年8月31日前年满6周岁）且本人或父母户籍在本区。",
				"户口簿、出生证明、房产证明或租房证明原件及复印件。", null,
				"《中华人民共和国义务教育法》", "本市义务教育阶段入学工作意见（当年度）。" };
		// Each section starts visible with its text hidden. Clicks then alternate open, closed,
		// open, and the open and closed icons swap each time.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, detail.findViewById(SECTIONS[i]).getVisibility());
			assertFalse(detail.findViewById(TEXTS[i]).isShown());
			click(detail, SECTIONS[i]);
			assertTrue(detail.findViewById(TEXTS[i]).isShown());
			assertTrue(detail.findViewById(OPEN[i]).isShown());
			assertFalse(detail.findViewById(CLOSED[i]).isShown());
			String shown = text(detail, TEXTS[i]).trim();
			if (expected[i] != null) {
				assertEquals(expected[i], shown);
			} else {
				// 转义过的 HTML 经两次解析成为正文
				assertTrue(shown, shown.startsWith("1. 登录入学服务系统填报信息；") && !shown.contains("<"));
			}
			click(detail, SECTIONS[i]);
			assertFalse(detail.findViewById(TEXTS[i]).isShown());
			assertTrue(detail.findViewById(CLOSED[i]).isShown());
			assertFalse(detail.findViewById(OPEN[i]).isShown());
			click(detail, SECTIONS[i]);
			assertTrue(detail.findViewById(TEXTS[i]).isShown());
		}
	}

	@Test
	public void everyGuideCategoryFromMineListsItsOwnGuides() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom_5);
		click(main, R.id.layout_work_guide);
		WorkGuideActivity guide = next(main, WorkGuideActivity.class);
		int[] tiles = { R.id.layout_guide_1, R.id.layout_guide_2, R.id.layout_guide_3,
				R.id.layout_guide_4, R.id.layout_guide_5, R.id.layout_guide_6, R.id.layout_guide_7,
				R.id.layout_guide_8, R.id.layout_guide_9, R.id.layout_guide_10,
				R.id.layout_guide_11, R.id.layout_guide_12, R.id.layout_guide_13 };
		// Entries follow tile order, not id order: tile 8 lists 103 and the last tile lists 113.
		String[][] expected = { { "全部服务", ALL }, { "教育服务", "101 102" },
				{ "社会救助", "104 105" }, { "生育收养", "106 107" }, { "助残服务", "108" },
				{ "退休养老", "109 110" }, { "就业服务", "111" }, { "社会保障", "103" },
				{ "住房保障", "112" }, { "婚姻登记", "114" }, { "户籍出入境", "115 116" },
				{ "殡葬服务", "117" }, { "司法公正", "113" } };
		for (int i = 0; i < tiles.length; i++) {
			click(guide, tiles[i]);
			WorkGuideListActivity list = next(guide, WorkGuideListActivity.class);
			assertEquals(expected[i][0], text(list, R.id.tv_title));
			// The category title is the assertion message, so a failure names the tile.
			assertEquals(expected[i][0], titles(expected[i][1]), rows(loaded(list, R.id.lv_msg)));
		}
	}

	@Test
	public void everyHotServiceTileListsItsCategoryAndOpensGuide() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tiles = { R.id.hot_layout_work_1, R.id.hot_layout_work_2, R.id.hot_layout_work_3,
				R.id.hot_layout_work_4, R.id.hot_layout_work_5, R.id.hot_layout_work_6,
				R.id.hot_layout_work_7, R.id.hot_layout_work_8, R.id.hot_layout_work_9,
				R.id.hot_layout_work_10, R.id.hot_layout_work_11, R.id.hot_layout_work_12 };
		String[] expected = { "101 102", "103", "104 105", "106 107", "108", "109 110", "111",
				"112", "113", "114", "115 116", "117" };
		// This ends up holding the screen from the twelfth tile, which lists only guide 117; the
		// detail below is opened from it.
		HotWorkActivity hot = null;
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			hot = next(main, HotWorkActivity.class);
			// The tile index in the message, counted from 0, names the failing tile.
			assertEquals("热点办事 " + i, titles(expected[i]), rows(loaded(hot, R.id.lv_msg)));
		}
		// 殡葬服务的指南没有申请材料、法律依据、政策文件：这三段不显示
		loaded(hot, R.id.lv_msg).performItemClick(null, 0, 0);
		DetailWorkGuideActivity detail = next(hot, DetailWorkGuideActivity.class);
		assertEquals("117", detail.getIntent().getStringExtra("tId"));
		assertEquals("惠民殡葬补贴申请", text(detail, R.id.tv_guide_title));
		// Section 5 never appears for this guide, so the wait is on section 3, which does.
		TestSupport.waitForVisible(detail.findViewById(R.id.layout_work_guide_3));
		boolean[] shown = { true, false, true, false, false };
		for (int i = 0; i < 5; i++) {
			assertEquals("第" + (i + 1) + "段", shown[i], detail.findViewById(SECTIONS[i]).isShown());
		}
	}

	@Test
	public void noticesFromHomeListAndShowDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gv_service)).performItemClick(null, 1, 0);
		PolicyActivity policy = next(main, PolicyActivity.class);
		assertEquals("公告通知", text(policy, R.id.tv_title));
		// The four notices come back in the order asserted below; position 3 is the last of them.
		ListView lv = loaded(policy, R.id.lv_msg2);
		assertEquals("关于国庆节期间便民服务中心办公时间的通知,2015年城乡居民养老保险缴费开始,"
				+ "养老服务金卡可在线申请,便民服务中心调整办公时间", rows(lv));

		lv.performItemClick(null, 3, 0);
		DetailInformationActivity2 detail = next(policy, DetailInformationActivity2.class);
		// The detail title fills in asynchronously, so this wait comes before the other field
		// checks.
		TestSupport.waitForText(detail, R.id.tv_title_, "便民服务中心调整办公时间");
		assertEquals("详情", text(detail, R.id.tv_title));
		assertEquals("区政务服务中心", text(detail, R.id.tv_author));
		// time() shifts the seed time into the local zone, matching how the screen formats it.
		assertEquals(time("2015-05-04 09:00:00"), text(detail, R.id.tv_time));
		assertEquals("自5月4日起，各街道便民服务中心办公时间调整为8:30-17:30。",
				text(detail, R.id.tv_content).trim());
	}

	@Test
	public void noticeWithoutAuthorFromMineShowsUnknown() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom_5);
		click(main, R.id.layout_policy_msg);
		PolicyActivity policy = next(main, PolicyActivity.class);
		// Position 2 is the notice whose seed has no author.
		loaded(policy, R.id.lv_msg2).performItemClick(null, 2, 0);
		DetailInformationActivity2 detail = next(policy, DetailInformationActivity2.class);
		TestSupport.waitForText(detail, R.id.tv_title_, "养老服务金卡可在线申请");
		assertEquals("未知", text(detail, R.id.tv_author));
		assertEquals(time("2015-07-01 09:00:00"), text(detail, R.id.tv_time));
	}

	@Test
	public void hotItemsTabListsGuidesAndOpensDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom_2);
		// Tab 2 lists the same 17 guides as the all-services category, in the same order.
		ListView lv = loaded(main, R.id.lv_msg_3);
		assertEquals(titles(ALL), rows(lv));
		// 可在线申请的三项换成另一个图标
		for (int i = 0; i < GUIDES.length; i++) {
			// Rows are built straight from the adapter, so every position is checked, not only
			// those laid out on screen.
			View row = lv.getAdapter().getView(i, null, lv);
			// Positions 2, 5 and 8 are ids 103, 106 and 109. For every row exactly one of the two
			// icons is visible.
			boolean online = i == 2 || i == 5 || i == 8;
			assertEquals(GUIDES[i], online, row.findViewById(R.id.iv_jian2).getVisibility() == View.VISIBLE);
			assertEquals(GUIDES[i], !online, row.findViewById(R.id.iv_jian).getVisibility() == View.VISIBLE);
		}

		// Position 16 is the last row, id 117.
		lv.performItemClick(null, 16, 0);
		DetailHotMsgActivity detail = next(main, DetailHotMsgActivity.class);
		assertEquals("117", detail.getIntent().getStringExtra("tId"));
		TestSupport.waitForText(detail, R.id.tv_title_, "惠民殡葬补贴申请");
		assertEquals("区民政局", text(detail, R.id.tv_author));
		assertEquals(time("2015-04-10 09:00:00"), text(detail, R.id.tv_time));
		assertEquals("丧属到户籍所在地街道便民服务中心申请，审核后发放基本殡葬服务补贴。",
				text(detail, R.id.tv_content));
	}

	@Test
	public void categoryWithoutGuidesShowsNoDataText() {
		// 界面上的分类在种子里都有指南；这里按 WorkGuideActivity 的方式传一个没有指南的分类代码
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkGuideListActivity.class)
				.putExtra("tCate", "1").putExtra("title", "其他");
		final WorkGuideListActivity list = Robolectric.buildActivity(WorkGuideListActivity.class, intent)
				.setup().get();
		// The no-data text appears once the empty result arrives; the list and the error view must
		// both stay hidden.
		TestSupport.waitForVisible(list.findViewById(R.id.tv_getDataFail));
		assertEquals("暂无数据", text(list, R.id.tv_getDataFail));
		assertFalse(list.findViewById(R.id.lv_msg).isShown());
		assertFalse(list.findViewById(R.id.layout_net_error).isShown());
	}

	@Test
	public void unansweredServerShowsNetworkErrorAndRefreshLoadsAgain() {
		// The server is switched off before MainActivity exists, so each screen opened below fails
		// its first fetch.
		server.setAvailable(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
		WorkGuideActivity guide = next(main, WorkGuideActivity.class);
		click(guide, R.id.layout_guide_2);
		// Both list screens use the same error, list and no-data ids, so one loop checks the
		// category list and the hot-service list.
		Activity[] lists = { next(guide, WorkGuideListActivity.class), null };
		click(main, R.id.hot_layout_work_2);
		lists[1] = next(main, HotWorkActivity.class);
		for (Activity list : lists) {
			TestSupport.waitForVisible(list.findViewById(R.id.layout_net_error));
			assertFalse(list.findViewById(R.id.lv_msg).isShown());
			assertFalse(list.findViewById(R.id.tv_getDataFail).isShown());
		}
		// 热点信息和公告通知没有错误视图，只提示
		click(main, R.id.layout_bottom_2);
		TestSupport.waitForToast("获取数据失败！");
		// Clearing the toasts keeps the earlier failure toast from satisfying the next wait, which
		// belongs to the notices screen.
		ShadowToast.reset();
		((GridView) main.findViewById(R.id.gv_service)).performItemClick(null, 1, 0);
		next(main, PolicyActivity.class);
		TestSupport.waitForToast("获取数据失败！");

		// Only the two screens with an error view are retried. Their refresh button fetches again
		// now that the server answers, and the error view hides.
		server.setAvailable(true);
		// Expected ids by position: category tile 2 lists 101 and 102, and hot tile 2 lists 103.
		String[] expected = { "101 102", "103" };
		for (int i = 0; i < lists.length; i++) {
			lists[i].findViewById(R.id.layout_net_error).findViewById(R.id.btn_refresh).performClick();
			assertEquals(titles(expected[i]), rows(loaded(lists[i], R.id.lv_msg)));
			assertFalse(lists[i].findViewById(R.id.layout_net_error).isShown());
		}
	}

	@Test
	public void guideDetailLoadFailureIsToldAndApplyDoesNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
		WorkGuideActivity guide = next(main, WorkGuideActivity.class);
		click(guide, R.id.layout_guide_1);
		WorkGuideListActivity list = next(guide, WorkGuideListActivity.class);
		ListView lv = loaded(list, R.id.lv_msg);
		// The server is switched off only after the list has loaded, so only the detail fetch
		// fails.
		server.setAvailable(false);
		lv.performItemClick(null, 0, 0);
		DetailWorkGuideActivity detail = next(list, DetailWorkGuideActivity.class);
		TestSupport.waitForToast("获取数据失败");
		// The latest dialog must no longer be showing once the failure has been reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 不知道指南所属类别：点"在线申请"不打开申请页
		click(detail, R.id.btn_commit);
		// Nothing is started and the detail screen stays open.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}

	/** 等列表有了行 */
	private static ListView loaded(Activity activity, int id) {
		final ListView lv = (ListView) activity.findViewById(id);
		TestSupport.waitFor("列表", new TestSupport.Condition() {
			public boolean holds() {
				// All three conditions must hold: an adapter, at least one row, and the list
				// itself visible. A list hidden behind an error or no-data view therefore never
				// counts as loaded.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.isShown();
			}
		});
		return lv;
	}

	/** 列表各行显示的标题 */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Titles are joined with commas and no spaces, the same form that titles produces.
			sb.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_title)).getText());
		}
		return sb.toString();
	}

	private static String titles(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(" ")) {
			// Each id maps into GUIDES by subtracting 101, so "101 102" gives the first two titles
			// joined by a comma.
			sb.append(sb.length() == 0 ? "" : ",").append(GUIDES[Integer.parseInt(id) - 101]);
		}
		return sb.toString();
	}

	/** 种子里东八区的时间，按本机时区显示 */
	private static String time(String seed) throws Exception {
		// Parses the seed as GMT+08:00 and formats the same instant in the default zone: a seeded
		// 09:00:00 becomes 01:00:00 when the default zone is UTC.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		long millis = f.parse(seed).getTime();
		f.setTimeZone(TimeZone.getDefault());
		return f.format(millis);
	}
}
