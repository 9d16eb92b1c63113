/*
 * Fetches a list of service points from the server on a background task, parses the JSON "table"
 * array into StreetItem objects and shows them in a GridView through BusinessCentreAdapter. While
 * the task runs a looping loading animation is shown, and afterwards the fragment shows a network
 * error, a no-data message or the grid. The refresh button reruns the same request. Tapping a cell
 * opens WindowQueryListActivity with that item's Id.
 */
package com.cn.talvelor.pu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.MyApplication;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.WindowQueryListActivity;
import com.cn.talvelor.pu.adapter.BusinessCentreAdapter;
import com.cn.talvelor.pu.entity.StreetItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Frgment2_ extends Fragment implements View.OnClickListener {
	private GridView gv_msg;
	private LinearLayout layout_net_error;
	/**
	 * Shared by parse, the adapter and the item click listener, so grid positions index straight
	 * into this list.
	 */
	private List<StreetItem> messageItems = new ArrayList<StreetItem>();
	private StreetItem messageItem;
	private boolean isLoading;
	private Button btn_refresh;
	private TextView tv_title;
	private TextView tv_title2;
	private BusinessCentreAdapter adapter;

	/**
	 * A template whose placeholders are replaced in initLayout; sCate→8, tPage→1 and tCount→20
	 * give "...SearchCate=8&SPage=1&SCount=20".
	 */
	private String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&SPage=tPage&SCount=tCount";
	/**
	 * Passed unchanged to the adapter together with tv_colors; this fragment reads neither array
	 * itself.
	 */
	private String[] sort = { "C", "S", "S", "C", "L", "S", "D", "S", "L", "L",
			"L", "S", "H", "S", "D", "Y" };
	private String[] tv_colors = { "#ee7624", "#6c3176", "#f63440", "#ffd700",
			"#004b98", "#00bcb5", "#1e874a", "#3d7dca", "#62a70f", "#007b8b",
			"#e040af", "#ab6c11", "#c6b100", "#9c182f", "#c6b100", "#545435",
			"#7ba5de" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragm_hg_2_, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLayout();
	}

	private void initLayout() {
		gv_msg = (GridView) getActivity().findViewById(R.id.gv_msg);
		btn_refresh = (Button) getActivity().findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		tv_title = (TextView) getActivity().findViewById(R.id.tv_title);
		tv_title.setText("服务网点");
		img_loading = (ImageView) getActivity().findViewById(
				R.id.progressbar_get);
		// The cast below needs loading_dialog to be an animation drawable; setOneShot(false) makes
		// it loop, and layout_loading's visibility decides when it is seen.
		img_loading.setBackgroundResource(R.drawable.loading_dialog);
		animationDrawable = (AnimationDrawable) img_loading.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		layout_loading = getActivity().findViewById(R.id.layout_loading);
		tv_fail = (TextView) getActivity().findViewById(R.id.tv_getDataFail);
		layout_net_error = (LinearLayout) getActivity().findViewById(
				R.id.layout_net_error);
		
		// Built once, so later refreshes ask for the same category, page 1 and 20 items.
		load_url = url.replace("sCate", "8").replace("tPage", "1")
				.replace("tCount", "20");
		new MyTask().execute(load_url);
		gv_msg.setOnItemClickListener(onItemClickListener);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			new MyTask().execute(load_url);
			break;
		default:
			break;
		}
	}

	private void parse(String json) {
		// 每次加载（含刷新）都是第1页，先清掉上次的条目，免得重复
		messageItems.clear();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The "table" value is read as a string and parsed again as an array.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
			for (int i = 0; i < jsonArray.length(); i++) {
				// messageItem is reused as a temporary; each pass creates a new StreetItem before
				// adding it.
				JSONObject jObject = (JSONObject) jsonArray.opt(i);
				messageItem = new StreetItem();
				messageItem.Id = jObject.getString("Id");
				messageItem.Street = jObject.getString("Street");
				messageItems.add(messageItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String load_url;
	AnimationDrawable animationDrawable;
	ImageView img_loading;
	private View layout_loading;
	private TextView tv_fail;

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
			HttpClient httpClient = null;
			try {
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and the read time out after 10000 ms; a timeout lands in the
				// catch and returns "".
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				httpClient = new DefaultHttpClient(httpParams);
				httpClient.getParams().setParameter(
						CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
				HttpPost httpRequest = new HttpPost(params[0]);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Any status other than 200 leaves json as "", which onPostExecute shows as a
				// network error.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					json = EntityUtils
							.toString(httpResponse.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					// Runs on success and on failure so every request releases its connections.
					httpClient.getConnectionManager().shutdown();
				}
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
			// An empty result comes from a failed request, not from an empty list, so it gets the
			// network-error view.
			if ((result == null) || "".equals(result)) {
				layout_net_error.setVisibility(View.VISIBLE);
				gv_msg.setVisibility(View.GONE);
			} else {
				parse(result);
				// A reply that arrives but yields no items, such as an empty "table", shows the
				// no-data message instead.
				if (messageItems.size() == 0) {
					tv_fail.setVisibility(View.VISIBLE);
					gv_msg.setVisibility(View.GONE);
				} else {
					// A new adapter is built on every successful load, after parse has refilled
					// messageItems.
					adapter = new BusinessCentreAdapter(getActivity(),
							messageItems, tv_colors, sort);
					gv_msg.setAdapter(adapter);
					tv_fail.setVisibility(View.GONE);
					gv_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					WindowQueryListActivity.class);
			// The item at the clicked position supplies the Id sent as the "tId" extra.
			intent.putExtra("tId", messageItems.get(position).Id);
			startActivity(intent);
		}
	};
}
