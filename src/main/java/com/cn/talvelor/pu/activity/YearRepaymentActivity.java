/*
 * Lets the user pick a repayment term of 1 to 20 years from a list and returns the choice to the
 * screen that started this one. getData builds the rows in a fixed order, and onCreate binds them
 * through a SimpleAdapter. The click listener calls getData again, reads the row at the tapped
 * position, puts its label and year number into the result intent and finishes.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YearRepaymentActivity extends Activity {

	ListView listView;

	/**
	 * This stays 0 because nothing in this class assigns it, so every choice is returned with
	 * result code 0.
	 */
	private int resultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.year_repayment);

		listView = (ListView) findViewById(R.id.listView1);

		// The key array and the view id array are paired by index: the first key fills textView1
		// and the second fills textView2 on each row.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.list_year_item, new String[] { "year", "value" },
				new int[] { R.id.textView1, R.id.textView2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent mIntent = new Intent();
				// getData rebuilds the same rows in the same order on each call, so arg2 still
				// picks the tapped row. For example, arg2 = 2 gives year "3年（36）期" and yearValue
				// "3". Concatenating with "" turns each stored Object into a String extra.
				mIntent.putExtra("year", "" + getData().get(arg2).get("year")
						+ "");
				mIntent.putExtra("yearValue", "" + getData().get(arg2).get("yearValue")
						+ "");
				// setResult has to run before finish, or the caller does not receive the intent.
				YearRepaymentActivity.this.setResult(resultCode, mIntent);
				YearRepaymentActivity.this.finish();
			}
		});
	}

	/**
	 * Returns 20 rows, one per year from 1 to 20. The number in parentheses in each label is 12
	 * times the years (10 gives 120), and yearValue holds the bare year as text. A new HashMap is
	 * made for each row because list.add keeps the reference, so reusing one map would leave every
	 * row showing the last values.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("year", "1年（12）期");
		map.put("yearValue", "1");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "2年（24）期");
		map.put("yearValue", "2");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "3年（36）期");
		map.put("yearValue", "3");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "4年（48）期");
		map.put("yearValue", "4");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "5年（60）期");
		map.put("yearValue", "5");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "6年（72）期");
		map.put("yearValue", "6");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "7年（84）期");
		map.put("yearValue", "7");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "8年（96）期");
		map.put("yearValue", "8");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "9年（108）期");
		map.put("yearValue", "9");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "10年（120）期");
		map.put("yearValue", "10");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "11年（132）期");
		map.put("yearValue", "11");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "12年（144）期");
		map.put("yearValue", "12");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "13年（156）期");
		map.put("yearValue", "13");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "14年（168）期");
		map.put("yearValue", "14");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "15年（180）期");
		map.put("yearValue", "15");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "16年（192）期");
		map.put("yearValue", "16");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "17年（204）期");
		map.put("yearValue", "17");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "18年（216）期");
		map.put("yearValue", "18");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "19年（228）期");
		map.put("yearValue", "19");
		
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("year", "20年（240）期");
		map.put("yearValue", "20");
		
		list.add(map);

		return list;
	}
}
