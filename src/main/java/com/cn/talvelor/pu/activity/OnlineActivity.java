/*
 * Menu screen for online services. It sets the title, routes taps on three entries to
 * YuYueActivity, BusinessQueryActivity and FeedbackActivity, and closes when the back area is
 * tapped.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class OnlineActivity extends Activity {
	private TextView tv_title, tv_title2;
	Context context;
	TextView tv_version;
	MyApplication myApplication;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_handle);
		initView();
	}

	private void initView() {
		// context is kept so the click handler can build its Intents.
		context = this;
		myApplication=(MyApplication)getApplication();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_version = (TextView) findViewById(R.id.tv_version);

		tv_title.setText("在线互动");
		tv_title2.setVisibility(View.GONE);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_online_1:
			Intent intent_2 = new Intent(context, YuYueActivity.class);
			// YuYueActivity gets its screen title as the title extra. Taps on ids not listed in
			// this switch do nothing.
			intent_2.putExtra("title", "在线预约");
			startActivity(intent_2);
			break;
		case R.id.layout_online_2:
			Intent intent_3 = new Intent(context, BusinessQueryActivity.class);
			startActivity(intent_3);
			break;
		case R.id.layout_online_5:
			Intent intent_5 = new Intent(context, FeedbackActivity.class);
			startActivity(intent_5);
			break;
		default:
			break;
		}
	}

}
