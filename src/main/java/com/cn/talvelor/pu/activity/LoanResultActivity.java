/*
 * Shows a loan result passed in through the launching Intent. The term, sum and repayment-way
 * strings are copied into text views, and the term label is also mapped to a number in tv_test.
 * The back button closes the screen.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class LoanResultActivity extends Activity {
	private TextView tv_year, tv_sum, tv_repayment_way, tv_test;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loan_result);
		initLayout();
	}

	private void initLayout() {
		intent = getIntent();
		tv_test=(TextView)findViewById(R.id.tv_test);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_sum = (TextView) findViewById(R.id.tv_rental);
		tv_repayment_way = (TextView) findViewById(R.id.tv_repayment_way);
		tv_year.setText(intent.getStringExtra("year"));
		tv_sum.setText(intent.getStringExtra("sum"));
		tv_repayment_way.setText(intent.getStringExtra("rb_text"));
		// The term label must match exactly: "0.5年(6期)" gives 1, "01年(12期)" gives 2 and "2年(24期)"
		// gives 3. Any other label leaves tv_test at its layout text.
		if(intent.getStringExtra("year").equals("0.5年(6期)")){
			tv_test.setText("1");
		}else if(intent.getStringExtra("year").equals("01年(12期)")){
			tv_test.setText("2");
		}else if(intent.getStringExtra("year").equals("2年(24期)")){
			tv_test.setText("3");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
