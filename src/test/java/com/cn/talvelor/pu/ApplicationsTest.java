/*
 * Drives the service-application flows end to end under Robolectric against BackendServer. The
 * flows are: guide navigation to the identity check, the three application forms with their
 * dropdowns, dates and photos, failure handling, and the progress query. Helpers walk the screens
 * in order: openCheck, then check or confirmChecked, then pick, date, photo, submitFails and
 * submit, waiting for background work through TestSupport. Photos registers a media provider so
 * album picks resolve to file paths. submit reads back the application the server stored, to
 * compare field codes and uploaded image widths.
 */
package com.cn.talvelor.pu;

import static com.cn.talvelor.pu.TestSupport.click;
import static com.cn.talvelor.pu.TestSupport.next;
import static com.cn.talvelor.pu.TestSupport.text;
import static com.cn.talvelor.pu.TestSupport.waitFor;
import static com.cn.talvelor.pu.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.AddService1Activity;
import com.cn.talvelor.pu.activity.AddService2Activity;
import com.cn.talvelor.pu.activity.AddServiceActivity3;
import com.cn.talvelor.pu.activity.BusinessQueryActivity;
import com.cn.talvelor.pu.activity.CheckUserMsgActivity;
import com.cn.talvelor.pu.activity.DetailWorkGuideActivity;
import com.cn.talvelor.pu.activity.MainActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.WorkGuideActivity;
import com.cn.talvelor.pu.activity.WorkGuideListActivity;
import com.cn.talvelor.pu.entity.GuidePolicyItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Native graphics mode makes bitmap encoding, decoding and sampling real, which the photo size
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationsTest {

	private BackendServer server;

	/** 媒体库：content://media/图片路径 的 DATA 列就是该路径；登记文件（拍照前系统会做）得到这样的地址 */
	public static class Photos extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
			return out;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
		Robolectric.setupContentProvider(Photos.class, "media");
	}

	@Test
	public void identityCheckRejectsEmptyShortAndMismatchedInput() {
		CheckUserMsgActivity check = openCheck(R.id.layout_guide_8, "社保待遇核查");
		assertEquals("用户信息验证", text(check, R.id.tv_title));
		// Each case fixes one more field, so the toast shows the next rule failing: empty name,
		// then empty number, then a 17-digit number.
		String[][] cases = { { "", "", "请输入用户名" }, { "张三", "", "请输入用户身份证号码" },
				{ "张三", "11010119900101123", "身份证号为15或18位" } };
		for (String[] c : cases) {
			fill(check, R.id.et_name, c[0]);
			fill(check, R.id.et_num, c[1]);
			click(check, R.id.btn_next_step);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// 李四的身份证号配张三的姓名
		fill(check, R.id.et_num, "110102198505052341");
		click(check, R.id.btn_next_step);
		waitForToast("身份证号码与姓名不匹配,请重新输入");
		// A mismatch must not open any application form.
		assertEquals(null, shadowOf(check).getNextStartedActivity());
		// 后台答503、连不上：进度框关闭并提示
		server.setAvailable(false);
		click(check, R.id.btn_next_step);
		waitForToast("用户信息验证失败,请检测网络或重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cleared so the next wait needs a new toast rather than matching the one just seen.
		ShadowToast.reset();
		// A loopback address where the connection is expected to fail, so this covers the
		// unreachable case rather than an error status.
		System.setProperty("pu.server", "http://127.0.0.1:1");
		click(check, R.id.btn_next_step);
		waitForToast("用户信息验证失败,请检测网络或重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void elderlyCareFormUploadsPhotosAndSubmits() throws Exception {
		// A freshly registered resident gives each test its own identity number.
		String number = register("王秀英");
		AddService1Activity form = check(openCheck(R.id.layout_guide_6, "养老服务金卡申请"),
				"王秀英", number, AddService1Activity.class);
		assertEquals("王秀英", text(form, R.id.et_name));
		assertEquals(number, text(form, R.id.et_zhengjian_num));
		assertTrue(form.findViewById(R.id.layout_msg_1).isShown());
		click(form, R.id.tv_title2);
		// Submitting before sex is chosen stops at that first empty choice.
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

		pick(form, R.id.tv_sex, "女");
		date(form, R.id.tv_birth_day_time, "1950-03-08");
		pick(form, R.id.tv_centre, "景山街道便民服务中心");
		pick(form, R.id.tv_min_zu, "回族");
		pick(form, R.id.tv_huji, "东城区");
		pick(form, R.id.tv_xianju_di, "朝阳区");
		pick(form, R.id.tv_zhengjian_type, "户口簿");
		pick(form, R.id.tv_yao_lao_type, "社区养老");
		// The head photo comes from the camera and the certificate photo from the album, so both
		// result paths are covered.
		photo(form, R.id.iv_head, true);
		photo(form, R.id.iv_pic, false);
		// Both failure modes run first, leaving the form open for the real submit.
		submitFails(form, R.id.tv_title2);
		Map<String, String> app = submit(form, R.id.tv_title2, number, true);
		assertEquals("/ajax/client/yl/jksl.ashx", app.get("_handler"));
		// Expected values are the codes that the server's tables give for the chosen labels, for
		// example 女 as Gender 2 and 回族 as NationGrop 03.
		String[][] fields = { { "Name", "王秀英" }, { "Gender", "2" }, { "BirthDate", "1950-03-08" },
				{ "DoCenter", "21" }, { "NationGrop", "03" }, { "HouseholdPlace", "110101" },
				{ "PresentPlace", "110105" }, { "CardType", "2" }, { "PensionType", "2" },
				{ "StreetName", "景山街道便民服务中心" } };
		assertFields(app, fields);
	}

	@Test
	public void socialSecurityFormUploadsPhotosAndSubmits() throws Exception {
		String number = register("赵建国");
		AddService2Activity form = check(openCheck(R.id.layout_guide_8, "社保待遇核查"),
				"赵建国", number, AddService2Activity.class);
		assertEquals("赵建国", text(form, R.id.et_name));
		assertEquals(number, text(form, R.id.et_zhengjian_num));
		pick(form, R.id.tv_sex, "男");
		pick(form, R.id.tv_centre, "东华门街道便民服务中心");
		pick(form, R.id.tv_huji, "西城区");
		pick(form, R.id.tv_zhengjian_type, "居民身份证");
		click(form, R.id.tv_title2);
		// Sex, centre, household place and card type are already set, so the first gap found is
		// the remote type.
		assertEquals("请选择异地类型", ShadowToast.getTextOfLatestToast());

		pick(form, R.id.tv_yidi_type, "省外异地");
		date(form, R.id.tv_begin_time, "2016-01-01");
		date(form, R.id.tv_end_time, "2016-12-20");
		fill(form, R.id.et_phone, "13700137000");
		photo(form, R.id.iv_head, false);
		// Camera and album are swapped compared with the elderly-care test.
		photo(form, R.id.iv_pic, true);
		submitFails(form, R.id.tv_title2);
		Map<String, String> app = submit(form, R.id.tv_title2, number, true);
		assertEquals("/ajax/client/sb/dyhc.ashx", app.get("_handler"));
		String[][] fields = { { "Name", "赵建国" }, { "Gender", "1" }, { "DoCenter", "11" },
				{ "HouseholdPlace", "110102" }, { "CardType", "1" }, { "RemoteType", "3" },
				{ "InspectStartTime", "2016-01-01" }, { "InspectEndTime", "2016-12-20" },
				{ "PhoneNo", "13700137000" } };
		assertFields(app, fields);
	}

	@Test
	public void familyPlanningFormUploadsPhotosAndSubmits() throws Exception {
		String number = register("刘丽");
		AddServiceActivity3 form = check(openCheck(R.id.layout_guide_4, "生育服务办证"),
				"刘丽", number, AddServiceActivity3.class);
		assertEquals("刘丽", text(form, R.id.et_b_name));
		assertEquals(number, text(form, R.id.et_b_zhengjian_num));
		pick(form, R.id.tv_b_sex, "女");
		date(form, R.id.tv_b_birth_day_time, "1988-05-20");
		pick(form, R.id.tv_b_zhengjian_type, "居民身份证");
		fill(form, R.id.et_p_name, "陈刚");
		click(form, R.id.tv_title2);
		// The spouse name is filled but not the spouse number, which is the check that fails.
		assertEquals("请填写配偶证件号码", ShadowToast.getTextOfLatestToast());

		fill(form, R.id.et_p_zhengjian_num, "110108198601011219");
		pick(form, R.id.tv_b_hun_yin, "初婚");
		pick(form, R.id.tv_b_huji, "海淀区");
		date(form, R.id.tv_jie_hun_time, "2012-10-01");
		pick(form, R.id.tv_zheng_jian_use, "二孩生育登记");
		pick(form, R.id.tv_handle_centre, "景山街道社区服务站");
		photo(form, R.id.iv_head, true);
		photo(form, R.id.iv_pic, false);
		// No failure pass here; submit goes straight to success.
		Map<String, String> app = submit(form, R.id.tv_title2, number, true);
		assertEquals("/ajax/client/js/sysq.ashx", app.get("_handler"));
		String[][] fields = { { "Name", "刘丽" }, { "Gender", "2" }, { "BirthDate", "1988-05-20" },
				{ "CardType", "1" }, { "Marriage", "21" }, { "HouseholdPlace", "110108" },
				{ "SpouseName", "陈刚" }, { "SpouseCardNo", "110108198601011219" },
				{ "RegisterDate", "2012-10-01" }, { "CertUse", "2" }, { "DoCenter", "22" } };
		assertFields(app, fields);
	}

	@Test
	public void checkedIdentityGetsReducedElderlyFormAndProgressQueryFindsIt() throws Exception {
		String number = register("孙桂兰");
		CheckUserMsgActivity check = openCheck(R.id.layout_guide_8, "社保待遇核查");
		// The first check opens the social security form and leaves this identity checked on the
		// server.
		check(check, "孙桂兰", number, AddService2Activity.class);
		// 再次核验：已核实，确认后仍进入所选的社会保障申请
		confirmChecked(check);
		next(check, AddService2Activity.class);
		// 从养老服务指南核验：确认后进入简化的养老申请
		CheckUserMsgActivity elderly = openCheck(R.id.layout_guide_6, "养老服务金卡申请");
		fill(elderly, R.id.et_name, "孙桂兰");
		fill(elderly, R.id.et_num, number);
		confirmChecked(elderly);
		AddService1Activity form = next(elderly, AddService1Activity.class);
		// The type extra 1 selects the reduced form: the personal section and normal submit button
		// are hidden, and the second submit button is shown.
		assertEquals("1", form.getIntent().getStringExtra("type"));
		assertEquals(View.GONE, form.findViewById(R.id.layout_msg_1).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.tv_title2).getVisibility());
		assertTrue(form.findViewById(R.id.tv_title2_2).isShown());
		click(form, R.id.tv_title2_2);
		assertEquals("请填写受理中心", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.tv_centre, "东华门街道社区服务站");
		pick(form, R.id.tv_xianju_di, "丰台区");
		pick(form, R.id.tv_zhengjian_type, "护照");
		// photos is false because no pictures were taken on the reduced form.
		Map<String, String> app = submit(form, R.id.tv_title2_2, number, false);
		String[][] fields = { { "Name", "孙桂兰" }, { "DoCenter", "12" }, { "PresentPlace", "110106" },
				{ "CardType", "3" } };
		assertFields(app, fields);

		// 首页 → 进度查询，按身份证号找到刚提交的业务
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AdapterView<?>) main.findViewById(R.id.gv_service)).performItemClick(null, 3, 0);
		BusinessQueryActivity query = next(main, BusinessQueryActivity.class);
		fill(query, R.id.et_number_input, number);
		click(query, R.id.btn_search);
		final ListView list = (ListView) query.findViewById(R.id.lv_msg);
		waitFor("查询结果", new TestSupport.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.isShown();
			}
		});
		// The number is unique to this run, so exactly one business matches.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("孙桂兰", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("等待处理", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
	}

	@Test
	public void formsCloseLoadingAndTellWhenCodeTablesFail() {
		server.setAvailable(false);
		Class<?>[] forms = { AddService1Activity.class, AddService2Activity.class, AddServiceActivity3.class };
		for (Class<?> form : forms) {
			// Cleared per form so the wait sees this form's toast, not the previous one.
			ShadowToast.reset();
			// Each form is built directly, without the guide flow, so only its loading of code
			// tables is exercised.
			Robolectric.buildActivity(form.asSubclass(Activity.class)).setup();
			waitForToast("获取数据失败");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void cameraPhotoReachesFormRecreatedMeanwhile() throws Exception {
		String number = register("周敏");
		Intent intent = check(openCheck(R.id.layout_guide_8, "社保待遇核查"), "周敏", number,
				AddService2Activity.class).getIntent();
		// A controller is built from the check's Intent so the photo helper can recreate the
		// activity before the camera result arrives.
		ActivityController<AddService2Activity> form = Robolectric.buildActivity(
				AddService2Activity.class, intent).setup();
		photo(form.get(), R.id.iv_pic, true, form);
	}

	/** 首页 → 办事指南 → 分类 → 指南 → 在线申请 → 用户信息验证 */
	private CheckUserMsgActivity openCheck(int tile, String title) {
		// Grid item 0 opens the guide categories, and tile picks one of them.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AdapterView<?>) main.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
		WorkGuideActivity guides = next(main, WorkGuideActivity.class);
		click(guides, tile);
		WorkGuideListActivity list = next(guides, WorkGuideListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.lv_msg);
		waitFor("指南列表", new TestSupport.Condition() {
			public boolean holds() {
				return lv.getAdapter() != null;
			}
		});
		int i = 0;
		// The search has no bound, so the title must be in the list or getItem fails past its end.
		while (!title.equals(((GuidePolicyItem) lv.getAdapter().getItem(i)).Title)) {
			i++;
		}
		lv.performItemClick(null, i, i);
		DetailWorkGuideActivity detail = next(list, DetailWorkGuideActivity.class);
		// The commit button is clicked only after the first guide section shows.
		TestSupport.waitForVisible(detail.findViewById(R.id.layout_work_guide_1));
		click(detail, R.id.btn_commit);
		return next(detail, CheckUserMsgActivity.class);
	}

	/** 核验通过，打开对应的申请表 */
	private <T extends Activity> T check(final CheckUserMsgActivity check, String name,
			String number, Class<T> form) {
		fill(check, R.id.et_name, name);
		fill(check, R.id.et_num, number);
		click(check, R.id.btn_next_step);
		// The form opens only after the server confirms the identity, so its start is awaited
		// before next().
		waitFor("打开申请表", new TestSupport.Condition() {
			public boolean holds() {
				return shadowOf(check).peekNextStartedActivity() != null;
			}
		});
		return next(check, form);
	}

	/** 已核实的身份再核验：确认框，确认后打开申请表 */
	private static void confirmChecked(CheckUserMsgActivity check) {
		click(check, R.id.btn_next_step);
		waitFor("确认框", new TestSupport.Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的个人基本资料已核实,是否确认立即办理业务申请!",
				((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// layout_ensure is the confirm area of the dialog's custom layout.
		dialog.findViewById(R.id.layout_ensure).performClick();
	}

	/** 在替身后台注册一个新居民，返回其唯一的身份证号 */
	private String register(String name) throws Exception {
		// %08d pads the last eight digits of nanoTime: 12345 gives 110101195000012345, an 18-digit
		// number.
		String number = String.format("1101011950%08d", System.nanoTime() % 100000000L);
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
				+ "/ajax/user/add.ashx").openConnection();
		c.setDoOutput(true);
		// The login name is u plus the number, so each registration is distinct. Only the name
		// needs URL encoding, since the rest is ASCII.
		c.getOutputStream().write(("UUser=u" + number + "&UPd=1&UNum=" + number + "&UName="
				+ URLEncoder.encode(name, "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		return number;
	}

	private static void fill(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** 点选择项，等下拉列表里出现 item（来自替身的代码表）后选它 */
	private static void pick(Activity activity, int id, final String item) {
		click(activity, id);
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		// The click must open the dropdown at once; only its contents may arrive later.
		assertTrue(popup.isShowing());
		final ListAdapter adapter = popup.getListView().getAdapter();
		// An array lets the anonymous Condition record the index; the last matching row wins.
		final int[] position = { -1 };
		// The dropdown can open before its code table arrives, so the item is awaited rather than
		// expected at once.
		waitFor(item, new TestSupport.Condition() {
			public boolean holds() {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (item.equals(adapter.getItem(i))) {
						position[0] = i;
					}
				}
				return position[0] >= 0;
			}
		});
		popup.performItemClick(position[0]);
		assertEquals(item, text(activity, id));
		assertFalse(popup.isShowing());
	}

	/** 日期选择框：转到 yyyy-MM-dd 后确定 */
	private static void date(Activity activity, int id, String value) {
		click(activity, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String[] parts = value.split("-");
		int[] pickers = { R.id.year, R.id.month, R.id.day };
		for (int i = 0; i < 3; i++) {
			((NumberPicker) dialog.findViewById(pickers[i])).setValue(Integer.parseInt(parts[i]));
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handling finish before the field text is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(value, text(activity, id));
	}

	private static void photo(Activity activity, int id, boolean camera) throws Exception {
		photo(activity, id, camera, null);
	}

	/**
	 * 点照片选拍照或相册，送回一张图片（头像 1000x600，证件照 1200x800）；应缩小一半显示。
	 * recreated 不为空时，相机返回前界面被回收重建，照片交给重建的界面
	 */
	private static void photo(Activity activity, int id, boolean camera,
			ActivityController<? extends Activity> recreated) throws Exception {
		click(activity, id);
		// Item 0 of the choice dialog is the camera and item 1 the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		File file;
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
			// The camera intent carries a file URI for its output, and the helper writes the photo
			// to that path itself.
			file = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
			file = new File(activity.getCacheDir(), "album.jpg");
			// Album results point through the Photos provider, whose DATA column maps back to this
			// file.
			data = new Intent().setData(Uri.parse("content://media" + file.getAbsolutePath()));
		}
		FileOutputStream out = new FileOutputStream(file);
		// Each size is twice what the assertions expect: 1000x600 shows as 500x300, and 1200x800
		// as 600x400.
		int w = id == R.id.iv_head ? 1000 : 1200;
		Bitmap.createBitmap(w, w - 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// 上传任务同步执行，提交前已得到上传路径
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		if (recreated != null) {
			// Recreation happens before the result is delivered, so the photo must reach the new
			// instance.
			activity = recreated.recreate().get();
		}
		// The result answers the Intent captured earlier, with null data in the camera case.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
		assertEquals(w / 2, shown.getWidth());
		assertEquals(w / 2 - 200, shown.getHeight());
	}

	/** 后台答503、连不上时提交：进度框关闭，提示提交失败，界面留着可再提交 */
	private void submitFails(Activity form, int button) {
		server.setAvailable(false);
		click(form, button);
		waitForToast("提交失败");
		assertFalse(form.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Reset so the second wait cannot match the first failure's toast.
		ShadowToast.reset();
		System.setProperty("pu.server", "http://127.0.0.1:1");
		click(form, button);
		waitForToast("提交失败");
		assertFalse(form.isFinishing());
		// Both settings are restored so the following submit reaches the working server.
		server.setAvailable(true);
		System.setProperty("pu.server", server.getBaseUrl());
	}

	/** 提交：提示提交成功并关闭；返回替身收到的这份申请，其照片是上传过的缩小图 */
	private Map<String, String> submit(Activity form, int button, String number, boolean photos)
			throws Exception {
		click(form, button);
		waitForToast("提交成功");
		assertTrue(form.isFinishing());
		List<Map<String, String>> apps = server.getApplications();
		// The newest stored application is taken as this form's submission.
		Map<String, String> app = apps.get(apps.size() - 1);
		assertEquals(number, app.get("CardNo"));
		for (int i = 0; photos && i < 2; i++) {
			String key = i == 0 ? "HeadImg" : "AuthImg";
			InputStream in = new URL(server.getBaseUrl() + "/" + app.get(key)).openStream();
			// HeadImg is expected 500 wide and AuthImg 600 wide, the shrunk sizes, with the key as
			// the failure message.
			assertEquals(key, 500 + 100 * i, BitmapFactory.decodeStream(in).getWidth());
		}
		return app;
	}

	private static void assertFields(Map<String, String> app, String[][] fields) {
		for (String[] f : fields) {
			// The field name is the assertion message, so a wrong code names its field.
			assertEquals(f[0], f[1], app.get(f[0]));
		}
	}
}
