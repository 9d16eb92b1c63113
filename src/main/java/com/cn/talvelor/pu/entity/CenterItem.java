/*
 * Combines an integer Result with a ResultInfo list of ItemRssultInfo id-value pairs.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class CenterItem {
	public int Result;
	public List<ItemRssultInfo> ResultInfo;
}
