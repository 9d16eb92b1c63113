/*
 * Groups a result string, a counts integer and a table list of HotInfoItem records.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class HotItem {
	public String result;
	public int counts;
	public List<HotInfoItem> table;
}
