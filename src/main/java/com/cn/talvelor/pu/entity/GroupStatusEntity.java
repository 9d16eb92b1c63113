/*
 * Holds the name shown for one group row of StatusExpandAdapter.
 */
package com.cn.talvelor.pu.entity;

/**
 * 业务办理记录中的一条，作为可展开列表的一组
 */
public class GroupStatusEntity {
	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
