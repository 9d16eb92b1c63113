/*
 * Displays the user's name, phone number, ID number and email, read from the MyApplication
 * getters, under the fixed title "个人信息". The back layout closes the page.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/****
 * 用户信息
 * **/
public class UserMessageActivity extends Activity{
	
	private Context context;
	MyApplication myApplication;
	private TextView tv_title,tv_title2;
	TextView tv_phone,tv_id_num,tv_name,tv_email;
	private ImageView iv_user_head;
	Intent intent;
	private SharedPreferences sp;
	private String email,phoneNumber;
	String password,phone,userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_msg);
		initView();
	}
	
	/**
	 * The values are read once when the page is created, so later changes in MyApplication appear
	 * only after the activity is recreated.
	 */
	@SuppressLint("CutPasteId")
	private void initView(){
		context = this;
		myApplication = (MyApplication)getApplication();
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_email = (TextView)findViewById(R.id.tv_email);
		tv_id_num = (TextView)findViewById(R.id.tv_id_num);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		tv_title.setText("个人信息");
		tv_title2.setVisibility(View.GONE);
		tv_name.setText(myApplication.getUserName());
		tv_phone.setText(myApplication.getPhoneNum());
		tv_id_num.setText(myApplication.getIdNum());
		tv_email.setText(myApplication.getEmail());
	}
	
	/**
	 * Only the back layout is handled; any other view id does nothing.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.layout_back://返回键
			finish();
			break;
		default:
			break;
		}
	}
}
