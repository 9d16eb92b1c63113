/*
 * Shows one service point's details from the starting intent, as name, street, address, phone,
 * queue counts and a row of server images, and leads on to the dialer or a location screen. All
 * values are read from extras in initLayout; tel, title and address are kept in fields because
 * onClick reuses them.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.talvelor.pu.utils.ImageLoaderRecomends;
import com.cn.talvelor.pu.utils.SystemMethod;
import com.cn.talvelor.pu.utils.ToastUtil;

/**
 * 服务网点详情：名称、街道、地址、电话、排队情况、图片，可查看地图
 */
public class DetailWindowQueryMsgActivity extends Activity {

	private Intent intent;
	private TextView tv_title, tv_title2, tv_name, tv_street, tv_address,
			tv_phone, tv_count, tv_num, tv_handle_num;
	private LinearLayout viewGroup;
	private ImageLoaderRecomends imageLoader;
	private String title, tel, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_window_query_msg);
		initLayout();
	}

	private void initLayout() {
		intent = getIntent();
		title = intent.getStringExtra("title");
		tel = intent.getStringExtra("Tel");
		address = intent.getStringExtra("Address");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_street = (TextView) findViewById(R.id.tv_street);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_handle_num = (TextView) findViewById(R.id.tv_handle_num);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		tv_title.setText("网点详情");
		tv_title2.setVisibility(View.GONE);
		tv_name.setText(title);
		tv_street.setText(intent.getStringExtra("StreetName"));
		tv_address.setText(address);
		tv_phone.setText(tel);
		tv_count.setText(intent.getStringExtra("waitNum"));
		tv_num.setText(intent.getStringExtra("QNum"));
		tv_handle_num.setText(intent.getStringExtra("QDNum"));

		// 图片为相对服务器根目录的路径
		String[] img_url = intent.getStringArrayExtra("img_url");
		// Images are optional; without the img_url extra the row stays empty.
		if (img_url != null) {
			imageLoader = new ImageLoaderRecomends(this);
			// Each path gets a new 120 by 90 dp centre-cropped view with a 5 dp right gap, loaded
			// from the server root plus a slash plus the path, so upload/a.jpg becomes
			// getServer()/upload/a.jpg.
			for (int i = 0; i < img_url.length; i++) {
				ImageView iv_pic = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						SystemMethod.dip2px(this, 120), SystemMethod.dip2px(this, 90));
				params.rightMargin = SystemMethod.dip2px(this, 5);
				iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewGroup.addView(iv_pic, params);
				imageLoader.DisplayImage(MyApplication.getServer() + "/" + img_url[i], iv_pic);
			}
		}
	}

	/**
	 * Back closes the screen, dial opens the dialer with tel prefilled, and map forwards the
	 * coordinates and labels.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_dial:
			// ACTION_DIAL only opens the dialer with the number filled in; a device without a
			// dialer throws ActivityNotFoundException, caught below.
			Intent intent_dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			try {
				startActivity(intent_dial);
			} catch (ActivityNotFoundException e) {
				ToastUtil.show(this, "无法拨打电话");
			}
			break;
		case R.id.layout_map:
			Intent intent_map = new Intent(this, LocationMapActivity.class);
			// Coordinates default to 0 when the starting intent lacks them; LocationMapActivity
			// reads the same Dm, Ln, address and title keys.
			intent_map.putExtra("Dm", intent.getDoubleExtra("Dm", 0));
			intent_map.putExtra("Ln", intent.getDoubleExtra("Ln", 0));
			intent_map.putExtra("address", address);
			intent_map.putExtra("title", title);
			startActivity(intent_map);
			break;
		default:
			break;
		}
	}
}
