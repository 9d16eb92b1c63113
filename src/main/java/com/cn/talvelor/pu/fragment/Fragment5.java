/*
 * Shows a menu of entries that open other screens, each wired by its own click listener once the
 * hosting activity exists. Three entries (the login row, the login text and the business entry)
 * first read the user name from the shared MyApplication; if it is empty or null they start the
 * login screen for a result, tagging the request with code 3, 2 or 1. onActivityResult then either
 * opens the business screen (code 1) or replaces the login prompt with the user name (codes 2 and
 * 3). The other entries open their screens directly with no login check.
 */
package com.cn.talvelor.pu.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.ActivityFeedback;
import com.cn.talvelor.pu.activity.ActivityHouseLoanCount;
import com.cn.talvelor.pu.activity.ActivitySetting;
import com.cn.talvelor.pu.activity.ActivityUserLoginActivity;
import com.cn.talvelor.pu.activity.MyApplication;
import com.cn.talvelor.pu.activity.MyBusinessActivity;
import com.cn.talvelor.pu.activity.PolicyActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.UserMessageActivity;
import com.cn.talvelor.pu.activity.WorkGuideActivity;

public class Fragment5 extends Fragment  implements OnClickListener{
	/**
	 * Entry that needs a logged-in user; it leads to MyBusinessActivity directly or after a
	 * successful login.
	 */
	private LinearLayout layout_my_handle;
	/**工作指南*/
	private LinearLayout layout_work_guide;
	/**政策消息*/
	private LinearLayout layout_policy_msg;
	/**商贷计算器*/
	private LinearLayout layout_jisuan;
	/**设置**/
	private LinearLayout layout_setting;
	/**意见反馈**/
	private LinearLayout layout_feedback;
	
	/**
	 * Keeps the current user name; each click reads it again, so a login finished on another
	 * screen is seen without refreshing this fragment.
	 */
	private MyApplication myApplication;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes false because the fragment manager attaches the returned view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_hg_5, container, false);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLayout runs here, not in onCreateView, because it finds views through the activity,
		// which only works once this fragment's view is in the activity's hierarchy.
		initLayout();
	}
	
	private TextView tv_login;
	private TextView tv_login_msg;
	private RelativeLayout layout_login;
	private LinearLayout layout_msg;
	private void initLayout(){
		myApplication = (MyApplication)getActivity().getApplication();
		tv_login = (TextView)getActivity().findViewById(R.id.tv_login);
		tv_login_msg = (TextView)getActivity().findViewById(R.id.tv_login_msg);
		layout_login = (RelativeLayout)getActivity().findViewById(R.id.layout_login);
		layout_msg = (LinearLayout)getActivity().findViewById(R.id.layout_msg);
		layout_my_handle = (LinearLayout)getActivity().findViewById(R.id.layout_my_handle);
		layout_work_guide = (LinearLayout)getActivity().findViewById(R.id.layout_work_guide);
		layout_policy_msg = (LinearLayout)getActivity().findViewById(R.id.layout_policy_msg);
		layout_jisuan = (LinearLayout)getActivity().findViewById(R.id.layout_jisuan);
		layout_setting = (LinearLayout)getActivity().findViewById(R.id.layout_setting);
		layout_feedback = (LinearLayout)getActivity().findViewById(R.id.layout_feedback);
		
		// The login row and the login text behave alike but use request codes 3 and 2;
		// onActivityResult handles both codes the same way.
		layout_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null name fails "".equals and then passes the null test, so both null and ""
				// lead to the login screen.
				if("".equals(myApplication.getUserName())||myApplication.getUserName()==null){
					Intent intent_login = new Intent(getActivity(),ActivityUserLoginActivity.class);
					// Calling the fragment's own startActivityForResult sends the result back to
					// this fragment's onActivityResult with the same code.
					requestCode = 3;
					startActivityForResult(intent_login,requestCode);
				}else{
					startActivity(new Intent(getActivity(),UserMessageActivity.class));
				}
			}
		});
		
		tv_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("".equals(myApplication.getUserName())||myApplication.getUserName()==null){
					Intent intent_login = new Intent(getActivity(),ActivityUserLoginActivity.class);
					requestCode = 2;
					startActivityForResult(intent_login,requestCode);
				}else{
					startActivity(new Intent(getActivity(),UserMessageActivity.class));
				}
			}
		});
		
		layout_my_handle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println(">>>>>>>>>>>nama="+myApplication.getUserName());
				// Same empty-or-null test as above; a logged-in user goes straight to
				// MyBusinessActivity and the request code stays unset.
				if("".equals(myApplication.getUserName())||myApplication.getUserName()==null){
					Intent intent_login = new Intent(getActivity(),ActivityUserLoginActivity.class);
					requestCode = 1;
					startActivityForResult(intent_login,requestCode);
				}else{
					startActivity(new Intent(getActivity(),MyBusinessActivity.class));
				}
			}
		});
		// The next four entries need no login and open their screens with plain startActivity.
		layout_work_guide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_work_guid = new Intent(getActivity(),WorkGuideActivity.class);
				startActivity(intent_work_guid);
			}
		});
		layout_policy_msg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_policy = new Intent(getActivity(),PolicyActivity.class);
				startActivity(intent_policy);
			}
		});
		layout_jisuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_house_count = new Intent(getActivity(),ActivityHouseLoanCount.class);
				startActivity(intent_house_count);
			}
		});
		layout_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_setting = new Intent(getActivity(),ActivitySetting.class);
				startActivity(intent_setting);
			}
		});
		layout_feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_feedback = new Intent(getActivity(),ActivityFeedback.class);
				startActivity(intent_feedback);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * Position 0 opens the system calendar by an explicit component; other positions do nothing.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				try {
					Intent intent_calendar = new Intent();
					ComponentName cn;
					// Picks the calendar package by platform level: from FROYO on it uses
					// com.android.calendar, below it com.google.android.calendar.
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {  
						cn = new ComponentName( "com.android.calendar", "com.android.calendar.LaunchActivity");
					}  
					else {  
						cn = new ComponentName( "com.google.android.calendar","com.android.calendar.LaunchActivity");
					}  
					intent_calendar.setComponent(cn);
					startActivity(intent_calendar);
				} catch (Exception e) {
					// If that component is missing, the failure is logged instead of crashing the
					// fragment.
					Log.e("ActivityNotFoundException", e.toString());
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_CANCELED is treated as a completed login.
		if(resultCode!=Activity.RESULT_CANCELED){
		// Switches on the parameter, which hides the requestCode field of the same name.
		switch (requestCode) {
		case 1:
				// Code 1 came from the business entry, so after login the user goes on to the
				// screen they first asked for.
				startActivity(new Intent(getActivity(),MyBusinessActivity.class));
			break;
		case 2:
			// Codes 2 and 3 hide the login prompt and show the name that the login screen left in
			// MyApplication.
			tv_login.setVisibility(View.GONE);
			tv_login_msg.setText(myApplication.getUserName());
			break;
		case 3:
			tv_login.setVisibility(View.GONE);
			tv_login_msg.setText(myApplication.getUserName());
			break;
		default:
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Set just before each startActivityForResult so that call passes the code of the entry that
	 * was clicked.
	 */
	int requestCode;
}
