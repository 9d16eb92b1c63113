/*
 * Lists the guide entries of one category, named by the tCate extra, fetched from the server, and
 * opens DetailWorkGuideActivity for a tapped row. initLayout builds load_url for page 1 with 10
 * entries and runs MyTask. MyTask shows the loading layout, POSTs the URL with 10-second timeouts
 * in the background, and returns the body, or "" on failure. onPostExecute then either parses the
 * "table" array into guidePolicyItems and binds an adapter over that list, or shows the
 * empty-result text or the error layout with its refresh button. Row clicks pass the row's Id and
 * Title on to the detail screen.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.R;
import com.cn.talvelor.pu.adapter.GuidePolicyAdapter;
import com.cn.talvelor.pu.entity.GuidePolicyItem;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotWorkActivity extends Activity {

	/**
	 * Set true in doInBackground when a response is under 5 characters, which includes every
	 * failed request; only initLayout sets it back to false.
	 */
	private boolean nomoredata = false;
	private TextView tv_title, tv_title2,tv_fail;
	private ListView lv;
	private Button btn_refresh;
	private LinearLayout layout_error;
	LinearLayout bottom_loading;
	private View layout_loading;
	private Intent intent;
	private GuidePolicyAdapter adapter;
	
	ImageView img_loading;
	AnimationDrawable animationDrawable; 
	
	/**
	 * True from onPreExecute until onPostExecute of the latest MyTask.
	 */
	private boolean isLoading;
	/**
	 * Shared by parse, which appends, the adapter, which displays, and the item listener, which
	 * indexes it by position.
	 */
	private List<GuidePolicyItem> guidePolicyItems = new ArrayList<GuidePolicyItem>();
	private GuidePolicyItem guidePolicyItem;
	private int lastItem = 0;
	
	Context mContext;
	String load_url;
	
	String tCate;
	String title_content;
	
	/**
	 * The sCate, tCate, tPage and tCount placeholders are filled in initLayout; the capitalised
	 * "SearchCate" and "TCate" are untouched, because none contains a placeholder with its exact
	 * case.
	 */
	String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&TCate=tCate&SPage=tPage&SCount=tCount";
	String url2 = "http://guide.example:8001/ajax/Infotable.ashx?SearchCate=3&TCate=1&SPage=1&SCount=11";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_work_guide_list);

		initLayout();
	}

	private void initLayout() {
		mContext = this;
		intent = getIntent();
		
		title_content = intent.getStringExtra("title_content");
		tCate = intent.getStringExtra("tCate");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		
		tv_title.setText(title_content);

		tv_title2.setVisibility(View.GONE);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		layout_error = (LinearLayout) findViewById(R.id.layout_net_error);
		
		img_loading = (ImageView) findViewById(R.id.progressbar_get);
		img_loading.setBackgroundResource(R.drawable.loading_dialog);
		// The loading_dialog drawable must be an AnimationDrawable or this cast throws;
		// setOneShot(false) makes it loop until the loading layout is hidden.
		animationDrawable = (AnimationDrawable) img_loading.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		
		lv = (ListView) findViewById(R.id.lv_msg);
		tv_fail = (TextView) findViewById(R.id.tv_getDataFail);
		layout_loading = findViewById(R.id.layout_loading);
		bottom_loading = (LinearLayout) findViewById(R.id.ll_loading);
		nomoredata = false;
		
		lv.setOnItemClickListener(onItemClickListener);

		// With tCate "5" this yields "...SearchCate=3&TCate=5&SPage=1&SCount=10"; a missing tCate
		// extra makes replace throw NullPointerException.
		load_url = url.replace("sCate", "3").replace("tCate", tCate).replace("tPage", "1").replace("tCount", "10");
		new MyTask().execute(load_url);
		
		btn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh reuses the same URL, and parse appends to guidePolicyItems, so a second
				// successful load would show the rows twice.
				new MyTask().execute(load_url);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(HotWorkActivity.this.mContext,DetailWorkGuideActivity.class);
			// The position indexes guidePolicyItems directly, which matches the adapter because the
			// adapter is built from this same list.
			intent.putExtra("tId", guidePolicyItems.get(position).Id);
			intent.putExtra("msg_title", guidePolicyItems.get(position).Title);
			startActivity(intent);
		}
	};

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			layout_loading.setVisibility(View.VISIBLE);
			layout_error.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays "" for a non-200 status or any exception, and onPostExecute treats "" as an
			// error.
			String json = "";
			try {
				// 请求超时
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				// 读取超时
				HttpConnectionParams.setSoTimeout(httpParams, 10000);

				DefaultHttpClient client = new DefaultHttpClient(httpParams);
				client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
				// A POST with all parameters in the query string and no body.
				HttpUriRequest request = new HttpPost(params[0]);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					json = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A body of "{}" or "[]" counts as no data, as does the "" from a failure.
			if (json.length() < 5) {// 返回数据过短，视为没有更多数据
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
			bottom_loading.setVisibility(View.GONE);
			// A null or empty result shows the error layout, whose refresh button runs the same
			// request again.
			if (result != null && !"".equals(result)) {
				parse(result);

				// Zero parsed rows, for example a body without "table", shows the no-data text
				// instead of the list.
				if (guidePolicyItems.size() == 0) {
					tv_fail.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					// A new adapter is built over the same list object on each success, so the
					// list view shows everything parse has appended so far.
					adapter = new GuidePolicyAdapter(HotWorkActivity.this.mContext, guidePolicyItems);
					lv.setAdapter(adapter);
					tv_fail.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					if (nomoredata) {
					}
				}
			} else {
				layout_error.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}

		}
	}

	@SuppressWarnings("unused")
	private void parse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Works whether "table" holds an array or a string of array text, since getString
			// gives the JSON text of an array.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = (JSONObject) jsonArray.opt(i);
				guidePolicyItem = new GuidePolicyItem();
				guidePolicyItem.Id = jObject.getString("Id");
				guidePolicyItem.Author = jObject.getString("Author");
				guidePolicyItem.Ctime = jObject.getString("Ctime");
				guidePolicyItem.Title = jObject.getString("Title");
				guidePolicyItems.add(guidePolicyItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
