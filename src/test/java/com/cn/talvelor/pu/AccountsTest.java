/*
 * Drives the account screens through Robolectric against the test server from TestSupport. The
 * tests cover registration field checks, login success and failure, the personal info page, and
 * the my-business list with its search. Each test starts on MainActivity's fifth bottom tab and
 * opens the login screen from one of its rows. It then hands the login activity's result back to
 * MainActivity by hand, because Robolectric does not route results between activities itself.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static com.cn.talvelor.pu.TestSupport.next;
import static com.cn.talvelor.pu.TestSupport.text;
import static com.cn.talvelor.pu.TestSupport.waitFor;
import static com.cn.talvelor.pu.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.ActivityUserLoginActivity;
import com.cn.talvelor.pu.activity.BusinessQueryDetailActivity;
import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.MyApplication;
import com.cn.talvelor.pu.activity.MyBusinessActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.RegisterActivity;
import com.cn.talvelor.pu.activity.UserMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private MainActivity main;
	/** MainActivity为登录界面发出的Intent，登录结果凭它交回 */
	private Intent request;

	@Before
	public void setUp() {
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every test starts from the page that holds the login rows clicked below.
		click(main, R.id.layout_bottom_5);
	}

	@Test
	public void registerChecksEachFieldThenNewAccountLogsInAfterBack() {
		ActivityUserLoginActivity login = openLogin(R.id.layout_login);
		click(login, R.id.login_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		// nanoTime makes the account new on each run, so the first registration cannot hit the
		// user-exists check.
		String account = "ww" + System.nanoTime();
		// 逐项填写，每一步都被下一项检查拦下
		int[] ids = { R.id.et_phone_number, R.id.et_user_name, R.id.et_password,
				R.id.et_password, R.id.et_password_ensure, R.id.et_reval_name,
				R.id.et_id_number, R.id.et_id_number, R.id.et_phone_number };
		String[] values = { "139", account, "12345", "123456", "123456", "王五",
				"1101011992", "110101199203033456", "13700137000" };
		String[] toasts = { "用户名不能为空！", "密码不能为空！", "密码不能少于6位数！",
				"两次密码输入不一致，请重新输入！", "真实姓名不能为空！", "身份证号不能为空！",
				"身份证号不规范，请重新输入！", "电话号码格式错误，请重新输入！" };
		// Each pass adds one value and submits, and the toast names the next check still failing.
		// The bad phone "139" is typed first. After the username, both passwords, the name and a
		// ten-digit id are fixed, pass 7 fails on the phone. Pass 8 has no toast to compare and
		// completes the registration.
		for (int i = 0; i < ids.length; i++) {
			type(register, ids[i], values[i]);
			click(register, R.id.login_register);
			if (i < toasts.length) {
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
				assertFalse(register.isFinishing());
			}
		}
		waitForToast("注册成功！");
		assertTrue(register.isFinishing());

		// 同一账号再注册：用户已存在，然后返回
		click(login, R.id.login_register);
		RegisterActivity again = next(login, RegisterActivity.class);
		for (int i = 0; i < ids.length; i++) {
			type(again, ids[i], values[i]);
		}
		click(again, R.id.login_register);
		waitForToast("用户已存在，请更改用户名！");
		assertFalse(again.isFinishing());
		click(again, R.id.layout_back);
		assertTrue(again.isFinishing());

		// 注册界面之后登录仍提交到登录处理程序
		logIn(login, account, "123456");
		// The main page shows the real name stored for the account, not the login name.
		assertEquals("王五", text(main, R.id.tv_login_msg));
	}

	@Test
	public void loginFromTabShowsNameAndKeepsSession() {
		logIn(openLogin(R.id.tv_login), "zhangsan", "123456");
		assertEquals("张三", text(main, R.id.tv_login_msg));
		assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
		MyApplication app = (MyApplication) main.getApplication();
		assertEquals("张三", app.getUserName());
		// The cookie itself is the assertion message, so a mismatch prints what was stored.
		assertTrue(app.getCookieId(), app.getCookieId().matches("ASP\\.NET_SessionId=\\w+"));
	}

	@Test
	public void loginRejectsEmptyAndWrongPasswordAndCancelKeepsLoggedOut() {
		final ActivityUserLoginActivity login = openLogin(R.id.layout_login);
		type(login, R.id.et_user_name, "zhangsan");
		click(login, R.id.login_submit);
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "654321");
		// 不空转主线程：应答尚未交给界面
		login.findViewById(R.id.login_submit).performClick();
		assertEquals("正在登录中...", text(login, R.id.login_submit));
		waitForToast("登录失败，请检测密码与用户名是否正确！");
		assertEquals("登录", text(login, R.id.login_submit));
		assertFalse(login.isFinishing());
		// 后台不可用：提示失败，按钮恢复
		TestSupport.server().setAvailable(false);
		login.findViewById(R.id.login_submit).performClick();
		waitForToast("登录失败，请检测网络或重试");
		assertEquals("登录", text(login, R.id.login_submit));
		assertFalse(login.isFinishing());

		click(login, R.id.layout_back);
		// Back finishes the login screen with its default result, which MainActivity must treat as
		// still logged out.
		returnResult(login);
		assertEquals("未登录", text(main, R.id.tv_login_msg));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
		assertNull(((MyApplication) main.getApplication()).getUserName());
	}

	@Test
	public void nameRowWhenLoggedInShowsPersonalInfo() {
		logIn(openLogin(R.id.layout_login), "lisi", "lisi2015");
		// Once logged in, the same row opens the info page instead of the login screen.
		click(main, R.id.layout_login);
		UserMessageActivity info = next(main, UserMessageActivity.class);
		assertEquals("李四", text(info, R.id.tv_name));
		assertEquals("13900139000", text(info, R.id.tv_phone));
		assertEquals("110102198505052341", text(info, R.id.tv_id_num));
		assertEquals("lisi@example.com", text(info, R.id.tv_email));
	}

	@Test
	public void myBusinessAsksLoginFirstThenListsOwnItemsAndOpensDetail() {
		logIn(openLogin(R.id.layout_my_handle), "zhangsan", "123456");
		// After login, MainActivity itself starts the business list that the row asked for.
		MyBusinessActivity business = next(main, MyBusinessActivity.class);
		ListView list = loaded(business);
		assertEquals("张三 处理中;张三 业务完结;", rows(list));
		list.performItemClick(null, 0, 0);
		BusinessQueryDetailActivity detail = next(business, BusinessQueryDetailActivity.class);
		// The centre name travels as an extra, while the business number appears only after the
		// detail has loaded.
		assertEquals("东华门街道便民服务中心", detail.getIntent().getStringExtra("TName"));
		TestSupport.waitForText(detail, R.id.tv_num, "YW201510220001");
	}

	@Test
	public void myBusinessSearchFiltersOwnItems() {
		logIn(openLogin(R.id.tv_login), "zhangsan", "123456");
		click(main, R.id.layout_my_handle);
		MyBusinessActivity business = next(main, MyBusinessActivity.class);
		ListView list = loaded(business);
		click(business, R.id.btn_search);
		assertEquals("请输入相应关键字查询", ShadowToast.getTextOfLatestToast());

		// 李四的业务号同样以此开头，却不属于张三
		type(business, R.id.et_number_input, "YW201510");
		click(business, R.id.btn_search);
		assertEquals("张三 处理中;", rows(loaded(business)));

		type(business, R.id.et_number_input, "李四");
		click(business, R.id.btn_search);
		TestSupport.waitForVisible(business.findViewById(R.id.layout_no_data));
		// A name search with no own matches hides the list and shows the empty layout.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void myBusinessLoadFailureIsToldAndSearchStillWorks() {
		logIn(openLogin(R.id.tv_login), "zhangsan", "123456");
		TestSupport.server().setAvailable(false);
		click(main, R.id.layout_my_handle);
		MyBusinessActivity business = next(main, MyBusinessActivity.class);
		waitForToast("获取数据失败");
		// The loading dialog must be dismissed on failure, not left covering the screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 首次加载失败后仍可按关键字查询
		TestSupport.server().setAvailable(true);
		type(business, R.id.et_number_input, "YW201510");
		click(business, R.id.btn_search);
		assertEquals("张三 处理中;", rows(loaded(business)));
	}

	/** 在我的页点击一行，打开登录界面 */
	private ActivityUserLoginActivity openLogin(int row) {
		click(main, row);
		// Peeked before next() takes the login activity, so returnResult can answer this same
		// Intent.
		request = shadowOf(main).peekNextStartedActivity();
		return next(main, ActivityUserLoginActivity.class);
	}

	private void logIn(ActivityUserLoginActivity login, String user, String password) {
		type(login, R.id.et_user_name, user);
		type(login, R.id.et_password, password);
		click(login, R.id.login_submit);
		returnResult(login);
	}

	/** 等登录界面关闭，把它的结果交回MainActivity */
	private void returnResult(final Activity login) {
		waitFor("登录界面关闭", new TestSupport.Condition() {
			public boolean holds() {
				return login.isFinishing();
			}
		});
		// The login's result code and data are passed to MainActivity by hand. Idling the main
		// looper then runs the work MainActivity posts before the caller asserts.
		shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView loaded(Activity activity) {
		// Returns the list once it is visible, which these tests take as the sign that loading
		// finished.
		ListView list = (ListView) activity.findViewById(R.id.lv_msg);
		TestSupport.waitForVisible(list);
		return list;
	}

	/** 列表各行显示的姓名与状态 */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index, independent
			// of what is on screen.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.tv_title)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_state)).getText()).append(';');
		}
		return sb.toString();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}
}
