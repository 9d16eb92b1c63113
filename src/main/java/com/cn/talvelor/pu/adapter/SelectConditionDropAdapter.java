/*
 * Shows each string of a list as one dropdown row. popup_item is inflated only when no recycled
 * view is given, and the row's text is set on every call.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;

import java.util.List;

/**
 * 下拉选择框的选项，每行一个选项文字
 */
public class SelectConditionDropAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> text;

	public SelectConditionDropAdapter(Context mContext, List<String> text) {
		this.mContext = mContext;
		this.text = text;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null. It is kept by reference, so later
		// changes to it show once the adapter is notified.
		return text.size();
	}

	@Override
	public Object getItem(int position) {
		return text.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.popup_item, null);
		}
		((TextView) convertView.findViewById(R.id.select_dropdown_item))
				.setText(text.get(position));
		return convertView;
	}
}
