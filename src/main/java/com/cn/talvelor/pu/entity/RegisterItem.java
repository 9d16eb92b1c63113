/*
 * Combines an integer Result, a ResultInfo string, an integer Totals and a luser list of UserTB
 * records.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class RegisterItem {
	public int Result;
	public String ResultInfo;
	public int Totals;
	public List<UserTB> luser;
}
