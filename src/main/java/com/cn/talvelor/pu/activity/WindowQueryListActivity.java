/*
 * Lists the service sites for one street. It reads "tId" from the launching intent and puts it
 * into the query as ss, with category 4, page 1 and 10 rows, then runs MyTask to post the request
 * off the main thread. parse turns each row into a TransactionCentreItem in messageItems, and
 * JieDaoAdapter shows that list together with urls. Tapping a row opens
 * DetailWindowQueryMsgActivity with that row's fields as extras.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.R;
import com.cn.talvelor.pu.adapter.JieDaoAdapter;
import com.cn.talvelor.pu.entity.TransactionCentreItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务网点列表
 */
public class WindowQueryListActivity extends Activity {

	private Context mContext;
	private ListView lv_msg;
	private TextView tv_title, tv_title2;

	private JieDaoAdapter adapter;
	private LinearLayout bottom_loading;
	private List<TransactionCentreItem> messageItems = new ArrayList<TransactionCentreItem>();
	private TransactionCentreItem messageItem;
	private boolean isLoading;
	private View layout_loading;
	private Intent intent;
	private LinearLayout layout_net_error;
	private TextView tv_fail;
	private int lastItem = 0;
	private boolean nomoredata = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transaction_centre);
		initLayout();
	}

	private void initLayout() {
		mContext = this;

		img_loading = (ImageView) findViewById(R.id.progressbar_get);
		img_loading.setBackgroundResource(R.drawable.loading_dialog);
		animationDrawable = (AnimationDrawable) img_loading.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();

		intent = getIntent();
		// The launcher must supply "tId", because String.replace throws NullPointerException when
		// the replacement is null.
		tId = intent.getStringExtra("tId");

		lv_msg = (ListView) findViewById(R.id.lv_transaction);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("");
		tv_title2.setVisibility(View.GONE);

		bottom_loading = (LinearLayout) findViewById(R.id.ll_loading);
		layout_loading = findViewById(R.id.layout_loading);
		layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
		tv_fail = (TextView) findViewById(R.id.tv_getDataFail);

		// For tId "12" this gives a query ending in "SearchCate=4&ss=12&SPage=1&SCount=10".
		load_url = url.replace("type", "4").replace("num", tId)
				.replace("tPage", "1").replace("tCount", "10");

		new MyTask().execute(load_url);
		lv_msg.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Each field is read with getString, so one missing key throws JSONException. That ends the
	 * loop, and rows already added stay in the list.
	 */
	private void parse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = (JSONObject) jsonArray.opt(i);
				messageItem = new TransactionCentreItem();
				messageItem.Id = jObject.getString("Id");
				messageItem.Address = jObject.getString("Address");
				messageItem.Ctime = jObject.getString("Ctime");
				messageItem.Dm = jObject.getString("Dm");
				messageItem.Ln = jObject.getString("Ln");
				messageItem.Name = jObject.getString("Name");
				messageItem.QDNum = jObject.getString("QDNum");
				messageItem.QNum = jObject.getString("QNum");
				messageItem.Qtime = jObject.getString("Qtime");
				messageItem.Street = jObject.getString("Street");
				messageItem.StreetName = jObject.getString("StreetName");
				messageItem.Tel = jObject.getString("Tel");
				messageItem.Timedown = jObject.getString("Timedown");
				messageItem.Timeup = jObject.getString("Timeup");
				messageItem.waitNum = jObject.getString("waitNum");
				messageItem.ImgInfo = jObject.getString("ImgInfo");
				// urls is overwritten on every row, so after the loop it holds only the
				// comma-split ImgInfo of the last item.
				urls = messageItem.ImgInfo.split(",");
				messageItems.add(messageItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by view id. Back finishes the screen, and refresh reposts the same load_url.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_refresh:
			new MyTask().execute(load_url);
			break;

		default:
			break;
		}
	}

	String tId;
	/**
	 * Template tokens type, num, tPage and tCount are replaced in initLayout. This is evaluated at
	 * construction, before onCreate runs.
	 */
	private String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=type&ss=num&SPage=tPage&SCount=tCount";
	AnimationDrawable animationDrawable;
	ImageView img_loading;
	String load_url, img_url;
	/**
	 * Set by parse and handed to the adapter.
	 */
	String[] urls;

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
			String json = "";
			// Declared outside the try so the finally block can reach it and shut down the
			// connection manager, both on success and when execute throws.
			DefaultHttpClient httpclient = null;
			try {
				HttpParams httpPrams = new BasicHttpParams();
				// Ten-second limits for connecting and for reading.
				HttpConnectionParams.setConnectionTimeout(httpPrams, 10000);
				HttpConnectionParams.setSoTimeout(httpPrams, 10000);
				httpclient = new DefaultHttpClient(httpPrams);
				httpclient
						.getParams()
						.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
								HTTP.UTF_8);
				HttpPost httppost = new HttpPost(params[0]);
				HttpResponse response = httpclient.execute(httppost);
				int reponseCode = response.getStatusLine().getStatusCode();
				if (reponseCode == HttpStatus.SC_OK) {
					json = EntityUtils
							.toString(response.getEntity(), HTTP.UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}

			// A body shorter than five characters sets nomoredata. This includes the "" returned
			// after a failure or a non-200 status.
			if (json.length() < 5) {
				nomoredata = true;
			}
			System.out.println(">>>" + json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			System.out.println(">>>" + result);
			layout_loading.setVisibility(View.GONE);
			// Both the full-screen loader and the bottom loader are hidden before the outcome is
			// shown.
			bottom_loading.setVisibility(View.GONE);
			// An empty body means the request failed, so the network-error layout is shown. A body
			// that parses to no rows shows tv_fail instead.
			if (result != null && !"".equals(result)) {
				parse(result);
				if (messageItems.size() == 0) {
					tv_fail.setVisibility(View.VISIBLE);
					lv_msg.setVisibility(View.GONE);
				} else {
					// The adapter receives the list and the urls array that parse left behind.
					adapter = new JieDaoAdapter(mContext, messageItems, urls);
					lv_msg.setAdapter(adapter);
					tv_fail.setVisibility(View.GONE);
					lv_msg.setVisibility(View.VISIBLE);
				}
			} else {
				layout_net_error.setVisibility(View.VISIBLE);
				lv_msg.setVisibility(View.GONE);
			}
		}
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes messageItems, the same list the adapter displays, so the extras
			// match the tapped row.
			Intent intent = new Intent(mContext,
					DetailWindowQueryMsgActivity.class);
			intent.putExtra("title", messageItems.get(position).Name);
			intent.putExtra("Tel", messageItems.get(position).Tel);
			intent.putExtra("Address", messageItems.get(position).Address);
			intent.putExtra("StreetName",
					messageItems.get(position).StreetName);
			intent.putExtra("waitNum", messageItems.get(position).waitNum);
			intent.putExtra("QNum", messageItems.get(position).QNum);
			intent.putExtra("QDNum", messageItems.get(position).QDNum);
			// Dm、Ln 以 double 传递；坐标为空或不是数字时不带位置打开详情
			try {
				// The two parses run in order. If Dm parses and Ln does not, the intent carries Dm
				// without Ln.
				intent.putExtra("Dm",
						Double.parseDouble(messageItems.get(position).Dm));
				intent.putExtra("Ln",
						Double.parseDouble(messageItems.get(position).Ln));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Each item passes the comma-split pictures of its own row.
			intent.putExtra("img_url", messageItems.get(position).ImgInfo.split(","));
			startActivity(intent);
		}
	};
}
