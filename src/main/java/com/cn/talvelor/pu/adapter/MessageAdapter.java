/*
 * Fills a list of notice rows from the table inside a PolicyItem. Each row shows an entry's Title
 * and its Ctime, converted to a "yyyy-MM-dd HH:mm:ss" string by AMapUtil.convertToTime. Row views
 * are reused through a ViewHolder kept as the view's tag.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.PolicyItem;
import com.cn.talvelor.pu.utils.AMapUtil;

/**
 * 公告通知列表：标题与发布时间
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private PolicyItem policyItem;

	public MessageAdapter(Context mContext, PolicyItem policyItem) {
		this.mContext = mContext;
		this.policyItem = policyItem;
	}

	@Override
	public int getCount() {
		// A null table counts as an empty list, so the list has no rows to ask getItem or getView
		// for.
		return policyItem.table == null ? 0 : policyItem.table.size();
	}

	@Override
	public Object getItem(int position) {
		return policyItem.table.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_policy_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(policyItem.table.get(position).Title);
		// Characters 6 through 18 of Ctime, thirteen in all, are parsed as a millisecond count. A
		// shorter Ctime, or a non-digit in that range, throws while the row is drawn.
		viewHolder.tv_time.setText(AMapUtil.convertToTime(Long.parseLong(
				policyItem.table.get(position).Ctime.substring(6, 19))));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
	}
}
