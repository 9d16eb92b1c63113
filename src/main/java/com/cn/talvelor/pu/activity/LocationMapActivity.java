/*
 * Shows a place's title, address and coordinates as plain text taken from the starting intent, and
 * closes when the back view is clicked.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 地点位置：名称、地址与经纬度。地图由高德地图SDK绘制，此处以空白区域代替
 */
public class LocationMapActivity extends Activity {

	private TextView tv_title, tv_title2, tv_address, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_map);
		// Absent coordinate extras default to 0 and print as 0.0.
		Intent intent = getIntent();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title.setText(intent.getStringExtra("title"));
		tv_title2.setVisibility(View.GONE);
		// A missing address extra shows as 地址：null through string concatenation.
		tv_address.setText("地址：" + intent.getStringExtra("address"));
		// Dm为纬度，Ln为经度
		tv_content.setText("纬度：" + intent.getDoubleExtra("Dm", 0) + "  经度："
				+ intent.getDoubleExtra("Ln", 0));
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
