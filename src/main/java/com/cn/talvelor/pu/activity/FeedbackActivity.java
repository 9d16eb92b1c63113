/*
 * Sends the feedback text the user types to the feedback server and reports whether it was
 * accepted. Tapping tv_title2 stores the trimmed text in info and starts FeedbackThread, then
 * shows the dialog. The thread URL-encodes info into the request, does an HTTP GET and posts the
 * body as what 1, or what 2 on failure, to handler on the main thread. handler closes the dialog
 * and treats the send as successful only when parse finds Status "1", in which case the screen
 * finishes.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.talvelor.pu.R;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener{

	private TextView tv_title,tv_title2;
	private EditText et_info;
	String feedback_url;
	/**
	 * Written on the main thread before FeedbackThread starts; Thread.start makes the write
	 * visible to the thread, which only reads it.
	 */
	String info;
	Context context;
	MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback2);
		
		initView();
	}
	
	private void initView(){
		context = this;
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		
		tv_title.setText("意见反馈");
		tv_title2.setText("发送");

		dialog = new MyProgressDialog(this, R.style.CustomProgressDialog);
		dialog.setMsg("正在发送...");

		et_info = (EditText)findViewById(R.id.et_info);
		
		tv_title2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_title2:
			info = et_info.getText().toString().trim();
			// Input that is empty after trim, for example only spaces, sends nothing and only
			// shows a prompt.
			if (!"".equals(info)) {
				FeedbackThread feedbackThread = new FeedbackThread();
				feedbackThread.start();
				// 发送成功或失败（网络错误、非200、Status不为"1"）都会关闭进度框
				dialog.show();
			}else {
				ToastUtil.show(this, "请输入反馈意见");
			}
			break;

		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();
				// 服务器返回的Status为"1"才算发送成功
				if (!"1".equals(parse(msg.obj.toString()))) {
					ToastUtil.show(FeedbackActivity.this, "发送失败");
					break;
				}
				// The toast uses the activity context and is shown after finish has been called.
				finish();
				ToastUtil.show(FeedbackActivity.this, "发送成功！");
				break;
			case 2:
				// 网络错误或非200
				dialog.dismiss();
				ToastUtil.show(FeedbackActivity.this, "发送失败");
				break;
			}
		}
	};
	
	class FeedbackThread extends Thread {
		public void run() {
			String  url = MyApplication.getFeedbackServer() + "/API/APKNoteAdd.ashx?Admin=admin&AdminId=27&tInfo=info";
			try {
				feedback_url = url.replace("info", URLEncoder.encode(info, "UTF-8"));
				HttpGet httpGet = new HttpGet(feedback_url);
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 1;
						handler.sendMessage(msg);
						return;
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Returns "" when the body is not a JSON object or has no Status key, which handler counts as
	 * failure; Android's getString also coerces a numeric 1 to "1".
	 */
	private String parse(String json){
		String state = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			state = jsonObject.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}
	
}
