/*
 * Fetches a list of notices from the server and shows it. initLayout fills in the URL template and
 * starts MyTask, which posts to that URL off the main thread and hands the body to onPostExecute.
 * onPostExecute parses the body into policyItem and binds a MessageAdapter to the list. The item
 * click listener reads the same policyItem, so a tapped row opens DetailInformationActivity2 with
 * that row's Id. The progress dialog must exist before the task runs, because onPreExecute shows
 * it and onPostExecute dismisses it.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.adapter.MessageAdapter;
import com.cn.talvelor.pu.entity.PolicyItem;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PolicyActivity extends Activity {

	Context context;
	TextView tv_title;
	TextView tv_title2;
	ListView lv_msg;
	
	String load_url ;
	MyProgressDialog progressDialog;
	MessageAdapter adapter;
	private PolicyItem policyItem;
	
	/**
	 * The lowercase tokens sCate, tCate, tPage and tCount are placeholders that initLayout
	 * replaces. The field initializer runs when the activity object is constructed, so the server
	 * address is read before onCreate.
	 */
	private String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&TCate=tCate&SPage=tPage&SCount=tCount";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_policy);
		initLayout();
	}

	private void initLayout() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("公告通知");
		tv_title2.setVisibility(View.GONE);
		
		lv_msg = (ListView) findViewById(R.id.lv_msg2);
		// The replacement is case-sensitive, so the parameter names SearchCate, TCate, SPage and
		// SCount are left alone. This yields ...SearchCate=2&TCate=-1&SPage=1&SCount=20, which
		// asks for the first page of 20 entries.
		load_url = url.replace("sCate", "2").replace("tCate", "-1").replace("tPage", "1").replace("tCount", "20");
		// Created before execute, since onPreExecute calls show on it.
		progressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		new MyTask().execute(load_url);
		lv_msg.setOnItemClickListener(onItemClickListener);
	}
	
	public void onClick(View v){
		// Only the back layout is handled; other view ids do nothing.
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}
	OnItemClickListener onItemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(context,DetailInformationActivity2.class);
			// position indexes policyItem.table, which is the data the adapter was built from in
			// onPostExecute.
			intent.putExtra("tId", String.valueOf(policyItem.table.get(position).Id));
			startActivity(intent);
		}
	};	
	
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays empty on a non-200 status or any exception, so onPostExecute receives an empty
			// string rather than null.
			String jsonData = "";
			try {

				HttpParams httpParams = new BasicHttpParams();
				// Connect and read timeouts are each 10 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpClient client = new DefaultHttpClient(httpParams);
				client.getParams().setParameter(
						CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
				// A POST whose parameters travel in the query string, with no request body.
				HttpUriRequest request = new HttpPost(params[0]);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					jsonData = EntityUtils.toString(entity, "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(">>>" + jsonData);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			policyItem = new PolicyItem();
			try {
				// An exception from parsing or from reading a field of the result is caught below
				// and shows the same failure toast.
				policyItem = JSON.parseObject(result.toString(), PolicyItem.class);
				if("success".equals(policyItem.result)){
					// When the result is success but counts is zero, the list is hidden and no
					// toast is shown.
					if(policyItem.counts == 0){				
						if(!("success".equals(policyItem.result))){
							ToastUtil.show(context, "获取数据失败！");
						}else{
							lv_msg.setVisibility(View.GONE);
						}					
					}else{
						adapter = new MessageAdapter(
								context, policyItem);
						lv_msg.setVisibility(View.VISIBLE);
						lv_msg.setAdapter(adapter);
					}
				}else{
					ToastUtil.show(context, "获取数据失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(context, "获取数据失败！");
			}
		}
	}
}
