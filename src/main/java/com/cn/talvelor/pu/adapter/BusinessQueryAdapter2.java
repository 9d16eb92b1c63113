/*
 * Lists the entries of a BusinessItem's table, one row per entry, each showing DName, a time read
 * from Ctime and a status label built from the Types code. Rows are recycled through a ViewHolder
 * in the view's tag, so each call rewrites all three texts and the status colour. A null
 * BusinessItem reports zero rows, but a non-null one must carry a non-null table.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.BusinessItem;
import com.cn.talvelor.pu.utils.AMapUtil;

public class BusinessQueryAdapter2 extends BaseAdapter {
	private Context mContext ;
	private BusinessItem businessItem;
	public BusinessQueryAdapter2(Context mContext,BusinessItem businessItem) {  
		this.mContext = mContext;
		this.businessItem = businessItem;
	}
	@Override
	public int getCount() {
		return businessItem==null?0:businessItem.table.size();
	}

	@Override
	public Object getItem(int position) {
		return businessItem==null?0:businessItem.table.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_business_query_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(businessItem.table.get(position).DName);
		// Characters 6 through 18 of Ctime (13 characters) are parsed as a long and passed to
		// AMapUtil.convertToTime. A Ctime shorter than 19 characters throws
		// StringIndexOutOfBoundsException, and a non-digit in that span throws
		// NumberFormatException.
		viewHolder.tv_time.setText(AMapUtil.convertToTime(Long.parseLong(businessItem.table.get(position).Ctime.substring( 6, 19))));
		// The codes 1, 2, 4, 6, 8 and 9 map to labels and colours; any other code is shown raw in
		// the layout's own colour.
		String types = businessItem.table.get(position).Types;
		// The colour is reset before the checks so a recycled row does not keep the previous row's
		// status colour; a code that matches nothing is drawn in #333333.
		viewHolder.tv_state.setTextColor(Color.parseColor("#333333"));
		// These are separate ifs, not else-if, yet at most one can match, because each one
		// replaces types with a label that no later test equals: "4" becomes "处理中", and the "6",
		// "8" and "9" tests then fail.
		if("1".equals(types)){
			types = "等待提交";
			viewHolder.tv_state.setTextColor(Color.parseColor("#FFA07A"));
		}if("2".equals(types)){
			types = "等待处理";
			viewHolder.tv_state.setTextColor(Color.parseColor("#FA8072"));
		}if("4".equals(types)){
			viewHolder.tv_state.setTextColor(Color.parseColor("#FF2222"));
			types = "处理中";
		}if("6".equals(types)){
			viewHolder.tv_state.setTextColor(Color.parseColor("#B4EEB4"));
			types = "等待确认";
		}if("8".equals(types)){
			viewHolder.tv_state.setTextColor(Color.parseColor("#71C671"));
			types = "等待完结";
		}if("9".equals(types)){
			viewHolder.tv_state.setTextColor(Color.parseColor("#00B2EE"));
			types = "业务完结";
		}
		viewHolder.tv_state.setText(types);
		return convertView;
	}
	static  class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_state;
	}

}
