/*
 * Pairs a string id with a string value, used as the elements of CenterItem.ResultInfo.
 */
package com.cn.talvelor.pu.entity;

public class ItemRssultInfo {
	public String id;
	public String value;
}
