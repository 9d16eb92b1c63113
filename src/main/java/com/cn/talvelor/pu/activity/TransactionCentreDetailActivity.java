/*
 * Fetches a list of service outlets for the "tId" extra by sending a POST request to the central
 * server. It parses the response's "table" array into TransactionCentreItem objects and shows them
 * in a list. Tapping an outlet opens DetailWindowQueryMsgActivity with its name, phone, address,
 * street name and coordinates. initLayout builds the request URL and starts MyTask: onPreExecute
 * shows the loading view, doInBackground fetches the text off the UI thread, and onPostExecute
 * parses it and chooses between the list, an empty-result message and the network error layout.
 * The refresh button runs the same request again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.adapter.TransactionCentreAdapter;
import com.cn.talvelor.pu.entity.TransactionCentreItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionCentreDetailActivity extends Activity{
	private Context mContext;
	private Intent intent;
	private ListView lv_msg;
	private LinearLayout bottom_loading;
	private TextView tv_fail;
	ImageView img_loading;
	
	/**
	 * isLoading is true from onPreExecute until onPostExecute; nomoredata is set when a response
	 * is shorter than five characters.
	 */
	private boolean isLoading,nomoredata = false;
	private TransactionCentreItem messageItem;
	/**
	 * Receives every item parsed by parse, and the item click listener indexes it by list
	 * position.
	 */
	private List<TransactionCentreItem> messageItems = new ArrayList<TransactionCentreItem>();
	private TransactionCentreAdapter adapter;
	private int lastItem = 0;
	/**
	 * The words type, num, tPage and tCount are placeholders replaced in initLayout; with tId "12"
	 * the query becomes SearchCate=4&ss=12&SPage=1&SCount=10.
	 */
	private String url = MyApplication.getCentreServer() + "/ajax/Infotable.ashx?SearchCate=type&ss=num&SPage=tPage&SCount=tCount";
	String tId;
	private TextView tv_title,tv_title2;
	AnimationDrawable animationDrawable;
	//网络异常布局
	private LinearLayout layout_net_error;
	private View layout_loading;
	String load_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transaction_centre);
		initLayout();
	}
	
	private void initLayout(){
		mContext = this;
		img_loading = (ImageView)this.findViewById(R.id.progressbar_get);
		// Sets the animation as the image background and starts it looping, so the spinner runs
		// until the loading layout is hidden.
		img_loading.setBackgroundResource(R.drawable.loading_dialog);
		animationDrawable = (AnimationDrawable)img_loading.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();    
		intent = getIntent();
		// This outlet id is inserted into the request URL, so the caller must supply it.
		tId = intent.getStringExtra("tId");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		tv_title.setText("服务网点列表");
		tv_title2.setVisibility(View.GONE);
		lv_msg = (ListView)findViewById(R.id.lv_transaction);
		bottom_loading = (LinearLayout)findViewById(R.id.ll_loading);
		layout_loading = findViewById(R.id.layout_loading);
		layout_net_error = (LinearLayout)findViewById(R.id.layout_net_error);
		tv_fail = (TextView)findViewById(R.id.tv_getDataFail);
		//拼接接口路径
		load_url = url.replace("type", "4").replace("num", tId).replace("tPage", "1").replace("tCount", "10");
		//异步加载数据
		new MyTask().execute(load_url);
		//设置item点击事件
		lv_msg.setOnItemClickListener(onItemClickListener);
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(mContext,DetailWindowQueryMsgActivity.class);
			intent.putExtra("title", messageItems.get(position).Name);
			intent.putExtra("Tel", messageItems.get(position).Tel);
			intent.putExtra("Address", messageItems.get(position).Address);
			intent.putExtra("StreetName", messageItems.get(position).StreetName);
			// Dm、Ln 以字符串到达，在此换算；坐标为空或不是数字时不带位置打开详情
			try {
				intent.putExtra("Dm", Double.parseDouble(messageItems.get(position).Dm));
				intent.putExtra("Ln", Double.parseDouble(messageItems.get(position).Ln));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The detail page opens even if the coordinates failed to parse; in that case it
			// simply receives no "Dm" or "Ln" extra.
			startActivity(intent);
		}
		
	};
	
	/**
	 * 解析数据
	 */
	private void parse(String json){
		// The "table" value is read as a string and parsed again as an array. getString throws
		// when any of the fourteen keys is missing, which ends the loop; items added before that
		// point stay in messageItems.
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
			JSONObject jObject = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				jObject = (JSONObject) jsonArray.opt(i);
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
				messageItems.add(messageItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//事件点击监听器
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.layout_back://返回键
			finish();
			break;
		case R.id.btn_refresh://刷新
			// Runs the request again with the URL built in initLayout.
			new MyTask().execute(load_url);
			break;
		default:
			break;
		}
	}
	
	class MyTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request starts: it shows the full-page loading view
			// and hides any earlier network error.
			isLoading = true;
			layout_loading.setVisibility(View.VISIBLE);
			layout_net_error.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			//POST请求
			String jsonString = "";
			DefaultHttpClient httpClient = null;
			try {
				HttpParams httpParameters = new BasicHttpParams(); 
				// Both the connect timeout and the read timeout are 10000 ms, so a stalled server
				// fails after about ten seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000); 
				HttpConnectionParams.setSoTimeout(httpParameters, 10000); 
				httpClient=new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8"); 
				HttpPost httpPost=new HttpPost(params[0]);
				HttpResponse httpResponse=httpClient.execute(httpPost);
				// A status other than 200 leaves jsonString empty, the same result as an
				// exception, and onPostExecute then shows the network error layout.
				switch (httpResponse.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					HttpEntity entity=httpResponse.getEntity();
					jsonString=EntityUtils.toString(entity,"UTF-8");				
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					// Releases the client's connections after both success and failure.
					httpClient.getConnectionManager().shutdown();
				}
			}
			if(jsonString.length() < 5){
				nomoredata = true;
			}
			System.out.println(">>>"+jsonString);
			return jsonString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread with the string from doInBackground, which is an empty string
			// rather than null when the request fails.
			isLoading = false;
			System.out.println(">>>"+result);
			layout_loading.setVisibility(View.GONE);
			bottom_loading.setVisibility(View.GONE);
			if(result != null && !"".equals(result)){
				parse(result);
				// A response that arrives but yields no items shows the failure text instead of an
				// empty list.
				if(messageItems.size() == 0){
					tv_fail.setVisibility(View.VISIBLE);
					lv_msg.setVisibility(View.GONE);
				}else{
					// A new adapter is built over the whole messageItems list on each successful
					// load.
					adapter = new TransactionCentreAdapter(mContext, messageItems);
					lv_msg.setAdapter(adapter);
					tv_fail.setVisibility(View.GONE);
					lv_msg.setVisibility(View.VISIBLE);
				}
			}else{
				layout_net_error.setVisibility(View.VISIBLE);
				lv_msg.setVisibility(View.GONE);
			}
		}
	}
}
