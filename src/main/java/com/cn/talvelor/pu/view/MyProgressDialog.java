/*
 * A dialog with the loading layout, whose one text line can be changed through setMsg.
 */
package com.cn.talvelor.pu.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;

/**
 * 加载进度框：一张加载图片和一行提示文字
 */
public class MyProgressDialog extends Dialog {

	private TextView tv_msg;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.view_dialog_loading);
		setCanceledOnTouchOutside(false);
		// tv_msg exists only after setContentView, so this lookup must follow it.
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}

	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}
}
