/*
 * Wraps a result string with one GuideInfoItem as Info.
 */
package com.cn.talvelor.pu.entity;

public class ItemGuide {
	public String result;
	public GuideInfoItem Info;

}
