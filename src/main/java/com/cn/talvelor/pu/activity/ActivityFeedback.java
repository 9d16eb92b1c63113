/*
 * Shows a user feedback screen with no window title. onCreate loads the layout, initLayout sets
 * the header text and hides the second header label, and a click on the back layout finishes the
 * activity.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ActivityFeedback extends Activity {

	private TextView tv_title2;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, because the framework rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initLayout();
	}

	private void initLayout(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("用户反馈");
		tv_title2.setVisibility(View.GONE);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}
}
