/*
 * Shows a list of map search results handed over in the "poiItems" extra, under the title from the
 * "title" extra. Each row shows the name, distance, address and phone of one PoiItem. Tapping a
 * row opens SearchListDetailActivity with that item's fields plus the incoming "tag". A row's
 * phone area opens the dialer, and its map area opens LocationMapActivity with the item's
 * coordinates. Every listener reads poiItems by list position, so row positions and list indexes
 * must stay aligned.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

/***
 * 搜索的结果页面
 * **/
public class SerachListActivity extends Activity{
	
	/**
	 * Kept so the row click listener can forward the "tag" extra of the Intent that opened this
	 * page.
	 */
	private Intent intent;
	private ListView lv;
	private String phoneNumber;
	private TextView tv_title,tv_title2;
	private PoiSearch poiSearch;
	/**
	 * Filled once in initView and only read afterwards; the adapter and all click listeners index
	 * it by row position.
	 */
	List<PoiItem> poiItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_list);
		initView();
	}
	
	private void initView(){
		intent = getIntent();
		lv = (ListView)findViewById(R.id.lv_serach);
		// The caller must supply this extra as a List of PoiItem, because getCount reads its size
		// as soon as the adapter is attached.
		poiItems = (List<PoiItem>) intent.getSerializableExtra("poiItems");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		tv_title.setText(intent.getStringExtra("title"));
		tv_title2.setVisibility(View.GONE);
		lv.setAdapter(new MyGridAdapter());
		// Because the list has no header rows, the position passed to this listener is a direct
		// index into poiItems.
		lv.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent_detail = new Intent(SerachListActivity.this,SearchListDetailActivity.class);
			intent_detail.putExtra("title", poiItems.get(position).getTitle());
			intent_detail.putExtra("address", poiItems.get(position).getSnippet());
			intent_detail.putExtra("phone", poiItems.get(position).getTel());
			intent_detail.putExtra("pid", poiItems.get(position).getPoiId());
			// Reads the opening Intent kept in the field, not intent_detail, so the detail page
			// receives the same tag this page got.
			intent_detail.putExtra("tag", intent.getStringExtra("tag"));
			startActivity(intent_detail);
		}
	};
	
	
	/**
	 * Only the back layout is handled; any other view id falls through and does nothing.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.layout_back://返回键
			finish();
			break;
		default:
			break;
		}
	}
	
	class MyGridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return poiItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the PoiItem, so code that needs the data reads
			// poiItems directly, as the listeners do.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// A row view is inflated and its children looked up only when no recycled view is
			// given; the holder is stored as the tag and reused on later binds.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(SerachListActivity.this,R.layout.list_search_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.tv_map = (TextView)convertView.findViewById(R.id.tv_map);
				viewHolder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
				viewHolder.iv_phone2 = (ImageView)convertView.findViewById(R.id.iv_phone2);
				viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				viewHolder.tv_phone_content = (TextView) convertView.findViewById(R.id.tv_phone_content);
				viewHolder.layout_phone = (LinearLayout)convertView.findViewById(R.id.layout_phone);
				viewHolder.layout_map = (LinearLayout)convertView.findViewById(R.id.layout_map);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Overwritten on every row bind, and used below to choose between the callable and
			// greyed-out phone styles.
			phoneNumber = poiItems.get(position).getTel();
			viewHolder.tv_title.setText(poiItems.get(position).getTitle());
			// The distance gets the "米" unit appended, so a distance of 350 displays as "350米".
			viewHolder.tv_distance.setText(poiItems.get(position).getDistance()+"米");
			viewHolder.tv_address.setText(poiItems.get(position).getSnippet());
			viewHolder.tv_phone_content.setText(poiItems.get(position).getTel());
			// An empty phone string selects the second icon, changes the label colour and makes
			// the phone area unclickable.
			if(!"".equals(phoneNumber)){
				viewHolder.iv_phone.setVisibility(View.VISIBLE);
				viewHolder.iv_phone2.setVisibility(View.GONE);
				viewHolder.tv_phone.setTextColor(Color.parseColor("#222222"));
				viewHolder.layout_phone.setClickable(true);
				// A final copy lets the anonymous listener below capture this row's holder.
				final ViewHolder holder = viewHolder;
				viewHolder.layout_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number is read from the row's text view at click time, trimmed, and
						// ignored if it is blank, so a reused row dials whatever it currently
						// shows.
						if(!"".equals(holder.tv_phone_content.getText().toString().trim())){
							Intent intent_dail = new Intent(Intent.ACTION_DIAL);
							intent_dail.setData(Uri.parse("tel://"+holder.tv_phone_content.getText().toString().trim()));
							try {
								startActivity(intent_dail);
							} catch (ActivityNotFoundException e) {
								// Reached when no installed app handles ACTION_DIAL; the user gets
								// a toast instead of a crash.
								Toast.makeText(SerachListActivity.this, "Call faild, please try again later.",Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}else{
				viewHolder.iv_phone.setVisibility(View.GONE);
				viewHolder.iv_phone2.setVisibility(View.VISIBLE);
				viewHolder.tv_phone.setTextColor(Color.parseColor("#999999"));
				viewHolder.layout_phone.setClickable(false);
			}
			// Set on every bind, so a reused row's map area always refers to the current position
			// captured here.
			viewHolder.layout_map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_map = new Intent(SerachListActivity.this,LocationMapActivity.class);
					// "Dm" carries the latitude and "Ln" the longitude, both as doubles.
					intent_map.putExtra("Dm", poiItems.get(position).getLatLonPoint().getLatitude());
					intent_map.putExtra("Ln", poiItems.get(position).getLatLonPoint().getLongitude());
					intent_map.putExtra("address", poiItems.get(position).getSnippet());
					intent_map.putExtra("title", poiItems.get(position).getTitle());
					startActivity(intent_map);
				}
			});
			return convertView;
		}
	}
	
	public void doSearchPoiDetail(String poiId) {
		// 本页不建PoiSearch（详情搜索在SearchListDetailActivity里做）；
		// 与那里一样，poiSearch或id为null时不搜索
		if (poiSearch != null && poiId != null) {
			poiSearch.searchPOIDetailAsyn(poiId);
		} 
	}
	
	/**
	 * Holds one row's child views so that getView avoids calling findViewById again for a reused
	 * row.
	 */
	static class ViewHolder{
		TextView tv_title,tv_distance,tv_address,tv_phone,tv_phone_content,tv_map;
		ImageView iv_phone,iv_phone2;
		LinearLayout layout_phone,layout_map;
	}
}
