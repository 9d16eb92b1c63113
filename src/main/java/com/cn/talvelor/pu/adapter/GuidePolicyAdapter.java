/*
 * Binds guide and policy items to list rows that show each title and its publish time, reusing row
 * views through a ViewHolder kept in the view's tag.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.GuidePolicyItem;
import com.cn.talvelor.pu.utils.AMapUtil;

import java.util.List;

/**
 * 办事指南列表：标题与发布时间
 */
public class GuidePolicyAdapter extends BaseAdapter {
	private Context mContext;
	private List<GuidePolicyItem> guidePolicyItems;

	public GuidePolicyAdapter(Context mContext, List<GuidePolicyItem> guidePolicyItems) {
		this.mContext = mContext;
		this.guidePolicyItems = guidePolicyItems;
	}

	@Override
	public int getCount() {
		return guidePolicyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return guidePolicyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; otherwise the holder in its tag
		// skips the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_disability_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// In the time line below, substring(6, 19) drops the 6-character /Date( prefix and keeps
		// 13 digits, so /Date(1234567890123)/ gives 1234567890123; a Ctime shorter than 19
		// characters, or one with fewer digits, throws.
		viewHolder.tv_title.setText(guidePolicyItems.get(position).Title);
		// Ctime为"/Date(毫秒)/"格式
		viewHolder.tv_time.setText(AMapUtil.convertToTime(Long.parseLong(
				guidePolicyItems.get(position).Ctime.substring(6, 19))));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
	}
}
