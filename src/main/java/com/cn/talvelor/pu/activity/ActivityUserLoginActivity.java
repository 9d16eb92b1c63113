/*
 * Runs a login screen. On submit it trims the user name and password, rejects empty input with a
 * toast, stores both in a form map and posts it from a LoginThread. The thread hands the raw reply
 * to handler2 as message 5. On the main thread, handler2 parses the reply into a RegisterItem,
 * copies the first user record into MyApplication and finishes with result code 22. On failure it
 * restores the button text and shows a toast.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.entity.RegisterItem;
import com.cn.talvelor.pu.utils.PostUtils;
import com.cn.talvelor.pu.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityUserLoginActivity extends Activity {

	
	private String userName;
	private String password;
	private EditText et_user_name;
	private EditText et_password;
	private Button btn_login1;
	private Button btn_login2;
    TextView tv_title;
    TextView tv_title2;
    PostUtils postUtils;
    Map<String, String> params2;
    private MyApplication myApplication;
    private RegisterItem registerItem;

	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 5;

			String result = PostUtils.sendPostMessage(params2,"utf-8");
			msg.obj = result;
			handler2.sendMessage(msg);
		}
	});
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_login);
        initLayout();
    }

    /**
     * Binds the views and caches the MyApplication instance that handler2 later fills with the
     * logged-in user's data; the second title view is hidden.
     */
    private void initLayout() {

    	btn_login1 = (Button) findViewById(R.id.login_submit);
    	btn_login2 = (Button) findViewById(R.id.login_submit2);
    	tv_title = (TextView) findViewById(R.id.tv_title);
    	tv_title2 = (TextView) findViewById(R.id.tv_title2);
    	et_user_name = (EditText) findViewById(R.id.et_user_name);
    	et_password = (EditText) findViewById(R.id.et_password);

    	myApplication = (MyApplication) getApplication();

    	tv_title.setText("登录");
        tv_title2.setVisibility(View.GONE);
    	
    }

    
    /**
     * Dispatches taps by view id: back closes the screen, submit starts the login request, and
     * register opens RegisterActivity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.login_submit:// 登陆

            	userName = et_user_name.getText().toString().trim();
            	password = et_password.getText().toString().trim();

            	// Both fields are trimmed first, so input made only of spaces counts as empty and
            	// no request is sent.
            	if (TextUtils.isEmpty(userName)
						|| TextUtils.isEmpty(password)) {
					ToastUtil.show(ActivityUserLoginActivity.this, "用户名或密码不能为空！");
					return;
				}

            	// params2 is a field rather than a local because LoginThread reads it on another
            	// thread, so it must be filled before start() is called; UUser1 and UPd are the
            	// form names the server receives.
            	params2 =  new HashMap<String, String>();
                params2.put("UUser1", userName);
                params2.put("UPd", password);

				postUtils = new PostUtils(MyApplication.getServer() + "/ajax/User/Login.ashx");
				new LoginThread().start();

				// The button text is the only sign that a request is in flight; handler2 resets it
				// on failure, while success finishes the activity instead.
				btn_login1.setText("正在登录中...");

                break;
            case R.id.login_register:// 注册

                Intent intent_register = new Intent(this, RegisterActivity.class);
                startActivity(intent_register);

                break;
       	
            default:
                break;
        }
    }


	/**
	 * Runs the blocking POST off the main thread and passes the reply text to handler2 tagged with
	 * what = 5, the only code handler2 acts on.
	 */
	class LoginThread extends Thread {

		@Override
		public void run() {

			Message msg = Message.obtain();
			msg.what = 5;

			String result = PostUtils.sendPostMessage(params2,"utf-8");
			msg.obj = result;
			handler2.sendMessage(msg);
		}
	};
    
	  /**
	   * Created when the activity is constructed on the main thread, so handleMessage runs there
	   * and may update views and MyApplication directly.
	   */
	  Handler handler2 = new Handler() {

		    @SuppressLint("HandlerLeak")
		    public void handleMessage(android.os.Message msg) {
		    	switch (msg.what) {
		    	case 5:
		    		try {

						registerItem = new RegisterItem();
						// If the reply is null, cannot be parsed, or has a missing or empty luser
						// list, an exception is thrown and the catch below shows the network-error
						// toast rather than the wrong-password one.
						registerItem = JSON.parseObject(msg.obj.toString(),
								RegisterItem.class);
						// String.valueOf lets the comparison work whatever type Result holds; only
						// exactly "1" counts as success, and any other value takes the failure
						// branch.
						if ("1".equals(String.valueOf(registerItem.Result))) {

							Intent mIntent = new Intent();
							// The session id captured by PostUtils during the request becomes the
							// cookie that later requests send, such as the reminder request in
							// BusinessNumActivity.
							myApplication.setCookieId(PostUtils.sessionId);
							myApplication.setUserName(registerItem.luser.get(0).UName);
							// The first user record is written both to static MyApplication fields
							// and through instance setters, so readers of either copy see the same
							// values.
							MyApplication.uCate = String.valueOf(registerItem.luser.get(0).UCate);
							MyApplication.email = registerItem.luser.get(0).UEmail;
							MyApplication.phone = registerItem.luser.get(0).UTel;
							MyApplication.idNum = registerItem.luser.get(0).UNum;
							MyApplication.revalName = registerItem.luser.get(0).UUser;
							myApplication.setEmail(registerItem.luser.get(0).UEmail);
							myApplication.setPhoneNum(registerItem.luser.get(0).UTel);
							myApplication.setIdNum(registerItem.luser.get(0).UNum);
							// Result code 22, with an intent that carries no extras, is what the
							// starting activity receives on success.
							setResult(22, mIntent);
							finish();
						} else {
							ToastUtil.show(ActivityUserLoginActivity.this, "登录失败，请检测密码与用户名是否正确！");
							btn_login1.setText("登录");
						}
					} catch (Exception e) {
						ToastUtil.show(ActivityUserLoginActivity.this, "登录失败，请检测网络或重试");
						btn_login1.setText("登录");
					}
		    		break;

		    	default:
		    		break;
		    	}
		    };
		  };
}
