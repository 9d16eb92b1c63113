/*
 * Lists the table entries of a HotItem by Title, and for three specific titles shows the second
 * icon instead of the first. Each call inflates a new hot_message_item row and ignores
 * convertView, so no row carries state from an earlier position.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.HotItem;

public class HotMessageAdapter extends BaseAdapter {
	private Context mContext ;
	private HotItem hotItem;
	public HotMessageAdapter(Context mContext,HotItem hotItem) {  
		this.mContext = mContext;
		this.hotItem = hotItem;
	}
	@Override
	public int getCount() {
		// Only the table is checked for null; hotItem itself must be non-null.
		return hotItem.table==null?0:hotItem.table.size();
	}

	@Override
	public Object getItem(int position) {
		return hotItem.table==null?0:hotItem.table.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		viewHolder = new ViewHolder();
		convertView = View.inflate(mContext, R.layout.hot_message_item, null);
		viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		viewHolder.iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
		viewHolder.iv_jian2 = (ImageView) convertView.findViewById(R.id.iv_jian2);
		convertView.setTag(viewHolder);
		// The three title tests are independent. A matching title hides iv_jian and shows
		// iv_jian2, while any other title leaves both icons as the layout declares them, which
		// holds only because the row is freshly inflated.
		if("生育服务办证".equals(hotItem.table.get(position).Title)){
			viewHolder.iv_jian.setVisibility(View.GONE);
			viewHolder.iv_jian2.setVisibility(View.VISIBLE);
		}if("养老服务金卡申请".equals(hotItem.table.get(position).Title)){
			viewHolder.iv_jian.setVisibility(View.GONE);
			viewHolder.iv_jian2.setVisibility(View.VISIBLE);
		}if("社保待遇核查".equals(hotItem.table.get(position).Title)){
			viewHolder.iv_jian.setVisibility(View.GONE);
			viewHolder.iv_jian2.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_title.setText(hotItem.table.get(position).Title);
		return convertView;
	}
	static  class ViewHolder {
		TextView tv_title;
		ImageView iv_jian;
		ImageView iv_jian2;
	}

}
