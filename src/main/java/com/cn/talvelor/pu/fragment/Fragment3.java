/*
 * Loads a list of hot items from the server once the fragment's activity exists, and opens
 * DetailHotMsgActivity for a tapped row. onActivityCreated starts MyTask, which posts to the fixed
 * url on a background thread. The task returns the body as a string, or empty text on any failure,
 * and then parses it with fastjson into hotItem on the main thread. The parsed hotItem feeds
 * HotMessageAdapter and is also read by the click listener to find the tapped entry's Id.
 */
package com.cn.talvelor.pu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.activity.DetailHotMsgActivity;
import com.cn.talvelor.pu.activity.MyApplication;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.adapter.HotMessageAdapter;
import com.cn.talvelor.pu.entity.HotItem;
import com.cn.talvelor.pu.utils.ToastUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 热点信息：办事指南列表，点击查看详细信息
 */
public class Fragment3 extends Fragment {
	private ListView lv_msg;
	private HotItem hotItem;
	/**
	 * Built once when the fragment object is created, so it uses whatever
	 * MyApplication.getServer() returns at that moment.
	 */
	private String url = MyApplication.getServer()
			+ "/ajax/Infotable.ashx?SearchCate=3&TCate=-1&SPage=1&SCount=20";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hg_3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_msg = (ListView) getView().findViewById(R.id.lv_msg_3);
		lv_msg.setOnItemClickListener(onItemClickListener);
		// The listener is attached before the request starts. Taps can only arrive once an adapter
		// is set, and that happens only after hotItem has been parsed non-null.
		new MyTask().execute(url);
	}

	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String json = "";
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				// Connecting and reading each time out after 10 seconds. A timeout throws, and the
				// catch leaves json empty.
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpResponse httpResponse = new DefaultHttpClient(httpParams)
						.execute(new HttpPost(params[0]));
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; without an activity there
			// is nothing to show the result in.
			if (getActivity() == null) {
				return;
			}
			hotItem = JSON.parseObject(result, HotItem.class);
			if (hotItem == null) {
				ToastUtil.show(getActivity(), "获取数据失败！");
			} else {
				lv_msg.setAdapter(new HotMessageAdapter(getActivity(), hotItem));
			}
		}
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), DetailHotMsgActivity.class);
			intent.putExtra("tId", String.valueOf(hotItem.table.get(position).Id));
			startActivity(intent);
		}
	};
}
