/*
 * Shows one hot-topic article whose id arrives in the "tId" extra. onCreate fills that id into the
 * SInfo query (SearchCate=3), shows the progress dialog and starts SearchThread. The thread sends
 * message 200 with the body, or 0 on any failure. The handler parses the body into DeHotMsgItem
 * and fills the title, author, time and content views, or shows a toast.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.entity.DeHotMsgItem;
import com.cn.talvelor.pu.entity.DePolicyItem;
import com.cn.talvelor.pu.utils.AMapUtil;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// 热点信息-详细信息页面
public class DetailHotMsgActivity extends Activity {

	// 用于传递的关键字
	private Intent intent;

	// 标题栏
	private TextView tv_title, tv_title2;

	// 标题,作者,时间,文章
	private TextView tv_title_, tv_author, tv_time, tv_content;

	private WebView webview;
	/**
	 * The literal tId is a placeholder replaced in onCreate; an extra of "42" gives
	 * ...?Id=42&SearchCate=3.
	 */
	private String url = MyApplication.getServer() + "/ajax/SInfo.ashx?Id=tId&SearchCate=3";
	String load_url;

	// 控件设置
	WebSettings webSettings;

	// 解析数据实体类
	DePolicyItem dePolicyItem;

	// 解析百姓热点数据实体类
	DeHotMsgItem deHotMsgItem;

	MyProgressDialog progressDialog; // 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取跳转页面传递过来的Intent
		intent = getIntent();

		setContentView(R.layout.activity_detail_policy_msg);

		// 标题栏
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("详情");
		tv_title2.setVisibility(View.GONE);

		progressDialog = new MyProgressDialog(DetailHotMsgActivity.this, R.style.CustomProgressDialog);

		// 将链接中的tId替换为传入的信息id
		load_url = url.replace("tId", intent.getStringExtra("tId"));

		// 时间,作者,标题,文章
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_title_ = (TextView) findViewById(R.id.tv_title_);
		tv_content = (TextView) findViewById(R.id.tv_content);

		// The views are looked up before the thread starts, since the handler writes to them when
		// the reply arrives.
		progressDialog.show();
		new SearchThread(load_url).start();
	}

	// 点击按钮方法
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_back: // 回退
			finish();
			break;

		default:
			break;
		}
	}

	class SearchThread extends Thread {

		String searchUrl;

		public SearchThread(String searchUrl) {

			this.searchUrl = searchUrl;
		}

		@Override
		public void run() {

			HttpGet httpGet = new HttpGet(searchUrl);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String strResult = EntityUtils.toString(httpResponse.getEntity());

					if (strResult != null) {

						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 200;
						handler.sendMessage(msg);
						// Returning here keeps the failure message below from also being sent
						// after a success.
						return;
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			// 网络错误或非200
			handler.sendEmptyMessage(0);
		}
	}

	/*********************** 实现接收子线程的消息功能 *********************/
	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Code 200 is this handler's own success marker, not an HTTP status.
			case 200:

				progressDialog.dismiss();
				try {

					deHotMsgItem = new DeHotMsgItem();
					// 使用JSON解析
					deHotMsgItem = JSON.parseObject(msg.obj.toString(), DeHotMsgItem.class);

					// 根据返回结果再细分处理(result属性值)
					if ("success".equals(deHotMsgItem.result)) {

						tv_title_.setText(deHotMsgItem.Info.Title);
						tv_author.setText(deHotMsgItem.Info.Author);

						// The author has already been set above; this only replaces an empty
						// string with "未知", while a null author passes through unchanged.
						if (!"".equals(deHotMsgItem.Info.Author)) {

							tv_author.setText(deHotMsgItem.Info.Author);

						} else {

							tv_author.setText("未知");
						}

						// Keeps the 13 characters at indices 6 to 18 as milliseconds;
						// "/Date(1400000000000)/" yields 1400000000000. A shorter or non-numeric
						// Ctime throws into the catch below.
						String stime = deHotMsgItem.Info.Ctime.substring(6, 19);
						tv_time.setText(AMapUtil.convertToTime(Long.parseLong(stime)));
						// The inner fromHtml turns escaped entities into markup, for example
						// "&lt;b&gt;hi&lt;/b&gt;" into "<b>hi</b>", and the outer call renders
						// that markup as styled text.
						tv_content.setText(Html.fromHtml(
								String.valueOf(Html.fromHtml(deHotMsgItem.Info.Contents))));

					} else {

						ToastUtil.show(DetailHotMsgActivity.this, "获取数据失败");
					}

				} catch (Exception e) {

					e.printStackTrace();
					ToastUtil.show(DetailHotMsgActivity.this, "获取数据失败");
				}

				break;

			case 0:
				// Failure path from SearchThread; the dialog is dismissed here as well, so it
				// never stays up.
				progressDialog.dismiss();
				ToastUtil.show(DetailHotMsgActivity.this, "获取数据失败");
				break;

			default:
				break;
			}
		};
	};
}
