/*
 * Hosts five fragments behind a bottom tab bar and runs a self-update check. A background thread
 * fetches a version record and posts it to a main-thread Handler, which compares it with this
 * app's versionName and offers an upgrade dialog on any difference. Accepting downloads the APK on
 * another thread and checks its package name and signatures against the installed app. Only then
 * does it open the system installer. pd, apkUrl and versionMsg carry state between these steps.
 */
package com.cn.talvelor.pu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.entity.VersionItem;
import com.cn.talvelor.pu.fragment.Fragment1;
import com.cn.talvelor.pu.fragment.Fragment3;
import com.cn.talvelor.pu.fragment.Fragment4_;
import com.cn.talvelor.pu.fragment.Fragment5;
import com.cn.talvelor.pu.fragment.Frgment2_;
import com.cn.talvelor.pu.utils.DownloadFile;

import java.io.File;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends FragmentActivity {

	/**
	 * Indexed by tab position. Slot 0 holds fragment1, which belongs to layout_bottom_3, so this
	 * order must agree with btnTab and with the switch in onTabClicked.
	 */
	private Fragment[] fragments;
	private Fragment1 fragment1;
	private Frgment2_ fragment2;
	private Fragment3 fragment3;
	private Fragment4_ fragment4;
	private Fragment5 fragment5;
	private View[] btnTab;
	private int index, currentTabIndex;
	Intent intent = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initLayout();
	}

	private LinearLayout ll_ensure, ll_cancel;
	private TextView tv_sure, tv_cancel, tv_dialog_content;

	private void initLayout() {

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载...");
		pd.setCancelable(false);
		// versionMsg is set before CheckThread starts because the Handler compares the server
		// version against it.
		this.versionMsg = getVersion();
		System.out.println("版本信息：" + getVersion());
		fragment1 = new Fragment1();
		fragment2 = new Frgment2_();
		fragment3 = new Fragment3();
		fragment4 = new Fragment4_();
		fragment5 = new Fragment5();
		fragments = new Fragment[] { fragment1, fragment2, fragment3, fragment4,
				fragment5 };
		// Only the first fragment is added here; each other fragment is added the first time its
		// tab is chosen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment1).show(fragment1)
				.commit();
		btnTab = new View[5];
		btnTab[0] = findViewById(R.id.layout_bottom_3);
		btnTab[1] = findViewById(R.id.layout_bottom_1);
		btnTab[2] = findViewById(R.id.layout_bottom_2);
		btnTab[3] = findViewById(R.id.layout_bottom_4);
		btnTab[4] = findViewById(R.id.layout_bottom_5);
		btnTab[0].setSelected(true);
		new CheckThread().start();
	}

	private String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "版本信息未知";
		}
		return version;
	}

	// 固定底部栏按钮点击切换
	public void onTabClicked(View view) {
		// Example: layout_bottom_1 gives index 1 (fragment2) and layout_bottom_3 gives 0. An
		// unlisted id keeps the previous index.
		switch (view.getId()) {
		case R.id.layout_bottom_1:
			index = 1;
			break;
		case R.id.layout_bottom_2:
			index = 2;
			break;
		case R.id.layout_bottom_3:
			index = 0;
			break;
		case R.id.layout_bottom_4:
			index = 3;
			break;
		case R.id.layout_bottom_5:
			index = 4;
			break;
		}
		// Tapping the tab already shown skips the transaction. Otherwise the current fragment is
		// hidden rather than removed, so its state survives, and the target is added only on first
		// use.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		btnTab[currentTabIndex].setSelected(false);
		btnTab[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * Starts at 0, so the first Back press always shows the hint.
	 */
	private long mkeyTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=10000 ms shows the hint and stores 10000. Another press at
			// 11500 (1500 ms later, not over 2000) exits the process, while one at 12500 would
			// show the hint again.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mkeyTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showVersionDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show() because AlertDialog installs its own
		// content when first shown and would replace a layout set earlier.
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setTitle("版本升级");
		Window window = dlg.getWindow();
		window.setContentView(R.layout.refresh_dialog);
		tv_sure = (TextView) window.findViewById(R.id.tv_sure);
		tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		ll_ensure = (LinearLayout) window.findViewById(R.id.layout_ensure);
		ll_cancel = (LinearLayout) window.findViewById(R.id.layout_cancel);
		tv_dialog_content = (TextView) window.findViewById(R.id.tv_content);
		tv_dialog_content.setText("有新版本发布啦,是否更新使用！");
		tv_sure.setText("更新");
		tv_cancel.setText("取消");
		// Update needs mounted external storage. It shows pd and downloads apkUrl to JJPublic.apk
		// at the storage root on a new thread; the dialog itself stays open.
		ll_ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					pd.show();
					new Thread(new DownloadThread(apkUrl, Environment.getExternalStorageDirectory() + "/JJPublic.apk"))
							.start();
				} else {
					Toast.makeText(getApplicationContext(), "sd卡不可用",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Created on the main thread, so parsing and dialog work run on the UI thread. Only what == 2,
	 * sent by CheckThread, is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				versionItem = new VersionItem();
				try {
					System.out.println(">>>>>HH:"
							+ msg.obj.toString().substring(
									msg.obj.toString().indexOf("{"),
									msg.obj.toString().indexOf("}") + 1));
					// Parses the text from the first '{' through the first '}', so the record must
					// be a flat object. For example, [{"vision":"1.2","url":"u"}] yields
					// {"vision":"1.2","url":"u"}. A body without braces throws and is caught
					// below.
					versionItem = JSON.parseObject(
							msg.obj.toString().substring(
									msg.obj.toString().indexOf("{"),
									msg.obj.toString().indexOf("}") + 1),
							VersionItem.class);
					// apkUrl is kept for the dialog's Update handler. The dialog appears on any
					// mismatch between the two strings, not only when the server's version is
					// higher.
					apkUrl = versionItem.url;
					System.out.println(">>>versionMsg" + versionMsg);
					System.out.println(">>>versionItem.vision"
							+ versionItem.vision);
					System.out.println("apkUrl：" + apkUrl);
					// 判断版本号是否相同
					if (!versionMsg.equals(versionItem.vision)) {
						showVersionDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			}
		}
	};
	String versionMsg;
	VersionItem versionItem;

	class CheckThread extends Thread {
		@Override
		public void run() {
			// Only a 200 response with a body is posted, as what = 2. Any other status or an
			// exception ends the check silently.
			String url = MyApplication.getUpdateServer() + "/app/up.json";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null) {
						Message msg = Message.obtain();
						msg.obj = strResult;
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ProgressDialog pd;
	String apkUrl;

	private class DownloadThread implements Runnable {
		private String urlpath;
		private String filepath;

		public DownloadThread(String urlpath, String filepath) {
			this.urlpath = urlpath;
			this.filepath = filepath;
		}

		public void run() {
			try {
				// Any failure, including a file that fails the package and signature check, ends
				// in the toast below.
				File file = DownloadFile.getFile(urlpath, filepath, pd);
				if (!isSignedLikeThisApp(file)) {
					throw new IllegalStateException("apk package or signature mismatch");
				}
				pd.dismiss();
				installApk(file);
			} catch (Exception e) {
				e.printStackTrace();
				// 提示交给主线程，下载线程随即结束
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "下载文件失败",
								Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Returns true only when the archive can be parsed, carries at least one signature, declares
	 * this app's package name, and has a signature array equal element by element to the installed
	 * app's. Any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 安装APK
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		this.finish();
		startActivity(intent);
	}

}
