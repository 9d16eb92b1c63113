/*
 * Shows one guide entry, fetched from the server by the id passed in the intent, as up to five
 * collapsible text sections, with a button that can lead on to CheckUserMsgActivity. initView
 * reads the intent extras, puts the id into the url template, shows the progress dialog and starts
 * LoadingThread. That thread does an HTTP GET and posts either the response body (what 201) or a
 * failure (what 0) to handler. handler runs on the main thread: it parses the JSON into itemGuide,
 * reveals each section whose text is non-empty and fills it. onClick then reads itemGuide and
 * flag1..flag5 to expand or collapse sections and to route the commit button by category.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.R;
import com.cn.talvelor.pu.entity.ItemGuide;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DetailWorkGuideActivity extends Activity{

	Context context;
	Intent intent;
	String load_url;
	MyProgressDialog progressDialog;
	ItemGuide itemGuide;
 	private TextView tv_title;
 	private TextView tv_title2;
	/**
	 * The literal "tId" is a placeholder that initView swaps for the real id; the "Id" before it
	 * is left alone because replace matches case and the whole substring.
	 */
	private String url = MyApplication.getServer() + "/ajax/sinfo.ashx?Id=tId&SearchCate=3&Html=0";
 	
 	TextView tv_guide_title;
	RelativeLayout layout_work_guide_1;
	RelativeLayout layout_work_guide_2;
	RelativeLayout layout_work_guide_3;
	RelativeLayout layout_work_guide_4;
	RelativeLayout layout_work_guide_5;
	
	TextView tv_guide_1;
	TextView tv_guide_2;
	TextView tv_guide_3;
	TextView tv_guide_4;
	TextView tv_guide_5;

	/**
	 * Each flagN is true while section N's text is expanded; boolean fields start false, so every
	 * section starts collapsed.
	 */
	boolean flag1;
	boolean flag2;
	boolean flag3;
	boolean flag4;
	boolean flag5;
	
	/**
	 * For each section, iv_jian_N_1 is visible while the section is collapsed and iv_jian_N_2
	 * while it is expanded; onClick always swaps the pair together with the text.
	 */
	ImageView iv_jian_1_1;
	ImageView iv_jian_1_2;
	
	ImageView iv_jian_2_1;
	ImageView iv_jian_2_2;
	
	ImageView iv_jian_3_1;
	ImageView iv_jian_3_2;
	
	ImageView iv_jian_4_1;
	ImageView iv_jian_4_2;
	
	ImageView iv_jian_5_1;
	ImageView iv_jian_5_2;
	
	
	Button btn_commit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.detail_work_guide2);
		
		initView();
	}

	/**
	 * The intent and context must be set before anything reads them; the request starts only after
	 * load_url is built, because LoadingThread reads that field.
	 */
	private void initView(){
		context = this;
		intent = getIntent();
		
		progressDialog = new MyProgressDialog(this, R.style.CustomProgressDialog);
		
		String id = intent.getStringExtra("tId");
		// The "tId" extra must be present, since String.replace throws NullPointerException on a
		// null replacement; with id "42" the query becomes "Id=42&SearchCate=3&Html=0".
		load_url = url.replace("tId", id);

		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);

		
		tv_guide_1 = (TextView)findViewById(R.id.tv_guide_1);
		tv_guide_2 = (TextView)findViewById(R.id.tv_guide_2);
		tv_guide_3 = (TextView)findViewById(R.id.tv_guide_3);
		tv_guide_4 = (TextView)findViewById(R.id.tv_guide_4);
		tv_guide_5 = (TextView)findViewById(R.id.tv_guide_5);
		
		iv_jian_1_1 = (ImageView)findViewById(R.id.iv_jian_1_1);
		iv_jian_1_2 = (ImageView)findViewById(R.id.iv_jian_1_2);
		
		iv_jian_2_1 = (ImageView)findViewById(R.id.iv_jian_2_1);
		iv_jian_2_2 = (ImageView)findViewById(R.id.iv_jian_2_2);	

		iv_jian_3_1 = (ImageView)findViewById(R.id.iv_jian_3_1);
		iv_jian_3_2 = (ImageView)findViewById(R.id.iv_jian_3_2);

		iv_jian_4_1 = (ImageView)findViewById(R.id.iv_jian_4_1);
		iv_jian_4_2 = (ImageView)findViewById(R.id.iv_jian_4_2);

		iv_jian_5_1 = (ImageView)findViewById(R.id.iv_jian_5_1);
		iv_jian_5_2 = (ImageView)findViewById(R.id.iv_jian_5_2);
		
		layout_work_guide_1 = (RelativeLayout)findViewById(R.id.layout_work_guide_1);
		layout_work_guide_2 = (RelativeLayout)findViewById(R.id.layout_work_guide_2); 
		layout_work_guide_3 = (RelativeLayout)findViewById(R.id.layout_work_guide_3);
		layout_work_guide_4 = (RelativeLayout)findViewById(R.id.layout_work_guide_4);
		layout_work_guide_5 = (RelativeLayout)findViewById(R.id.layout_work_guide_5);
		
		btn_commit = (Button)findViewById(R.id.btn_commit);
		
		tv_guide_title = (TextView)findViewById(R.id.tv_guide_title);
		tv_guide_title.setText(intent.getStringExtra("msg_title"));
		
		// A title extra that is missing or empty falls back to the fixed default title.
		if (intent.getStringExtra("title") != null && !"".equals(intent.getStringExtra("title"))) {
			tv_title.setText(intent.getStringExtra("title"));
		}else {
			tv_title.setText("办事指南详情");
		}
		
		tv_title2.setVisibility(View.GONE);
		
		// The dialog is shown before the thread starts; the handler dismisses it on success and
		// on failure alike.
		progressDialog.show();
		new LoadingThread().start();
		
		// The commit button is made visible only for _id "0", "1" or "2"; any other value, or
		// none, keeps whatever visibility the layout gives it.
		if ("0".equals(intent.getStringExtra("_id"))) {
			btn_commit.setVisibility(View.VISIBLE);
		}
		if ("1".equals(intent.getStringExtra("_id"))) {
			btn_commit.setVisibility(View.VISIBLE);
		}
		if ("2".equals(intent.getStringExtra("_id"))) {
			btn_commit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Handles clicks by view id, so each clickable view in the layout must carry one of the ids in
	 * these cases.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_commit:
			// 指南还没加载完或加载失败时不知道所属类别，什么也不做。
			// CatePart values other than these three do nothing and keep the screen open.
			if (itemGuide == null || itemGuide.Info == null) {
				break;
			}
			// The three checks are independent, but CatePart can equal at most one of the strings,
			// so at most one intent starts; each match also finishes this screen so back does not
			// return to it.
			if ("社会保障".equals(itemGuide.Info.CatePart)) {
				Intent intent_1 = new Intent(context,CheckUserMsgActivity.class);
				intent_1.putExtra("type_msg", "社会保障");
				startActivity(intent_1);
				finish();
			}
			if ("养老助残".equals(itemGuide.Info.CatePart)) {
				Intent intent_2 = new Intent(context,CheckUserMsgActivity.class);
				intent_2.putExtra("type_msg", "养老助残");
				startActivity(intent_2);
				finish();
			}
			if ("计划生育".equals(itemGuide.Info.CatePart)) {
				Intent intent_3 = new Intent(context,CheckUserMsgActivity.class);
				intent_3.putExtra("type_msg", "计划生育");
				startActivity(intent_3);
				finish();
			}
			break;
		// Each section case toggles: the first tap on section 1 sets flag1 true, shows tv_guide_1
		// and the second arrow; the next tap reverses all three, and so on.
		case R.id.layout_work_guide_1:
			if (!flag1) {
				tv_guide_1.setVisibility(View.VISIBLE);
				flag1 = true;
				iv_jian_1_1.setVisibility(View.GONE);
				iv_jian_1_2.setVisibility(View.VISIBLE);
			}else {
				tv_guide_1.setVisibility(View.GONE);
				
				iv_jian_1_2.setVisibility(View.GONE);
				iv_jian_1_1.setVisibility(View.VISIBLE);
				flag1 = false;
			}
			break;
		case R.id.layout_work_guide_2:
			if (!flag2) {
				tv_guide_2.setVisibility(View.VISIBLE);
				flag2 = true;
				iv_jian_2_1.setVisibility(View.GONE);
				iv_jian_2_2.setVisibility(View.VISIBLE);
			}else {
				tv_guide_2.setVisibility(View.GONE);
				flag2 = false;
				iv_jian_2_2.setVisibility(View.GONE);
				iv_jian_2_1.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.layout_work_guide_3:
			if (!flag3) {
				tv_guide_3.setVisibility(View.VISIBLE);
				flag3 = true;
				iv_jian_3_1.setVisibility(View.GONE);
				iv_jian_3_2.setVisibility(View.VISIBLE);
			}else {
				tv_guide_3.setVisibility(View.GONE);
				
				iv_jian_3_2.setVisibility(View.GONE);
				iv_jian_3_1.setVisibility(View.VISIBLE);
				flag3 = false;
			}
			break;
		case R.id.layout_work_guide_4:
			if (!flag4) {
				tv_guide_4.setVisibility(View.VISIBLE);
				flag4 = true;
				iv_jian_4_1.setVisibility(View.GONE);
				iv_jian_4_2.setVisibility(View.VISIBLE);
			}else {
				tv_guide_4.setVisibility(View.GONE);
				flag4 = false;
				iv_jian_4_2.setVisibility(View.GONE);
				iv_jian_4_1.setVisibility(View.VISIBLE);				
			}
			break;
		case R.id.layout_work_guide_5:
			if (!flag5) {
				tv_guide_5.setVisibility(View.VISIBLE);
				flag5 = true;
				iv_jian_5_1.setVisibility(View.GONE);
				iv_jian_5_2.setVisibility(View.VISIBLE);
			}else {
				tv_guide_5.setVisibility(View.GONE);
				flag5 = false;
				iv_jian_5_2.setVisibility(View.GONE);
				iv_jian_5_1.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
	class LoadingThread extends Thread {
		/**
		 * Runs off the main thread; the result reaches the UI through handler with what 201.
		 * Non-200 responses and exceptions send what 0.
		 */
		public void run() {
			HttpGet httpGet = new HttpGet(load_url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// On success the method returns here, so the empty message below is sent only
					// for a non-200 status, a null body or an exception.
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 201;
						handler.sendMessage(msg);
						return;
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may touch views even though LoadingThread sends the
	 * messages.
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 201:
				progressDialog.dismiss();
				// If parseObject throws, itemGuide stays this empty instance rather than null, and
				// the commit check then depends on its Info field.
				itemGuide = new ItemGuide();
				try {
					itemGuide = JSON.parseObject(msg.obj.toString(), ItemGuide.class);
					
					
					// A section is revealed only when its field is not the empty string; a null
					// field also passes this test, because "".equals(null) is false.
					if (!"".equals(itemGuide.Info.Condition)) {
						layout_work_guide_1.setVisibility(View.VISIBLE);
					}
					if (!"".equals(itemGuide.Info.FileDoc)) {
						layout_work_guide_2.setVisibility(View.VISIBLE);
					}
					if (!"".equals(itemGuide.Info.Contents)) {
						layout_work_guide_3.setVisibility(View.VISIBLE);
					}
					if (!"".equals(itemGuide.Info.Law)) {
						layout_work_guide_4.setVisibility(View.VISIBLE);
					}
					if (!"".equals(itemGuide.Info.Policy)) {
						layout_work_guide_5.setVisibility(View.VISIBLE);
					}
					
					// The double parse renders escaped markup: for "&lt;b&gt;x&lt;/b&gt;" the
					// inner fromHtml yields the text "<b>x</b>", and String.valueOf plus the outer
					// fromHtml turn that into a bold x.
					tv_guide_1.setText(Html.fromHtml(String.valueOf(Html.fromHtml(itemGuide.Info.Condition))));
					tv_guide_2.setText(Html.fromHtml(String.valueOf(Html.fromHtml(itemGuide.Info.FileDoc))));
					tv_guide_3.setText(Html.fromHtml(String.valueOf(Html.fromHtml(itemGuide.Info.Contents))));
					tv_guide_4.setText(Html.fromHtml(String.valueOf(Html.fromHtml(itemGuide.Info.Law))));
					tv_guide_5.setText(Html.fromHtml(String.valueOf(Html.fromHtml(itemGuide.Info.Policy))));
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context, "获取数据失败");
				}
				break;
			case 0:
				// 网络错误或非200
				progressDialog.dismiss();
				ToastUtil.show(context, "获取数据失败");
				break;
			}
		}
	};
}
