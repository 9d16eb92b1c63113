/*
 * Lists service points in a grid. On start it fills a query URL template with category 8, page 1
 * and 20 items and runs MyTask; the refresh button repeats the same request. MyTask shows the
 * loading view and posts the URL in the background. On the main thread it shows the network-error
 * view for an empty reply, or otherwise parses the reply into messageItems. A non-empty list is
 * bound through BusinessCentreAdapter together with the colour and letter arrays, and tapping a
 * cell opens TransactionCentreDetailActivity with that item's Id.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.talvelor.pu.adapter.BusinessCentreAdapter;
import com.cn.talvelor.pu.entity.StreetItem;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务中心 主界面
 */
public class BusinessCentreActivity extends Activity {
	private StreetItem messageItem;
 	/**
 	 * Shared by parse, the adapter and the click listener, so a grid position indexes straight
 	 * into this list.
 	 */
 	private List<StreetItem> messageItems = new ArrayList<StreetItem>();
 	private Context mContext;

 	private GridView gv_msg;
    private BusinessCentreAdapter adapter;
 	private Button btn_refresh;

 	private View layout_loading; //页面载入中
 	private TextView tv_fail; //获取失败

 	private LinearLayout layout_net_error; // 网络异常
 	ImageView img_loading;
 	String load_url;
	AnimationDrawable animationDrawable;
 	private boolean isLoading;

    private TextView tv_title;
    private TextView tv_title2;

	/**
	 * sCate, tPage and tCount are placeholders that initLayout swaps for real values with plain
	 * String.replace.
	 */
	private String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&SPage=tPage&SCount=tCount";

	/**
	 * sort and tv_colors each hold 17 entries and are always handed to the adapter together.
	 */
	private String[] sort = {"Q","C","S","S","C","L","S","D","S","L","L","L","S","H","S","D","Y"};
	private String[] tv_colors = {"#ee7624"
			, "#6c3176"
			, "#f63440"
			, "#ffd700"
			, "#004b98"
			, "#00bcb5"
			, "#1e874a"
			, "#3d7dca"
			, "#62a70f"
			, "#007b8b"
			, "#e040af"
			, "#ab6c11"
			, "#c6b100"
			, "#9c182f"
			, "#c6b100"
			, "#545435"
			, "#7ba5de"
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_business_centre_2);
        initLayout();
    }

    private void initLayout() {
    	mContext =this;
    	gv_msg = (GridView) findViewById(R.id.gv_msg);
    	btn_refresh = (Button) findViewById(R.id.btn_refresh);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);

        tv_title.setText("服务网点");
        tv_title2.setVisibility(View.GONE);

        img_loading = (ImageView) findViewById(R.id.progressbar_get);
 		img_loading.setBackgroundResource(R.drawable.loading_dialog);
 		// The loading background is a frame animation; setOneShot(false) makes it loop for as long
 		// as it is shown.
 		animationDrawable = (AnimationDrawable) img_loading.getBackground();
 		animationDrawable.setOneShot(false);
 		animationDrawable.start();

 		layout_loading = findViewById(R.id.layout_loading);
 		tv_fail = (TextView) findViewById(R.id.tv_getDataFail);
 		layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);

 		// Example: the template becomes .../ajax/Infotable.ashx?SearchCate=8&SPage=1&SCount=20,
 		// and refresh reuses this exact URL.
 		load_url = url.replace("sCate","8").replace("tPage", "1").replace("tCount","20");

		new MyTask().execute(load_url);

    	gv_msg.setOnItemClickListener(onItemClickListener);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_refresh:
                // A new MyTask is created for each refresh because an AsyncTask instance can be
                // executed only once.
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
			isLoading = true;
			layout_loading.setVisibility(View.VISIBLE);
			layout_net_error.setVisibility(View.GONE);
		}


		/**
		 * Returns an empty string when the status is not 200 or any exception occurs, and
		 * onPostExecute treats that as a network failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String json = "";
			DefaultHttpClient client = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				client = new DefaultHttpClient(httpParameters);
				// The request uses the UTF-8 content charset, and the body below is decoded as
				// UTF-8 as well.
				client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
				HttpUriRequest request = new HttpPost(params[0]);

				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					// The shutdown runs in finally, so the connection manager is released whether
					// the request succeeded or threw.
					client.getConnectionManager().shutdown();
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
			// A reply that arrives but yields no items shows the failure text instead of the
			// network-error view; both outcomes hide the grid.
			if (result != null && !"".equals(result)) {
				parse(result);

				if (messageItems.size() == 0) {
					tv_fail.setVisibility(View.VISIBLE);
					gv_msg.setVisibility(View.GONE);
				} else {
					adapter = new BusinessCentreAdapter(mContext, messageItems,tv_colors,sort);
					gv_msg.setAdapter(adapter);
					tv_fail.setVisibility(View.GONE);
					gv_msg.setVisibility(View.VISIBLE);
				}
			} else {
				layout_net_error.setVisibility(View.VISIBLE);
				gv_msg.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Reads the table value as text and parses it as a JSON array, then adds one StreetItem with
	 * Id and Street for each element. Items are appended to whatever messageItems already holds.
	 * An exception stops the loop but keeps the items added before it.
	 */
	private void parse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that is not an object makes the cast or the getString calls throw,
				// which ends the loop through the catch below.
				JSONObject jObject = (JSONObject) jsonArray.opt(i);
				messageItem = new StreetItem();
				messageItem.Id=jObject.getString("Id");
                messageItem.Street=jObject.getString("Street");
                messageItems.add(messageItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(mContext,TransactionCentreDetailActivity.class);
			// position matches messageItems because the same list backs the adapter shown in the
			// grid.
			intent.putExtra("tId", messageItems.get(position).Id);
			startActivity(intent);
		}
	};
}
