/*
 * Holds three public fields: an integer Result, an integer Count and a ResultInfo string.
 */
package com.cn.talvelor.pu.entity;

public class BusiNumItem {
	public int Result;
	public int Count;
	public String ResultInfo;
}
