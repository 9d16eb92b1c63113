/*
 * Holds an integer Result and, unlike similar reply classes here, an integer ResultInfo.
 */
package com.cn.talvelor.pu.entity;

public class CheckItem {
	public int Result;
	public int ResultInfo;
}
