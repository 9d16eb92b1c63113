/*
 * Shows the app's about screen with a fixed title and the installed version name, and closes when
 * the back view is clicked.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 关于：应用介绍与版本号
 */
public class AboutActivity extends Activity {

	private TextView tv_title, tv_title2, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_title.setText("关于");
		tv_title2.setVisibility(View.GONE);
		// Reads versionName for this app's own package; if the lookup throws, the label shows
		// 版本信息未知 instead.
		try {
			tv_version.setText("版本："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			tv_version.setText("版本信息未知");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
