/*
 * Groups a result string, a counts integer and a table list of BusinessQueryItem rows.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class BusinessItem {
	public String result;
	public int counts;
	public List<BusinessQueryItem> table;
}
