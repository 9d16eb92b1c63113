/*
 * Shows the street grid for the service-site screen. On creation it fills the query template with
 * category 8, page 1 and 20 rows, then runs MyTask, which posts the request off the main thread
 * and passes the response body to parse on the UI thread. parse appends each row's Id and Street
 * to messageItems. That list, with the sort letters and colour strings, backs a
 * BusinessCentreAdapter on the grid. Tapping a cell opens WindowQueryListActivity with that
 * street's Id as "tId", and refresh reruns the stored request.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.talvelor.pu.R;
import com.cn.talvelor.pu.adapter.BusinessCentreAdapter;
import com.cn.talvelor.pu.entity.StreetItem;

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
 * 功能:服务网点-街道
 */
public class WindowQueryActivity extends Activity{
	
	private Context mContext;
	private TextView tv_title,tv_title2;
	private GridView gv_msg;
	private Button btn_refresh;
	private View layout_loading;
	private TextView tv_fail;
	private LinearLayout layout_net_error;
	private BusinessCentreAdapter adapter;	
	private List<StreetItem> messageItems = new ArrayList<StreetItem>();
	private StreetItem messageItem;
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_yuyue);
		initLayout();
	}
	
private void initLayout(){
	mContext=this;
	gv_msg = (GridView) findViewById(R.id.gv_msg);
	btn_refresh = (Button) findViewById(R.id.btn_refresh);
	tv_title = (TextView) findViewById(R.id.tv_title);
	tv_title2 = (TextView) findViewById(R.id.tv_title2);
	tv_title.setText("服务网点");
	tv_title2.setVisibility(View.GONE);
	
	// setOneShot(false) makes the loading frames loop, so the animation keeps running until its
	// view is hidden.
	img_loading = (ImageView) findViewById(R.id.progressbar_get);
	img_loading.setBackgroundResource(R.drawable.loading_dialog);
	animationDrawable = (AnimationDrawable) img_loading.getBackground();
	animationDrawable.setOneShot(false);
	animationDrawable.start();
	layout_loading = findViewById(R.id.layout_loading);
	tv_fail = (TextView) findViewById(R.id.tv_getDataFail);
	layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
	
	// Fills the template, giving a query ending in "SearchCate=8&SPage=1&SCount=20". The result is
	// kept in load_url so the refresh button repeats exactly this request.
	load_url = url.replace("sCate", "8").replace("tPage", "1").replace("tCount", "20");
	new MyTask().execute(load_url);
	gv_msg.setOnItemClickListener(onItemClickListener);
}

/**
 * Dispatches on the clicked view's id. Back closes the screen, and refresh starts a new MyTask on
 * the same load_url.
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

/**
 * This is evaluated when the instance is constructed, before onCreate. sCate, tPage and tCount are
 * placeholder tokens that initLayout swaps for real values.
 */
private String url=MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&SPage=tPage&SCount=tCount";
String load_url;
AnimationDrawable animationDrawable;
ImageView img_loading;
/**
 * Reads "table" with getString and parses it again as an array, so it accepts either a real array
 * or an array sent as a string. Any exception ends the loop but keeps rows already added: if the
 * third row lacks "Street", the first two stay in messageItems.
 */
private void parse(String json) {
	try {
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
		for (int i = 0; i < jsonArray.length(); i++) {
			// An element that is not an object makes the cast throw, and the catch below absorbs
			// it.
			JSONObject jObject = (JSONObject) jsonArray.opt(i);
			messageItem = new StreetItem();
			messageItem.Id= jObject.getString("Id");
			messageItem.Street = jObject.getString("Street");
			messageItems.add(messageItem);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * onPreExecute and onPostExecute run on the UI thread and handle the views, while doInBackground
 * does the network call on a worker thread.
 */
class MyTask extends AsyncTask<String, Void, String> {
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isLoading=true;
		layout_loading.setVisibility(View.VISIBLE);
		layout_net_error.setVisibility(View.GONE);
	}

	@Override
	protected String doInBackground(String... params) {
		// Starts empty, so a thrown exception or a non-200 status returns "". onPostExecute shows
		// that as a network error.
		String json = "";
		try {
			HttpParams httpPrams = new BasicHttpParams(); 
			// Ten-second limits for connecting and for waiting on data.
			HttpConnectionParams.setConnectionTimeout(httpPrams, 10000); 
			HttpConnectionParams.setSoTimeout(httpPrams, 10000); 
			DefaultHttpClient httpclient = new DefaultHttpClient(httpPrams);
			httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
			// The parameters travel in the URL query string, and the POST has no body.
			HttpPost httppost = new HttpPost(params[0]);
			HttpResponse response = httpclient.execute(httppost);
			int reponseCode = response.getStatusLine().getStatusCode();
			if (reponseCode == HttpStatus.SC_OK) {
				json=EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(">>>"+json);
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		isLoading=false;
		System.out.println(">>>"+result);
		layout_loading.setVisibility(View.GONE);
		// An empty body shows the network-error layout. A non-empty body that yields no rows, such
		// as {"table":[]}, shows the fail text instead.
		if(result!=null&&!"".equals(result)){
			parse(result);
			if(messageItems.size()==0){
				tv_fail.setVisibility(View.VISIBLE);
				gv_msg.setVisibility(View.GONE);
			}else{
				// A new adapter is built over the same messageItems list on each successful load.
				adapter = new BusinessCentreAdapter(mContext, messageItems,tv_colors,sort);
				gv_msg.setAdapter(adapter);
				tv_fail.setVisibility(View.GONE);
				gv_msg.setVisibility(View.VISIBLE);
			}
		}else{
			layout_net_error.setVisibility(View.VISIBLE);
			gv_msg.setVisibility(View.GONE);
		}
	}
}

private String[] sort={"C","S","S","C","L","S","D","S","L","L","L","S","H","S","D","Y"};
private String[] tv_colors={"#ee7624","#6c3176","#f63440","#ffd700","#004b98","#00bcb5","#1e874a",
		"#3d7dca","#62a70f","#007b8b","#e040af","#ab6c11","#c6b100","#9c182f","#c6b100","#545435","#7ba5de"};
/**
 * position indexes messageItems directly, which works because the adapter was built from that same
 * list in the same order.
 */
OnItemClickListener onItemClickListener = new OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(mContext, WindowQueryListActivity.class);
		intent.putExtra("tId", messageItems.get(position).Id);
		startActivity(intent);
	}
};

}
