/*
 * Groups a counts integer, a result string and a table list of PolicyTB records.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class PolicyItem {
	public int counts;
	public String result;
	public List<PolicyTB> table;
}
