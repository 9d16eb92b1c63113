/*
 * Presents each GroupStatusEntity as a header row of an expandable list, showing only its group
 * name. Every group reports zero children, so the list has no child rows to request; getChild and
 * getChildView only return null or the given view.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.GroupStatusEntity;

import java.util.List;

/**
 * 业务办理进度：每条办理记录一组，组下没有子项
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<GroupStatusEntity> groupList;

	public StatusExpandAdapter(Context context, List<GroupStatusEntity> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are list positions, which shift whenever groupList changes, so they are not reported
		// as stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only the name text is replaced each time.
			convertView = View.inflate(context, R.layout.group_status_item, null);
		}
		((TextView) convertView.findViewById(R.id.one_status_name))
				.setText(groupList.get(groupPosition).getGroupName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
