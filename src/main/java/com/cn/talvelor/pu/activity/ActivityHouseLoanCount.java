/*
 * Collects mortgage inputs and passes them to a result screen. Two tabs switch between commercial
 * and provident-fund modes. Two picker screens return the term and the rate tier through
 * onActivityResult, and btn_count checks the loan amount before starting LoanResultActivity. The
 * fields year and rate hold the term and rate-tier labels; they start as the layout's default text
 * and change only when a picker returns a result.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityHouseLoanCount extends Activity implements OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell which picker replied.
	 */
	private static final int RATE_SELECT_REQUESTCODE = 2;
	private static final int YEAR_SELECT_REQUESTCODE = 1;
	private TextView tv2,tv1;
	private RelativeLayout layout_selec;
	private RadioButton rb_1,rb_2;
	String year;
	String rate;
	String str_year;
	private EditText et_input;
	private TextView tv_year,tv_rate,tv_loan_rate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_loan_count);
		initLayout();
		// Read after initLayout because tv_year and tv_rate must be bound first; these defaults
		// are what gets sent if no picker is ever used.
		year = tv_year.getText().toString().trim();
		rate = tv_rate.getText().toString().trim();
	}
	
	private void initLayout(){
		tv1=(TextView) findViewById(R.id.tv1);
		tv2=(TextView) findViewById(R.id.tv2);
		layout_selec = (RelativeLayout)findViewById(R.id.layout_select);
		rb_1 = (RadioButton)findViewById(R.id.rd_1);
		rb_2 = (RadioButton)findViewById(R.id.rd_2);
		et_input=(EditText) findViewById(R.id.et_input);
		tv_year=(TextView) findViewById(R.id.tv_number_year);
		tv_rate=(TextView) findViewById(R.id.tv_rate);
		tv_loan_rate = (TextView) findViewById(R.id.tv_house_loan_rate);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv1:// 商业按钮被选中时
			tv1.setBackgroundResource(R.drawable.bg_corner_blue_house);
			// Passing 0 clears the other tab's background, so only the tapped tab keeps the
			// highlight.
			tv2.setBackgroundResource(0);
			tv1.setTextColor(Color.WHITE);
			tv2.setTextColor(Color.BLACK);
			layout_selec.setVisibility(View.VISIBLE);
			
			break;
		case R.id.tv2:// 公积金按钮被选中时
			tv2.setBackgroundResource(R.drawable.bg_corner_blue_house);
			tv1.setBackgroundResource(0);
			tv2.setTextColor(Color.WHITE);
			tv1.setTextColor(Color.BLACK);
			layout_selec.setVisibility(View.GONE);
			break;
		case R.id.rd_1:// 等额本息
			// Both buttons are set explicitly, so a click leaves only the tapped repayment option
			// checked.
			rb_1.setChecked(true);
			rb_2.setChecked(false);
			break;
		case R.id.rd_2:// 等额本金
			rb_2.setChecked(true);
			rb_1.setChecked(false);
			break;
		case R.id.layout_year:
			Intent intent_year = new Intent(ActivityHouseLoanCount.this,ActivityNumberYearSelec.class);
			// Sends the current rate-tier label, which the year picker matches to choose its rate
			// multiplier.
			intent_year.putExtra("year_selec", tv_rate.getText().toString().trim());
			startActivityForResult(intent_year, YEAR_SELECT_REQUESTCODE);
			break;
		case R.id.layout_rate:
			Intent intent_rate = new Intent(ActivityHouseLoanCount.this,RateSelecActivity.class);
			// The rate picker gets the current loan rate and the chosen term so that it can return
			// a rate for that term.
			intent_rate.putExtra("rate_select", tv_loan_rate.getText().toString().trim());
			intent_rate.putExtra("sel_year", tv_year.getText().toString().trim());
			startActivityForResult(intent_rate, RATE_SELECT_REQUESTCODE);
			break;
		case R.id.btn_count:
			// An empty or all-space amount only shows a toast, and nothing is started.
			if(et_input.getText().toString().trim().equals("")){
				Toast.makeText(getApplicationContext(), "贷款总额不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent_count = new Intent(ActivityHouseLoanCount.this,LoanResultActivity.class);
				intent_count.putExtra("year", year);
				intent_count.putExtra("rate", rate);
				intent_count.putExtra("sum", et_input.getText().toString().trim());
				// The repayment method is passed as its display label, and rb_2's label is used
				// whenever rb_1 is not checked.
				if(rb_1.isChecked())
					intent_count.putExtra("rb_text", "等额本息");
				else
					intent_count.putExtra("rb_text", "等额本金");
				startActivity(intent_count);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case YEAR_SELECT_REQUESTCODE:
			// Result code 1 is the code the year picker sets on an item click. Any other code,
			// including a cancel, leaves the fields unchanged and does not read data, which is
			// null on a cancel.
			if(resultCode == 1){
				//全局展示
				tv_year.setText(data.getStringExtra("year"));
				year=data.getStringExtra("year");
				// The picker has already multiplied the term's base rate by the current tier, so
				// the shown loan rate follows the new term.
				tv_loan_rate.setText(data.getStringExtra("loan_rate"));
			}
			break;
		case RATE_SELECT_REQUESTCODE:
			// Only result code 5 is accepted from the rate picker; anything else leaves all three
			// views as they were.
			if (resultCode == 5) {
				// 全局展示
				tv_rate.setText(data.getStringExtra("rate"));
				rate=data.getStringExtra("rate");

				// 利率选择界面已按当前期限换算出新等级的利率
				tv_loan_rate.setText(data.getStringExtra("select_rate"));
			}
			break;
		default:
			break;
		}
	}
	
}
