package com.cn.talvelor.pu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.R;

import java.io.File;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		server.setVersion("1.0");
	}

	@Test
	public void sameVersionOnServerShowsNoDialog() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 等到检查的应答已经处理
		TestSupport.waitFor("版本检查", new TestSupport.Condition() {
			public boolean holds() {
				// versionItem is a private MainActivity field read by reflection. Its becoming
				// non-null is the only signal these tests have that the reply was handled, so
				// renaming that field breaks them.
				return ReflectionHelpers.getField(main, "versionItem") != null;
			}
		});
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void replyWithoutJsonIsIgnored() throws Exception {
		HttpServer http = TestSupport.replying(new String[] { "系统维护中" });
		try {
			// This runs after setUp has called TestSupport.server(), so it overrides the update
			// address for this test only; the next setUp points it back at the shared backend.
			System.setProperty("pu.server.update", "http://127.0.0.1:" + http.getAddress().getPort());
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestSupport.waitFor("版本检查", new TestSupport.Condition() {
				public boolean holds() {
					return ReflectionHelpers.getField(main, "versionItem") != null;
				}
			});
			assertNull(ShadowDialog.getLatestDialog());
			// The activity must keep running: a reply that is not JSON neither shows a dialog nor
			// closes the screen.
			assertFalse(main.isFinishing());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void otherVersionOffersUpdateAndRefusesApkNotSignedLikeApp() throws Exception {
		// Only the version the server reports changes; tearDown restores it even when an assertion
		// below fails.
		server.setVersion("2.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("升级对话框", new TestSupport.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		assertEquals("有新版本发布啦,是否更新使用！", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("更新", ((TextView) dialog.findViewById(R.id.tv_sure)).getText().toString());

		// 没有 sd 卡时不下载
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dialog.findViewById(R.id.layout_ensure).performClick();
		TestSupport.waitForToast("sd卡不可用");
		// The upgrade dialog is still the latest dialog, which shows that no progress dialog was
		// opened while storage was missing.
		assertTrue(dialog == ShadowDialog.getLatestDialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.findViewById(R.id.layout_ensure).performClick();
		// The cast expects the click to show a ProgressDialog at once on the main thread, before
		// any download result arrives.
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The failure toast is expected even though the checks below find the complete file on
		// storage.
		TestSupport.waitForToast("下载文件失败");
		TestSupport.waitFor("进度框关闭", new TestSupport.Condition() {
			public boolean holds() {
				return !progress.isShowing();
			}
		});
		byte[] apk = Files.readAllBytes(new File("stubs/server/files/JJPublic.apk").toPath());
		File file = new File(Environment.getExternalStorageDirectory(), "JJPublic.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Both max and progress equal the file length, so the dialog counts in bytes and reached
		// the end.
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		// 签名不同的安装包不交给安装程序
		assertNull(shadowOf(main).getNextStartedActivity());
		// Refusing the install leaves the main screen open.
		assertFalse(main.isFinishing());
	}
}
