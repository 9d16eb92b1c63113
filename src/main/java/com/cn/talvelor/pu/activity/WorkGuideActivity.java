/*
 * Guide menu screen. It sets the header text, and each of thirteen tiles opens
 * WorkGuideListActivity with a category code string in "tCate" and a header string in "title". The
 * back view finishes the activity.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.talvelor.pu.R;

/**
 * 办事指南
 */
public class WorkGuideActivity extends Activity {
	private Context mContext;
	private TextView tv_title, tv_title2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work_guide2);
		initLayout();
	}

	/**
	 * Only the main title is used here, and the secondary title view is hidden.
	 */
	private void initLayout() {
		mContext = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("办事指南");
		tv_title2.setVisibility(View.GONE);
	}

	/**
	 * Chooses the target by view id, not by tile position. The codes do not follow tile order:
	 * tile 2 sends "24" and tile 4 sends "5".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
	
		// This tile sends "-1" with the all-services header. Every other tile sends a positive
		// code.
		case R.id.layout_guide_1:
			Intent intent_guide_1 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_1.putExtra("tCate", "-1");
			intent_guide_1.putExtra("title", "全部服务");
			startActivity(intent_guide_1);
			break;
		case R.id.layout_guide_2:
			Intent intent_guide_2 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_2.putExtra("tCate", "24");
			intent_guide_2.putExtra("title", "教育服务");
			startActivity(intent_guide_2);
			break;
		case R.id.layout_guide_3:
			Intent intent_guide_3 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_3.putExtra("tCate", "21");
			intent_guide_3.putExtra("title", "社会救助");
			startActivity(intent_guide_3);
			break;
		case R.id.layout_guide_4:
			Intent intent_guide_4 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_4.putExtra("tCate", "5");
			intent_guide_4.putExtra("title", "生育收养");
			startActivity(intent_guide_4);
			break;
		case R.id.layout_guide_5:
			Intent intent_guide_5 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_5.putExtra("tCate", "26");
			intent_guide_5.putExtra("title", "助残服务");
			startActivity(intent_guide_5);
			break;
		case R.id.layout_guide_6:
			Intent intent_guide_6 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_6.putExtra("tCate", "27");
			intent_guide_6.putExtra("title", "退休养老");
			startActivity(intent_guide_6);
			break;
		case R.id.layout_guide_7:
			Intent intent_guide_7 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_7.putExtra("tCate", "25");
			intent_guide_7.putExtra("title", "就业服务");
			startActivity(intent_guide_7);
			break;
		case R.id.layout_guide_8:
			Intent intent_guide_8 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_8.putExtra("tCate", "22");
			intent_guide_8.putExtra("title", "社会保障");
			startActivity(intent_guide_8);
			break;
		case R.id.layout_guide_9:
			Intent intent_guide_9 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_9.putExtra("tCate", "23");
			intent_guide_9.putExtra("title", "住房保障");
			startActivity(intent_guide_9);
			break;
		case R.id.layout_guide_10:
			Intent intent_guide_10 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_10.putExtra("tCate", "31");
			intent_guide_10.putExtra("title", "婚姻登记");
			startActivity(intent_guide_10);
			break;
		case R.id.layout_guide_11:
			Intent intent_guide_11 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_11.putExtra("tCate", "32");
			intent_guide_11.putExtra("title", "户籍出入境");
			startActivity(intent_guide_11);
			break;
		// Tiles 12 and 13 send "34" and "33". This reversed order is harmless, because only the
		// id-to-code pairing matters.
		case R.id.layout_guide_12:
			Intent intent_guide_12 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_12.putExtra("tCate", "34");
			intent_guide_12.putExtra("title", "殡葬服务");
			startActivity(intent_guide_12);
			break;
		case R.id.layout_guide_13:
			Intent intent_guide_13 = new Intent(mContext,
					WorkGuideListActivity.class);
			intent_guide_13.putExtra("tCate", "33");
			intent_guide_13.putExtra("title", "司法公正");
			startActivity(intent_guide_13);
			break;

		// Back closes this screen and returns to the previous activity.
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
