/*
 * Collects a user's name and ID-card number, checks them locally, then posts them to the server's
 * user-check endpoint on a worker thread and handles the reply on the main thread through handler.
 * onClick validates the input, copies it into name and num, shows the progress dialog and starts
 * CheckThread. On a 200 status, a non-200 status or an exception, CheckThread sends a
 * CHECK_MSG_STATE message carrying the body or an empty string. The handler hides the dialog,
 * parses the reply into CheckItem and, by its ResultInfo code, opens a service form chosen by
 * type_msg, asks for confirmation through showDeleteDialog, or shows a toast.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.entity.CheckItem;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// 用户信息验证页面
public class CheckUserMsgActivity extends Activity {

	/**
	 * Used as msg.what by every send in CheckThread and matched by the handler, so these values
	 * must stay in step.
	 */
	private static final int CHECK_MSG_STATE = 3; // 表示验证用户信息的返回

	Context context;
	Intent intent; // 接收打开本页面时，使用Intent传输的关键字
	/**
	 * Matched against the literals "社会保障", "养老助残" and "计划生育"; if it is null or another value, a
	 * "0" reply opens nothing, while the dialog path falls back to AddService1Activity.
	 */
	String type_msg;// 记录所要填写的服务类型

	TextView tv_title, tv_title2; // 标题栏
	private EditText et_name, et_num; // 用户姓名，用户身份证

	/**
	 * Written in onClick before CheckThread starts and read by that thread as the Name and CardNo
	 * form fields.
	 */
	String name, num; // 用户姓名，用户身份证

	CheckItem checkItem; // 定义实体类，用于接收返回时的解析值
	MyProgressDialog progressDialog; // 进度条

	private LinearLayout ll_ensure, ll_cancel; // 确认框（确认和取消）
	private TextView tv_dialog_content; // 确认框提示文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_user_msg);

		initLayout(); // 控件初始化
	}

	// 控件初始化
	private void initLayout() {

		context = CheckUserMsgActivity.this;
		intent = getIntent();
		type_msg = intent.getStringExtra("type_msg"); // 记录所要填写的服务类型

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);

		et_name = (EditText) findViewById(R.id.et_name);
		et_num = (EditText) findViewById(R.id.et_num);

		tv_title.setText("用户信息验证");
		tv_title2.setVisibility(View.GONE); // 隐藏右部分标题栏

		progressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
	}

	/********************* 实现点击所有按钮功能 ********************/

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_back: // 回退

			finish();
			break;

		case R.id.btn_next_step: // 用户信息验证

			name = et_name.getText().toString().trim();
			num = et_num.getText().toString().trim();

			if ("".equals(name)) {

				ToastUtil.show(context, "请输入用户名");
			} else if ("".equals(num)) {

				ToastUtil.show(context, "请输入用户身份证号码");
			} else if (num.length() != 15 && num.length() != 18) {

				ToastUtil.show(context, "身份证号为15或18位");
			}

			else {

				// The dialog is dismissed only when the handler receives CHECK_MSG_STATE.
				progressDialog.show();
				new CheckThread().start(); // 进入核验线程
			}

			break;

		default:
			break;
		}
	}

	// 创建并显示确认提示框
	private void showDeleteDialog(String content) {

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show() is called before the window's content is replaced, because AlertDialog builds its
		// own content on first show and would override an earlier layout.
		dlg.show();
		dlg.setCanceledOnTouchOutside(false); // 设置点击外部区域无效
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_delete_tip);
		// These fields are reassigned on each call, so they always refer to the most recently
		// shown dialog.
		ll_ensure = (LinearLayout) window.findViewById(R.id.layout_ensure);
		ll_cancel = (LinearLayout) window.findViewById(R.id.layout_cancel);
		tv_dialog_content = (TextView) window.findViewById(R.id.tv_content);

		tv_dialog_content.setText(content);

		ll_ensure.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View v) {

				// The ternary picks the form: "社会保障" opens AddService2Activity, "计划生育" opens
				// AddServiceActivity3, and anything else, including "养老助残" or null, opens
				// AddService1Activity.
				dlg.dismiss();

				// 进入所选服务类型的申请表
				Intent intent_add_service = new Intent(context, "社会保障".equals(type_msg) ? AddService2Activity.class
						: "计划生育".equals(type_msg) ? AddServiceActivity3.class : AddService1Activity.class);

				// Name and number are read again from the edit texts rather than from the name and
				// num fields.
				intent_add_service.putExtra("tName", et_name.getText().toString().trim());
				intent_add_service.putExtra("tNum", et_num.getText().toString().trim());

				// 标记为已核实过的用户
				intent_add_service.putExtra("type", "1");

				startActivity(intent_add_service);

			}
		});

		ll_cancel.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View v) {

				dlg.dismiss();

			}
		});
	}

	class CheckThread extends Thread{

		@Override
		public void run() {
			
			Message msg = Message.obtain();
			// The URL is built from MyApplication.getServer() on each run, so the current server
			// value is used.
			String URL2 = MyApplication.getServer() + "/ajax/client/CKUser.ashx";
			HttpPost httpPost2 = new HttpPost(URL2);
			
			List<NameValuePair> parames = new ArrayList<NameValuePair>();
					
				parames.add(new BasicNameValuePair("Name", name));
				parames.add(new BasicNameValuePair("CardNo",num));
				
			try {
				// Form fields are sent URL-encoded as UTF-8 so that Chinese names survive the
				// request.
				httpPost2.setEntity(new UrlEncodedFormEntity(parames,"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost2);
				
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{

					String strResult = EntityUtils.toString(httpResponse.getEntity());
					msg.obj = strResult;
					msg.what = CHECK_MSG_STATE;
					handler.sendMessage(msg);
				}
				else
				{
					
					// An empty body makes the handler's parse step fail or yield no object, and
					// either way the handler's catch shows the failure toast.
					msg.obj = "";
					msg.what = CHECK_MSG_STATE;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A fresh message is obtained here because msg may already have been sent before
				// the exception was thrown.
				handler.sendMessage(handler.obtainMessage(CHECK_MSG_STATE, ""));
			}

		}
		
	}
	
	/************************* 网络请求返回值 ************************/

	Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			switch (msg.what) {

			/************* 验证用户信息返回 *****************/
			case CHECK_MSG_STATE:

				// Dismissed before parsing so the dialog closes on every outcome, including a
				// parse failure.
				progressDialog.dismiss(); // 隐藏进度条
				checkItem = new CheckItem(); // 实例化Item对象

				// ResultInfo goes through String.valueOf, so a numeric or a string code both
				// match; null becomes "null" and matches no branch.
				try { // 解析返回值

					// 使用JSON解析返回值(先整体解析，再解析状态及信息)
					checkItem = JSON.parseObject(msg.obj.toString(), CheckItem.class);
					// 判断是否核验验证
					if ("0".equals(String.valueOf(checkItem.ResultInfo))) { // 成功
						// A "0" reply with a type_msg outside the three values starts no activity
						// and shows nothing.
						if ("社会保障".equals(type_msg)) {// 如果是社会保障，则进入填写信息2

							Intent intent_add_service2 = new Intent(context, AddService2Activity.class);
							intent_add_service2.putExtra("tName", et_name.getText().toString().trim());
							intent_add_service2.putExtra("tNum", et_num.getText().toString().trim());

							startActivity(intent_add_service2);
						} else if ("养老助残".equals(type_msg)) {// 如果是养老助残，则进入填写信息1

							Intent intent_add_service1 = new Intent(context, AddService1Activity.class);
							intent_add_service1.putExtra("tName", et_name.getText().toString().trim());
							intent_add_service1.putExtra("tNum", et_num.getText().toString().trim());

							startActivity(intent_add_service1);
						} else if ("计划生育".equals(type_msg)) {// 如果是计划生育，则进入填写信息3

							Intent intent_add_service3 = new Intent(context, AddServiceActivity3.class);
							intent_add_service3.putExtra("tName", et_name.getText().toString().trim());
							intent_add_service3.putExtra("tNum", et_num.getText().toString().trim());

							startActivity(intent_add_service3);
						}

					} else if ("1".equals(String.valueOf(checkItem.ResultInfo))) { // 已经核验成功

						// 提示已经核验成功，确认是否立即办理业务
						showDeleteDialog("您的个人基本资料已核实,是否确认立即办理业务申请!");

					} else if ("2".equals(String.valueOf(checkItem.ResultInfo))) { // 姓名与身份证号码不符

						ToastUtil.show(context, "身份证号码与姓名不匹配,请重新输入");

					} else if ("3".equals(String.valueOf(checkItem.ResultInfo))) { // 核验信息异常

						// Codes "3" and "4" get the same toast, and any code other than 0 to 4 is
						// ignored silently.
						ToastUtil.show(context, "用户信息验证失败,请检测网络或重试");

					} else if ("4".equals(String.valueOf(checkItem.ResultInfo))) { // 核验信息异常

						ToastUtil.show(context, "用户信息验证失败,请检测网络或重试");

					}

				} catch (Exception e) {

					// Any exception, including a missing field or an unparseable body, ends here.
					e.printStackTrace();
					ToastUtil.show(context, "用户信息验证失败,请检测网络或重试");
				}

				break;

			default:
				break;

			}

		};

	};

}
