package com.cn.talvelor.pu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * 测试公用：启动一次替身服务器并把四个服务器地址指向它；空转主线程消息循环等待界面结果（有时限）
 */
public final class TestSupport {

	/**
	 * Created on the first server() call and never stopped; port 0 lets the system pick a free
	 * port, so getBaseUrl() is the only source of the address.
	 */
	private static BackendServer server;

	public interface Condition {
		boolean holds();
	}

	private TestSupport() {
	}

	public static synchronized BackendServer server() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		String base = server.getBaseUrl();
		// These are set again on every call, not only on first start. A test that repointed one of
		// them, as replyWithoutJsonIsIgnored does with pu.server.update, does not leak that
		// address into the next test.
		System.setProperty("pu.server", base);
		System.setProperty("pu.server.feedback", base);
		System.setProperty("pu.server.centre", base);
		System.setProperty("pu.server.update", base);
		// 图片加载器是跨测试的单例，改用本测试的Application重新初始化
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderConfiguration
				.createDefault(RuntimeEnvironment.getApplication()));
		// Reset on every call as well, so a test that switched availability off does not affect
		// the next one.
		server.setAvailable(true);
		return server;
	}

	/** 对任何请求都以200答出body[0]的服务器（替身后台不会这样答），用完stop(0) */
	public static HttpServer replying(final String[] body) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// body[0] is read for each request, so the caller can change later replies by
				// replacing the array element while the server runs.
				byte[] bytes = body[0].getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		http.start();
		return http;
	}

	/** 空转主线程直到条件成立，最多10秒 */
	public static void waitFor(String what, Condition condition) {
		// The deadline is checked only after the condition, so the condition is always tested at
		// least once, even if the first idle is slow.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			// Fails the test with the given description once ten seconds have passed without the
			// condition holding.
			assertTrue("等待超时：" + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void waitForToast(final String text) {
		waitFor("提示 " + text, new Condition() {
			public boolean holds() {
				// Only the most recent toast counts; a matching toast followed by any other toast
				// never satisfies this wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitForText(final Activity activity, final int id, final String text) {
		waitFor(text, new Condition() {
			public boolean holds() {
				View view = activity.findViewById(id);
				// A missing view keeps the wait going until the timeout; a view with that id that
				// is not a TextView throws ClassCastException instead.
				return view != null && text.equals(((TextView) view).getText().toString());
			}
		});
	}

	public static void waitForVisible(final View view) {
		waitFor("显示", new Condition() {
			public boolean holds() {
				return view.getVisibility() == View.VISIBLE && view.isShown();
			}
		});
	}

	/** 用户点击的结果：打开下一个界面 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Robolectric removes the intent from its queue when it returns it, so a second next()
		// call for the same click fails the assertion below.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("没有打开界面 " + expected.getSimpleName(), intent != null);
		assertTrue("打开的是 " + intent.getComponent(), intent.getComponent() != null
				&& expected.getName().equals(intent.getComponent().getClassName()));
		// The activity is built from the captured intent, so the extras set by the clicked screen
		// reach it.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles only once, so only main-thread work runs here; results that come back from other
		// threads still need one of the waitFor helpers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
