/*
 * Lets the user pick a loan rate multiplier for a loan term. initLayout picks a base annual
 * percentage from the "sel_year" extra and fills the list with seven fixed labels. A tap returns
 * the chosen label and the scaled rate to the caller with result code 5, then the activity
 * finishes. The order of the labels in loanRateList must match the cases in the click listener,
 * because both are keyed by list position.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 贷款利率选择
 */
public class RateSelecActivity extends Activity {
	 private ListView lv;
	 private List<String> loanRateList;
	 private Intent intent;
	 double rate;
	 /**
	  * Base annual rate in percent, set once in initLayout and read in the click listener.
	  */
	 float baseRate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_rate_select);
		initLayout();
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
	private void initLayout() {
		intent = this.getIntent();
		lv = (ListView) findViewById(R.id.lv_rate_select);	
		loanRateList = new ArrayList<String>();
		loanRateList.add("12年7月6日利率 ( 7折 )");
		loanRateList.add("12年7月6日利率 ( 85折 )");
		loanRateList.add("12年7月6日利率 ( 9折 )");
		loanRateList.add("12年7月6日利率 ( 95折 )");
		loanRateList.add("12年7月6日基准利率");
		loanRateList.add("12年7月6日利率 ( 1.1倍  )");
		loanRateList.add("12年7月6日利率 ( 1.2倍  )");
		lv.setAdapter(new MyAdapter());
		lv.setOnItemClickListener(onItemClickListener);
		// Each branch compares the extra against an exact label. Any term that matches none of
		// them falls through to 6.55.
		if(intent.getStringExtra("sel_year").equals("0.5年 ( 6 ) 期")){
			baseRate=5.6f;
		}else if(intent.getStringExtra("sel_year").equals("1年 ( 12 ) 期")){
			baseRate=6.00f;
		}else if(intent.getStringExtra("sel_year").equals("2年 ( 24 ) 期")){
			baseRate=6.15f;
		}else if(intent.getStringExtra("sel_year").equals("3年 ( 36 ) 期")){
			baseRate=6.15f;
		}else if(intent.getStringExtra("sel_year").equals("4年 ( 48 ) 期")){
			baseRate=6.40f;
		}else if(intent.getStringExtra("sel_year").equals("5年 ( 60 ) 期")){
			baseRate=6.40f;
		}else{
			baseRate=6.55f;
		}
	} 
	
	OnItemClickListener onItemClickListener = new  OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// This intent only carries the result data back to the caller; it is never started
			// here.
			Intent intents = new Intent(RateSelecActivity.this,ActivityHouseLoanCount.class);	
			intents.putExtra("rate", loanRateList.get(position));
			switch (position) {
			case 0:
				// Scales the rate and rounds it to four decimals. For example, with a base of 6.00
				// and factor 0.7: 4.2 × 10000 = 42000, and 42000 / 10000.0 gives "4.2%". The
				// rounding also absorbs float error, so 6.15f × 0.85 becomes 5.2275.
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*0.7*10000)/10000.0)+"%");
				break;
			case 1:
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*0.85*10000)/10000.0)+"%");
				break;
			case 2:
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*0.9*10000)/10000.0)+"%");
				break;
			case 3:
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*0.95*10000)/10000.0)+"%");
				break;
			case 4:
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*1.0*10000)/10000.0)+"%");
				break;
			case 5:
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*1.1*10000)/10000.0)+"%");
				break;
			case 6:
				intents.putExtra("select_rate",String.valueOf(Math.round(baseRate*1.2*10000)/10000.0)+"%");
				break;
			}
			// The caller must check for result code 5 to read "rate" and "select_rate".
			setResult(5, intents);
			finish();
		}
	};
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return loanRateList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position instead of the label. getItemId always returns 0. The listener
			// reads loanRateList directly, so neither value is used.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses the holder kept in its tag, which avoids repeated inflation
			// and lookups.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(RateSelecActivity.this, R.layout.list_house_loan_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(loanRateList.get(position));
			
			return convertView;
		}
	}
	
	static class ViewHolder{
		TextView tv_title;
	}
}
