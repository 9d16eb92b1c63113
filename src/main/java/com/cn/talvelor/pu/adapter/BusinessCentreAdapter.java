/*
 * Builds grid cells that pair each street item's Street text with a label from the parallel sorts
 * array, and tints both with a colour from the parallel tv_colors array. The three sources are
 * matched only by position, so sorts and tv_colors must each hold at least getCount() entries.
 * Cells are recycled through a ViewHolder kept in the view's tag.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.StreetItem;

import java.util.List;

public class BusinessCentreAdapter extends BaseAdapter {
	private Context mContext ;
	private String[] sorts;
	private List<StreetItem> streetItems;
	private String[] tv_colors;
	public BusinessCentreAdapter(Context mContext,List<StreetItem> streetItems, String[] tv_colors,String[] sorts) {  
		this.mContext = mContext;
		this.streetItems = streetItems;
		this.tv_colors = tv_colors;
		this.sorts = sorts;
	}
	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid shows nothing.
		return streetItems==null?0:streetItems.size();
	}

	@Override
	public Object getItem(int position) {
		return streetItems==null?0:streetItems.get(position);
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
			convertView = View.inflate(mContext, R.layout.business_centre_gird_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			// The holder stored in the tag lets a recycled cell skip the findViewById lookups in
			// the else branch.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(streetItems.get(position).Street);
		viewHolder.tv_sort.setText(sorts[position]);
		// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot parse, so every tv_colors entry must use
		// such a form.
		viewHolder.tv_title.setTextColor(Color.parseColor(tv_colors[position]));
		viewHolder.tv_sort.setTextColor(Color.parseColor(tv_colors[position]));
		return convertView;
	}
	static  class ViewHolder {
		TextView tv_title;
		TextView tv_sort;
	}

}
