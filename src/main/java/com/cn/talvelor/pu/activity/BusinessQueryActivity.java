/*
 * Searches business records by a keyword the user types and lists the matches; tapping a row opens
 * the detail screen for that record. A search fills the placeholders in the url template to get
 * load_url, and MyTask posts it off the UI thread, then parses the JSON reply into businessItem in
 * onPostExecute. The list adapter and the item click listener both read that shared businessItem,
 * so row positions refer to the latest successful response. The refresh button re-runs the last
 * load_url.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.adapter.BusinessQueryAdapter2;
import com.cn.talvelor.pu.entity.BusinessItem;
import com.cn.talvelor.pu.entity.BusinessQueryItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BusinessQueryActivity extends Activity {

	private Context mContext;
	private BusinessItem businessItem;

	private BusinessQueryAdapter2 adapter;
	private boolean nomoredata = false;

	private List<BusinessQueryItem> messageItems = new ArrayList<BusinessQueryItem>();
	private BusinessQueryItem messageItem;
	private int lastItem = 0;
	/**
	 * sCate, tNum, tPage and tCount are literal tokens replaced with String.replace when a search
	 * runs; for keyword "abc" the query becomes
	 * SearchCate=7&My=0&SearchText=abc&SPage=1&SCount=10&TCate=0.
	 */
	private String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&My=0&SearchText=tNum&SPage=tPage&SCount=tCount&TCate=0";
	AnimationDrawable animationDrawable;
	private ListView lv_msg;
	private View layout_loading;
	private Button btn_query;
	private Button btn_refresh;
	private EditText et_number_input;
	private boolean isLoading;
	private TextView tv_title, tv_title2;
	private String tNum;
	private LinearLayout layout_no_data;
	private LinearLayout layout_net_error;
	LinearLayout bottom_loading;
	ImageView img_loading;
	String load_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_query);

		initLayout();

	}

	private void initLayout() {

		mContext = this;
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		btn_query = (Button) findViewById(R.id.btn_search);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		et_number_input = (EditText) findViewById(R.id.et_number_input);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		img_loading = (ImageView) findViewById(R.id.progressbar_get);
		// setOneShot(false) makes the frame animation loop, and it is started once here rather
		// than per request.
		img_loading.setBackgroundResource(R.drawable.loading_dialog);
		animationDrawable = (AnimationDrawable) img_loading.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		bottom_loading = (LinearLayout) findViewById(R.id.ll_loading);
		layout_loading = findViewById(R.id.layout_loading);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("业务查询");
		tv_title2.setVisibility(View.GONE);
		layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);

		lv_msg.setOnItemClickListener(onItemClickListener);

		// Refresh replays load_url, the URL built by the most recent search.
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyTask().execute(load_url);
			}
		});
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_search:
			// Trimming makes a whitespace-only entry count as empty, which only shows the prompt
			// toast.
			tNum = et_number_input.getText().toString().trim();
			if ("".equals(tNum)) {
				Toast.makeText(mContext, "请输入相应关键字查询", Toast.LENGTH_SHORT).show();
			} else {
				if (layout_no_data.getVisibility() == View.VISIBLE) {
					layout_no_data.setVisibility(View.GONE);
				}
				// The list stays hidden until onPostExecute shows either the list or the no-data
				// panel.
				lv_msg.setVisibility(View.GONE);

				// The encoded user text is substituted last, so a keyword that happens to contain
				// a token such as "tPage" is not rewritten by the earlier replacements.
				load_url = url.replace("sCate", "7").replace("tPage", "1")
						.replace("tCount", "10").replace("tNum", encodeParam(tNum));

				new MyTask().execute(load_url);

			}
			// The input is cleared in both branches, including after the empty-keyword toast.
			et_number_input.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the exception is only wrapped as
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each search or refresh creates a new task, because an AsyncTask instance can be executed
	 * only once.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			layout_loading.setVisibility(View.VISIBLE);
			layout_net_error.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {

			// result stays "" when the status is not 200 or the request throws, so onPostExecute
			// always receives a non-null string.
			String result = "";
			DefaultHttpClient httpClient = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the read timeout are 10 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				httpClient = new DefaultHttpClient(
						httpParameters);

				httpClient.getParams().setParameter(
						CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
				// The query travels in the URL; the POST carries no body.
				HttpUriRequest request = new HttpPost(params[0]);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 请求成功
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					// Runs in every outcome, releasing the client's connections.
					httpClient.getConnectionManager().shutdown();
				}
			}

			if (result.length() < 5) {
				nomoredata = true;
			}
			System.out.println(">>>" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading panel is hidden whatever the outcome, before parsing.
			layout_loading.setVisibility(View.GONE);

			try {
				businessItem = JSON.parseObject(result.toString(),
						BusinessItem.class);
			} catch (Exception e) {
				// 应答不是有效的JSON（如错误页），按请求失败处理
				businessItem = null;
			}
			// empty response (e.g. request failed)
			if (businessItem == null) {
				layout_net_error.setVisibility(View.VISIBLE);
				return;
			}
			// A parsed reply with counts of 0 shows the no-data panel instead of the list.
			if (businessItem.counts == 0) {

				layout_no_data.setVisibility(View.VISIBLE);
				lv_msg.setVisibility(View.GONE);
			} else {

				// A new adapter per search replaces any rows from the previous one.
				adapter = new BusinessQueryAdapter2(mContext, businessItem);
				lv_msg.setAdapter(adapter);
				lv_msg.setVisibility(View.VISIBLE);
			}

		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent i = new Intent(mContext, BusinessQueryDetailActivity.class);

			// position is used directly as the index into businessItem.table, so it assumes the
			// adapter lists the table entries in the same order.
			i.putExtra("DNumber", businessItem.table.get(position).DNumber);
			i.putExtra("IDCard", businessItem.table.get(position).IDCard);
			i.putExtra("DName", businessItem.table.get(position).DName);
			i.putExtra("Types", businessItem.table.get(position).Types);
			i.putExtra("Utime", businessItem.table.get(position).Utime);
			i.putExtra("TName", businessItem.table.get(position).TName);
			i.putExtra("Logs", businessItem.table.get(position).Logs);
			i.putExtra("Ctime", businessItem.table.get(position).Ctime);

			startActivity(i);

		}
	};

}
