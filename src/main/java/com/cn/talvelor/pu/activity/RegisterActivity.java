/*
 * Registration form. When the register button is pressed, onClick reads and trims seven fields and
 * checks them in a fixed order, stopping at the first failure with a toast. If all checks pass, it
 * fills params2 and starts MyThread. MyThread sends params2 through PostUtils on a worker thread
 * and passes the response text to handler2 with what set to 5. handler2 runs on the main thread:
 * it dismisses the progress dialog, parses a RegisterItem, and finishes the activity when Result
 * is 1. params2 is written before the thread starts, and the thread only reads it.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.entity.RegisterItem;
import com.cn.talvelor.pu.utils.PostUtils;
import com.cn.talvelor.pu.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {

	TextView tv_title;
	TextView tv_title2;
	
	private EditText et_user_name,et_reval_name,et_id_number,et_phone,
	et_email,et_password,et_password2;
	private String userName,revalName,idNumber,phone,email,password,password2;
	
	PostUtils postUtils;
	Map<String,String> params2;
	MyProgressDialog progressDialog;
	private RegisterItem registerItem;
	private Button btn_register;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_register);
		initLayout();
		// Clears any notification posted under BusinessNumActivity.ID when this screen opens.
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(BusinessNumActivity.ID);
	}

	private void initLayout() {
		// Registration endpoint given to PostUtils before any request is made.
		postUtils = new PostUtils(MyApplication.getServer() + "/ajax/User/Add.ashx");
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_reval_name = (EditText) findViewById(R.id.et_reval_name);
		et_id_number = (EditText) findViewById(R.id.et_id_number);
		et_phone = (EditText) findViewById(R.id.et_phone_number);
		et_email = (EditText) findViewById(R.id.et_email_address);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password_ensure);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);		
		progressDialog = new MyProgressDialog(this, R.style.CustomProgressDialog);
		tv_title.setText("注册");
		tv_title2.setVisibility(View.GONE);
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.layout_back:
			finish();
			break;
		case R.id.login_register:
			// Trimming means a field holding only spaces counts as empty in the checks below.
			userName = et_user_name.getText().toString().trim();
			revalName = et_reval_name.getText().toString().trim();
			idNumber = et_id_number.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			email = et_email.getText().toString().trim();
			password = et_password.getText().toString().trim();
			password2 = et_password2.getText().toString().trim();
			/**
			 * 本地判断
			 */
			if ("".equals(userName)) {
				Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else if ("".equals(password)) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}else if(password.length()<6){
				Toast.makeText(this, "密码不能少于6位数！", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (!password.equals(password2)) {
				Toast.makeText(this, "两次密码输入不一致，请重新输入！", Toast.LENGTH_SHORT).show();
				return;
			} else if(password2.length()<6){
				Toast.makeText(this, "密码不能少于6位数！", Toast.LENGTH_SHORT).show();
				return;
			}
			else if ("".equals(revalName)) {
				Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (revalName.length()<1) {
				Toast.makeText(this, "姓名不规范，请重新输入！", Toast.LENGTH_SHORT).show();
				return;
			}
			else if ("".equals(idNumber)) {
				Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (idNumber.length()<18) {
				Toast.makeText(this, "身份证号不规范，请重新输入！", Toast.LENGTH_SHORT).show();
				return;
			}else if(!("".equals(phone))){
				if(phone.length()<10){
					Toast.makeText(this, "电话号码格式错误，请重新输入！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			params2 = new HashMap<String, String>();
			params2.put("UUser", userName);
			params2.put("UPd", password);
			params2.put("UName", revalName);
			// Every account registered here is sent with type "0".
			params2.put("UType", "0");
			params2.put("UNum", idNumber);
			params2.put("UTel", phone);
			params2.put("UEmail", email);
			// The dialog stays up until handler2 handles message 5.
			progressDialog.show();
			new MyThread().start();			
			break;
		}
	}	
	
	class MyThread extends Thread {
		@Override
		public void run() {
			// Message.obtain takes a message from the system pool instead of allocating a new one.
			Message msg = Message.obtain();
			msg.what = 5;
			// The network request runs here, off the main thread. Its response reaches the UI only
			// through handler2.
			String jsonData2 = PostUtils.sendPostMessage(params2, "utf-8");
			msg.obj = jsonData2;
			handler2.sendMessage(msg);
		}
	}
	
	Handler handler2 = new Handler(){
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {			
			switch (msg.what) {
			case 5:
				progressDialog.dismiss();
				registerItem = new RegisterItem();
				try {
					registerItem = JSON.parseObject(msg.obj.toString(), RegisterItem.class);
					// String.valueOf lets both a numeric 1 and the string "1" count as success.
					// Any other value, including null, shows the user-exists toast.
					if("1".equals(String.valueOf(registerItem.Result))){
						// The toast still shows after finish, because it is queued with the
						// activity context before the activity is destroyed.
						finish();
						Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RegisterActivity.this,"用户已存在，请更改用户名！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "注册失败，请检测网络或重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		};
}
