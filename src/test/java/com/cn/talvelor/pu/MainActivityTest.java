/*
 * Checks that the main screen opens on the home tab, and that each bottom tab click shows exactly
 * one matching page and marks only that tab as selected. A page counts as shown when a view id
 * that only its layout contains is on screen.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** 各标签页布局中独有的控件：首页、服务网点、热点信息、周边搜索、我的 */
	private static final int[] PAGES = { R.id.gv_service, R.id.gv_msg,
			R.id.lv_msg_3, R.id.gv_rim, R.id.layout_login };

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void startsOnHomeAndEachTabShowsItsFragment() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.id.gv_service, shownPage(activity));
		// The home page belongs to layout_bottom_3, the middle tab, not the first one.
		assertTrue(activity.findViewById(R.id.layout_bottom_3).isSelected());

		int[] tabs = { R.id.layout_bottom_1, R.id.layout_bottom_2,
				R.id.layout_bottom_4, R.id.layout_bottom_5, R.id.layout_bottom_3 };
		int[] pages = { R.id.gv_msg, R.id.lv_msg_3, R.id.gv_rim,
				R.id.layout_login, R.id.gv_service };
		// The tabs are visited so that the last step is layout_bottom_3, which checks that the
		// home page, gv_service, comes back after leaving it.
		for (int i = 0; i < tabs.length; i++) {
			click(activity, tabs[i]);
			assertEquals(pages[i], shownPage(activity));
			for (int tab : tabs) {
				assertEquals(tab == tabs[i], activity.findViewById(tab).isSelected());
			}
		}
	}

	/** 当前显示的唯一一个标签页 */
	private int shownPage(Activity activity) {
		// Zero means no page is shown. The assertion inside the loop fails as soon as a second
		// visible page turns up, so a non-zero result is the one page on screen.
		int shown = 0;
		for (int page : PAGES) {
			if (activity.findViewById(page) != null && activity.findViewById(page).isShown()) {
				assertEquals("只应显示一个标签页", 0, shown);
				shown = page;
			}
		}
		return shown;
	}
}
