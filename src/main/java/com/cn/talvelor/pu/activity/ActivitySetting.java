/*
 * Shows a settings screen with no window title and routes clicks by view id. The version row only
 * shows a toast saying the app is already the latest version, the about row opens AboutActivity,
 * and the back layout finishes the activity.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.talvelor.pu.utils.ToastUtil;

public class ActivitySetting extends Activity {
	
	Context context;
	private TextView tv_title;
	private TextView tv_title2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		initLayout();
	}

	private void initLayout(){
		// context is assigned here because onClick uses it for both the toast and the intent, and
		// initLayout runs in onCreate before any click can arrive.
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("设置");
		tv_title2.setVisibility(View.GONE);
	}
	
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.layout_version:
			ToastUtil.show(context, "已是最新版本");
			break;
		case R.id.layout_about:
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
