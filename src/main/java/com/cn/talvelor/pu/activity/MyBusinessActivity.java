/*
 * Lists the user's business records from the server and lets the user search them by keyword.
 * Opening the screen fetches the first page with an empty search text; a search builds the same
 * query with the encoded keyword. Both requests run on their own thread with the stored cookie and
 * report to one main-thread Handler. The Handler either fills the list or shows the no-data panel,
 * and tapping a row opens the detail screen with that row's fields.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.adapter.BusinessQueryAdapter2;
import com.cn.talvelor.pu.entity.BusinessItem;
import com.cn.talvelor.pu.utils.PostUtils;
import com.cn.talvelor.pu.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyBusinessActivity extends Activity {
	/**
	 * Query template in which the literal Texts is the placeholder that onClick replaces with the
	 * keyword. For example, "a b" becomes SearchText=a+b.
	 */
	String url2 = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=7&My=1&TCate=0&SPage=1&SCount=10&SearchText=Texts";
	Map<String, String> params2;
	TextView tv_title, tv_title2;
	PostUtils postUtils;
	private MyApplication myApplication;
	private BusinessItem businessItem;
	private BusinessQueryAdapter2 adapter;
	private EditText et_number_input;
	private ListView lv_msg;
	private Button btn_back;
	private String tNum;
	private LinearLayout layout_no_data;
	private Button btn_search_del;
	String load_url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_query);
		initLayout();
	}

	MyProgressDialog progressDialog;

	private void initLayout() {
		postUtils = new PostUtils(
				MyApplication.getServer() + "/ajax/Infotable.ashx");
		myApplication = (MyApplication) getApplication();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("我的业务");
		tv_title2.setVisibility(View.GONE);
		progressDialog = new MyProgressDialog(this, R.style.CustomProgressDialog);
		et_number_input = (EditText) findViewById(R.id.et_number_input);
		btn_search_del = (Button) findViewById(R.id.btn_search_delete);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setText("我相关业务");
		lv_msg.setOnItemClickListener(onItemClickListener);
		// The dialog is shown before the request thread starts, and the Handler dismisses it on
		// both the success and the failure message.
		progressDialog.show();
		new MyThread().start();
		System.out.println(">>>>>>>>>>" + myApplication.getCookieId());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_search:
			tNum = et_number_input.getText().toString().trim();
			// 关键字需编码后再拼入查询参数
			try {
				// String.replace swaps every occurrence of Texts, and the template has one. If
				// UTF-8 were unsupported, the raw keyword is inserted instead.
				load_url = url2.replace("Texts", URLEncoder.encode(tNum, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				load_url = url2.replace("Texts", tNum);
			}
			// An empty keyword, after trimming, only shows a hint and sends no request.
			if ("".equals(tNum)) {
				Toast.makeText(MyBusinessActivity.this, "请输入相应关键字查询",
						Toast.LENGTH_SHORT).show();
			} else {
				if (layout_no_data.getVisibility() == View.VISIBLE) {
					layout_no_data.setVisibility(View.GONE);
				}
				if (businessItem != null) {
					// Old rows are dropped and the list is hidden while the search runs, so no
					// stale row can be tapped.
					businessItem.table = null;
				}
				lv_msg.setVisibility(View.GONE);
				progressDialog.show();
				new SearchThread(load_url).start();
				// The box is cleared after the request starts, since the keyword already lives in
				// load_url.
				et_number_input.setText("");
			}
			break;
		default:
			break;
		}
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			// Same query as the template but with an empty SearchText; used for the first load.
			String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=7&My=1&TCate=0&SPage=1&SCount=10&SearchText=";
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Cookie", myApplication.getCookieId());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// Status 200 posts the body as what = 200. Any other status or an exception
					// posts 0, and a null body posts nothing.
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 200;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			} finally {
				// Each thread builds its own client, so its connection manager is shut down here
				// whatever the outcome.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	class SearchThread extends Thread {
		/**
		 * This field shadows the activity's url2 and holds the finished search URL.
		 */
		String url2;

		public SearchThread(String url) {
			this.url2 = url;
		}

		public void run() {
			HttpGet httpGet = new HttpGet(url2);
			httpGet.setHeader("Cookie", myApplication.getCookieId());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 200;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				progressDialog.dismiss();
				System.out.println(">>>>>>返回数据" + msg.obj);
				Log.i("EnterHelp", "msg>>>>>>>>>>" + msg.obj);
				try {
					businessItem = JSON.parseObject(msg.obj.toString(),
							BusinessItem.class);
					// A counts of 0 shows the no-data panel; otherwise a new adapter is built from
					// the whole response. A parse error is only logged, after the dialog has
					// already been dismissed.
					if (businessItem.counts == 0) {
						layout_no_data.setVisibility(View.VISIBLE);
						lv_msg.setVisibility(View.GONE);
					} else {
						adapter = new BusinessQueryAdapter2(
								MyBusinessActivity.this, businessItem);
						lv_msg.setAdapter(adapter);
						lv_msg.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:// 网络异常或请求失败
				progressDialog.dismiss();
				Toast.makeText(MyBusinessActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes businessItem.table directly, so the adapter must list rows in table
			// order. The eight fields are passed as extras under their field names.
			Intent intent = new Intent(MyBusinessActivity.this,
					BusinessQueryDetailActivity.class);
			intent.putExtra("DNumber",
					businessItem.table.get(position).DNumber);
			intent.putExtra("IDCard", businessItem.table.get(position).IDCard);
			intent.putExtra("DName", businessItem.table.get(position).DName);
			intent.putExtra("Types", businessItem.table.get(position).Types);
			intent.putExtra("Utime", businessItem.table.get(position).Utime);
			intent.putExtra("TName", businessItem.table.get(position).TName);
			intent.putExtra("Logs", businessItem.table.get(position).Logs);
			intent.putExtra("Ctime", businessItem.table.get(position).Ctime);
			startActivity(intent);

		}
	};
}
