/*
 * Drives the loan calculator and the settings, feedback and back-key paths under Robolectric,
 * starting every test from MainActivity switched to its fifth bottom tab. Picker screens are
 * opened by clicking a row. The pick helper then chooses a list position and hands the picker's
 * result back to the calculator by hand, so the calculator's shown rate, term and result screen
 * can be checked after each choice. The rate helper reads the displayed percentage back as a
 * double, which is how each level and term combination is compared with its expected product.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static com.cn.talvelor.pu.TestSupport.next;
import static com.cn.talvelor.pu.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.talvelor.pu.activity.AboutActivity;
import com.cn.talvelor.pu.activity.ActivityFeedback;
import com.cn.talvelor.pu.activity.ActivityHouseLoanCount;
import com.cn.talvelor.pu.activity.ActivityNumberYearSelec;
import com.cn.talvelor.pu.activity.ActivitySetting;
import com.cn.talvelor.pu.activity.LoanResultActivity;
import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.RateSelecActivity;
import com.cn.talvelor.pu.activity.YearRepaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private MainActivity main;

	@Before
	public void setUp() {
		// The server has to exist before MainActivity is built; its return value is not kept
		// because no test in this class switches it off.
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The later clicks on layout_jisuan, layout_setting and layout_feedback target rows on
		// this tab.
		click(main, R.id.layout_bottom_5);
	}

	@Test
	public void loanCalculatorPicksLevelAndTermThenCalculates() {
		click(main, R.id.layout_jisuan);
		ActivityHouseLoanCount calc = next(main, ActivityHouseLoanCount.class);
		View levelRow = calc.findViewById(R.id.layout_select);
		click(calc, R.id.tv2);
		assertEquals(View.GONE, levelRow.getVisibility());
		click(calc, R.id.tv1);
		assertEquals(View.VISIBLE, levelRow.getVisibility());

		// Level position 1 carries the 85折 label, which becomes both tv_rate and the rate extra
		// sent onward.
		pick(calc, R.id.layout_rate, RateSelecActivity.class, R.id.lv_rate_select, 1);
		assertEquals("12年7月6日利率 ( 85折 )", text(calc, R.id.tv_rate));
		Activity term = pick(calc, R.id.layout_year, ActivityNumberYearSelec.class,
				R.id.lv_year_select, 2);
		// The term picker is started with the currently chosen rate label in its year_selec extra,
		// so picking the level first is what makes this value hold.
		assertEquals("12年7月6日利率 ( 85折 )", term.getIntent().getStringExtra("year_selec"));
		assertEquals("2年 ( 24 ) 期", text(calc, R.id.tv_number_year));
		// Term position 2 is the two-year, 24-period term, whose base 6.15 is scaled by 0.85 to
		// give 5.2275; it is compared within 1e-4 because both sides are doubles.
		assertEquals(0.85 * 6.15, rate(calc), 1e-4);

		// rd_2 selects the repayment way that the result later shows as 等额本金. Counting with an
		// empty amount only shows a toast and starts nothing.
		click(calc, R.id.rd_2);
		click(calc, R.id.btn_count);
		assertEquals("贷款总额不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) calc.findViewById(R.id.et_input)).setText(" 100 ");
		click(calc, R.id.btn_count);
		LoanResultActivity result = next(calc, LoanResultActivity.class);
		assertEquals("2年 ( 24 ) 期", text(result, R.id.tv_year));
		assertEquals("100", text(result, R.id.tv_rental));
		assertEquals("等额本金", text(result, R.id.tv_repayment_way));
		assertEquals("12年7月6日利率 ( 85折 )", result.getIntent().getStringExtra("rate"));
	}

	@Test
	public void calculatingBeforePickingSendsLayoutDefaultsAndTermRateFollowsLevel() {
		click(main, R.id.layout_jisuan);
		ActivityHouseLoanCount calc = next(main, ActivityHouseLoanCount.class);
		// With no picks the layout defaults hold: 6.55%, a 20-year 240-period term, the base-rate
		// label and 等额本息 as the repayment way.
		assertEquals(6.55, rate(calc), 1e-9);
		((EditText) calc.findViewById(R.id.et_input)).setText("50");
		click(calc, R.id.btn_count);
		LoanResultActivity result = next(calc, LoanResultActivity.class);
		assertEquals("20年 ( 240 ) 期", text(result, R.id.tv_year));
		assertEquals("等额本息", text(result, R.id.tv_repayment_way));
		assertEquals("12年7月6日基准利率", result.getIntent().getStringExtra("rate"));

		// 基准利率与7折：半年期的利率随等级变化
		pick(calc, R.id.layout_year, ActivityNumberYearSelec.class, R.id.lv_year_select, 0);
		// Term position 0 is half a year, whose base rate 5.6 replaces the 20-year 6.55.
		assertEquals(5.6, rate(calc), 1e-4);
		pick(calc, R.id.layout_rate, RateSelecActivity.class, R.id.lv_rate_select, 0);
		// Picking level 0 after the term rescales the shown half-year rate: 0.7 × 5.6 = 3.92.
		assertEquals(0.7 * 5.6, rate(calc), 1e-4);
		// Picking the same term again keeps the level factor rather than falling back to the base
		// 5.6.
		pick(calc, R.id.layout_year, ActivityNumberYearSelec.class, R.id.lv_year_select, 0);
		assertEquals("0.5年 ( 6 ) 期", text(calc, R.id.tv_number_year));
		assertEquals(0.7 * 5.6, rate(calc), 1e-4);
	}

	@Test
	public void laterLevelsScaleLongTermRates() {
		click(main, R.id.layout_jisuan);
		ActivityHouseLoanCount calc = next(main, ActivityHouseLoanCount.class);
		// Level position 5 is a 1.1 factor on the default 6.55, giving 7.205; the 15-year pick at
		// position 15 keeps that value, so the factor applies to long terms too.
		pick(calc, R.id.layout_rate, RateSelecActivity.class, R.id.lv_rate_select, 5);
		assertEquals(1.1 * 6.55, rate(calc), 1e-4);
		pick(calc, R.id.layout_year, ActivityNumberYearSelec.class, R.id.lv_year_select, 15);
		assertEquals("15年 ( 180 ) 期", text(calc, R.id.tv_number_year));
		assertEquals(1.1 * 6.55, rate(calc), 1e-4);
	}

	@Test
	public void repaymentTermPickerListsEveryTerm() {
		YearRepaymentActivity picker = Robolectric.buildActivity(YearRepaymentActivity.class)
				.setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listView1);
		// There are twenty rows. Position 4 yields five years and 60 periods, so years = position
		// + 1 and periods = 12 × years.
		assertEquals(20, list.getAdapter().getCount());
		// The picker finishes with a result intent rather than starting anything, so the extras
		// are read from the shadow's result intent.
		list.performItemClick(null, 4, 0);
		assertEquals("5年（60）期", shadowOf(picker).getResultIntent().getStringExtra("year"));
		assertEquals("5", shadowOf(picker).getResultIntent().getStringExtra("yearValue"));
	}

	@Test
	public void settingsShowVersionOpenAboutAndClose() {
		click(main, R.id.layout_setting);
		ActivitySetting setting = next(main, ActivitySetting.class);
		click(setting, R.id.layout_version);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		click(setting, R.id.layout_about);
		assertEquals("关于", text(next(setting, AboutActivity.class), R.id.tv_title));
		click(setting, R.id.layout_back);
		// The back row only finishes the settings screen, and isFinishing is what reports that
		// under Robolectric.
		assertTrue(setting.isFinishing());
	}

	@Test
	public void feedbackOpensAndCloses() {
		click(main, R.id.layout_feedback);
		ActivityFeedback feedback = next(main, ActivityFeedback.class);
		assertEquals("用户反馈", text(feedback, R.id.tv_title));
		click(feedback, R.id.layout_back);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void backOnceOnMainOnlyToastsExitHint() {
		// 只按一次：两秒内再按会调用System.exit
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A single press consumes the key and only shows the toast; main keeps running.
		assertFalse(main.isFinishing());
	}

	/** 点击一行打开选择界面，选第position项，把结果交回计算界面 */
	private static Activity pick(Activity calc, int row, Class<? extends Activity> picker,
			int listId, int position) {
		click(calc, row);
		// The starting intent is peeked, not taken, so next() can still consume it. receiveResult
		// needs this same intent to match the request.
		Intent request = shadowOf(calc).peekNextStartedActivity();
		Activity chooser = next(calc, picker);
		((ListView) chooser.findViewById(listId)).performItemClick(null, position, 0);
		// Selecting a row has to finish the picker. Its result code and intent are then delivered
		// by hand, because Robolectric does not route results between activities on its own.
		assertTrue(chooser.isFinishing());
		shadowOf(calc).receiveResult(request, shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
		return chooser;
	}

	/** 显示的年利率（去掉%） */
	private static double rate(Activity calc) {
		String shown = text(calc, R.id.tv_house_loan_rate);
		// The shown text serves as the failure message, so a missing percent sign reports what was
		// actually displayed.
		assertTrue(shown, shown.endsWith("%"));
		return Double.parseDouble(shown.substring(0, shown.length() - 1));
	}
}
