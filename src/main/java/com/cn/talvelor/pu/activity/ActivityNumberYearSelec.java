/*
 * Lists loan terms from half a year to 30 years and returns the picked term together with a loan
 * rate for it. initView reads the caller's rate-tier label and turns it into rateFactor. Tapping a
 * row multiplies that term's base rate by the factor and returns both strings with result code 1,
 * which the calling screen checks for. initLayout runs before initView because the adapter's
 * getCount and getView read loanYearList.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ActivityNumberYearSelec extends Activity {

	private List<String> loanYearList;
	private Intent intent;
	private ListView lv;
	Context mContext;
	/**
	 * Multiplier for the base rates, set once in initView. A label that matches none of the tiers
	 * leaves it at 0, so every returned rate then reads 0.0%.
	 */
	float rateFactor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_number_year_selec);
		initLayout();
		initView();
		mContext=this;
	}
	private void initView(){
		intent = getIntent();
		lv=(ListView) findViewById(R.id.lv_year_select);
		lv.setAdapter(new MyAdapter());
		lv.setOnItemClickListener(onItemClickListener);
		// The year_selec extra must be present, because equals is called on it directly. Labels
		// are compared exactly, including the doubled spaces in the 1.1 and 1.2 tiers, so the
		// caller's text must match one of these strings character for character. Each match sets
		// its multiplier and shows a toast naming the tier.
		if(intent.getStringExtra("year_selec").equals("12年7月6日基准利率")){
			rateFactor = 1f;
			Toast.makeText(getApplicationContext(),"12年7月6日基准利率",Toast.LENGTH_SHORT).show();
		}else if(intent.getStringExtra("year_selec").equals("12年7月6日利率 ( 7折 )")){
			rateFactor = 0.7f;
			Toast.makeText(getApplicationContext(),"(7折)",Toast.LENGTH_SHORT).show();
		}else if(intent.getStringExtra("year_selec").equals("12年7月6日利率 ( 85折 )")){
			rateFactor = 0.85f;
			Toast.makeText(getApplicationContext(),"85折",Toast.LENGTH_SHORT).show();
		}else if(intent.getStringExtra("year_selec").equals("12年7月6日利率 ( 9折 )")){
			rateFactor = 0.9f;
			Toast.makeText(getApplicationContext(),"9折",Toast.LENGTH_SHORT).show();
		}else if(intent.getStringExtra("year_selec").equals("12年7月6日利率 ( 95折 )")){
			rateFactor = 0.95f;
			Toast.makeText(getApplicationContext(),"95折",Toast.LENGTH_SHORT).show();
		}else if(intent.getStringExtra("year_selec").equals("12年7月6日利率 ( 1.1倍  )")){
			rateFactor = 1.1f;
			Toast.makeText(getApplicationContext(),"1.1倍",Toast.LENGTH_SHORT).show();
		}else if(intent.getStringExtra("year_selec").equals("12年7月6日利率 ( 1.2倍  )")){
			rateFactor = 1.2f;
			Toast.makeText(getApplicationContext(),"1.2倍",Toast.LENGTH_SHORT).show();
		}
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void initLayout(){
		// Row order matters: the click handler maps each position to a base rate, so inserting or
		// removing a row shifts the rate that every later term gets.
		loanYearList=new ArrayList<>();
		loanYearList.add("0.5年 ( 6 ) 期");
		loanYearList.add("1年 ( 12 ) 期");
		loanYearList.add("2年 ( 24 ) 期");
		loanYearList.add("3年 ( 36 ) 期");
		loanYearList.add("4年 ( 48 ) 期");
		loanYearList.add("5年 ( 60 ) 期");
		loanYearList.add("6年 ( 72 ) 期");
		loanYearList.add("7年 ( 84 ) 期");
		loanYearList.add("8年 ( 96 ) 期");
		loanYearList.add("9年 ( 108 ) 期");
		loanYearList.add("10年 ( 120 ) 期");
		loanYearList.add("11年 ( 132 ) 期");
		loanYearList.add("12年 ( 144 ) 期");
		loanYearList.add("13年 ( 156 ) 期");
		loanYearList.add("14年 ( 168 ) 期");
		loanYearList.add("15年 ( 180 ) 期");
		loanYearList.add("16年 ( 192 ) 期");
		loanYearList.add("17年 ( 204 ) 期");
		loanYearList.add("18年 ( 216 ) 期");
		loanYearList.add("19年 ( 228 ) 期");
		loanYearList.add("20年 ( 240 ) 期");
		loanYearList.add("21年 ( 252 ) 期");
		loanYearList.add("22年 ( 264 ) 期");
		loanYearList.add("23年 ( 276 ) 期");
		loanYearList.add("24年 ( 288 ) 期");
		loanYearList.add("25年 ( 300 ) 期");
		loanYearList.add("26年 ( 312 ) 期");
		loanYearList.add("27年 ( 324 ) 期");
		loanYearList.add("28年 ( 336 ) 期");
		loanYearList.add("29年 ( 348 ) 期");
		loanYearList.add("30年 ( 360 ) 期");
	}
	
	/**
	 * Rows come straight from loanYearList; the click handler works from the position, so the
	 * values returned by getItem and getItemId are never used.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return loanYearList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when there is no recycled view. A recycled row carries its
			// ViewHolder in the tag, so tv_name is looked up once per row view.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(ActivityNumberYearSelec.this, R.layout.list_house_loan_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(loanYearList.get(position));
			return convertView;
		}
		
	}
	
	/**
	 * Builds the result for the tapped row: year is the row's full label, and loan_rate is
	 * rateFactor times the term's base rate with a percent sign appended.
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ActivityNumberYearSelec.this, ActivityHouseLoanCount.class);
			intent.putExtra("year", loanYearList.get(position));
			// Base rates by position: 0 uses 5.6, 1 uses 6.0, 2 and 3 use 6.15, 4 and 5 use 6.4,
			// and 6 through 30 use 6.55. For example, with factor 1 and the 5-year row (position
			// 5) the result is 6.4%. The float factor is widened to double before multiplying, so
			// a factor such as 0.7 can print with a long tail of digits instead of a rounded
			// value.
			switch (position) {
			case 0:
				// Positions 0 to 4 also show the factor in a toast; the other positions return
				// without one.
				Toast.makeText(getApplicationContext(), ""+rateFactor, Toast.LENGTH_SHORT).show();
				intent.putExtra("loan_rate", rateFactor*5.6+"%");
				break;
			case 1:
				intent.putExtra("loan_rate", rateFactor*6.0+"%");
				Toast.makeText(getApplicationContext(), ""+rateFactor, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				intent.putExtra("loan_rate", rateFactor*6.15+"%");
				Toast.makeText(getApplicationContext(), ""+rateFactor, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				intent.putExtra("loan_rate", rateFactor*6.15+"%");
				Toast.makeText(getApplicationContext(), ""+rateFactor, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				intent.putExtra("loan_rate", rateFactor*6.4+"%");
				Toast.makeText(getApplicationContext(), ""+rateFactor, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				intent.putExtra("loan_rate", rateFactor*6.4+"%");
				break;
			case 6:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 7:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 8:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 9:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 10:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 11:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 12:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 13:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 14:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 15:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 16:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 17:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 18:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 19:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 20:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 21:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 22:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 23:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 24:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 25:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 26:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 27:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 28:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			case 29:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			// Position 30 is the last row, the 30-year term, since the list holds 31 entries.
			case 30:
				intent.putExtra("loan_rate", rateFactor*6.55+"%");
				break;
			default:
				break;
			}
			// Result code 1 is the value the caller's onActivityResult checks for this request,
			// and finishing here hands the result back to it.
			setResult(1,intent);
			finish();
		}
	};
	
	/**
	 * Keeps the row's text view so getView can skip findViewById when a row is reused.
	 */
	static class ViewHolder{
		TextView tv_title;
	}
}
