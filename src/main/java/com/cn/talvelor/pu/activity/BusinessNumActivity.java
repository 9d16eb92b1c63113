/*
 * On start it posts a fixed notification that opens RegisterActivity when tapped. On a background
 * MyThread it then sends a GET to the reminder endpoint, carrying the cookie id kept in
 * MyApplication. A 200 reply reaches the main-thread handler as message 200, which parses it into
 * a BusiNumItem and shows its Count in a toast. The back button finishes the activity, and the
 * submit button only creates an empty params2 map.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.entity.BusiNumItem;
import com.cn.talvelor.pu.utils.PostUtils;
import com.cn.talvelor.pu.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName BusinessNumActivity
 */
public class BusinessNumActivity extends Activity{
  private Button cancelBtn;
  private NotificationManager nm;
  private Notification n;
  /**
   * Notification id; posting again with the same id replaces the earlier notification instead of
   * adding a second one.
   */
  public static final int ID = 1;
  private Button notifyBtn;
  private BusiNumItem busiNumItem;
  Map<String, String> params2;
  PostUtils postUtils;
  private MyApplication myApplication;

  /**
   * Parse failures are only printed, so a malformed reply produces no toast at all.
   */
  Handler handler = new Handler() {

	@SuppressLint("HandlerLeak")
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 200:
			Log.i("EnterHelp", "msg>>>>>>>>>>" + msg.obj);

			busiNumItem = new BusiNumItem();
			try {

				busiNumItem = JSON.parseObject(msg.obj.toString(),
						BusiNumItem.class);
				ToastUtil.show(BusinessNumActivity.this, ">>>" + busiNumItem.Count);
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			break;
		default:
			break;
		}
	};
};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_login);
		
		initLayout();
	};
	private void initLayout() {
		myApplication = (MyApplication) getApplication();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		n = new Notification();
		n.icon = R.drawable.icon_logo;
		n.tickerText = "未读信息";
		n.when = System.currentTimeMillis();
		Intent intent = new Intent(this, RegisterActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		// Sets the title, text and PendingIntent used when the notification is tapped; notify then
		// shows it under ID.
		n.setLatestEventInfo(this, "96519", "你有两条未读信息!", pi);
		nm.notify(ID, n);
		
		new MyThread().start();
	}
	
	class MyThread extends Thread {

		@Override
		public void run() {
			String url = MyApplication.getServer() + "/ajax/Bus/GetRemind.ashx";
			HttpGet httpGet = new HttpGet(url);
			// The session id saved by the login screen is sent as the Cookie header, so the server
			// can tell which session is asking.
			httpGet.setHeader("Cookie", myApplication.getCookieId());
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// EntityUtils.toString decodes with the charset the response declares, or
					// ISO-8859-1 when none is declared.
					if (strResult != null) {
						
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 200;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally so the client is shut down even when the request throws.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	  public void onClick(View v) {
	        switch (v.getId()) {
	        
	            case R.id.layout_back:
	                finish();
	                break;
	            case R.id.login_submit:// 登陆

	            	
	            	params2 =  new HashMap<String, String>();
	            	break;
	       	
	            default:
	                break;
	        }
	    }
	  

	 
}
